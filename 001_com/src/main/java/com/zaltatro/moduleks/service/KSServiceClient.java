/*
 * Process-wide client that starts a detection session in KSService by checking camera permission,
 * binding the service and handing it the request and a stop callback. requestPermission leads to
 * startDetect on grant, or to a status-4 broadcast on refusal. startDetect stores the request in
 * fields and binds, then onServiceConnected reads those fields and calls preDetect. The service
 * later calls stopCallback, which unbinds through stopDetect. The bound flag links these steps, so
 * a new startDetect first unbinds any earlier session.
 */
package com.zaltatro.moduleks.service;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.permission.Action;
import com.zaltatro.common.permission.GrantAction;
import com.zaltatro.common.permission.KGCommonRational;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.common.utils.DebugLog;

import java.util.List;

public class KSServiceClient {
    private com.zaltatro.android.ksmodule.IKSDetectService remoteService;
    private String token;
    private String data;
    private String extra;
    private int type;
    private volatile boolean bound;
    /**
     * Lazily created singleton. The volatile field and the second null check inside the lock stop
     * two threads from each creating an instance.
     */
    private static volatile KSServiceClient instance;
    private final String[] permissions = {Manifest.permission.CAMERA};

    public static KSServiceClient getInstance() {
        if (instance == null) {
            synchronized (KSServiceClient.class) {
                if (instance == null) {
                    instance = new KSServiceClient();
                }
            }
        }
        return instance;
    }

    private KSServiceClient() {

    }

    /**
     * Passed to the service with each preDetect; when the service reports the session finished,
     * this drops the binding through stopDetect.
     */
    private com.zaltatro.android.ksmodule.IKSStopCallback.Stub stopCallback = new com.zaltatro.android.ksmodule.IKSStopCallback.Stub() {
        @Override
        public void onStop() throws RemoteException {
            if (DebugLog.enabled) {
                DebugLog.e("KSServiceUtils", "stopService");
            }
            stopDetect();
        }
    };

    public void requestPermission(final String token, final int type, String data, String extra, Activity activity) {
        if (DebugLog.enabled) {
            DebugLog.e("KSServiceUtils", "requestPermission token=" + token);
        }

        KGPermission.with(KGCommonApplication.getContext())
                .runtime()
                .permission(permissions)
                .rationale(KGCommonRational//权限申请
                        .newInstance(activity, "允许使用您的相机权限?",
                                KGCommonApplication.getContext().getResources().getString(com.zaltatro.common.R.string.comm_rational_camera_content),
                                null, new KGCommonRational.OnPermissionListener() {
                            @Override
                            public void callback() {
                                // Declining the rationale broadcasts status 4 with the requested
                                // type, the same intent the denied path sends, so receivers see
                                // one refusal status.
                                BroadcastUtils.send(new Intent("com.zaltatro.android.action.ksmodule.status")
                                        .putExtra("KS_STATUS", 4).putExtra("KS_TYPE", type));
                            }
                        }))
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        if (DebugLog.enabled) {
                            DebugLog.e("KSServiceUtils", "onDenied");
                        }
                        BroadcastUtils.send(new Intent("com.zaltatro.android.action.ksmodule.status")
                                .putExtra("KS_STATUS", 4).putExtra("KS_TYPE", type));
                    }
                })
                .onGranted(new GrantAction() {
                    @Override
                    public void onTokenAction(String token, Object data) {
                        // Casts the granted list and forwards it to onGranted. The token supplied
                        // by the permission framework arrives as grantToken and is not used for
                        // detection.
                        onGranted(token, (List<String>) data);
                    }

                    public void onGranted(String grantToken, List<String> granted) {
                        if (DebugLog.enabled) {
                            DebugLog.e("KSServiceUtils", "onGranted");
                        }
                        // token, data and extra here are requestPermission's own arguments, not
                        // the grant callback's, so detection starts with the caller's request.
                        startDetect(token, type, data, extra);
                    }
                }).start();
    }

    public boolean isPermissionPermanentlyDenied() {
        // Asks KGPermission whether the camera permission can still be requested, for the
        // permissions array used by requestPermission.
        boolean cantAsk = KGPermission.uCantAskMePermissionState(KGCommonApplication.getContext(), permissions);
        return cantAsk;
    }

    public void startDetect(String token, int type, String data, String extra) {
        if (DebugLog.enabled) {
            DebugLog.e("KSServiceUtils", "startDetect token:" + token);
        }
        Context context = KGCommonApplication.getContext();
        if (bound) {
            // A connection that is still bound gets no new onServiceConnected, so bind it again.
            stopDetect();
        }
        // The fields are set before binding because onServiceConnected reads them later to build
        // the preDetect call.
        this.token = token;
        this.type = type;
        this.data = data;
        this.extra = extra;
        Intent intent = new Intent(context, KSService.class);
        // bound keeps bindService's result, so a failed bind leaves it false and stopDetect will
        // then skip unbindService.
        bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);

    }

    private void stopDetect() {
        if (DebugLog.enabled) {
            DebugLog.e("KSServiceUtils", "stopDetect");
        }
        // unbindService throws IllegalArgumentException for a connection that is not bound, so
        // it runs only while the connection is bound.
        if (!bound) {
            return;
        }
        // The flag is cleared before unbinding, so a repeated stop call returns at the check
        // above.
        bound = false;
        KGCommonApplication.getContext().unbindService(connection);
    }

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (DebugLog.enabled) {
                DebugLog.e("KSServiceUtils", "onServiceConnected");
            }
            // The binder is wrapped again on each connection, and remoteService is cleared only in
            // onServiceDisconnected.
            remoteService = com.zaltatro.android.ksmodule.IKSDetectService.Stub.asInterface(service);
            try {
                if (remoteService != null) {
                    remoteService.preDetect(token, type, data, extra, stopCallback);
                }
            } catch (RemoteException e) {
                // If preDetect fails across processes, the local stop callback runs directly and
                // unbinds, so the failed session does not stay bound.
                try {
                    stopCallback.onStop();
                } catch (RemoteException e2) {
                    e2.printStackTrace();
                }
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (DebugLog.enabled) {
                DebugLog.e("KSServiceUtils", "onServiceDisconnected");
            }
            // bound is not reset here, so a later startDetect still goes through stopDetect first.
            remoteService = null;
        }
    };

}
