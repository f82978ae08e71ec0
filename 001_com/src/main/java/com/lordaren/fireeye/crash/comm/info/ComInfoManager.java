package com.lordaren.fireeye.crash.comm.info;

import android.content.Context;

import com.lordaren.fireeye.crash.crashmodule.jni.NativeCrashHandler;
import com.lordaren.fireeye.lib.base.Global;
import com.lordaren.fireeye.lib.base.report.ComInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The common info that the crash module stores and sends with each crash: the app and device
 * values come from FireEye's ComInfo (Global.comInfo), the launch values from this process's
 * start. Only the main process (its name is the package name) uploads.
 */
public class ComInfoManager {

    private static ComInfoManager instance;

    public final String processName;
    public final String boundId;
    public final String sdkVersion;
    public String deviceName;
    public final String osVersion;
    public final String brand;
    public String rdmUuid;
    public final String manifestVersionName;
    public final String manifestVersionCode;
    public boolean isUploadProcess;

    /**
     * This launch's start, and the session that it opened.
     */
    public final long launchTime = System.currentTimeMillis();
    private final String sessionId = UUID.randomUUID().toString();
    public long lastSessionTime = launchTime;
    public long intervalOfColdLaunch;
    public long resumeTime;
    public long pauseTime;
    public String currentPageName = "unknown";
    public List<String> pageTracingList = new ArrayList<String>();

    public NativeCrashHandler nativeInterface;

    /**
     * The version that the app names its build by (FireEyeCrashAnrPlugin.setProductVersion); the
     * app version until it is set.
     */
    public String productVersion;

    private final Map<String, String> userKeyValue = new HashMap<String, String>();

    private ComInfoManager(Context context) {
        ComInfo info = Global.comInfo;
        processName = "" + AppInfo.getProcessName(context, android.os.Process.myPid());
        boundId = AppInfo.getPackageName(context);
        sdkVersion = info.getSdkVersion();
        deviceName = info.getModel();
        osVersion = info.getOsVersion();
        brand = info.getBrand();
        rdmUuid = info.getRdmUuid();
        // Reading the app version fills the manifest's version name and code.
        info.getAppVersion();
        manifestVersionName = info.getManifestVersionName();
        manifestVersionCode = info.getManifestVersionCode();
        isUploadProcess = processName.equals(boundId);
        productVersion = info.getAppVersion();
    }

    public static synchronized ComInfoManager getCommonInfo(Context context) {
        if (instance == null && context != null) {
            instance = new ComInfoManager(context.getApplicationContext() == null ? context : context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Null until getCommonInfo made it.
     */
    public static synchronized ComInfoManager getInstance() {
        return instance;
    }

    public String getAppId() {
        return Global.comInfo.getAppId();
    }

    public String getAppVersion() {
        return Global.comInfo.getAppVersion();
    }

    public String getDeviceId() {
        return Global.comInfo.getDeviceId();
    }

    public String getCpuName() {
        return Global.comInfo.getCpuName();
    }

    public String getCpuType() {
        return Global.comInfo.getCpuType();
    }

    public String getCountryName() {
        return Global.comInfo.getCountryName();
    }

    public boolean getIsRooted() {
        return Boolean.TRUE.equals(Global.comInfo.isRoot());
    }

    public String getSessionId() {
        return sessionId;
    }

    public synchronized void putUserKeyValue(String key, String value) {
        userKeyValue.put(key, value);
    }

    /**
     * A copy of the app's key values, stored with each crash.
     */
    public synchronized Map<String, String> getUserKeyValue() {
        return new HashMap<String, String>(userKeyValue);
    }

    public synchronized void clearUserKeyValue() {
        userKeyValue.clear();
    }
}
