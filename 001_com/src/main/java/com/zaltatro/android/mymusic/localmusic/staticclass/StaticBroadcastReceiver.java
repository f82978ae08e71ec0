package com.zaltatro.android.mymusic.localmusic.staticclass;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A receiver that hands each broadcast to a listener, so that a class can register for
 * broadcasts without being a receiver itself.
 */
public class StaticBroadcastReceiver extends BroadcastReceiver {

    public interface OnReceiveListener {
        void onReceive(Context context, Intent intent);
    }

    private final OnReceiveListener listener;

    public StaticBroadcastReceiver(OnReceiveListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null) {
            listener.onReceive(context, intent);
        }
    }
}
