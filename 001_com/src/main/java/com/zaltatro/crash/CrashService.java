package com.zaltatro.crash;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.zaltatro.crash.network.CrashServerConfig;

/**
 * Started by CrashHandler.checkAndSendCrash with the crash server addresses: sends every crash
 * record that the crash log table still holds, off the main thread, then stops.
 */
public class CrashService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        if (intent == null || !"check_and_send_crash".equals(intent.getAction())) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        String statisticsUrl = intent.getStringExtra("url_jcrash_rate");
        if (!TextUtils.isEmpty(statisticsUrl)) {
            CrashServerConfig.crashStatisticsUrl = statisticsUrl;
        }
        String attachUrl = intent.getStringExtra("url_crash_attach");
        if (!TextUtils.isEmpty(attachUrl)) {
            CrashServerConfig.crashFileUploadUrl = attachUrl;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    CrashReporter.getInstance(CrashService.this).sendStored(CrashChecker.selection(false, false));
                } finally {
                    stopSelf(startId);
                }
            }
        }, "CrashService").start();
        return START_NOT_STICKY;
    }
}
