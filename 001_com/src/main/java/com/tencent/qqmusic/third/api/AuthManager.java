/*
 * Runs the authorization handshake with the QQ Music app over a bound AIDL service. qqMusicLogin
 * binds first; if that fails, it starts the QQ Music process on a worker thread and has
 * AuthHandler poll bindService. When onServiceConnected fires, initSdk sends "hi", commonOpen
 * routes the status codes (identity check, process start, user login, not initialized), and
 * startAIDLAuth asks for the ticket asynchronously. A successful reply is decrypted and its
 * signature checked, and authResult then hands openId, openToken and expireTime to the
 * AuthCallback and unbinds. The singleton holds the context, callback, handler, binder and flags
 * that all these steps share, and CallbackActivity re-enters through initSdk or authResult.
 */
package com.tencent.qqmusic.third.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ThreadUtil2;
import com.tencent.qqmusic.third.api.contract.CommonCmd;
import com.tencent.qqmusic.third.api.contract.IQQMusicApi;
import com.tencent.qqmusic.third.api.contract.IQQMusicApiCallback;
import com.tencent.qqmusic.third.api.openid.OpenIDHelper;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * <p>
 * QQ音乐OpenSDK鉴权管理器
 */
public class AuthManager {
    private static final String TAG = "AuthManager";

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private volatile static AuthManager mInstance;
    /**
     * Application context set by qqMusicLogin; the login, verify and process-start paths
     * dereference it, so qqMusicLogin must run before them.
     */
    private Context mContext;

    /**
     * Binder proxy set in onServiceConnected; while it is null, initSdk does nothing and reports
     * nothing.
     */
    private IQQMusicApi mQQMusicApi;

    /**
     * Replaced on every qqMusicLogin, so only the latest caller hears the result of an attempt.
     */
    private AuthCallback mAuthCallback;

    /**
     * Rebuilt per login attempt with Handler's no-arg constructor, so it runs on the Looper of the
     * thread that called qqMusicLogin, which needs one.
     */
    private AuthHandler mHandler;

    /**
     * Runs the delayed steps of a login attempt; it keeps only a weak reference, so messages are
     * dropped once the manager is gone.
     */
    static class AuthHandler extends Handler {

        public static final int MSG_BIND = 1;
        public static final int MSG_CHECK = 2;

        public static final int MSG_LOGIN = 3;

        private final WeakReference<AuthManager> managerWeakReference;

        public AuthHandler(AuthManager authManager) {
            managerWeakReference = new WeakReference<>(authManager);
        }

        @Override
        public void handleMessage(Message msg) {
            AuthManager manager = managerWeakReference.get();
            if (manager == null) {
                return;
            }
            switch (msg.what) {
                case MSG_BIND:
                    //轮询等待服务启动后才能进行绑定
                    boolean result = manager.bindQQMusicApiService(Config.BIND_PLATFORM);
                    // The first MSG_BIND is sent empty, so arg1 starts at 0 and counts up on each
                    // resend; once a bind succeeds nothing more is queued and onServiceConnected
                    // carries on.
                    if (!result) {
                        // Polls every 100 ms, counting the polls in arg1. After 100 polls (10 s)
                        // without a service the caller is told that binding failed.
                        if (msg.arg1 < 100) {
                            sendMessageDelayed(obtainMessage(MSG_BIND, msg.arg1 + 1, 0), 100);
                        } else {
                            // authResult also clears this handler's queue, so no further polls
                            // fire after the failure is reported.
                            manager.authResult(-1, "", "", "0");
                        }
                    }
                    break;
                case MSG_CHECK:
                    //绑定后尚未回调onServiceConnected时 重新初始化
                    if (!manager.isOnServiceConnectedCalled) {
                        // Only takes effect if mQQMusicApi already holds a binder, since initSdk
                        // skips the call without one.
                        manager.initSdk();
                    }
                    break;
                case MSG_LOGIN:
                    // Sent 3 s after a freshly started QQ Music process asks for login, giving
                    // that process time to come up.
                    CommonCmd.loginQQMusic(manager.mContext, Config.CALLBACK_URL);
                    break;
            }
        }
    }

