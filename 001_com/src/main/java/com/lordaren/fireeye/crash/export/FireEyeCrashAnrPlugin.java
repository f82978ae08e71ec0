package com.lordaren.fireeye.crash.export;

import android.app.Application;
import android.content.Context;

import com.lordaren.fireeye.crash.comm.ModuleManager;
import com.lordaren.fireeye.crash.comm.info.ComInfoManager;
import com.lordaren.fireeye.crash.comm.upload.UploadManager;
import com.lordaren.fireeye.crash.comm.utils.ELog;
import com.lordaren.fireeye.crash.crashmodule.CrashManager;
import com.lordaren.fireeye.crash.crashmodule.RqdCrashListener;
import com.lordaren.fireeye.crash.export.eup.CrashHandleListener;
import com.lordaren.fireeye.crash.export.eup.CrashStrategyBean;
import com.lordaren.fireeye.lib.base.FireEye;
import com.lordaren.fireeye.lib.base.Global;

/**
 * The app's entry to the crash module: init starts the Java crash, native crash and ANR handlers
 * that the parameters open, with the app's listener told about each crash; the setters fill the
 * common info that each crash carries.
 */
public class FireEyeCrashAnrPlugin {

    private static final int MODULE_ID = 1004;
    private static final long UPLOAD_STORED_DELAY_MS = 3000;

    public static class AnrConfig {
        boolean enableCatchSystemAnrTrace;
        boolean enableCpuMonitor;
        boolean enableMethodTrace;

        public AnrConfig setEnableCatchSystemAnrTrace(boolean enable) {
            this.enableCatchSystemAnrTrace = enable;
            return this;
        }

        public AnrConfig setEnableCpuMonitor(boolean enable) {
            this.enableCpuMonitor = enable;
            return this;
        }

        public AnrConfig setEnableMethodTrace(boolean enable) {
            this.enableMethodTrace = enable;
            return this;
        }
    }

    public static class InitParameters {
        boolean isDebug;
        Boolean isUploadProcess;
        boolean enableJavaCrashHandler;
        boolean enableNativeCrashHandler;
        boolean enableAnrHandler;
        AnrConfig anrConfig;
        CrashHandleListener crashHandleListener;
        CrashStrategyBean crashStrategyBean;

        public InitParameters setIsDebug(boolean isDebug) {
            this.isDebug = isDebug;
            return this;
        }

        public InitParameters setIsUploadProcess(boolean isUploadProcess) {
            this.isUploadProcess = isUploadProcess;
            return this;
        }

        public InitParameters setEnableJavaCrashHandler(boolean enable) {
            this.enableJavaCrashHandler = enable;
            return this;
        }

        public InitParameters setEnableNativeCrashHandler(boolean enable) {
            this.enableNativeCrashHandler = enable;
            return this;
        }

        public InitParameters setEnableAnrHandler(boolean enable, AnrConfig config) {
            this.enableAnrHandler = enable;
            this.anrConfig = config;
            return this;
        }

        public InitParameters setCrashHandleListener(CrashHandleListener listener) {
            this.crashHandleListener = listener;
            return this;
        }

        public InitParameters setCrashStrategyBean(CrashStrategyBean bean) {
            this.crashStrategyBean = bean;
            return this;
        }
    }

