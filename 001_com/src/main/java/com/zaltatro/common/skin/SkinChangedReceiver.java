package com.zaltatro.common.skin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SkinChangedReceiver extends BroadcastReceiver {

    private SkinChangeListener listener;

    public SkinChangedReceiver(SkinChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions are ignored. A null listener throws when this action arrives.
        if ("action.com.kugou.android.skin.changed".equals(intent.getAction())) {
            listener.onSkinChanged();
        }
    }

}