    /**
     * Lazily created singleton, shared with CallbackActivity so redirects reach the same state.
     */
    public static AuthManager getInstance() {
        if (mInstance == null) {
            synchronized (AuthManager.class) {
                if (mInstance == null) {
                    mInstance = new AuthManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Cleared at every bind attempt and set in onServiceConnected; MSG_CHECK reads it to see
     * whether the connection callback arrived within 500 ms.
     */
    private boolean isOnServiceConnectedCalled = false;

    /**
     * True only when the current attempt launched QQ Music itself; it switches login to the 3 s
     * delayed path and stops commonOpen from launching again on code 12.
     */
    private boolean isNewStartQQMusicProcess = false;

    /**
     * Starts a new attempt; clearing the old handler's queue keeps stale polls, checks or delayed
     * logins from an earlier attempt from firing into this one.
     */
    public void qqMusicLogin(Context context, final AuthCallback callback) {
        this.mContext = context.getApplicationContext();
        mAuthCallback = callback;
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        mHandler = new AuthHandler(this);
        // bindService returns false when the system finds no matching service, for example when QQ
        // Music is not installed or not running.
        boolean result = bindQQMusicApiService(Config.BIND_PLATFORM);
        // Reset before the worker thread can start, so the thread's true is never overwritten by
        // this line.
        isNewStartQQMusicProcess = false;
        // On a successful bind, MSG_CHECK fires after 500 ms and calls initSdk again if
        // onServiceConnected has not arrived yet.
        if (!result) {
            if (DebugLog.isDebug) DebugLog.debug(TAG, "bind失败");
            // The process starts off the calling thread while the handler keeps retrying
            // bindService until the service is up, for at most 10 s.
            ThreadUtil2.execute(new Runnable() {
                @Override
                public void run() {
                    //启动QQ音乐进程
                    isNewStartQQMusicProcess = true;
                    startQQMusicProcess();
                }
            });
            //轮询bindService 进行绑定
            mHandler.sendEmptyMessageDelayed(AuthHandler.MSG_BIND, 100);
        } else {
            //bind成功 检查是否回调成功
            mHandler.sendEmptyMessageDelayed(AuthHandler.MSG_CHECK, 500);
        }
    }


    private void startQQMusicProcess() {
        if (DebugLog.isDebug) DebugLog.debug(TAG, "startQQMusicProcess");
        // Passes this app's package name so QQ Music knows which caller started it.
        CommonCmd.startQQMusicProcess(mContext, mContext.getPackageName());
    }


    /**
     * 三方初始化sdk
     */
    public void initSdk() {
        // Reached from onServiceConnected, MSG_CHECK and CallbackActivity after a verify or login
        // succeeds; the "hi" call is synchronous on the calling thread, and only a reply that
        // commonOpen accepts goes on to startAIDLAuth.
        CommonCmd.init(Config.BIND_PLATFORM);

        Bundle params = new Bundle();
        params.putInt("sdkVersionCode", 10000);
        params.putString("platformType", Config.BIND_PLATFORM);
        if (mQQMusicApi != null) {
            try {
                Bundle result = mQQMusicApi.execute("hi", params);
                if (DebugLog.isDebug)
                    DebugLog.debug(TAG, "sayHi ret:" + result.getInt("code"));
                boolean flag = commonOpen(result);
                if (flag) {
                    startAIDLAuth();
                }
            } catch (android.os.RemoteException e) {
                e.printStackTrace();
                // A failed handshake ends the attempt with -1 and unbinds.
                authResult(-1, "", "", "0");
            }
        }
    }


    /**
     * The encryptString wraps the current time in milliseconds via OpenIDHelper; the reply comes
     * back through the callback stub, not as a return value.
     */
    private void startAIDLAuth() {

        try {
            Bundle bundle = new Bundle();
            bundle.putString("encryptString", OpenIDHelper.getEncryptString(String.valueOf(System.currentTimeMillis())));

            mQQMusicApi.executeAsync("requestAuth", bundle, new IQQMusicApiCallback.Stub() {
                @Override
                public void onReturn(Bundle result) {
                    boolean flag = commonOpen(result);
                    if (flag) {
                        int code = result.getInt("code");
                        String openId = "", openToken = "", expireTime = "";
                        if (code == 5) {//需要进行OpenID权限验证
                            verifyCallerRequest();
                        } else if (code == 7) {
                            if (isNewStartQQMusicProcess) {//尚未登录 则登录
                                isNewStartQQMusicProcess = false;
                                mHandler.sendEmptyMessageDelayed(AuthHandler.MSG_LOGIN, 3000);//新启动的QQ音乐进程 延迟登录
                            } else {
                                CommonCmd.loginQQMusic(mContext, Config.CALLBACK_URL);
                            }
                        } else if (code == 0) {//返回成功 进行验签
                            // Code 0 carries an encrypted JSON payload; openId, openToken and
                            // expireTime are read only after decryption works and checkQMSign
                            // accepts its sign and nonce.
                            String encryptString = result.getString("encryptString");
                            boolean jsonFlag = false;
                            String decryptString = OpenIDHelper.decryptQQMEncryptString(encryptString);
                            if (decryptString != null) {
                                try {
                                    JSONObject jsonObject = new JSONObject(decryptString);
                                    String sign = jsonObject.getString("sign");
                                    String nonce = jsonObject.getString("nonce");
                                    if (OpenIDHelper.checkQMSign(sign, nonce)) {
                                        jsonFlag = true;
                                        openId = jsonObject.getString("openId");
                                        openToken = jsonObject.getString("openToken");
                                        expireTime = jsonObject.getString("expireTime");
                                        if (DebugLog.isDebug)
                                            DebugLog.debug(TAG, "授权成功 票据：openId:" + openId + " expireTime:" + expireTime);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    DebugLog.error(TAG, "exception:" + e);
                                }
                            }
                            if (!jsonFlag && DebugLog.isDebug)
                                DebugLog.debug(TAG, "授权失败");
                            // Code 0 is passed on even when decryption or the sign check failed;
                            // the three strings then stay empty, so an empty openId with code 0
                            // marks a rejected ticket.
                            authResult(code, openId, openToken, expireTime);
                        } else {//返回错误 返回异常
                            // Other codes are reported with expireTime "" rather than the "0" used
                            // for local failures.
                            authResult(code, "", "", "");
                        }
                    }
                }
            });
        } catch (android.os.RemoteException e) {
            e.printStackTrace();
            // A remote failure while sending the request ends the attempt with -1.
            authResult(-1, "", "", "0");
        }
    }

    /**
     * Clears the connection flag, then picks the service action and package for the platform.
     * Config.BIND_PLATFORM is "phone", and an unknown platform returns false, which in
     * qqMusicLogin leads to a process start and 10 s of polling before -1.
     */
    private boolean bindQQMusicApiService(String platform) {
        isOnServiceConnectedCalled = false;
        Intent intent;
        if ("phone".equals(platform)) {
            //bind手机版QQ音乐
            intent = new Intent("com.tencent.qqmusic.third.api.QQMusicApiService");
            intent.setPackage("com.tencent.qqmusic");
        } else if ("car".equals(platform)) {
            //bind车机版QQ音乐
            intent = new Intent("com.tencent.qqmusiccar.third.api.QQMusicApiService");
            intent.setPackage("com.tencent.qqmusiccar");
        } else if ("tv".equals(platform)) {
            //bind大屏版QQ音乐
            intent = new Intent("com.tencent.qqmusictv.third.api.QQMusicApiService");
            intent.setPackage("com.tencent.qqmusictv");
        } else {
            DebugLog.error(TAG, "platform error!");
            return false;
        }
        // BIND_AUTO_CREATE lets the system create the service; the one mServiceConnection is
        // reused by every attempt.
        return mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }


    /**
     * 命令行方式回调判断
     *
     * @param result
     * @return true正常返回 false异常返回
     */
    private boolean commonOpen(Bundle result) {
        // Returns true only for a non-null reply whose code is not 5, 12, 7 or 2. A null reply
        // returns false without telling the callback.
        if (result != null) {
            int code = result.getInt("code");
            if (code == 5) {
                if (DebugLog.isDebug)
                    DebugLog.debug(TAG, "commonOpen: CommonCmd.verifyCallerIdentity 进行OpenID权限验证");
                verifyCallerRequest();
                return false;
            }
            // Code 12 makes sure the QQ Music process is started, unless this attempt already did
            // so, and reports nothing.
            if (code == 12) {
                if (!isNewStartQQMusicProcess) {
                    startQQMusicProcess();
                }
                return false;
            }
            if (code == 7) {
                if (DebugLog.isDebug)
                    DebugLog.debug(TAG, "commonOpen: CommonCmd.KGLoginQQMusic 请求用户登录");
                // For example, after a fresh process start the first code 7 schedules MSG_LOGIN 3
                // s out and clears the flag, so a second code 7 logs in at once.
                if (isNewStartQQMusicProcess) {
                    isNewStartQQMusicProcess = false;
                    mHandler.sendEmptyMessageDelayed(AuthHandler.MSG_LOGIN, 3000);//新启动的QQ音乐进程 延迟登录
                } else {
                    CommonCmd.loginQQMusic(mContext, Config.CALLBACK_URL);
                }
                return false;
            } else if (code == 2) {
                if (DebugLog.isDebug)
                    DebugLog.debug(TAG, "commonOpen: ERROR_API_NOT_INITIALIZED");
                // Code 2 is the only code here that ends the attempt, reporting it to the callback
                // and unbinding.
                authResult(code, "", "", "");
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Sends an encrypted timestamp with the app id and package name; the reply comes to
     * CallbackActivity with cmd=verify, which re-enters initSdk on ret 0 or reports -3.
     */
    private void verifyCallerRequest() {
        String encryptString = OpenIDHelper.getEncryptString(String.valueOf(System.currentTimeMillis()));
        CommonCmd.verifyCallerIdentity(mContext, Config.OPENID_APP_ID, mContext.getPackageName(),
                encryptString, Config.CALLBACK_URL);
    }


    /**
     * Public so CallbackActivity can end an attempt with -2 or -3; the callback always runs before
     * the unbind.
     */
    public void authResult(int code, String openId, String openToken, String expireTime) {
        if (mAuthCallback != null) {
            mAuthCallback.result(code, openId, openToken, expireTime);
        }
        unbindService();
    }

    /**
     * Android delivers these callbacks on the main thread, so initSdk's synchronous "hi" runs
     * there.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName arg0, IBinder service) {
            if (DebugLog.isDebug) DebugLog.debug(TAG, "bind成功");
            // Set before initSdk so a MSG_CHECK that is still pending sees the connection and does
            // not run initSdk a second time.
            isOnServiceConnectedCalled = true;
            mQQMusicApi = IQQMusicApi.Stub.asInterface(service);
            mBindFlag = true;
            initSdk();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // The binding stays held after a disconnect, so unbindService must still release it.
        }
    };

    /**
     * Set on the first connection and read by unbindService before it unbinds.
     */
    private boolean mBindFlag = false;

    /**
     * Clears the handler first, so no poll or delayed login fires after the result; exceptions
     * from unbinding are caught and only printed.
     */
    private void unbindService() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        try {
            if (mBindFlag && mServiceConnection != null) {
                mContext.unbindService(mServiceConnection);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
