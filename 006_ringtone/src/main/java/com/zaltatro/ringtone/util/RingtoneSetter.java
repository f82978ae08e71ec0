package com.zaltatro.ringtone.util;

import android.content.Context;

import com.zaltatro.common.module.ringtone.model.Ringtone;

/**
 * Makes a ringtone whose file is on disk the system's call, notification and alarm sound, as its
 * flags ask. The caller keeps the setting (RingtonePrefs) and tells the user.
 */
public final class RingtoneSetter {

    private RingtoneSetter() {
    }

    /** True when every sound the flags ask for was set. */
    public static boolean apply(Context context, Ringtone ringtone) {
        boolean ok = true;
        if (ringtone.isCall()) {
            ok &= RingtoneFiles.setCallRingtone(context, ringtone);
        }
        if (ringtone.isNotification()) {
            ok &= RingtoneFiles.setNotificationRingtone(context, ringtone);
        }
        if (ringtone.isAlarm()) {
            ok &= RingtoneFiles.setAlarmRingtone(context, ringtone);
        }
        return ok;
    }
}
