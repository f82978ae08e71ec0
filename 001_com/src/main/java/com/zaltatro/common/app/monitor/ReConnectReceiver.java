/*
 * On any received broadcast, starts the MonitorManager singleton and then starts
 * KugouBackgroundService with the action action.kgmonitor.bind.support.
 */
package com.zaltatro.common.app.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zaltatro.framework.service.KugouBackgroundService;

public class ReConnectReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // This runs for every intent delivered here, because the intent's action is not checked.
        MonitorManager.getInstance().start();
        Intent confirmIntent = new Intent(context, KugouBackgroundService.class);
        confirmIntent.setAction("action.kgmonitor.bind.support");
        context.startService(confirmIntent);
    }

}
