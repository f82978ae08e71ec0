/*
 * Listens to sensor events and, for each of nine sensor types, records the reading with the lowest
 * and the highest first value seen so far. Every range field stays null until its sensor reports,
 * then holds two rows: row 0 is the minimum reading and row 1 the maximum. Other sensor types and
 * accuracy changes are ignored, and the public fields are read directly by other code.
 */
package com.zaltatro.common.datacollect.senter;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

public class SensorRangeRecorder implements SensorEventListener {
    private SensorInfo sensorInfo;
    public float[][] stepCounterRange;
    public float[][] accelerometerRange;
    public float[][] magneticRange;
    public float[][] orientationRange;
    public float[][] gyroscopeRange;
    public float[][] lightRange;
    public float[][] pressureRange;
    public float[][] ambientTemperatureRange;
    public float[][] gravityRange;

    public SensorRangeRecorder(SensorInfo sensorInfo) {
        this.sensorInfo = sensorInfo;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        int type = event.sensor.getType();
        switch (type) {
            case Sensor.TYPE_ACCELEROMETER:
                accelerometerRange = accumulateRange(accelerometerRange, event.values);
                break;
            case Sensor.TYPE_GRAVITY:
                gravityRange = accumulateRange(gravityRange, event.values);
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                magneticRange = accumulateRange(magneticRange, event.values);
                break;
            case Sensor.TYPE_ORIENTATION:
                orientationRange = accumulateRange(orientationRange, event.values);
                break;
            case Sensor.TYPE_GYROSCOPE:
                gyroscopeRange = accumulateRange(gyroscopeRange, event.values);
                break;
            case Sensor.TYPE_LIGHT:
                lightRange = accumulateRange(lightRange, event.values);
                break;
            case Sensor.TYPE_PRESSURE:
                pressureRange = accumulateRange(pressureRange, event.values);
                break;
            case Sensor.TYPE_AMBIENT_TEMPERATURE:
                ambientTemperatureRange = accumulateRange(ambientTemperatureRange, event.values);
                break;
            case Sensor.TYPE_STEP_COUNTER:
                stepCounterRange = accumulateRange(stepCounterRange, event.values);
                break;
            default:
                break;
        }
    }


    /**
     * The first reading is cloned into both rows; later readings replace the max row if their
     * first value is higher, or else the min row if it is lower. For example, readings 3, 5, 1
     * give [3],[3], then max [5], then min [1]. The other axes come along with whichever reading
     * wins, and the stored rows are copies, so later changes to the event arrays do not alter
     * them.
     */
    private float[][] accumulateRange(float[][] dataRange, float[] data) {
        if (dataRange == null) {
            return new float[][]{data.clone(), data.clone()};
        }

        if (dataRange[1][0] < data[0]) {
            dataRange[1] = data.clone();
        } else if (dataRange[0][0] > data[0]) {
            dataRange[0] = data.clone();
        }

        return dataRange;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
