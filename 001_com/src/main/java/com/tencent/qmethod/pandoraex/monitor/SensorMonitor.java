package com.tencent.qmethod.pandoraex.monitor;

import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.List;

/**
 * Sensor look-ups and registrations go through here so that they pass one place; each hands on
 * to the Android call it names.
 */
public class SensorMonitor {

    public static List<Sensor> getSensorList(SensorManager manager, int type) {
        return manager.getSensorList(type);
    }

    public static boolean registerListener(SensorManager manager, SensorEventListener listener, Sensor sensor,
            int samplingPeriodUs) {
        return manager.registerListener(listener, sensor, samplingPeriodUs);
    }
}
