/*
 * Sets up a monitoring SDK. A Builder collects uniquely named plugins and always appends
 * CommCfgPlugin and CosUploadPlugin. The constructor fills the shared Global state (application,
 * app id, database helper, file directory) and starts process UI lifecycle tracking. init keeps
 * the first instance it is given as a process-wide singleton, which with() returns. start
 * configures and initializes each supported plugin from the local config, brackets each one with
 * safe-mode records, and passes the collected enable types and the skipped plugin names to
 * ReportMachine. The static setters write device and user info into Global.comInfo and do not
 * depend on the instance.
 */
package com.lordaren.fireeye.lib.base;

import android.app.Application;
import android.text.TextUtils;

import com.lordaren.fireeye.lib.base.api.IFireEyeLog;
import com.lordaren.fireeye.lib.base.cosupload.CosUploadPlugin;
import com.lordaren.fireeye.lib.base.db.DBHelper;
import com.lordaren.fireeye.lib.base.lifecycle.ProcessUILifecycleOwner;
import com.lordaren.fireeye.lib.base.plugin.Plugin;
import com.lordaren.fireeye.lib.base.plugin.safemode.PluginSafeMode;
import com.lordaren.fireeye.lib.base.report.ReportMachine;
import com.lordaren.fireeye.lib.base.util.Utils;
import com.lordaren.fireeye.lib.base.util.thread.ThreadUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

public class FireEye {

    public static final String TAG = "FireEye";

    private final HashSet<Plugin> plugins;

    private final Application application;
    private boolean isDebug;

    /**
     * Global is written here, at construction time, so building a second FireEye overwrites
     * Global.app and the app id even when init later keeps the first instance.
     */
    private FireEye(Application application, String appId, HashSet<Plugin> plugins, boolean isDebug) {
        FireEyeLog.d(TAG, "appId = " + appId);
        this.application = application;
        this.plugins = plugins;
        this.isDebug = isDebug;

        Global.app = application;
        Global.comInfo.setAppId(appId);

        Global.dbHelper = DBHelper.getInstance(application);
        Global.fireEyeDir = Utils.getFireEyeFileDir(application);

        ProcessUILifecycleOwner.INSTANCE.init(application);
    }

    /**
     * 是否开启自动获取ANDROID_ID
     */
    public static void enableAutoGetAndroidId(boolean enable) {
        Global.comInfo.setAutoGetAndroidId(enable);
    }

    public static void setRdmUuid(String uuid) {
        if (TextUtils.isEmpty(uuid)) {
            return;
        }
        Global.comInfo.setRdmUuid(uuid);
    }

    /**
     * 用户id
     */
    public static void setUserId(String userId) {
        if (userId == null) {
            return;
        }
        // An unchanged id returns early, so ReportMachine is notified only on a real change.
        // Unlike the other setters, an empty string is accepted here; only null is ignored.
        if (userId.equals(Global.comInfo.getUserId())) {
            return;
        }
        Global.comInfo.setUserId(userId);
        ReportMachine.INSTANCE.onUserIdChanged(userId);
    }

