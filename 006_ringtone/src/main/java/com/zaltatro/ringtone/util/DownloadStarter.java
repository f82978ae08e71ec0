package com.zaltatro.ringtone.util;

import android.content.Context;
import android.os.Handler;

import com.zaltatro.common.module.ringtone.model.Ringtone;
import com.zaltatro.common.utils.TaskExecutor;

/**
 * Applies a ringtone whose file is already on disk, for the call, notification and alarm sounds
 * its flags ask for, instead of downloading it again. Runs on a worker thread; the outcome toast
 * is posted through handler.
 */
public final class DownloadStarter {
    private DownloadStarter() {
    }

    public static void start(final Handler handler, final Context context, final Ringtone ringtone) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                boolean ok = RingtoneSetter.apply(context, ringtone);
                if (ok) {
                    RingtonePrefs.saveRingtoneSetting(context, ringtone);
                }
                final String text = ok ? "铃声设置成功" : "铃声设置失败";
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(context, text);
                    }
                });
            }
        });
    }
}
