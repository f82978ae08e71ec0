/*
 * Decides once per process which monitoring features are on, from remote sample lists matched
 * against a device tail digit. It then wires them into the crash SDK and the performance SDK. The
 * singleton's constructor fixes five flags, and init registers Java, native and ANR crash handlers
 * from three of them. startMonitoring, which runs once, sets the device identity and opens
 * performance monitoring when privacy consent is given. That step builds the performance SDK with
 * the full plugin set in the foreground process, or with the process-exit and memory set in the
 * support process. A shared flag lets only one of these builds run.
 */
package com.zaltatro.crash.fireeye;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zaltatro.android.support.dexfail.DeviceInfoUtils;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.config.MiniConfigManager;
import com.zaltatro.common.privacy.PrivacyUtil;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.common.utils.ThreadUtil2;
import com.zaltatro.android.support.multidex.PatchInfo;
import com.zaltatro.crash.zip.CrashUtil;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.tencent.qmethod.pandoraex.monitor.DeviceInfoMonitor;
import com.lordaren.fireeye.crash.comm.info.ComInfoManager;
import com.lordaren.fireeye.crash.comm.utils.AsyncTaskHandler;
import com.lordaren.fireeye.crash.export.FireEyeCrashAnrPlugin;
import com.lordaren.fireeye.crash.export.eup.CrashHandleListener;
import com.lordaren.fireeye.crash.export.eup.CrashStrategyBean;
import com.lordaren.fireeye.crash.protector.CrashProtector;
import com.lordaren.fireeye.fluency.dependence.IFluencyReporter;
import com.lordaren.fireeye.lib.base.FireEye;
import com.lordaren.fireeye.lib.base.plugin.Plugin;
import com.lordaren.fireeye.lib.procexit.ProcessExitReasonPlugin;
import com.lordaren.fireeye.memory.MemoryPlugin;
import com.lordaren.fireeye.memory.common.FireEyeMemoryConfig;
import com.lordaren.fireeye.memory.common.MemoryEventAdapter;
import com.lordaren.fireeye.trace.TraceConfig;
import com.lordaren.fireeye.trace.TracePlugin;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import kotlin.jvm.functions.Function0;

import org.json.JSONObject;

public class FireEyeHelper {
    /**
     * Volatile, so that the double-checked locking in getInstance publishes a fully constructed
     * helper.
     */
    private static volatile FireEyeHelper instance = null;

    /**
     * These five flags are fixed in the constructor from sampling; performance and ANR are also
     * forced off on Motorola devices.
     */
    private final boolean performanceEnabled;
    private final boolean nativeCrashEnabled;
    private final boolean anrEnabled;
    private final boolean javaCrashEnabled;
    private final boolean memoryEnabled;
    /**
     * Shared by initPerformance and initProcessExitPlugin, so whichever runs first sets it and the
     * other returns at once.
     */
    private boolean performanceInitialized = false;
    /**
     * Set on the first startMonitoring call, which makes that method a one-shot per instance.
     */
    private boolean started = false;
    /**
     * Computed lazily in getTailNumber and kept for the life of the instance.
     */
    private String tailNumber;

