package com.zaltatro.common.skin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SkinChangedReceiver extends BroadcastReceiver {

    /** The action that the skin manager broadcasts once a skin is loaded or restored. */
    public static final String ACTION_SKIN_CHANGED = "action.com.kugou.android.skin.changed";

    private SkinChangeListener listener;

    public SkinChangedReceiver(SkinChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions are ignored. A null listener throws when this action arrives.
        if (ACTION_SKIN_CHANGED.equals(intent.getAction())) {
            listener.onSkinChanged();
        }
    }

}
