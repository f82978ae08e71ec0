package com.zaltatro.sdk.push.websocket.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.settings.OfflinePreferences;

import java.util.Observable;

/**
 * Tells its observers when the app's offline mode (OfflinePreferences' OFFLINE_MODE) changes:
 * on each "net_mode_changed" broadcast it notifies a StateObject of type 2 whose data is 1 when
 * offline and 0 when online.
 */
public class NetModeControler extends Observable {
    public static final int NOTIFY_NET_MODE = 2;
    private static final String ACTION_NET_MODE_CHANGED = "com.zaltatro.viper.action.net_mode_changed";

    private static volatile NetModeControler instance;

    public static NetModeControler getInstance() {
        if (instance == null) {
            synchronized (NetModeControler.class) {
                if (instance == null) {
                    instance = new NetModeControler();
                }
            }
        }
        return instance;
    }

    private NetModeControler() {
        BroadcastUtils.registerAll(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int offline = OfflinePreferences.getInstance().isOfflineMode() ? 1 : 0;
                setChanged();
                notifyObservers(new StateObject(NOTIFY_NET_MODE, offline));
            }
        }, new IntentFilter(ACTION_NET_MODE_CHANGED));
    }

    public static class StateObject {
        private final int notifyType;
        private final Object data;

        public StateObject(int notifyType, Object data) {
            this.notifyType = notifyType;
            this.data = data;
        }

        public int getNotifyType() {
            return notifyType;
        }

        public Object getData() {
            return data;
        }
    }
}
