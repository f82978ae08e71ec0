/*
 * Reads a JSON array of StrictMode detector names from strict_mode.json in the monitor directory,
 * enables each on the thread or VM policy builder, then installs both policies with their
 * penalties. Known names call builder methods directly or, behind API-level checks, by reflection;
 * any other name is tried by reflection on both builders. A missing or empty file or unparsable
 * JSON leaves the current policies in place.
 */
package com.zaltatro.common.app.monitor.strictmode;

import android.os.Build;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.zaltatro.common.app.monitor.MonitorManager;
import com.zaltatro.common.app.monitor.MonitorUtils;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONException;

public class StrictModeInitializer {

    public static void enable() {
        try {
            File file = new File(MonitorManager.getInstance().getConfig().getMonitorDir(),
                    "strict_mode.json");
            String json = MonitorUtils.readFile(file.getAbsolutePath());
            if (TextUtils.isEmpty(json)) {
                return;
            }
            JSONArray array = new JSONArray(json);

            final int n = array.length();
            // The toast fires only for a non-empty array, but an empty array "[]" still installs
            // both policies with penalties and no detectors.
            if (n > 0) {
                Toast.makeText(MonitorManager.getInstance().getAppContext(), "StrictMode应用", Toast.LENGTH_SHORT).show();
            }
            StrictMode.ThreadPolicy.Builder threadPolicyBuilder = new StrictMode.ThreadPolicy.Builder();
            StrictMode.VmPolicy.Builder vmPolicyBuilder = new StrictMode.VmPolicy.Builder();
            for (int i=0; i<n; i++) {
                String stickMode = array.getString(i);
                Log.d("zlx_monitor", "stickMode: " + stickMode);
                switch (stickMode) {
                    case "detectActivityLeaks":
                        vmPolicyBuilder.detectActivityLeaks();
                        break;
                    case "detectFileUriExposure":
                        // Each version check skips the detector on older devices rather than
                        // calling a method the platform lacks there.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            vmPolicyBuilder.detectFileUriExposure();
                        }
                        break;
                    case "detectLeakedClosableObjects":
                        vmPolicyBuilder.detectLeakedClosableObjects();
                        break;
                    case "detectLeakedRegistrationObjects":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            vmPolicyBuilder.detectLeakedRegistrationObjects();
                        }
                        break;
                    case "detectLeakedSqlLiteObjects":
                        vmPolicyBuilder.detectLeakedSqlLiteObjects();
                        break;
                    case "detectCleartextNetwork":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                            // The JSON string is used as the method name, so it must match the
                            // builder's method name exactly.
                            invokeFlag(vmPolicyBuilder, vmPolicyBuilder.getClass(), stickMode);
                        }
                        break;
                    case "detectContentUriWithoutPermission":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                            invokeFlag(vmPolicyBuilder, vmPolicyBuilder.getClass(), stickMode);
                        }
                        break;
                    case "detectUntaggedSockets":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                            invokeFlag(vmPolicyBuilder, vmPolicyBuilder.getClass(), stickMode);
                        }
                        break;
                    case "detectDiskReads":
                        threadPolicyBuilder.detectDiskReads();
                        break;
                    case "detectDiskWrites":
                        threadPolicyBuilder.detectDiskWrites();
                        break;
                    case "detectNetwork":
                        threadPolicyBuilder.detectNetwork();
                        break;
                    case "detectCustomSlowCalls":
                        threadPolicyBuilder.detectCustomSlowCalls();
                        break;
                    case "detectResourceMismatches":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                            invokeFlag(threadPolicyBuilder, threadPolicyBuilder.getClass(), stickMode);
                        }
                        break;
                    case "detectUnbufferedIo":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                            invokeFlag(threadPolicyBuilder, threadPolicyBuilder.getClass(), stickMode);
                        }
                        break;
                    default:
                        //both
                        invokeFlag(threadPolicyBuilder, threadPolicyBuilder.getClass(), stickMode);
                        invokeFlag(vmPolicyBuilder, vmPolicyBuilder.getClass(), stickMode);
                        break;
                }
            }

            // Thread violations show a dialog, flash the screen and log.
            threadPolicyBuilder
                    .penaltyDialog()
                    .penaltyFlashScreen()
                    .penaltyLog();

            // Any VM violation is logged and then kills the process through penaltyDeath, so a
            // detector enabled here can crash the app.
            vmPolicyBuilder
                    .penaltyLog()
                    .penaltyDeath();

            // setThreadPolicy applies only to the thread calling enable, while the VM policy
            // covers the whole process.
            StrictMode.setThreadPolicy(threadPolicyBuilder.build());
            StrictMode.setVmPolicy(vmPolicyBuilder.build());

        } catch (JSONException e) {
            // Only JSON errors are caught; other runtime exceptions propagate to the caller.
            e.printStackTrace();
        }
    }

    /**
     * Looks up a zero-argument method declared directly on clazz and calls it on object,
     * discarding the return value. setAccessible is never called, so a non-public method fails
     * with IllegalAccessException. Every reflective failure is printed and swallowed.
     */
    private static void invokeFlag(Object object, Class<?> clazz, String flag) {
        Method method;
        try {
            method = clazz.getDeclaredMethod(flag);
            method.invoke(object);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }
}
