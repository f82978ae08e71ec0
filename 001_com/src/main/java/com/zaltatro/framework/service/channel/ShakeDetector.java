/*
 * Skips to the next track when the device is shaken during playback. startListening registers an
 * accelerometer listener once and loads the swing sensitivity from AudioSettingsPreferences.
 * stopListening unregisters the listener and resets sensitivity to -1, which makes the listener
 * reload it. Both run under the object's lock, while onSensorChanged reads and writes the
 * last-axis values and the shake time without that lock.
 */
package com.zaltatro.framework.service.channel;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.tencent.qmethod.pandoraex.monitor.SensorMonitor;

import java.util.List;

public class ShakeDetector {
    private Context context = null;
    private boolean listening = false;

    private float lastX = 0, lastY = 0;
    private float lastZ = 0;
    private long lastShakeTime = 0;

    private final int shakeIntervalMs = 1500;
    private int sensitivity = -1;

    public ShakeDetector(Context cxt) {
        context = cxt;
    }

    public void startListening() {
        synchronized (this) {
            if (!listening) {
                // 获得传感器管理器
                SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
                // 获得传感器列表
                List<Sensor> sensors = SensorMonitor.getSensorList(manager, Sensor.TYPE_ACCELEROMETER);
                // listening becomes true only if registration succeeds, so a start with no
                // accelerometer, or a failed one, is retried on the next call.
                if (sensors != null && sensors.size() > 0) {
                    // 为系统的加速度传感器注册监听器
                    listening = SensorMonitor.registerListener(manager, listener, sensors.get(0),
                            SensorManager.SENSOR_DELAY_NORMAL);
                }
            }
            // Sensitivity is reloaded on every call, even when already listening, so a changed
            // setting takes effect on the next start.
            sensitivity = AudioSettingsPreferences.getInstance().getSwingAccuracy();
        }
    }

    public void stopListening() {
        synchronized (this) {
            // Clearing the flag lets a later startListening register again.
            if (listening) {
                listening = false;
                SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
                if (manager != null) {
                    manager.unregisterListener(listener);
                }
            }
            sensitivity = -1;
        }
    }

    private SensorEventListener listener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor arg0, int arg1) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Shakes are ignored while isRunnerRunning or isKuqunPlaying reports true, and they
            // count only while playback is running.
            if (PlaybackServiceUtil.isRunnerRunning()) {
                return;
            }

            if (PlaybackServiceUtil.isKuqunPlaying()) {
                return;
            }

            if (PlaybackServiceUtil.isPlaying()) {
                if (sensitivity == -1) {
                    sensitivity = AudioSettingsPreferences.getInstance().getSwingAccuracy();
                }

                // A shake needs at least two axes to differ from the last recorded shake by more
                // than the sensitivity. With sensitivity 10, a change of 12 on x and 11 on z
                // counts, but 12 on x alone does not.
                float x = event.values[0];
                float y = event.values[1];
                float z = event.values[2];

                // 判断左右摇晃
                if (((Math.abs(x - lastX) > sensitivity) && ((Math.abs(y - lastY) > sensitivity) ||
                        (Math.abs(z - lastZ) > sensitivity)))
                        // 判断上下摇晃
                        || ((Math.abs(y - lastY) > sensitivity) && ((Math.abs(x - lastX) > sensitivity) ||
                        (Math.abs(z - lastZ) > sensitivity)))
                        // 判断前后摇晃
                        || ((Math.abs(z - lastZ) > sensitivity) && ((Math.abs(x - lastX) > sensitivity) ||
                        (Math.abs(y - lastY) > sensitivity)))) {
                    // The reference values change only when a shake is detected, so slow drift
                    // builds up until two axes pass the threshold.
                    lastX = x;
                    lastY = y;
                    lastZ = z;

                    long ctm = System.currentTimeMillis();
                    // A skip needs more than 1500 ms since the previous detected shake, and
                    // lastShakeTime is updated even when no skip happens. Shakes at 0, 1000 and
                    // 2000 ms therefore skip only at 0, since each later gap is 1000 ms.
                    if ((ctm - lastShakeTime) > shakeIntervalMs) {
                        PlaybackServiceUtil.next();
                    }
                    lastShakeTime = ctm;
                }
            }
        }
    };
}