    private FireEyeHelper() {
        // Expects four comma-separated tail lists in this order: Java crash, native crash, ANR,
        // performance.
        String[] samples = MiniConfigManager.getInstance().getStringArray(ListenConfigKeys.FireeyeConfigKeys.listenSampleFireeyeEntrySample);
        boolean hasAgreed = PrivacyUtil.isAgreed();
        // Debug builds and a missing config list every digit from 0 to 9 for all four features,
        // which turns them all on.
        if (DebugLog.isDebug || samples == null) {
            samples = new String[]{
                    "0,1,2,3,4,5,6,7,8,9", "0,1,2,3,4,5,6,7,8,9",
                    "0,1,2,3,4,5,6,7,8,9", "0,1,2,3,4,5,6,7,8,9"
            };
        }
        boolean sampleJavaCrashPicked = false;
        boolean sampleNativeCrashPicked = false;
        boolean sampleANRPicked = false;
        boolean samplePerformancePicked = false;
        // Without privacy consent, or with an array whose length is not 4, all four features stay
        // off.
        if (samples != null && samples.length == 4 && hasAgreed) {
            sampleJavaCrashPicked = isTailInList(normalizeSample(samples[0]));
            sampleNativeCrashPicked = isTailInList(normalizeSample(samples[1]));
            sampleANRPicked = isTailInList(normalizeSample(samples[2]));
            samplePerformancePicked = isTailInList(normalizeSample(samples[3]));
        }
        boolean sampleSupportProcessMemoryPicked = false;
        // A separate single list gates the memory plugin in the support process. Outside debug
        // builds an empty value leaves it off, as does missing consent.
        String sampleSupportProcessMemory = MiniConfigManager.getInstance().getString(ListenConfigKeys.FireeyeConfigKeys.listenSampleFireeyeSupportProcessMemory);
        DebugLog.log("FireEyeHelper", "memorySample："+sampleSupportProcessMemory);
        if(DebugLog.isDebug && TextUtils.isEmpty(sampleSupportProcessMemory)){
            sampleSupportProcessMemory = "0,1,2,3,4,5,6,7,8,9";
        }
        if(sampleSupportProcessMemory != null && sampleSupportProcessMemory.length() > 0 && hasAgreed){
            sampleSupportProcessMemoryPicked = isTailInList(normalizeSample(sampleSupportProcessMemory));
        }
        if(DebugLog.isDebug && hasAgreed) {
            DebugLog.log("FireEyeHelper", "尾号：" + tailNumber);
            DebugLog.log("FireEyeHelper", "sampleJavaCrashPicked:" + sampleJavaCrashPicked
                    + ", sampleNativeCrashPicked:" + sampleNativeCrashPicked
                    + ", sampleANRPicked:" + sampleANRPicked
                    + ", samplePerformancePicked:" + samplePerformancePicked
                    + ", sampleSupportProcessMemoryPicked:" + sampleSupportProcessMemoryPicked);
        }
        boolean isMotoPhone = isMotorolaDevice();
        this.javaCrashEnabled = sampleJavaCrashPicked;
        this.nativeCrashEnabled = sampleNativeCrashPicked;
        // Sampling cannot turn ANR or performance monitoring on for Motorola devices. Java crash,
        // native crash and memory flags are not affected by the device check.
        this.anrEnabled = sampleANRPicked && !isMotoPhone;
        this.performanceEnabled = samplePerformancePicked && !isMotoPhone;
        this.memoryEnabled = sampleSupportProcessMemoryPicked;
        Log.d("FireEyeHelper-Init","isJavaCrashEntryOn:" + javaCrashEnabled + ", isNativeCrashEntryOn:" + nativeCrashEnabled
                + ", isANREntryOn:" + anrEnabled + ", isPerformanceEntryOn:" + performanceEnabled + ", isSupportProcessMemoryPluginOn:" + memoryEnabled);
    }


