/*
 * ApmSampler decides whether an APM entry is sampled, that is, allowed to be sent. The singleton
 * constructor does all the setup once: it reads the per-action rates from config, makes the normal
 * pick, makes the two Fanxing picks and checks the beta gray period. isSampled(item) returns true
 * during the gray period. Otherwise it tries the per-action rate, then the Fanxing pick for tagged
 * items, then the item's own rate or the normal pick, and the first stage that gives an answer
 * decides. isSampled(String) skips the Fanxing and item-rate stages. All rate picks compare
 * against one random draw shared by the whole process, so a run picked at 10% is also picked at
 * any higher rate.
 */
package com.zaltatro.common.apm;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ErrorReporter;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.setting.preferences.SettingPreferences;

import java.util.HashMap;
import java.util.Random;

public class ApmSampler {

    private static volatile ApmSampler instance;

    public static ApmSampler getInstance() {
        if (instance == null) {
            synchronized (ApmSampler.class) {
                if (instance == null) {
                    instance = new ApmSampler();
                }
            }
        }
        return instance;
    }

    /**
     * Instance field initializers run before this body even though they are written further down,
     * so sampleConfigMap already exists and isGrayPeriod starts false.
     */
    private ApmSampler() {
        ErrorReporter.init();
        // 加载确认上报
        loadSampleConfig();
        // 正常情况摇号
        initNormalSample();
        // 繁星摇号
        initFanxingSample();
        // 灰度策略
        initGrayPeriod();
    }

    //================== 灰度两周内过滤部分 ========================

    private boolean isGrayPeriod() {
        return isGrayPeriod;
    }

    private void initGrayPeriod() {
        // Applies only to beta builds. 1209600000 ms is 14 days, so an app installed 3 days ago is
        // in the gray period. An install time that is not in the past never qualifies.
        if (DisplayUtils.isBetaVersion()) {
            long now = System.currentTimeMillis();
            long startTime = SettingPreferences.getInstance().getInstallDate();
            // 两周
            if (now > startTime && ((now - startTime) < 1209600000L)) {
                isGrayPeriod = true;
            }
        }
    }

    //================== 普通用户摇号部分 ========================

    public final int resultNone = 0;
    /**
     * Together with resultNone this is a three-way result. None means "this stage has no opinion,
     * try the next one".
     */
    public final int resultPicked = 1;
    public final int resultNotPicked = -1;

    /**
     * Static, so one draw serves every rate check in the process. -1 marks "not drawn yet", which
     * is safe because nextFloat only returns values in [0, 1).
     */
    private static float normalSampleRandom = -1;// 以本次运行进行摇号

    private final HashMap<String, Float> sampleConfigMap = new HashMap<>();

    private boolean isGrayPeriod = false;
    private boolean normalPickedUp;
    private boolean fxPickedUp;
    private boolean fxSmallPickedUp;

    /**
     * Rates are percentages. A rate of 0 or less is never picked, 100 or more is always picked,
     * and no draw is made for either. Between those, a rate of 25 picks a draw of 0.2 (0.2 < 0.25)
     * but not a draw of 0.3.
     */
    private static boolean isPickedUp(float sampleRate) {
        if (sampleRate <= 0) {
            return false;
        }
        if (sampleRate >= 100) {
            return true;
        }
        if (normalSampleRandom == -1) {
            normalSampleRandom = new Random().nextFloat();
        }
        if (DebugLog.isVerbose()) {
            DebugLog.logInfo("", "isPickedUp APM_SAMPLE_RANDOM_VALUE@" + normalSampleRandom);
        }
        return normalSampleRandom < sampleRate / 100;
    }

