// Stand-in for the karaoke (KTV) plug-in's player and recorder service, to which KtvHeadsetHandler
// forwards the media keys while a karaoke player owns playback: the plug-in is not in this
// program, so the service plays nothing, stops as soon as it is started and gives no binder.
package com.zaltatro.ktv.framework.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class KtvService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
