package com.zaltatro.ringtone.util;

import android.content.Context;
import android.content.Intent;

import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.module.ringtone.model.PackRingtone;
import com.zaltatro.common.module.ringtone.model.Ringtone;
import com.zaltatro.ringtone.database.RingtoneDao;

/**
 * Makes a ringtone whose file is on disk the system's call, notification and alarm sound, as its
 * flags ask. The caller keeps the setting (RingtonePrefs) and tells the user; a set that succeeds is recorded in
 * the history, with the ringtones kept for the other sounds, and the history page is told.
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
        if (ok && (ringtone.isCall() || ringtone.isNotification() || ringtone.isAlarm())) {
            RingtoneDao.addHistory(context, new PackRingtone(
                    ringtone.isCall() ? ringtone : RingtonePrefs.getCallRingtone(context),
                    ringtone.isNotification() ? ringtone : RingtonePrefs.getSmsRingtone(context),
                    ringtone.isAlarm() ? ringtone : RingtonePrefs.getAlarmRingtone(context),
                    System.currentTimeMillis()));
            BroadcastUtils.send(new Intent("com.zaltatro.android.boss.ringtone_history_changed"));
        }
        return ok;
    }
}
