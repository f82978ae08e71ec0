package com.zaltatro.android.app.player.runmode.map;

import android.os.RemoteException;

import com.zaltatro.framework.service.entity.KGMaplocation;
import com.zaltatro.framework.service.entity.LocationListener2;

/**
 * A run map's listener for the fixes the playback service records during a run. The service keeps
 * one listener per location type and the map screens share the map type, so while one map screen
 * listens another one's registration is dropped. Subclasses draw each fix in onLocationUpdate.
 */
public class MapLocationCallback extends LocationListener2.Stub {

    /** The location type of the run map screens. */
    public static final int LOCATION_TYPE_MAP = 1;

    @Override
    public int getLocationType() throws RemoteException {
        return LOCATION_TYPE_MAP;
    }

    @Override
    public void onLocationChanged(KGMaplocation maplocation) throws RemoteException {
        onLocationUpdate(maplocation);
    }

    public void onLocationUpdate(KGMaplocation location) throws RemoteException {
    }
}
