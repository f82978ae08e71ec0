/*
 * Service that, on each start command, promotes itself to the foreground with an empty
 * notification under id 1001, immediately requests its own stop and logs that when debug logging
 * is on; binding is not supported.
 */
package com.zaltatro.common.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zaltatro.common.utils.DebugLog;

public class GrayInnerService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //创建空白通知
        startForeground(1001, new Notification());
        //结束自己的服务
        this.stopSelf();
        if (DebugLog.enabled)
            DebugLog.log("vz-KGCommonApplication", "GrayInnerService stop");
        return super.onStartCommand(intent, flags, startId);
    }
}
