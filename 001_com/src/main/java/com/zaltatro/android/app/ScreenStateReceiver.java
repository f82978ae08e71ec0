/*
 * Listens for screen-on, screen-off and user-present broadcasts and mirrors each one into two
 * shared places: MediaActivity.isAfterScreenOff and the screen state code held by UserVipHelper.
 * No events arrive until registerScreenReceiver has been called. unregisterScreenReceiver must be
 * given the same instance to stop them.
 */
package com.zaltatro.android.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.utils.DebugLog;

class ScreenStateReceiver extends BroadcastReceiver {

    public void registerScreenReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // Registration uses BroadcastUtils.registerReceiver2 while removal uses unregisterGlobal,
        // so any change to one of these helpers must keep the pair matching.
        BroadcastUtils.registerReceiver2(this, filter);
    }

    public void unregisterScreenReceiver() {
        BroadcastUtils.unregisterGlobal(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Screen state codes: user present (unlocked) sets 0, screen on sets 1, screen off sets 2.
        // Only screen off sets isAfterScreenOff to true, and any other action is ignored.
        String action = intent.getAction();
        if (Intent.ACTION_USER_PRESENT.equals(action)) {
            if (DebugLog.isDebug) {
                DebugLog.i("msmith siganid", "解锁");
            }
            MediaActivity.isAfterScreenOff = false;
            UserVipHelper.setScreenState(0);
        } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
            UserVipHelper.setScreenState(1);
            MediaActivity.isAfterScreenOff = false;
            if (DebugLog.isDebug) {
                DebugLog.i("msmith siganid", "开屏");
            }
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            UserVipHelper.setScreenState(2);
            MediaActivity.isAfterScreenOff = true;
            if (DebugLog.isDebug) {
                DebugLog.i("msmith siganid", "锁屏");
            }
        }
    }
}