    /**
     * 设备号
     */
    public static void setDeviceId(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            return;
        }
        Global.comInfo.setDeviceId(deviceId);
    }

    /**
     * 手机型号
     */
    public static void setDeviceModel(String model) {
        if (TextUtils.isEmpty(model)) {
            return;
        }
        Global.comInfo.setModel(model);
    }

    /**
     * app版本
     */
    public static void setAppVersion(String appVersion) {
        if (TextUtils.isEmpty(appVersion)) {
            return;
        }
        Global.comInfo.setAppVersion(appVersion);
    }

    /**
     * app是否是64位
     */
    public static void setIs64Bit(boolean is64Bit) {
        Global.comInfo.set64Bit(is64Bit);
    }

    /**
     * 代理FireEyeLog
     */
    public static void setLogDelegate(IFireEyeLog log) {
        FireEyeLog.setFireEyeLog(log);
    }

    /**
     * FireEye 沿用业务的线程池
     */
    public static void setExecutorService(ExecutorService service) {
        ThreadUtil.INSTANCE.setExecutorServiceDelegate(service);
    }

    /**
     * volatile lets with() and isInit() read the reference without taking the lock that init uses
     * to publish it.
     */
    private static volatile FireEye instance;

    /**
     * 初始化, 如果已经init过, 那么init无效
     */
    public static FireEye init(FireEye fireEye) {
        if (fireEye == null) {
            throw new RuntimeException("[init] param 'fireEye' cannot be null");
        }
        // The first non-null instance wins. For example, init(a) followed by init(b) returns a
        // both times, and b's plugins are never started through the singleton.
        synchronized (FireEye.class) {
            if (instance == null) {
                instance = fireEye;
            }
        }
        return instance;
    }

    /**
     * 获取 FireEye 实例
     */
    public static FireEye with() {
        if (instance == null) {
            throw new RuntimeException("FireEye has not init.");
        }
        return instance;
    }

    /**
     * 初始化所有支持的plugin并启动上报
     */
    public void start() {
        // After stop() has cleared the set, start does nothing, and ReportMachine.start is not
        // called.
        if (this.plugins != null && this.plugins.size() > 0) {
            long now = System.currentTimeMillis();
            List enableTypes = new ArrayList<>();
            List<String> safeModePlugins = new ArrayList<>();
            JSONObject localCfg = ConfigManager.INSTANCE.getLocalConfig();
            for (Plugin plugin : plugins) {
                String name = plugin.pluginName();
                if (!plugin.isSupport()) {
                    FireEyeLog.i(TAG, "[start] '" + name + "' is not support");
                    continue;
                }
                try {
                    // A plugin in safe mode is skipped before its config, init or enable are
                    // touched, and its name is reported to ReportMachine.
                    if (PluginSafeMode.INSTANCE.isPluginInSafeMode(name)) {
                        FireEyeLog.e(TAG, "[start] '" + name + "' in safe mode, cannot init");
                        safeModePlugins.add(name);
                        continue;
                    }
                    // record and delete bracket updateConfig, init and enable. If any of them
                    // throws, the catch below does not call delete, so the record written with
                    // this timestamp stays in place.
                    PluginSafeMode.INSTANCE.record(name, now);
                    JSONObject pluginCfg = null;
                    // A plugin with no key in the local config gets updateConfig(null), not an
                    // empty object.
                    if (localCfg != null && localCfg.has(name)) {
                        pluginCfg = localCfg.getJSONObject(name);
                    }
                    FireEyeLog.i(TAG, "[start] " + name + "`s cfg = " + pluginCfg);
                    plugin.updateConfig(pluginCfg);
                    plugin.init(application);
                    List types = plugin.enable();
                    FireEyeLog.i(TAG, "[start] " + name + " enable type = " + types);
                    // A null or empty list from enable adds nothing, but the plugin still counts
                    // as started, and its safe-mode record is deleted.
                    if (types != null && types.size() > 0) {
                        enableTypes.addAll(types);
                    }
                    PluginSafeMode.INSTANCE.delete(name, now);
                } catch (Throwable e) {
                    FireEyeLog.e(TAG, "[start] " + name + ", err=", e);
                }
            }
            // This call is made even when enableTypes is empty, for example when every plugin was
            // unsupported or in safe mode.
            ReportMachine.INSTANCE.start(enableTypes, safeModePlugins);
        }
    }

    /**
     * 关闭并销毁<br/>
     * 注: 所有plugin会销毁, 再使用需要重新new对象
     */
    public void stop() {
        if (this.plugins != null && this.plugins.size() > 0) {
            for (Plugin plugin : plugins) {
                try {
                    // disable runs before destroy for each plugin. A failure in one plugin is
                    // logged, and the loop moves on to the rest.
                    plugin.disable();
                    plugin.destroy();
                } catch (Throwable e) {
                    FireEyeLog.e(TAG, "[stop] " + plugin.pluginName() + ", err=", e);
                }
            }
            // Clearing the set makes the stop final. A later start or getPluginByName on this
            // instance finds no plugins.
            this.plugins.clear();
        }
    }

    public Application getApplication() {
        return this.application;
    }

    /**
     * The internal set itself is returned, so a caller's changes affect what start and stop
     * iterate over.
     */
    public HashSet<Plugin> getPlugins() {
        return this.plugins;
    }

    public boolean isDebug() {
        return this.isDebug;
    }

    public Plugin getPluginByName(String name) {
        if (TextUtils.isEmpty(name)) return null;
        if (plugins == null) return null;
        for (Plugin plugin : plugins) {
            if (name.equals(plugin.pluginName())) {
                return plugin;
            }
        }
        return null;
    }

    /**
     * Matching uses the exact runtime class name, so a subclass instance is not returned when a
     * superclass is asked for. The cast is unchecked.
     */
    public <T extends Plugin> T getPluginByClass(Class<T> clz) {
        String name = clz.getName();
        for (Plugin plugin : plugins) {
            if (plugin.getClass().getName().equals(name)) {
                return (T) plugin;
            }
        }
        return null;
    }

    public static boolean isInit() {
        return instance != null;
    }

    public static class Builder {

        private final Application application;
        private final String appId;
        private boolean isDebug;
        private final HashSet<Plugin> plugins;

        public Builder(Application application, String appId) {
            plugins = new HashSet<>();
            if (application == null) {
                throw new RuntimeException("[Builder] param 'application' cannot be null");
            }
            if (appId == null) {
                throw new RuntimeException("[Builder] param 'appId' cannot be null");
            }
            this.application = application;
            this.appId = appId;
        }

        public Builder isDebug(boolean isDebug) {
            this.isDebug = isDebug;
            return this;
        }

        /**
         * Uniqueness is by pluginName, not by HashSet equality. Adding a plugin whose name clashes
         * with a built-in one makes build() throw.
         */
        public Builder addPlugin(Plugin plugin) {
            String name = plugin.pluginName();
            for (Plugin value : this.plugins) {
                if (name.equals(value.pluginName())) {
                    throw new RuntimeException(String.format("[addPlugin] plugin with name %s already exist", name));
                }
            }
            plugins.add(plugin);
            return this;
        }

        /**
         * The built-ins are added on every call, so calling build() twice on the same Builder
         * throws on the duplicate name.
         */
        public FireEye build() {
            addPlugin(new CommCfgPlugin());
            addPlugin(new CosUploadPlugin());
            return new FireEye(application, appId, plugins, isDebug);
        }
    }
}