    private void initNormalSample() {
        // Takes the absolute value and caps it at 100, so -30 becomes 30 and 250 becomes 100. The
        // result is fixed for the life of the instance.
        float percent = Math.min(Math.abs(ConfigManager2.getInstance().getFloat(ListenConfigKeys.listenSampleparamApm)), 100f);
        normalPickedUp = isPickedUp(percent);
        if (DebugLog.enabled) {
            DebugLog.logInfo("", "initNormalPickedUp percent@" + percent + ", isNormalPickedUp@" + normalPickedUp);
        }
    }

    private int normalSampleResult() {
        return normalPickedUp ? resultPicked : resultNotPicked;
    }

    //================== 确认上报数据部分 ========================

    /**
     * 加载采样配置
     */
    private void loadSampleConfig() {
        String config = ConfigManager2.getInstance().getString(ListenConfigKeys.listenSampleparamApmSpecial);
        parseSampleConfig(sampleConfigMap, config);
    }

    /**
     * check is has config setting
     */
    private int checkConfigSample(String actionId) {
        // An empty map or an empty id gives no decision, so the next stage is tried.
        if (TextUtils.isEmpty(actionId) || sampleConfigMap.size() <= 0) {
            return resultNone;
        }
        if (sampleConfigMap.containsKey(actionId)) {
            // Unboxing is safe here because the parser only puts parsed floats into the map.
            final float sample = sampleConfigMap.get(actionId);
            boolean isGoingReport = isPickedUp(sample);
            if (DebugLog.enabled) {
                DebugLog.logDebug("", "send id@" + actionId + " in sample@" + sample + " picked@" + isGoingReport);
            }
            return isGoingReport ? resultPicked : resultNotPicked;
        }
        return resultNone;
    }

    /**
     * Parses entries of the form "id=rate,id=rate" after removing every space. An empty config
     * returns early and leaves the map untouched. Otherwise the map is cleared first. Parsing
     * stops once 300 entries are stored, and a repeated id overwrites its earlier rate.
     */
    private HashMap<String, Float> parseSampleConfig(HashMap<String, Float> map, String config) {
        if (TextUtils.isEmpty(config)) {
            return map;
        }
        String clearConfig = config.replaceAll(" ", "");
        if (TextUtils.isEmpty(clearConfig)) {
            return map;
        }
        if (null == map) {
            map = new HashMap<>();
        }
        map.clear();
        String[] array = clearConfig.split(",");
        for (String configPair : array) {
            // 超过最大限制，跳出解析
            if (map.size() >= 300) {
                break;
            }
            // type=10,49002=10
            if (configPair == null || configPair.length() <= 0 || !configPair.contains("=")) {
                continue;
            }
            String[] oncePair = configPair.split("=");
            // An entry that splits into anything other than exactly two parts is skipped. Both
            // "a=1=2" and "a=" are dropped.
            if (null == oncePair || oncePair.length != 2) {
                continue;
            }
            String actionId = oncePair[0];
            float sample;
            try {
                // A rate that does not parse is skipped. Negative rates are kept, but isPickedUp
                // never picks them.
                sample = Float.parseFloat(oncePair[1]);
            } catch (NumberFormatException ingore) {
                continue;
            }
            map.put(actionId, sample);
            if (DebugLog.isVerbose()) {
                DebugLog.logDebug("", "add special type's samples, id@" + actionId + " in sample@" + sample);
            }
        }
        if (DebugLog.isVerbose()) {
            DebugLog.logInfo("", "special sample map size@" + map.size());
        }
        return map;
    }

    //================== 繁星摇号部分 ========================

    private void initFanxingSample() {
        float percentSmall = readFloatPref("fx_apm_percent_small");
        float percent = readFloatPref("");

        if (DebugLog.enabled) {
            DebugLog.logWarn("", "initFanXing fxPercentsmall@" + percentSmall + ", fxPercentbig@" + percent);
        }
        // A stored 0 counts as unset and falls back to 20 for the small pick and 100 for the big
        // one. A hit on the small pick also forces the big pick, so the small group is always part
        // of the big one.
        fxSmallPickedUp = DisplayUtils.isHitPercent(0 == percentSmall ? 20 : percentSmall);
        if (fxSmallPickedUp) {
            fxPickedUp = true;
        } else {
            fxPickedUp = DisplayUtils.isHitPercent(0 == percent ? 100 : percent);
        }

        if (DebugLog.enabled) {
            DebugLog.logInfo("", fxPickedUp + ", isPickedUpFxSmall@" + fxSmallPickedUp);
        }
    }

