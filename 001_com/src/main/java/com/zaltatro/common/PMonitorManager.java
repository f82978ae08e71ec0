/*
 * Configures and starts the PMonitor API monitor for the app and routes scene-page enter and exit
 * events to it. init runs a fixed sequence. It sets sampling and rules first, then calls
 * PMonitor.init with reporter, executor, foreground-check and logger callbacks, then sets the
 * version property and registers a receiver for "viper_scene_page_setting" intents. A scene-page
 * event either goes straight to PMonitor or is sent as that intent, and the receiver then calls
 * reportScenePage. Device properties and the unique id are pushed only when setPrivacyToPMonitor
 * gets true, and one shared instance comes from getInstance.
 */
package com.zaltatro.common;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.support.dexfail.DeviceInfoUtils;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.constant.KGIntent;
import com.zaltatro.common.privacy.PrivacyUtil;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ThreadUtil2;
import com.tencent.qmethod.monitor.PMonitor;
import com.tencent.qmethod.monitor.base.PMonitorInitParam;
import com.tencent.qmethod.monitor.config.GeneralRule;
import com.tencent.qmethod.monitor.config.GlobalConfigType;
import com.tencent.qmethod.pandoraex.api.IAppStateManager;
import com.tencent.qmethod.pandoraex.api.ILogger;
import com.tencent.qmethod.pandoraex.api.IReporter;
import com.tencent.qmethod.pandoraex.api.IThreadExecutor;
import com.tencent.qmethod.pandoraex.api.ReportStrategy;
import com.tencent.qmethod.pandoraex.monitor.DeviceInfoMonitor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class PMonitorManager {

    /**
     * Empty hook that init calls right after PMonitor.init has run.
     */
    public void onStart() {

    }

    /**
     * Empty hook that init calls just before initPMonitor.
     */
    private void onPrepare() {
    }


    public static void enterOrExitScenePage(String scenePage, boolean enter, boolean isDispatchGoly) {
        if (DebugLog.isDebug) {
            DebugLog.info("PMonitorManager", "enterOrExitScenePage " + enter);
        }
        // With isDispatchGoly true the event is not reported here. It travels as an intent
        // carrying scenePage and enter, and the receiver registered in init passes those extras to
        // reportScenePage.
        if (isDispatchGoly) {
            Intent intent = new KGIntent("viper_scene_page_setting");
            intent.putExtra("scenePage", scenePage);
            intent.putExtra("enter", enter);
            BroadcastUtils.sendGlobal(intent);
        } else {
            reportScenePage(scenePage, enter);
        }
    }

    private static void reportScenePage(String scenePage, boolean enter) {
        // An empty or null scenePage is dropped silently; otherwise enter chooses between
        // enterScenePage and exitScenePage.
        if (!TextUtils.isEmpty(scenePage)) {
            if (enter) {
                PMonitor.enterScenePage(scenePage);
            } else {
                PMonitor.exitScenePage(scenePage);
            }
        }
    }

    /**
     * 初始化PMonitor
     */
    public void init(Application application) {
        // Sampling and rules are set on PMonitor.getConfig() before initPMonitor calls
        // PMonitor.init, so the configuration is already in place when monitoring starts.
        updateSamples();
        configRules();
        onPrepare();
        initPMonitor(application);
        onStart();
        // The version property is written only after PMonitor.init has run, and the receiver is
        // registered last.
        updateAppVersion(application);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("viper_scene_page_setting");

        BroadcastUtils.registerReceiver2(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (DebugLog.isDebug) {
                    DebugLog.info("PMonitorManager", "scenePage onReceive" + intent);
                }
                // A missing "enter" extra reads as false, so such an intent is reported as an
                // exit.
                if ("viper_scene_page_setting".equals(intent.getAction())) {
                    //分发后的设置规则上报
                    PMonitorManager.reportScenePage(intent.getStringExtra("scenePage"), intent.getBooleanExtra("enter", false));
                }
            }
        }, intentFilter);
    }

    private void configRules() {
        //开启合规测试模式
        PMonitor.getConfig().addGlobalConfig(GlobalConfigType.COMPLIANCE_TEST);
        // Each chained call builds one rule and takes effect only through submitRule. The two
        // scene rules name a single page label each, and the two update rules set fixed
        // GeneralRule values for one API entry each.
        PMonitor.getConfig().addSceneRuleForAPI("location").withBackNormalAndFrontNormalPages("跑步模式").submitRule();
        PMonitor.getConfig().addSceneRuleForAPI("recorder").withBackNormalAndFrontNormalPages("听歌识曲").submitRule();
        PMonitor.getConfig().updateRuleForAPI("network", "NI#GET_EXT_INFO").rule(GeneralRule.BACK_CACHE_ONLY_AND_FRONT_CACHE).submitRule();
        PMonitor.getConfig().updateRuleForAPI("sensor", "SM#G_SL#I").rule(GeneralRule.BACK_BAN_AND_FRONT_STORAGE).submitRule();
    }

    private boolean isPreciseVersion() {
        String[] vercode = DisplayUtils.getVersionName(KGCommonApplication.getContext()).split("\\.");
        return vercode.length > 3 && vercode[3].length() > 2;
    }

    private void updateSamples() {
        // Only a precise version gets the global sample and the listed scene samples at 1.0. Other
        // versions set just "func_invoke_user", at 0.1, and only when
        // DisplayUtils.isSampleEnabled() returns true.
        if (isPreciseVersion()) {
            PMonitor.getConfig().updateGlobalSample(1d, 2000)
                    .updateSceneSample("before", 1d, 100)
                    .updateSceneSample("illegal_scene", 1d, 100)
                    .updateSceneSample("back", 1d, 100)
                    .updateSceneSample("high_freq", 1d, 100);
            PMonitor.getConfig().updateSceneSample("func_invoke_api", 1d, 100)
                    .updateSceneSample("func_invoke_user", 1d, 100);
        } else {
            if (DisplayUtils.isSampleEnabled()) {
                PMonitor.getConfig().updateSceneSample("func_invoke_user", 0.1d, 100);
            }
        }
    }

    private void updateAppVersion(Application application) {
        if (isPreciseVersion()) {
            PMonitor.updateAppProperty(PMonitorInitParam.Property.APP_VERSION, isPreciseVersion() ? DeviceInfoUtils.getAppVersionName(application) + "PRECISE" : "3.3.3.DEBUG");
        } else {
            PMonitor.updateAppProperty(PMonitorInitParam.Property.APP_VERSION, DeviceInfoUtils.getAppVersionName(application) + "." + DeviceInfoUtils.getAppVersionCode(application));
        }
    }

    private void initPMonitor(Application application) {
        PMonitorInitParam.Builder builder = new PMonitorInitParam.Builder("YOUR_APP_ID", "YOUR_APP_KEY", application);
        builder.setAppReporter(new IReporter() {
            @Override
            public void report(ReportStrategy reportStrategy) {
                // Reports are only logged, and only in debug builds; entries from the "network"
                // module or the "BU#MODEL" API are left out of the log.
                if (DebugLog.isDebug && !"network".equals(reportStrategy.moduleName) && !"BU#MODEL".equals(reportStrategy.apiName)) {
                    DebugLog.info("PMonitorReport", "IReporter report " + reportStrategy);
                }
            }
        });
        builder.setIsOpenApiInvokeAnalyse(true);
        builder.setThreadExecutor(new IThreadExecutor() {
            // Immediate tasks run one at a time, in submission order, on this single worker
            // thread.
            private final ExecutorService executor = Executors.newSingleThreadExecutor();

            @Override
            public void normalThreadExecute(Runnable runnable, long j) {
                // A delay of zero or less runs the task on the single-thread executor at once. A
                // positive delay goes to ThreadUtil2.schedule in milliseconds instead, so j = 500
                // schedules the task 500 ms later and does not use this executor.
                if (j <= 0) {
                    executor.execute(runnable);
                } else {
                    ThreadUtil2.schedule(runnable, j, TimeUnit.MILLISECONDS);
                }
            }
        });
        builder.setAppStateManager(new IAppStateManager() {
            @Override
            public boolean isAppOnForeground() {
                // The foreground process uses its own foreground check; every other process falls
                // back to the app-wide check.
                if (KGCommonApplication.isForeProcess()) {
                    return KGSystemUtil.isForegroundOnForeProcess();
                }
                return KGSystemUtil.isAppOnForeground();
            }
        });
        builder.setLogger(new ILogger() {
            @Override
            public void i(String s, String s1) {
                if (DebugLog.isDebug) {
                }
            }

            @Override
            public void i(String s, String s1, Throwable throwable) {
                if (DebugLog.isDebug) {
                }
            }

            @Override
            public void d(String s, String s1) {
                if (DebugLog.isDebug) {
                }
            }

            @Override
            public void d(String s, String s1, Throwable throwable) {
                if (DebugLog.isDebug) {
                }
            }

            @Override
            public void e(String s, String s1) {
                if (DebugLog.isDebug) {
                    // Only the two error overloads write output, and they prefix the tag, so tag
                    // "Cfg" is logged as "PMonitorLogCfg".
                    DebugLog.error("PMonitorLog" + s, s1);
                }
            }

            @Override
            public void e(String s, String s1, Throwable throwable) {
                if (DebugLog.isDebug) {
                    DebugLog.error("PMonitorLog" + s, s1 + " throwable :" + Log.getStackTraceString(throwable));
                }
            }
        });
        builder.setUseMMKVStrategy(true);
        builder.setDebugMode(false);

        PMonitor.init(builder.build());
        // Only the foreground process passes the PrivacyUtil result to setPrivacyToPMonitor at
        // startup; other processes leave the allow policy untouched here.
        if (KGCommonApplication.isForeProcess()) {
            setPrivacyToPMonitor(PrivacyUtil.isNotAgreed());
        }

    }

    public void setPrivacyToPMonitor(boolean setting) {
        // Unlike the other logs in this class, this one is written whether or not DebugLog.isDebug
        // is set.
        Log.e("pm_log", "setPrivacyToPMonitor context" + KGCommonApplication.getContext());
        PMonitor.setAllowPolicy(setting);
        // With false only the allow policy changes. Model, brand, SDK level (as text, so 33
        // becomes "33") and the unique id are set only with true.
        if (setting) {
            PMonitor.updateAppProperty(PMonitorInitParam.Property.SYS_MODEL, DeviceInfoMonitor.getModel());
            PMonitor.updateAppProperty(PMonitorInitParam.Property.SYS_BRAND, Build.BRAND);
            PMonitor.updateAppProperty(PMonitorInitParam.Property.SYS_VERSION_INT, Integer.toString(Build.VERSION.SDK_INT));
            setUniqueId(DisplayUtils.getDeviceId(KGCommonApplication.getContext()));
        }
    }


    public void setUserId(String kugouId){
        // Passes the id through unchanged as the app user property; nothing here checks it for
        // null or empty.
        PMonitor.updateAppProperty(PMonitorInitParam.Property.APP_USER_ID, kugouId);
    }

    public void setUniqueId(String deviceIds){
        PMonitor.updateAppProperty(PMonitorInitParam.Property.APP_UNIQUE_ID,deviceIds);
    }


    /**
     * The volatile field lets getInstance's double-checked locking publish a fully built instance
     * to other threads.
     */
    private static volatile PMonitorManager instance;

    public static PMonitorManager getInstance() {
        // The unlocked check skips synchronization once the instance exists; the second check
        // inside the lock stops two racing threads from each creating one.
        if (instance == null) {
            synchronized (PMonitorManager.class) {
                if (instance == null) {
                    instance = new PMonitorManager();
                }
            }
        }

        return instance;
    }
}
