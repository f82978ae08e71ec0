package com.zaltatro.common.business.unicom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.zaltatro.common.business.unicom.entity.TrafficMonthlyEvent;

import de.greenrobot.event.EventBus;

/**
 * Registered by the background service for connectivity changes. Whether the unicom free-flow
 * package applies depends on the network and SIM in use, so each change asks the screens that
 * show its state (the side menu, the album list) to refresh.
 */
public class MonthlyProxyThrafficReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            EventBus.getDefault().post(new TrafficMonthlyEvent("notify_refresh_listen_slide_fragment"));
        }
    }
}
