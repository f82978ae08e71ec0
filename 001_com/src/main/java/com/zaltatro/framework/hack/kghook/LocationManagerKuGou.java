package com.zaltatro.framework.hack.kghook;

import android.content.Context;
import android.location.ILocationManager;
import android.location.LocationManager;
import android.os.ServiceManager;

/**
 * A LocationManager built on a given location service interface, for subclasses that wrap the system one.
 */
public class LocationManagerKuGou extends LocationManager {

    public LocationManagerKuGou(Context context, Object service) {
        super(context, (ILocationManager) service);
    }

    /** The location service's interface from ServiceManager, or null when none is registered. */
    public static Object pickLocationManagerService() {
        return ILocationManager.Stub.asInterface(ServiceManager.getService(Context.LOCATION_SERVICE));
    }
}
