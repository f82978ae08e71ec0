package com.zaltatro.common.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the app's own services; a bind that throws counts as failed.
 */
public class ServiceBinder {

    /** Binds context to serviceClass through connection with the given flags. */
    public static boolean bindService(Context context, Class<?> serviceClass, ServiceConnection connection, int flags) {
        try {
            return context.bindService(new Intent(context, serviceClass), connection, flags);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Binds the application to the service named by component, creating it, for as long as the process lives. */
    public static boolean bind(ComponentName component, Context context) {
        if (component == null) {
            return false;
        }
        try {
            return context.getApplicationContext().bindService(new Intent().setComponent(component), new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                }
            }, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
