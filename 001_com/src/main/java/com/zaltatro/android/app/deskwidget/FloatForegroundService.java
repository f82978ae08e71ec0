/*
 * Lets callers start and stop a plain service whose only work, on each start, is to hand itself to
 * a ForegroundNotifier. Both static helpers act only on Android Q and later, and they swallow any
 * exception after printing its stack trace.
 */
package com.zaltatro.android.app.deskwidget;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.IntRange;
import androidx.annotation.Nullable;

import com.zaltatro.android.app.deskwidget.floatball.a.ForegroundNotifier;
import com.zaltatro.common.constant.KGIntent;

public class FloatForegroundService extends Service {
    private final ForegroundNotifier notifier = new ForegroundNotifier();

    public static void startForegroundCompat(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                context.startForegroundService(new KGIntent(context, FloatForegroundService.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void stopForegroundCompat(Context context) {
        try {
            // The stop is skipped while ForegroundNotifier.isIdentifyEnabled() reports true.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !ForegroundNotifier.isIdentifyEnabled()) {
                context.stopService(new KGIntent(context, FloatForegroundService.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent i, @IntRange(from = Integer.MIN_VALUE) int f,
                              @IntRange(from = Integer.MIN_VALUE) int id) {
        super.onStartCommand(i, f, id);
        // A service launched through startForegroundService must enter the foreground soon after,
        // so the notifier is called on every start. START_NOT_STICKY means the system does not
        // recreate the service by itself after killing it.
        notifier.startForeground(this);
        return START_NOT_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
