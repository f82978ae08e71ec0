/*
 * Lazily created single instance that gets the system SensorManager from the application context
 * and logs the name and type of each sensor the device reports. After that, it lets callers
 * unregister sensor listeners.
 */
package com.zaltatro.android.app.flexowebview.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import com.zaltatro.android.app.KGApplication;
import com.tencent.qmethod.pandoraex.monitor.SensorMonitor;

import java.util.List;

public class SensorOperator {
    private volatile static SensorOperator instance = null;
    private Context context = KGApplication.getContext();

    private SensorManager sensorManager;

    public static SensorOperator getInstance() {
        if (instance == null) {
            instance = new SensorOperator();
        }
        return instance;
    }

    private SensorOperator(){
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        // Type -1 is Sensor.TYPE_ALL, so the list covers all sensors; the lookup goes through
        // SensorMonitor rather than calling getSensorList directly.
        List<Sensor> sensorList = SensorMonitor.getSensorList(sensorManager, -1);

        for (Sensor sensor : sensorList) {
            Log.e("SensorOperater", sensor.getName());
            Log.e("SensorOperater", String.valueOf(sensor.getType()));
        }
    }

    /**
     * Removes the listener from every sensor it was registered for on this manager.
     */
    public void unregister(SensorEventListener listener) {
        sensorManager.unregisterListener(listener);
    }

}
