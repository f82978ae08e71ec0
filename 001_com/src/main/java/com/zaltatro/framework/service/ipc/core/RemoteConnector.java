package com.zaltatro.framework.service.ipc.core;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Links the app's fore and support processes: each binds the other's adhesive service, which
 * keeps the bound process at the binder's priority while the link holds.
 */
public class RemoteConnector {

    /** A service that only accepts the other process's binding. */
    public static class AdhesiveService extends Service {

        private final IBinder binder = new Binder();

        @Override
        public IBinder onBind(Intent intent) {
            return binder;
        }
    }
}
