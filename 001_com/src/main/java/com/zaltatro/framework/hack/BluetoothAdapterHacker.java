/*
 * Uses reflection on BluetoothAdapter's private fields to wrap its manager-service object in a
 * dynamic proxy implementing IBluetoothManager, on a background task. The proxy's handler checks
 * each call it receives by method name. getBluetoothGatt is first offered to HackHub, and the
 * original service handles it unless HackHub returns a handled reply. Every other method goes
 * straight to the original object.
 */
package com.zaltatro.framework.hack;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.zaltatro.common.utils.TaskExecutor;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Replaces the manager service of the default BluetoothAdapter with a proxy,
 * so that HackHub can answer getBluetoothGatt calls.
 */
public class BluetoothAdapterHacker {

    private static final String TAG = "Hack.Bluetooth";

    /**
     * Returns at once, and the injection runs on TaskExecutor. Failures are only printed, so the
     * caller gets no sign of whether the proxy was installed.
     */
    public static void injectAsync(final Context context) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                injectInner(context);
            }
        });
    }

    private static void injectInner(Context context) {
        Context app = context.getApplicationContext();

        try {
            // Holding the class lock covers the whole read, check and replace sequence against
            // other code that synchronizes on the same class object.
            synchronized (BluetoothAdapter.class) {
                Field field = BluetoothAdapter.class.getDeclaredField("sAdapter");
                field.setAccessible(true);

                // Injection only goes ahead while the static sAdapter field is still null. If it
                // is already set, the method returns without installing the proxy.
                if (field.get(null) != null) return;

                BluetoothAdapter bluetoothAdapter =  BluetoothAdapter.getDefaultAdapter();
                // A null default adapter, as on a device without Bluetooth, also ends the
                // injection.
                if (bluetoothAdapter == null) return;

                Field managerServiceField = BluetoothAdapter.class.getDeclaredField("mManagerService");

                managerServiceField.setAccessible(true);

                Object originManagerService = managerServiceField.get(bluetoothAdapter);
                // The interface is loaded by name and the proxy is built with the app's class
                // loader. The original service object is kept inside the handler so that calls can
                // still be delegated to it.
                final Class<?> ibmC = Class.forName("android.bluetooth.IBluetoothManager");
                ClassLoader classLoader      = app.getClassLoader();
                Class[]     proxyInterfaces  = { ibmC };
                InvocationHandler handler    = new BMClientProxy(originManagerService);
                Object      proxyBMClient = Proxy.newProxyInstance(classLoader, proxyInterfaces, handler);
                managerServiceField.set(bluetoothAdapter, proxyBMClient);
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    private static class BMClientProxy extends SystemHacker.ProxyHandler {
        BMClientProxy(Object origin) {
            super(origin);
        }

        @Override
        protected Object performInvoke(Object proxy, Method method, Object[] args) throws Throwable {

            HackHub.Reply reply = null;
            if ("getBluetoothGatt".equals(method.getName())) {
                reply = HackHub.bluetooth().execGetBluetoothGatt();
            }

            // A reply is used only when it is non-null and marked handled. In every other case the
            // same method is invoked on the original service with the original arguments.
            return reply != null && reply.handled ? reply.result : method.invoke(origin, args);
        }



    }

}