    /**
     * Double-checked locking: the lock is taken only while the instance is still null.
     */
    public static FireEyeHelper getInstance() {
        if (instance == null) {
            synchronized (FireEyeHelper.class) {
                if (instance == null) {
                    instance = new FireEyeHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Splits on commas without trimming each piece, so "1, 3" matches tail 1 but not tail 3,
     * because " 3" differs from "3". An empty sample splits to a single empty string, which never
     * equals the tail. For example, with tail "3" and a list of "1,3,5", the result is true.
     */
    private boolean isTailInList(String sample) {
        String[] samplePerformanceTails = sample.split(",");
        for (String tail : samplePerformanceTails) {
            if (TextUtils.equals(tail, getTailNumber())) {
                return true;
            }
        }
        return false;
    }

    /**
     * A one-character string's hashCode equals its char value. So a UUID ending in 'a' (97) gives
     * tail "7", and one ending in '5' (53) gives "3". The tail is therefore always a single digit
     * from 0 to 9.
     */
    private String getTailNumber() {
        if (TextUtils.isEmpty(tailNumber)) {
            String uuid = CommonSettingPrefs.getInstance().getUuid();
            // 取最后一个字符的hashCode对10取余作为尾号
            String lastChar = !TextUtils.isEmpty(uuid) ? uuid.substring(uuid.length() - 1) : "";
            tailNumber = "" + lastChar.hashCode() % 10;
        }
        return tailNumber;
    }

    /**
     * Maps null, empty and "-1" to an empty list, which matches no tail, so "-1" switches a
     * feature off for every device. Other values only lose their outer whitespace.
     */
    private String normalizeSample(String sample) {
        if (TextUtils.isEmpty(sample)) {
            return "";
        }
        if ("-1".equals(sample)) {
            return "";
        }
        return sample.trim();
    }

    /**
     * Registers the crash SDK only when at least one of Java crash, native crash or ANR is
     * enabled, and turns on only the handlers for enabled ones. The user data and version fields
     * are set after the plugin's init call. Exceptions there are printed and swallowed, while an
     * exception from init itself propagates.
     */
    public void init(Context context, CrashHandleListener listener) {
        boolean isJavaCrashEntryOn = isJavaCrashEnabled();
        boolean isANREntryOn = anrEnabled;
        boolean isNativeCrashEntryOn = isNativeCrashEnabled();
        Log.d("dev_crash", "isJavaCrashCanUploaded: " + isJavaCrashEntryOn);
        Log.d("dev_crash", "isAnrMessageCanBeUploaded: " + isANREntryOn);
        Log.d("dev_crash", "nativeCrashEnable: " + isNativeCrashEntryOn);
        if (!isJavaCrashEntryOn && !isNativeCrashEntryOn && !isANREntryOn) {
            return;
        }
        FireEyeCrashAnrPlugin.AnrConfig anrConfig = new FireEyeCrashAnrPlugin.AnrConfig()
                .setEnableCatchSystemAnrTrace(true)
                .setEnableCpuMonitor(true)
                .setEnableMethodTrace(true);
        FireEyeCrashAnrPlugin.InitParameters initParameters = new FireEyeCrashAnrPlugin.InitParameters().
                setIsDebug(false).setIsUploadProcess(true);
        if (isJavaCrashEntryOn) {
            initParameters.setEnableJavaCrashHandler(true);
        }
        if (isNativeCrashEntryOn) {
            // The do/while(false) lets continue act as an early exit. With no files directory,
            // crash-protector setup is skipped, but the native handler is still enabled below.
            do {
                final File filesDir = KGCommonApplication.getContext().getFilesDir();
                if (filesDir == null) {
                    continue;
                }
                // The protection file is named per process, and the allowed crash count comes from
                // config, defaulting to 2.
                final File crashDetailFile = new File(filesDir, KGCommonApplication.processName +
                        "maybe_crash_time_info");
                final int crashProtectTimes = MiniConfigManager.getInstance().getInt(
                        ListenConfigKeys.FireeyeConfigKeys.listenSwitchparamFireeyeEnableNativeCrashTimes, 2);
                Log.d("CrashProtector", "init basic info: " + crashDetailFile.getAbsolutePath() + " crashtimes " + crashProtectTimes);
                CrashProtector.sharedInstance().setProtectionInfo(crashDetailFile.getAbsolutePath(), crashProtectTimes);
            } while (false);
            initParameters.setEnableNativeCrashHandler(true);
        }
        if (isANREntryOn) {
            initParameters.setEnableAnrHandler(true, anrConfig);
        }
        initParameters.setCrashHandleListener(listener);
        initParameters.setCrashStrategyBean(new CrashStrategyBean());

        FireEyeCrashAnrPlugin.init(context, "YOUR_FIREEYE_APP_ID", initParameters);
        try {
            AsyncTaskHandler.getInstance().setMainService(ThreadUtil2.getMainService());
            FireEyeCrashAnrPlugin.putUserData(context, "gitversion", DeviceInfoUtils.getGitVersion());
            FireEyeCrashAnrPlugin.putUserData(context, "stable_gitversion", DeviceInfoUtils.getGitVersion());
            FireEyeCrashAnrPlugin.putUserData(context, "patchid", PatchInfo.getPatchId());
            FireEyeCrashAnrPlugin.putUserData(context, "processName", KGCommonApplication.getProcessName());
            FireEyeCrashAnrPlugin.setProductVersion(context, "" + DeviceInfoUtils.getAppVersionCode(context));
            FireEyeCrashAnrPlugin.setRdmUuid(context, DeviceInfoUtils.getGitVersion());
            FireEyeCrashAnrPlugin.enableAutoGetAndroidId(context, false);
            Log.d("dev_fireeye", "init hasAgreed: " + PrivacyUtil.isAgreed() + " isSupportProcess:" + KGCommonApplication.isSupportProcess() + "processName:" + KGCommonApplication.getProcessName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs its body at most once per instance. Because started is set before the consent check, a
     * first call made without consent keeps later calls from setting anything up. Exceptions from
     * setup are printed and swallowed.
     */
    public void startMonitoring(Context context) {
        if (started) {
            return;
        }
        started = true;
        try {
            if(PrivacyUtil.isAgreed()) {
                setupDeviceInfo(context);
                openPerformanceMonitoring();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the formatted value from CrashUtil.readDeviceId as both device id and user id, and
     * attaches the cover-install value as the user data field "preversion".
     */
    public static void setupDeviceInfo(Context context) {
        String oaid = CrashUtil.formatDeviceId(CrashUtil.readDeviceId(KGCommonApplication.getContext()));
        FireEyeCrashAnrPlugin.setDeviceModel(context, DeviceInfoMonitor.getModel());
        FireEyeCrashAnrPlugin.setDeviceId(context, oaid);
        FireEyeCrashAnrPlugin.setUserId(context, oaid);
        FireEyeCrashAnrPlugin.putUserData(context, "preversion", "" + SettingPreferences.getInstance().getCoverInstallDateTemp());
    }

    public boolean isNativeCrashEnabled() {
        return this.nativeCrashEnabled;
    }
    public boolean isJavaCrashEnabled() {
        return this.javaCrashEnabled;
    }

    public boolean isPerformanceEnabled() {
        return this.performanceEnabled;
    }

    /**
     * First refreshes device info when the SDK's stored device id differs from the one
     * DisplayUtils reports. It then picks the plugin set by process type. If a process counts as
     * both foreground and support, the shared flag still allows only the first build.
     */
    public void openPerformanceMonitoring() {
        if (!TextUtils.equals(ComInfoManager.getCommonInfo(KGCommonApplication.getContext()).getDeviceId(), DisplayUtils.getDeviceId(KGCommonApplication.getContext()))) {
            setupDeviceInfo(KGCommonApplication.getContext());
        }
        if (KGCommonApplication.isForeProcess()) {
            Log.d("dev_fireeye", "openFireEyePerformance isForeProcess");
            // 主进程
            initPerformance();
        }
        if (KGCommonApplication.isSupportProcess()) {
            // The support-process switch defaults to 1, meaning on, when the key is absent; any
            // other value skips the plugin.
            int supportSwitch = MiniConfigManager.getInstance().getInt(ListenConfigKeys.FireeyeConfigKeys.listenSampleFireeyeSupportProcessInfo, 1);
            Log.d("dev_fireeye", "openFireEyePerformance supportSwitch: " + supportSwitch);
            if(supportSwitch == 1){
                initProcessExitPlugin();
            }
        }
    }

    /**
     * The check and set happen under the class lock, so concurrent calls run setup once. The flag
     * is set before setup, so a setup that throws is not retried.
     */
    private void initPerformance() {
        synchronized (FireEyeHelper.class) {
            if (performanceInitialized) {
                return;
            }
            performanceInitialized = true;
        }
        Log.d("dev_fireeye", "initFireEyePerformance hasInitPerformance: " + performanceInitialized);
        try {
            long startGetTime = System.currentTimeMillis();
            FireEyeMemoryConfig config = new FireEyeMemoryConfig();
            config.setOpenDebug(false);
            // The fluency reporter is created on first request and reused. Each report evaluates
            // fun in a background task, and the resulting JSON is only logged in debug builds.
            TracePlugin tracePlugin = new TracePlugin(new TraceConfig() {
                IFluencyReporter fluencyReporter;
                @Override
                public IFluencyReporter getFluencyReporter() {
                    if (fluencyReporter == null) {
                        fluencyReporter = (fun, traceType) -> {
                            TaskExecutor.runInBackground(() -> {
                                reportFluencyResult(fun);
                            });
                        };
                    }
                    return fluencyReporter;
                }
                private void reportFluencyResult(Function0<?> fun) {
                    JSONObject result = (JSONObject) fun.invoke();
                    if (DebugLog.isDebug) {
                        DebugLog.log("TraceFluencyReporter.Out", "result >> " + result);
                    }
                }
            });
            FireEye.setDeviceModel(DeviceInfoMonitor.getModel());
            FireEye.setUserId(DisplayUtils.getDeviceId(KGCommonApplication.getContext()));
            FireEye.setRdmUuid(DeviceInfoUtils.getGitVersion());
            FireEye.setExecutorService(TaskExecutor.getInstance().getExecutorService());
            FireEye.setAppVersion(String.valueOf(DeviceInfoUtils.getAppVersionCode(KGCommonApplication.getContext())));
            FireEye.setLogDelegate(new FireEyeLogger());
            // Marked 64-bit only when the CPU ABI string is exactly arm64-v8a.
            FireEye.setIs64Bit("arm64-v8a".equals(DisplayUtils.getCpuAbi()));
            // FetchConfigPlugin is always added. The process-exit, memory and trace plugins are
            // added only when performance sampling picked this device.
            FireEye.Builder builder = new FireEye.Builder(KGCommonApplication.getAttachApplication(), "YOUR_FIREEYE_APP_ID")
                    .isDebug(DebugLog.isDebug)
                    .addPlugin(new FetchConfigPlugin());
            if (getInstance().isPerformanceEnabled()) {
                builder.addPlugin(new ProcessExitReasonPlugin())
                        .addPlugin(new MemoryPlugin(config, new MemoryEventAdapter() {
                            @Override
                            public void techReport(int type, int code, long cost, long cost1) {
                                if (DebugLog.isDebug) {
                                    DebugLog.e("fireeye", "[techReport] type:" + type + ", result: " + code + ", cost: " + cost + " , cost1: " + cost1);
                                }
                            }
                        }))
                        .addPlugin((tracePlugin));
            }
            FireEye.init(builder.build());
            FireEye.with().start();
            DebugLog.log("dev_fireeye", "init time: " + (System.currentTimeMillis() - startGetTime));
        } catch (Exception e) {
            Log.d("dev_fireeye", "initFireEyePerformance Exception: " + e);
            e.printStackTrace();
        }
        Log.d("dev_fireeye", "initFireEyePerformance end ");
    }


    /**
     * Support-process variant with no trace plugin. It adds the process-exit plugin when
     * performance is enabled and the memory plugin when memory sampling picked the device. It
     * shares the once-only guard with initPerformance.
     */
    private void initProcessExitPlugin() {
        synchronized (FireEyeHelper.class) {
            if (performanceInitialized) {
                return;
            }
            performanceInitialized = true;
        }
        Log.d("dev_fireeye", "initFireEyeProcessExitPlugin hasInitPerformance: " + performanceInitialized);
        try {
            long startGetTime = System.currentTimeMillis();
            FireEyeMemoryConfig config = new FireEyeMemoryConfig();
            config.setOpenDebug(false);
            FireEye.setDeviceModel(DeviceInfoMonitor.getModel());
            FireEye.setUserId(DisplayUtils.getDeviceId(KGCommonApplication.getContext()));
            FireEye.setRdmUuid(DeviceInfoUtils.getGitVersion());
            FireEye.setExecutorService(TaskExecutor.getInstance().getExecutorService());
            FireEye.setAppVersion(String.valueOf(DeviceInfoUtils.getAppVersionCode(KGCommonApplication.getContext())));
            FireEye.setLogDelegate(new FireEyeLogger());
            FireEye.setIs64Bit("arm64-v8a".equals(DisplayUtils.getCpuAbi()));
            FireEye.Builder builder = new FireEye.Builder(KGCommonApplication.getAttachApplication(), "YOUR_FIREEYE_APP_ID")
                    .isDebug(DebugLog.isDebug)
                    .addPlugin(new FetchConfigPlugin());
            if (getInstance().isPerformanceEnabled()) {
                builder.addPlugin(new ProcessExitReasonPlugin());
            }
            Log.d("dev_fireeye", "init open memory: " + memoryEnabled);
            if(memoryEnabled) {
                builder.addPlugin(new MemoryPlugin(config, new MemoryEventAdapter() {
                    @Override
                    public void techReport(int type, int code, long cost, long cost1) {
                        if (DebugLog.isDebug) {
                            Log.i("fireeye", "[techReport] type:" + type + ", result: " + code + ", cost: " + cost + " , cost1: " + cost1);
                        }
                    }
                }));
            }
            FireEye.init(builder.build());
            FireEye.with().start();
            Log.d("fireeye", "initFireEyeProcessExitPlugin time: " + (System.currentTimeMillis() - startGetTime));

        } catch (Exception e) {
            Log.d("dev_fireeye", "initFireEyeProcessExitPlugin Exception: " + e);
            e.printStackTrace();
        }
        Log.d("dev_fireeye", "initFireEyeProcessExitPlugin end ");
    }
    /**
     * Either field matches case-insensitively, so a brand of "Motorola" counts even when the
     * manufacturer string is something else.
     */
    public static boolean isMotorolaDevice() {
        String manufacturer = Build.MANUFACTURER;
        String brand = Build.BRAND;
        return "motorola".equalsIgnoreCase(manufacturer) || "motorola".equalsIgnoreCase(brand);
    }

    /**
     * A plugin that reports an enable list holding only "99" and the name FetchFireEyeConfig; its
     * config update, destroy and disable methods do nothing.
     */
    private static class FetchConfigPlugin extends Plugin {

        @Nullable
        @Override
        public List<String> enable() {
            return Arrays.asList(new String[]{"99"});
        }

        @Override
        public void updateConfig(@Nullable JSONObject cfg) {

        }

        @Override
        public void destroy() {

        }

        @NonNull
        @Override
        public String pluginName() {
            return "FetchFireEyeConfig";
        }

        @Override
        public void disable() {

        }
    }
}