    /**
     * Returns 0 on any failure, which initFanxingSample treats as unset.
     */
    private float readFloatPref(String key) {
        float percent = 0f;
        try {
            percent = KGCommonApplication.getContext().getSharedPreferences("", Context.MODE_PRIVATE).getFloat(key, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return percent;
    }

    private int checkFanxingSample(ApmDataEnum.ApmDataEnumItem item) {
        String tag = item.getTag();

        if (DebugLog.enabled) {
            DebugLog.logDebug("", tag + "isPickedUpFxSmall" + fxSmallPickedUp + fxPickedUp);
        }

        // Items whose config is marked Fanxing use the small pick, other tagged items use the big
        // pick, and untagged items get no decision.
        if (tag != null && tag.contains("")) {
            if (item.config.isFanxing()) {
                return fxSmallPickedUp ? resultPicked : resultNotPicked;
            } else {
                return fxPickedUp ? resultPicked : resultNotPicked;
            }
        } else {
            return resultNone;
        }
    }

    //================== 总向外接口，供判定数据是否采样 ========================

    /**
     * 确定是否根据配置采样发送
     * step1： 灰度摇号过滤
     * step2：配置自行摇号
     * step3：繁星摇号
     * step4：普通用户摇号
     */
    boolean isSampled(ApmDataEnum.ApmDataEnumItem item) {
        // The config is keyed by the item's type written in decimal, so keys must look like
        // "49002".
        final String actionId = String.valueOf(item.type);
        // 灰度两周内不采样
        if (isGrayPeriod()) {
            if (DebugLog.enabled) {
                DebugLog.logInfo("", "灰度且两周内不采样");
            }
            // During the gray period every item returns true before any rate is checked.
            return true;
        }
        String log = "type@" + actionId;
        int configResult = checkConfigSample(actionId);
        if (configResult == resultNone) {
            log += "no config;";
            // 繁星摇号
            configResult = checkFanxingSample(item);
            // 正常摇号
            if (configResult == resultNone) {
                log += "is not fx;";
                // A rate of 0 or above overrides the global pick, and a rate of exactly 0 is never
                // picked. A negative rate falls back to the normal pick.
                if (item.sampleRate >= 0) {
                    configResult = isPickedUp(item.sampleRate) ? resultPicked : resultNotPicked;
                } else {
                    configResult = normalSampleResult();
                }
            }
        }
        log += "" + configResult;
        if (DebugLog.enabled) {
            DebugLog.logInfo("", log);
        }
        if (resultPicked == configResult) {
            return true;
        } else if (resultNotPicked == configResult) {
            return false;
        } else {
            // Any value other than picked or not picked is reported through ErrorReporter and
            // treated as not sampled.
            ErrorReporter.report("" + configResult);
            return false;
        }
    }

    /**
     * String ids only go through the gray period, the per-action config and the normal pick.
     */
    public boolean isSampled(String actionId) {
        // 灰度两周内不采样
        if(isGrayPeriod()) {
            return true;
        }
        int confResult = checkConfigSample(actionId);
        String log = "type@" + actionId;
        if (confResult == resultNone) {
            log += "no config;";
            // 正常摇号
            confResult = normalSampleResult();
        }
        log += "" + confResult;
        if (DebugLog.enabled) {
            DebugLog.logInfo("", log);
        }
        if (resultPicked == confResult) {
            return true;
        } else if (resultNotPicked == confResult) {
            return false;
        } else {
            ErrorReporter.report("" + confResult);
            return false;
        }
    }
}
