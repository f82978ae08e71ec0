/*
 * Runs the message process's Android service. It hands out a MessageService binder for push setup
 * and login events, follows connectivity changes, and shuts its process down on exit. onCreate
 * registers the connectivity receiver, onDestroy unregisters it, and each change in between is
 * passed to the Xiaomi push NetworkStatusReceiver. onStartCommand puts the service in the
 * foreground and handles the exit and stop actions. Once exitProcess sets the exiting flag, onBind
 * refuses new clients and onUnbind kills the process when the clients have gone.
 */
package com.zaltatro.common.service;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.os.RemoteException;
import android.util.Log;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.push.MiPushManager;
import com.zaltatro.common.push.HwPushManager;
import com.zaltatro.common.push.thirdparty.ThirdPartyPushManager;
import com.zaltatro.common.push.vivo.VivoPushManager;
import com.zaltatro.common.service.connection.MessageUtil;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceInfoUtils;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.push.service.receivers.NetworkStatusReceiver;

public class KGMessageService extends Service {
    private boolean exiting = false;
    /**
     * Read once at construction. When it is true, removing the task no longer ends the process.
     */
    private final boolean dexFailed;
    private final IBinder binder;
    private BroadcastReceiver connectivityReceiver;

    {
        dexFailed = com.zaltatro.android.support.dexfail.DeviceInfoUtils.hasSuspiciousBuild();
        binder = new MessageServiceBinder();
        // Registered in onCreate and unregistered in onDestroy, so it only receives broadcasts
        // while the service exists.
        connectivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE") && context != null) {
                    try {
                        // A failure in the forwarded handler is caught here, so the rest of
                        // onReceive still runs.
                        KGMessageService.this.onNetworkChanged(context, intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                        if (cm != null) {
                            final NetworkInfo ni = cm.getActiveNetworkInfo();
                            if (ni != null) {
                                final boolean mConnected = ni.isConnected();
                            }
                        }
                    } catch (Throwable e2) {
                        e2.printStackTrace();
                    }
                }
            }
        };
    }

    @Override
    public void onCreate() {
        if (DebugLog.enabled) {
            DebugLog.error("exit::KGMessageServiceonCreate", "==========begin==========");
        }
        super.onCreate();
        BroadcastUtils.registerReceiver2(this.connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    @Override
    public IBinder onBind(final Intent intent) {
        if (DebugLog.enabled) {
            DebugLog.error("exit::KGMessageServiceonBind", "==========begin==========");
        }
        // While exiting, binding returns null, so no new client gets the binder during shutdown.
        if (this.exiting) {
            return null;
        }
        return this.binder;
    }

    @Override
    public boolean onUnbind(final Intent intent) {
        if (DebugLog.enabled) {
            DebugLog.error("exit::KGMessageServiceonUnbind", "==========begin==========");
        }
        // This runs once every client has unbound, and during exit it is where the process is
        // killed outright.
        if (this.exiting) {
            stopSelf();
            Process.killProcess(Process.myPid());
        }
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // Both branches use notification id 1001. On API 18 and above, GrayInnerService is also
        // started first.
        if (Build.VERSION.SDK_INT < 18) {
            startForeground(1001, new Notification());
        } else {
            startService(new Intent(this, GrayInnerService.class));
            startForeground(1001, new Notification());
        }
        if (DebugLog.enabled) {
            DebugLog.info("exit::KGMessageService", "onStartCommand start");
        }
        if (intent != null && intent.getAction() != null) {
            final String action = intent.getAction();
            // Exit runs in a fixed order: cleanup, unbind the app context from this service, stop,
            // then exitProcess, which schedules the process kill.
            if (action.equals("intent_action_exit_app")) {
                onExitCleanup();
                MessageUtil.unbindFromMessageService(KGCommonApplication.getContext());
                this.stopSelf();
                if (DebugLog.enabled) {
                    DebugLog.info("exit::KGMessageService", "run: stopSelf");
                }
                this.exitProcess();
            } else if (intent.getAction() != null && action.equals("intent_action_stop_services")) {
                this.stopSelf();
            }
            DebugLog.logIntent(intent);
        }
        if (DebugLog.enabled) {
            DebugLog.info("exit::KGMessageService", "onStartCommand: " + START_NOT_STICKY);
        }
        // START_NOT_STICKY keeps the system from recreating the service after its process is
        // killed, unless a new start intent arrives.
        return START_NOT_STICKY;
    }

    /**
     * Sets exiting before push is unregistered, so onBind and onUnbind already see the flag. The
     * kill then runs 1000 ms later on the main looper.
     */
    private void exitProcess() {
        this.exiting = true;
        MiPushClient.unregisterPush(KGCommonApplication.getContext());
        MiPushClient.unRegisterToken(KGCommonApplication.getContext(), (MiPushClient.UPSUnRegisterCallBack) null);
        MessageUtil.doStopPush();
        this.stopSelf();
        // Give pending work a moment before killing the message process
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (DebugLog.enabled) {
                    DebugLog.info("exit::KGMessageService", "run: exitMessageProcess");
                }
                Process.killProcess(Process.myPid());
            }
        }, 1000L);
    }

    @Override
    public void onTaskRemoved(final Intent rootIntent) {
        if (DebugLog.enabled) {
            DebugLog.error("exit::KGMessageServiceonTaskRemoved", "==========begin==========");
        }
        super.onTaskRemoved(rootIntent);
        // Swiping the task away ends the process through exitProcess, unless dexFailed was true at
        // construction.
        if (!this.dexFailed) {
            this.exiting = true;
            this.exitProcess();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration made in onCreate.
        BroadcastUtils.unregisterGlobal(this.connectivityReceiver);
    }

    public void onNetworkChanged(final Context mContext, final Intent intent) {
        // Each connectivity change creates a new Xiaomi NetworkStatusReceiver and passes it the
        // same context and intent.
        new NetworkStatusReceiver().onReceive(mContext, intent);
    }

    private void onExitCleanup() {
    }

    /**
     * This is the binder returned from onBind. When it is called from another process its methods
     * run on binder threads, so main-thread work is posted to the main looper.
     */
    class MessageServiceBinder extends MessageService.MessageServiceStub {
        @Override
        public void notifyLoginSuccess() throws RemoteException {
            // The broadcast is posted 200 ms later on the main looper, so the binder call returns
            // before the login broadcast goes out.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    BroadcastUtils.send(new Intent("com.zaltatro.viper.user_login_success"));
                }
            }, 200L);
        }

        @Override
        public void onLogout() throws RemoteException {
            // Broadcasts logout first, then releases all four push managers. Unlike releasePush,
            // it does not catch exceptions.
            Log.d("initpush", "release onLoginOut");
            BroadcastUtils.send(new Intent("com.zaltatro.viper.user_logout"));
            MiPushManager.release();
            HwPushManager.release();
            VivoPushManager.release();
            ThirdPartyPushManager.release();
        }

        @Override
        public void initPush() throws RemoteException {
            try {
                Log.d("initPush", "initPush");
                // Only the first match is initialised, checked in this order: Huawei enabled,
                // third-party supported, vivo supported, Xiaomi device. If none match, nothing is
                // set up.
                if (HwPushManager.isEnabled()) {
                    HwPushManager.init(KGCommonApplication.getContext());
                } else if (ThirdPartyPushManager.isSupported()) {
                    ThirdPartyPushManager.init(KGCommonApplication.getContext());
                } else if (VivoPushManager.isSupported()) {
                    VivoPushManager.init(KGCommonApplication.getContext());
                } else if (DeviceInfoUtils.isXiaomi()) {
                    AudioSettingsPreferences.getInstance().isNotificationEnabled();
                    MiPushManager.init();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void releasePush() throws RemoteException {
            try {
                Log.d("exit::KGMessageService", "releasePush: ");
                // Releases all four managers, whichever one initPush chose.
                MiPushManager.release();
                HwPushManager.release();
                VivoPushManager.release();
                ThirdPartyPushManager.release();
                Log.d("exit::KGMessageService", "releasePush: success ");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Does nothing. It only fills transaction code 5.
         */
        @Override
        public void reserved() throws RemoteException {
        }
    }
}
