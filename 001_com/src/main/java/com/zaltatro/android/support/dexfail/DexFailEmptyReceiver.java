package com.zaltatro.android.support.dexfail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Takes the place of every broadcast receiver while the app's code failed to load: it ignores the
 * broadcast.
 */
public class DexFailEmptyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
