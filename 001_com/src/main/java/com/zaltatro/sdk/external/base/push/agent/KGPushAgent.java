/*
 * Keeps one shared push agent for the process, which picks one push channel at init and passes
 * register, unregister, login and notification calls on to the static PushProxy methods. init
 * stores the app, runtime and config, then initialInternal installs the first supported wrapper
 * from HWPushWrapper, OPPushWrapper and VVPushWrapper, or MIPushWrapper otherwise, and adds
 * WebSocketPushWrapper when the config asks for it. The pushOnWork and imOnWork flags record what
 * the caller last requested and are read back by isPushEnable and isIMEnable.
 * App.attachBaseContext is separate and static, and loads the AGConnect config from assets when
 * HWPushWrapper is supported.
 */
package com.zaltatro.sdk.external.base.push.agent;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.agconnect.config.LazyInputStream;
import com.zaltatro.sdk.external.base.push.service.InternalLogUtil;
import com.zaltatro.sdk.external.base.push.service.PushProxy;
import com.zaltatro.sdk.external.base.push.service.util.BuildPropertiesUtil;
import com.zaltatro.sdk.push.huawei.HWPushWrapper;
import com.zaltatro.sdk.push.mi.MIPushWrapper;
import com.zaltatro.sdk.push.oppo.OPPushWrapper;
import com.zaltatro.sdk.push.vivo.VVPushWrapper;
import com.zaltatro.sdk.push.websocket.WebSocketPushWrapper;

import java.io.IOException;
import java.io.InputStream;

public class KGPushAgent {

    /**
     * The holder class is loaded on the first call, so the JVM's class initialisation creates
     * exactly one instance without any locking.
     */
    public static KGPushAgent get() {
        return SingleTon.impl;
    }

    private boolean pushOnWork;
    private boolean imOnWork;
    /**
     * This is set only at the end of initialInternal, so the channel chosen on the first init call
     * stays for the life of the instance.
     */
    private boolean sInited;

    private Application app;
    private KGPushRuntime runtime;
    private KGPushConfig config;

    /**
     * Throws if any argument is null. A second call replaces app, runtime and config, but it does
     * not choose the channel again.
     */
    public void init(final Application app, final KGPushRuntime runtime, KGPushConfig config) {
        if (app == null || runtime == null || config == null) {
            throw new RuntimeException("params cannot be null!");
        }
        this.app = app;
        this.runtime = runtime;
        this.config = config;
        //初始化
        initialInternal();
    }

    public Application getApplication() {
        return app;
    }

    public boolean checkRuntime() {
        return runtime != null;
    }

    /**
     * Before init this throws, while checkRuntime returns false.
     */
    public KGPushRuntime runtime() {
        if (runtime == null) {
            throw new RuntimeException("KGPushRuntime is null");
        }
        return runtime;
    }

    /**
     * If init has not run, an empty config is built and cached, so every key is null and
     * isNeedKGPush is true.
     */
    public KGPushConfig config() {
        if (config == null) {
            config = new KGPushConfig.Builder().build();
        }
        return config;
    }


    /**
     * register im and push.
     */
    public void register() {
        pushOnWork = true;
        imOnWork = true;
        PushProxy.start();  // IM 和 Push 代码已经合一处理
    }

    /**
     * unRegister im and push.
     *
     * @see #unregisterExceptIM()
     * @see #unregisterIM()
     */
    public void unregister() {
        pushOnWork = false;
        imOnWork = false;
        PushProxy.release();
    }

    /**
     * only register im.
     */
    public void registerIM() {
        imOnWork = true;
        PushProxy.startKGWebSocket();
    }

    public void unregisterIM() {
        // Only the flag is cleared here, and no PushProxy call is made.
        imOnWork = false;
    }

    public void unregisterExceptIM() {
        // imOnWork stays as it is, and PushProxy releases every channel except the websocket one.
        pushOnWork = false;
        PushProxy.releaseExceptKGWebSocket();
    }

    public void login(long userId, String userName) {
        // Passes the application stored by init, which is null if init was never called.
        PushProxy.login(app, userId, userName);
    }

    public void logout() {
        PushProxy.logout(app);
    }

    private void initialInternal() {
        InternalLogUtil.d("kgpush", "initialInternal 0");
        if (sInited) {
            return;
        }
        if (HWPushWrapper.isSupport()) {
            PushProxy.setFactoryPush(new HWPushWrapper());
            InternalLogUtil.d("kgpush", "initialInternal HWPushWrapper");
        } else if(OPPushWrapper.isSupport()) {
            PushProxy.setFactoryPush(new OPPushWrapper());
            InternalLogUtil.d("kgpush", "initialInternal OPPushWrapper");
        } else if(VVPushWrapper.isSupport()){
            PushProxy.setFactoryPush(new VVPushWrapper());
            InternalLogUtil.d("kgpush", "initialInternal VVPushWrapper");
        }else {
            final String aliasPushKey = config().MI_ALIAS_PUSH_KEY;
            final String aliasPushKeyTest = config().MI_ALIAS_PUSH_KEY_TEST;
            final MIPushWrapper mi = new MIPushWrapper();
            // 通过传入的秘钥 alias 注册
            if (!TextUtils.isEmpty(aliasPushKey) && !TextUtils.isEmpty(aliasPushKeyTest)) {
                // Type 1 is used on MIUI above version 7, for example MIUI 8, and type 0 is used
                // on every other case.
                if (BuildPropertiesUtil.isMIUI() && BuildPropertiesUtil.isGreaterThanMIUI7()) {
                    mi.setPushType(1, aliasPushKey, aliasPushKeyTest);
                } else {
                    mi.setPushType(0, aliasPushKey, aliasPushKeyTest);
                }
            }
            PushProxy.setFactoryPush(mi);
            InternalLogUtil.d("kgpush", "initialInternal MIPushWrapper");
        }
        // After init, config is non-null, and isNeedKGPush defaults to true, so the websocket
        // wrapper is added unless the builder turned it off.
        if (config != null && config.isNeedKGPush) {
            Log.d("kgpush", "initialInternal WebSocketPushWrapper");
            PushProxy.setWebSocketPush(new WebSocketPushWrapper());
        }
        sInited = true;
    }

    /**
     * This is static and changes PushProxy for the whole process, so it can be called before init.
     */
    public static void switchToDebugMode() {
        PushProxy.DEBUG = true;
        InternalLogUtil.enableLog(true);
    }

    public boolean isPushEnable() {
        return pushOnWork;
    }

    public boolean isIMEnable() {
        return imOnWork;
    }

    public void clearAllNotifications(Context context) {
        PushProxy.clearAllNotifications(context);
    }

    private static class SingleTon {
        private static KGPushAgent impl = new KGPushAgent();
    }

    public static class App {
        /**
         * This only takes effect when called with the base context; when HWPushWrapper is not
         * supported it does nothing.
         */
        public static void attachBaseContext(Context base) {
            // 华为初始化 从assets读取agconnect-services.json配置
            if (HWPushWrapper.isSupport()) {
                AGConnectServicesConfig.fromContext(base).overlayWith(new LazyInputStream(base) {
                    @Override
                    public InputStream get(Context context) {
                        try {
                            return context.getAssets().open("agconnect-services.json");
                        } catch (IOException e) {
                            // A missing or unreadable asset gives the overlay a null stream
                            // instead of an exception.
                            return null;
                        }
                    }
                });
            }
        }
    }
}
