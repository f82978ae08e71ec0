/*
 * Static helpers for the IPC layer that link the app's two processes, the fore process and the
 * support process. Each process is pointed at the other one: the fore process gets SupportService
 * and the support provider URI, and the support process gets ForeService and the fore provider
 * URI. Any other process gets null from both. The helper also offers shared context, player-idle
 * and logging access, plus a per-key call throttle.
 */
package com.zaltatro.framework.service.ipc.peripheral;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.util.ArrayMap;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.ipc.core.IpcConnection;
import com.zaltatro.framework.service.ipc.core.RemoteConnector;
import com.zaltatro.framework.service.ipc.peripheral.connect.ForeService;
import com.zaltatro.framework.service.ipc.peripheral.connect.SupportService;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

public class IpcServiceHelper {
    /**
     * Returns the service class of the opposite process, or null when the caller is in neither the
     * fore process nor the support process.
     */
    public static Class<? extends RemoteConnector.AdhesiveService> getServiceClass() {
        if (KGCommonApplication.isForeProcess()) {
            return SupportService.class;
        }
        if (KGCommonApplication.isSupportProcess()) {
            return ForeService.class;
        }
        return null;
    }

    /**
     * Same process mapping as getServiceClass, but it returns the content provider URI of the peer
     * process.
     */
    public static Uri getProviderUri() {
        if (KGCommonApplication.isForeProcess()) {
            return Uri.parse("content://com.zaltatro.ipc.SupportProvider");
        }
        if (KGCommonApplication.isSupportProcess()) {
            return Uri.parse("content://com.zaltatro.ipc.ForeProvider");
        }
        return null;
    }

    public static Context getContext() {
        return KGCommonApplication.getContext();
    }

    public static boolean isPlayerIdle() {
        return !PlaybackServiceUtil.isPlaying();
    }

    public static void logDebug(Object msg) {
        DebugLog.info("burone-service", "" + msg);
    }

    /**
     * Keeps the last call time for each throttle key. Entries are never removed, so the map grows
     * with the number of distinct keys.
     */
    @SuppressLint("NewApi")
    private static ArrayMap<String, Long> lastCallTimes = new ArrayMap<>(5);

    /**
     * Each call records the current time, even when it is throttled. Example: throttleMs 1000,
     * calls at t=0, 600 and 1500. The first call sees lastTime 0 and passes. The second is
     * throttled (600 < 1000). The third passes, because 1500 - 600 = 900, which is less than 1000,
     * so it is also throttled. Repeated calls keep pushing the window forward. Any exception
     * returns false.
     */
    public static boolean isThrottled(String key, int throttleMs) {
        try {
            long lastTime = lastCallTimes.get(key) == null ? 0 : lastCallTimes.get(key);
            long now = System.currentTimeMillis();
            boolean throttled = now - lastTime < throttleMs;
            lastCallTimes.put(key, now);
            return throttled;
        } catch (Exception e) {
            DebugLog.printException(e);
            return false;
        }
    }

    public static IpcConnection getConnector() {
        return null;
    }
}
