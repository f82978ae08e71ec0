/*
 * A minimal Android service that starts its own named HandlerThread when created and quits that
 * thread's looper when destroyed; onBind hands out no binder.
 */
package com.zaltatro.common.filemanager.service;

import android.app.Service;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.IBinder;

public class BaseService extends Service {

    private HandlerThread workerThread;

    /**
     * This is shared by every instance and incremented in each onCreate, so thread names stay
     * distinct; the second instance created names its thread "service worker2".
     */
    private static int instanceCount;

    @Override
    public void onCreate() {
        super.onCreate();
        instanceCount++;
        workerThread = new HandlerThread("service worker" + instanceCount);
        workerThread.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // getLooper waits until the thread has prepared its looper and gives null if the thread is
        // not alive, hence the null check; quit discards messages still pending.
        if (null != workerThread && workerThread.getLooper() != null) {
            workerThread.getLooper().quit();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
