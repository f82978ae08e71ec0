/*
 * A single shared store for a run's location points, start and end locations, speed and recent
 * distances, plus a smoothed linear-acceleration magnitude. getInstance builds the tracker lazily
 * with the application context. reset clears the run data and drops the shared instance, so the
 * next getInstance returns a fresh tracker. Location listeners are kept one per location type. As
 * a SensorEventListener, it reacts only to linear-acceleration events and keeps a short moving
 * average of their size.
 */
package com.zaltatro.android.netmusic.radio.runner;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.RemoteException;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.HelperProvider;
import com.zaltatro.framework.service.entity.KGMaplocation;
import com.zaltatro.framework.service.entity.LocationListener2;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 跑步电台的位置与加速度数据记录（单例）
 */

public class RunningSensorTracker implements SensorEventListener {

    /**
     * volatile so that the double-checked creation in getInstance publishes a fully built tracker.
     */
    private static volatile RunningSensorTracker instance;

    private boolean enabled = true;
    private Context context;
    private int reportInterval = 1000;
    private List<LocationListener2> listeners;
    private boolean paused = false;
    private ArrayList<KGMaplocation> locations = new ArrayList<>();
    private KGMaplocation startLocation;
    private KGMaplocation endLocation;
    private float speed;
    private LinkedList<Float> recentDistances;
    private boolean distanceDisabled;
    private HelperProvider.Helper locationHelper;

    private LinkedList<Integer> recentAccelerations;
    private int averageAcceleration;

    /**
     * The context argument is not used; the tracker is built with the application context.
     */
    public static RunningSensorTracker getInstance(Context context) {
        if (instance == null) {
            synchronized (RunningSensorTracker.class) {
                if (instance == null) {
                    instance = new RunningSensorTracker(KGCommonApplication.getContext());
                }
            }
        }
        return instance;
    }

    private RunningSensorTracker(Context context) {
        this.context = context;
        listeners = new ArrayList<>(2);
        recentDistances = new LinkedList<>();
        recentAccelerations = new LinkedList<>();
        startLocation = new KGMaplocation();
        endLocation = new KGMaplocation();
        locationHelper = HelperProvider.getInstance().createHelper();
    }

    public float getSpeed() {
        return this.speed;
    }

    public List<KGMaplocation> getLocations() {
        return locations;
    }

    public KGMaplocation getStartLocation() {
        return startLocation;
    }

    public KGMaplocation getEndLocation() {
        return endLocation;
    }

    /**
     * The point is added whatever distanceDisabled is set to; that flag only shows up in the debug
     * log.
     */
    public void addLocation(KGMaplocation location) {
        if (DebugLog.isDebug)
            DebugLog.debug("zhpu_add", (distanceDisabled ? "不计算距离" : "计算距离") + locations.size() + " : " + getSpeed() + " ： " + location.getLocationType());
        locations.add(location);
    }

    public float getRecentDistance() {
        // The sum of the stored distances, or 0 when there are none.
        if (recentDistances.isEmpty()) {
            return 0;
        }
        float rd = 0;
        for (float d : recentDistances) {
            if (DebugLog.isDebug)
                DebugLog.debug("zhpu_distance_30", "single : " + d);
            rd = rd + d;
        }
        if (DebugLog.isDebug)
            DebugLog.debug("zhpu_distance_30", "mRec30Distance : " + rd + "  size : " + recentDistances.size());
        return rd;
    }

    public void setDistanceDisabled(boolean distanceDisabled) {
        this.distanceDisabled = distanceDisabled;
    }


    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void addListener(LocationListener2 listener) {
        if (listener == null) {
            return;
        }
        // An empty list takes the listener straight away; the loop below then finds its type and
        // does not add it a second time.
        if (listeners.size() == 0) {
            listeners.add(listener);
        }
        boolean exists = false;
        for (LocationListener2 l : listeners) {
            try {
                // Only the type is compared, so a second listener of a type already present is
                // ignored, not replaced.
                if (listener.getLocationType() == l.getLocationType()) {
                    exists = true;
                    break;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // 遍历中不能修改列表，类型不同的监听器在遍历结束后再添加
        if (!exists) {
            listeners.add(listener);
        }
    }

    /**
     * startLocation and endLocation become null here, unlike after construction, and a caller
     * still holding this object sees them as null. The listeners and the acceleration window are
     * kept.
     */
    public void reset() {
        locations.clear();
        startLocation = null;
        endLocation = null;
        speed = 0.0f;
        recentDistances.clear();
        reportInterval = 1000;
        // Clearing the instance makes the next getInstance build a new tracker with empty state.
        instance = null;
    }

    public void removeListener(LocationListener2 listener) throws RemoteException {
        if (listener == null) {
            return;
        }
        for (LocationListener2 l : listeners) {
            if (listener.getLocationType() == l.getLocationType()) {
                // Returns right after removing, so iteration does not go on over the changed list;
                // only the first listener of that type is removed.
                listeners.remove(l);
                return;
            }
        }
    }


    public void start() {


    }


    public void stop() {

    }


    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_LINEAR_ACCELERATION) {        //线性加速度
            // Values are scaled by 1000 and truncated to ints, so (0.3, 0.4, 0.0) gives 300, 400
            // and 0, and a magnitude of 500.
            int x = (int) (event.values[0] * 1000);
            int y = (int) (event.values[1] * 1000);
            int z = (int) (event.values[2] * 1000);
            int acceleration = (int) Math.sqrt(x * x + y * y + z * z);

            // Removing before adding whenever more than 15 values are held caps the window at 16
            // values.
            if (recentAccelerations.size() > 15) {
                recentAccelerations.removeFirst();
            }
            recentAccelerations.addLast(acceleration);
            averageAcceleration = 0;
            for (int a : recentAccelerations) {
                averageAcceleration += a;
            }
            // An integer average over the window; the divisor is at least 1 because a value was
            // just added.
            averageAcceleration /= recentAccelerations.size();
            if (DebugLog.isDebug)
                DebugLog.debug("zhpu_accele", averageAcceleration + " ");
        }


    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

}