    /**
     * Only the first call starts the module; FireEye's globals are filled here if FireEye was not
     * started yet.
     */
    public static synchronized void init(Context context, String appId, InitParameters parameters) {
        if (context == null || parameters == null || CrashManager.getInstance() != null) {
            return;
        }
        Context app = context.getApplicationContext() == null ? context : context.getApplicationContext();
        if (Global.app == null && app instanceof Application) {
            Global.app = (Application) app;
        }
        if (Global.comInfo.getAppId().isEmpty() && appId != null) {
            Global.comInfo.setAppId(appId);
        }
        ModuleManager.isDebug = parameters.isDebug;
        ComInfoManager info = ComInfoManager.getCommonInfo(app);
        if (parameters.isUploadProcess != null) {
            info.isUploadProcess = parameters.isUploadProcess;
        }
        UploadManager.init(app);
        CrashManager manager = CrashManager.init(MODULE_ID, app, info.getIsRooted(), null,
                toRqdListener(parameters.crashHandleListener), null);
        if (parameters.enableJavaCrashHandler) {
            manager.startJavaMonitor();
        }
        if (parameters.enableNativeCrashHandler) {
            manager.startNativeMonitor();
        }
        if (parameters.enableAnrHandler) {
            manager.startAnrMonitor();
            if (parameters.anrConfig != null && parameters.anrConfig.enableCatchSystemAnrTrace) {
                manager.startCatchAnrTrace();
            }
        }
        manager.uploadCrashs(UPLOAD_STORED_DELAY_MS);
        ELog.info("crash module started, java %b native %b anr %b", parameters.enableJavaCrashHandler,
                parameters.enableNativeCrashHandler, parameters.enableAnrHandler);
    }

    public static void putUserData(Context context, String key, String value) {
        ComInfoManager info = ComInfoManager.getCommonInfo(context);
        if (info != null && key != null) {
            info.putUserKeyValue(key, value);
        }
    }

    public static void setProductVersion(Context context, String version) {
        ComInfoManager info = ComInfoManager.getCommonInfo(context);
        if (info != null && version != null) {
            info.productVersion = version;
        }
    }

    public static void setRdmUuid(Context context, String uuid) {
        FireEye.setRdmUuid(uuid);
        ComInfoManager info = ComInfoManager.getCommonInfo(context);
        if (info != null && uuid != null && !uuid.isEmpty()) {
            info.rdmUuid = uuid;
        }
    }

    public static void enableAutoGetAndroidId(Context context, boolean enable) {
        FireEye.enableAutoGetAndroidId(enable);
    }

    public static void setDeviceModel(Context context, String model) {
        FireEye.setDeviceModel(model);
        ComInfoManager info = ComInfoManager.getCommonInfo(context);
        if (info != null && model != null && !model.isEmpty()) {
            info.deviceName = model;
        }
    }

    public static void setDeviceId(Context context, String deviceId) {
        FireEye.setDeviceId(deviceId);
    }

    public static void setUserId(Context context, String userId) {
        FireEye.setUserId(userId);
    }

    /**
     * The crash handler's hooks, passed on to the app's listener.
     */
    private static RqdCrashListener toRqdListener(final CrashHandleListener listener) {
        if (listener == null) {
            return null;
        }
        return new RqdCrashListener() {
            @Override
            public void onCrashHandleStart(boolean isNative) {
                listener.onCrashHandleStart(isNative);
            }

            @Override
            public String getCrashExtraMessage(boolean isNative, String exceptionType, String exceptionAddr, String exceptionStack,
                                               int messageType, long exceptionTime) {
                return listener.getCrashExtraMessage(isNative, exceptionType, exceptionAddr, exceptionStack, messageType, exceptionTime);
            }

            @Override
            public byte[] getCrashExtraData(boolean isNative, String exceptionType, String exceptionAddr, String exceptionStack,
                                            int messageType, long exceptionTime) {
                return listener.getCrashExtraData(isNative, exceptionType, exceptionAddr, exceptionStack, messageType, exceptionTime);
            }

            @Override
            public boolean onCrashSaving(boolean isNative, String exceptionType, String exceptionMsg, String exceptionAddr,
                                         String exceptionStack, int messageType, long exceptionTime, String userId,
                                         String deviceId, String recordId, String processName, String threadName) {
                return listener.onCrashSaving(isNative, exceptionType, exceptionStack, exceptionMsg, messageType, exceptionTime,
                        exceptionAddr, userId, deviceId, recordId);
            }

            @Override
            public boolean onCrashHandleEnd(boolean isNative) {
                return listener.onCrashHandleEnd(isNative);
            }
        };
    }
}
