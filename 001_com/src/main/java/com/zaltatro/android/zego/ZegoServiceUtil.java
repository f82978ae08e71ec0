/*
 * Keeps process-wide static state for a connection to a bound service: the service interface,
 * connection flags and an exit flag, all changed through ZegoServiceConnection callbacks. On
 * connect, the binder is turned into a ZegoService2 under the lock, and a registered ready
 * callback is told. On disconnect, the service and the flags are cleared and
 * PlaybackServiceUtil.prepareKuqun is called. Because the fields are static, each process holds
 * its own copy.
 */
package com.zaltatro.android.zego;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Process;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

public class ZegoServiceUtil {
    protected static ZegoService2 service;

    private static ServiceCallback readyCallback;

    /**
     * A zero-length array used only as a monitor; onServiceConnected locks on it.
     */
    private static final byte[] lock = new byte[0];

    private static boolean connected = false;

    private static boolean exited = false;
    private static ZegoServiceConnection connection = null;
    private static Intent serviceIntent = null;
    private static boolean starting = false;

    protected static boolean bound = false;

    public static void setExited(boolean exit) {
        exited = exit;
    }

    public static boolean isExited() {
        if (DebugLog.isDebug) {
            // The log includes the process id because each process has its own copy of this flag.
            DebugLog.e("ZegoServiceUtil", "isExited isExited = " + exited + ", pid = " + Process.myPid());
        }
        return exited;
    }

    public interface ServiceCallback {
        void onReady();
    }

    private static class ZegoServiceConnection implements ServiceConnection {
        public void onServiceConnected(ComponentName name, IBinder binder) {
            synchronized (ZegoServiceUtil.lock) {
                if (DebugLog.isDebug) {
                    DebugLog.e("ZegoServiceUtil", "onServiceConnected begin pid = " + Process.myPid());
                }
                // asInterface returns null only for a null binder, so service can still be null
                // here.
                ZegoServiceUtil.service = ZegoService2.ZegoServiceStub.asInterface(binder);
                // connected becomes true even when service is null; only the callback below checks
                // for null.
                ZegoServiceUtil.connected = true;
                if ((ZegoServiceUtil.service != null) && (ZegoServiceUtil.readyCallback != null)) {
                    // onReady runs while the lock is held, so it should not block on another
                    // thread that needs this lock.
                    ZegoServiceUtil.readyCallback.onReady();
                }
            }
        }

        public void onServiceDisconnected(ComponentName name) {
            if (DebugLog.isDebug) {
                DebugLog.e("ZegoServiceUtil", "onServiceDisconnected");
            }
            ZegoServiceUtil.service = null;
            ZegoServiceUtil.connected = false;
            // bound is cleared along with service and connected, so every flag reads as
            // disconnected after this callback.
            ZegoServiceUtil.bound = false;
            PlaybackServiceUtil.prepareKuqun();
        }
    }
}
