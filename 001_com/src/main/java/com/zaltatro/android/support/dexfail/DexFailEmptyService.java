package com.zaltatro.android.support.dexfail;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Takes the place of every service while the app's code failed to load: it binds to nothing and
 * stops itself on each start.
 */
public class DexFailEmptyService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
