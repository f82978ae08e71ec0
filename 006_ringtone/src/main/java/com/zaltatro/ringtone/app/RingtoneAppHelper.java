package com.zaltatro.ringtone.app;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.module.ringtone.model.Ringtone;
import com.zaltatro.ringtone.database.RingtoneDao;

import java.io.File;

/** Whether a ringtone can be used without the network: its stored record's file is on disk. */
public final class RingtoneAppHelper {
    private RingtoneAppHelper() {
    }

    public static boolean isAvailable(Ringtone ringtone) {
        if (ringtone == null) {
            return false;
        }
        Ringtone stored = RingtoneDao.findRingtone(KGCommonApplication.getContext(), ringtone.getId());
        return stored != null && stored.getFilePath() != null && new File(stored.getFilePath()).exists();
    }
}
