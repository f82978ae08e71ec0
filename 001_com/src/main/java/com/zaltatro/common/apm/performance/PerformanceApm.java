/*
 * Samples device and process performance for numbered scenes and reports each sample through
 * ApmSender. In the foreground process, recordScene counts each scene per day under a lock and
 * saves the counts to SettingPreferences as JSON. Only then does it ask PerformanceSampler for an
 * asynchronous sample, whose callback builds and sends the report. Other processes forward the
 * scene instead. selectBackend picks a scene from VariableStore flags, and setMvTypes supplies
 * fields used only by scene 5.
 */
package com.zaltatro.common.apm.performance;

import android.text.TextUtils;

import com.zaltatro.common.apm.auto.ApmSender;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.app.monitor.resource.PerformanceSampler;
import com.zaltatro.common.utils.DateFormatUtils;
import com.zaltatro.common.environment.VariableStore;
import com.zaltatro.common.service.connection.CommonServiceUtil2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ErrorReporter;
import com.zaltatro.framework.setting.preferences.SettingPreferences;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 机器性能采样信息
 */
public class PerformanceApm {

    /**
     * Guards sceneCounts and lastRecordTime while recordScene reads, resets and saves them.
     */
    private final Object lock = new Object();

    private static final DecimalFormat decimalFormat = new DecimalFormat("0.00");

    private static volatile PerformanceApm instance;
    private PerformanceSampler monitor;
    /**
     * Ten per-day counters indexed by scene type minus one; null outside the foreground process.
     */
    private int sceneCounts[];
    /**
     * Time of the last accepted recording, compared with now to detect a new day.
     */
    private long lastRecordTime;
    private int mvPlayerType = 0; // 取值0-9，越界时为0
    private int mvQualityType = 0; // 取值0-9，越界时为0

    private PerformanceApm() {
        // Only the foreground process gets a sampler and counters; recordScene forwards from other
        // processes before it would use them.
        if (KGCommonApplication.isForeProcess()) {
            monitor = new PerformanceSampler();
            loadConfig();
        }
    }

    private void loadConfig() {
        String configStr = SettingPreferences.getInstance().getAppPerformanceApm();
        // Allocated before parsing, so every exit path leaves a ten-slot array.
        sceneCounts = new int[10];

        if (TextUtils.isEmpty(configStr)) {
            lastRecordTime = System.currentTimeMillis();
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(configStr);
            // Expects {"time": millis, "count": [ten ints]}, the shape saveConfig writes; a
            // missing time counts as now.
            lastRecordTime = jsonObject.optLong("time", System.currentTimeMillis());
            JSONArray jsonArray = jsonObject.optJSONArray("count");
            if (jsonArray == null) {
                sceneCounts = new int[10];
                return;
            }

            int length = jsonArray.length();
            // A count array of any other length is ignored, and all counters start at zero.
            if (length != 10) {
                sceneCounts = new int[10];
                return;
            }

            for (int i = 0; i < length; i++) {
                sceneCounts[i] = jsonArray.getInt(i);
            }

        } catch (JSONException e) {
            // On a parse error the time becomes now, while counters read before the failure are
            // kept.
            lastRecordTime = System.currentTimeMillis();
        }
    }

    public static PerformanceApm getInstance() {
        if (instance == null) {
            synchronized (PerformanceApm.class) {
                if (instance == null) {
                    instance = new PerformanceApm();
                }
            }
        }
        return instance;
    }

    public void setMvTypes(int playerType, int qualityType) {
        // Values outside 0-9 are stored as 0, so setMvTypes(12, 3) gives player 0 and quality 3.
        if (playerType >= 0 && playerType <= 9) {
            this.mvPlayerType = playerType;
        } else {
            this.mvPlayerType = 0;
        }
        if (qualityType >= 0 && qualityType <= 9) {
            this.mvQualityType = qualityType;
        } else {
            this.mvQualityType = 0;
        }
    }

    public void setBackend(boolean backend) {
        if (DebugLog.isDebug) {
            DebugLog.log("zlx_opt", "setBackend: " + backend);
        }
        // Stores 1 or 0 in VariableStore slot 83, which selectBackend checks first.
        VariableStore.getInstance().putInt(83, (backend ? 1 : 0));
    }

    public void selectBackend() {
        // The checks run in order. Slot 83 set gives scene 10. Otherwise, with the app not in the
        // foreground and the screen on, the scene is 3 when slot 82 is 1 and 2 when it is not.
        // Every other case gives 4.
        if (VariableStore.getInstance().getInt(83, 0) == 1) {
            PerformanceApm.getInstance().recordScene(10);
        } else if (!DisplayUtils.isAppForeground(KGCommonApplication.getContext())
                && DisplayUtils.isScreenOn(KGCommonApplication.getContext()) ) {
            if (VariableStore.getInstance().getInt(82, 0) == 1) {
                PerformanceApm.getInstance().recordScene(3);
            } else {
                PerformanceApm.getInstance().recordScene(2);
            }
        } else {
            PerformanceApm.getInstance().recordScene(4);
        }
    }

    public void recordScene(@PerformanceScene int type) {
        // Outside the foreground process the scene is forwarded only from the support process and
        // dropped in any other; nothing is counted or sampled here.
        if (!KGCommonApplication.isForeProcess()) {
            if (KGCommonApplication.isSupportProcess()) {
                CommonServiceUtil2.setPerformanceScene(type);
            }
            return;
        }

        synchronized (lock) {

            // Scene types 1-10 map to counter slots 0-9; type 11 or higher is reported and
            // ignored.
            int index = type - 1;

            if ( index >= 10) {
                ErrorReporter.report("Index out of bounds");
                return;
            }

            // 不在同一周期内时重置计数，同一周期内每个场景最多记录10次
            if (!DateFormatUtils.isSameDay(System.currentTimeMillis(), lastRecordTime)) {
                lastRecordTime = System.currentTimeMillis();
                sceneCounts = new int[10];
                sceneCounts[index]++;
                saveConfig();
            } else {
                if ( sceneCounts[index] < 10) {
                    // Each accepted record refreshes the time and saves the counters before
                    // sampling, so a restart resumes today's counts.
                    lastRecordTime = System.currentTimeMillis();
                    sceneCounts[index]++;
                    saveConfig();
                } else {
                    if (DebugLog.isDebug) {
                        DebugLog.log("zlx_opt", "current scene record more than 10 counts");
                    }
                    return;
                }
            }
        }


        // Sampling runs outside the lock, and the report is built later in the callback, which
        // reads mvPlayerType and mvQualityType at that moment.
        monitor.requestSample(new PerformanceSampler.Callback2() {
            @Override
            public void onSample(PerformanceSampler.Sample sample) {
                ErrorReporter.checkPoint();
                Map<String, String> businessData = new HashMap<>();
                JSONObject businessJsonObject = new JSONObject();
                try {
                    // 酷狗进程 按顺序为 pss, cpu%, mem%, temperature
                    JSONArray kgSampleJsonArray = new JSONArray();
                    // Values come from sample.selfUsage here and from sample.appUsage in the
                    // second array, formatted to two decimals. For example, 204800 KB with availMb
                    // 4000 gives 204800/1024/4000*100 = "5.00".
                    kgSampleJsonArray.put(String.valueOf(decimalFormat.format(sample.selfUsage.memoryKb)));
                    // cpuRatio is scaled by 100, so 0.1234 becomes "12.34".
                    kgSampleJsonArray.put(String.valueOf(decimalFormat.format(sample.selfUsage.cpuRatio * 100)));
                    kgSampleJsonArray.put(String.valueOf(decimalFormat.format(sample.selfUsage.memoryKb / 1024F / sample.availMb * 100)));
                    kgSampleJsonArray.put(String.valueOf(decimalFormat.format(sample.temperature)));
                    businessJsonObject.put("kugou", kgSampleJsonArray);
                    // support进程 按顺序为 pss, cpu%, mem%, temperature
                    JSONArray supportSampleJsonArray = new JSONArray();
                    supportSampleJsonArray.put(String.valueOf(decimalFormat.format(sample.appUsage.memoryKb)));
                    supportSampleJsonArray.put(String.valueOf(decimalFormat.format(sample.appUsage.cpuRatio * 100)));
                    supportSampleJsonArray.put(String.valueOf(decimalFormat.format(sample.appUsage.memoryKb / 1024F / sample.availMb * 100)));
                    supportSampleJsonArray.put(String.valueOf(decimalFormat.format(sample.temperature)));
                    businessJsonObject.put("support", supportSampleJsonArray);

                } catch (JSONException e) {
                    // A JSON error drops this sample, so nothing is sent, but the scene stays
                    // counted for the day.
                    DebugLog.logException(e);
                    ErrorReporter.onFailure();
                    return;
                }

                businessData.put("mscene", String.valueOf(type));
                businessData.put("processinfo", businessJsonObject.toString());
                // "memory" carries sample.availMb and "leavememory" carries sample.totalMb.
                businessData.put("memory", decimalFormat.format(sample.availMb));
                businessData.put("leavememory", decimalFormat.format(sample.totalMb));
                businessData.put("type", "45005");
                // Only scene 5 adds para1 and para2, taken from the latest setMvTypes values.
                if (type == 5) { // mv场景
                    businessData.put("para1", String.valueOf(mvPlayerType));
                    businessData.put("para2", String.valueOf(mvQualityType));
                }
                ApmSender.sendWithPriority(13, businessData, false);
                if (DebugLog.isDebug) {
                    DebugLog.log("zlx_opt", "mscene: " + type + " processInfo: " + businessJsonObject);
                    DebugLog.log("zlx_opt2", " mvPlayerType: " + mvPlayerType + " mvQualityType: " + mvQualityType + " businessData:" + businessData.toString());
                }
            }
        });

    }

    private void saveConfig() {
        // Writes the same time/count shape that loadConfig parses; recordScene calls it while
        // holding the lock.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("time", lastRecordTime);
            JSONArray jsonArray = new JSONArray();
            for (int j : sceneCounts) {
                jsonArray.put(j);
            }
            jsonObject.put("count", jsonArray);
            if (DebugLog.isDebug) {
                DebugLog.log("zlx_opt", "saveConfig: " + jsonObject.toString());
            }
            SettingPreferences.getInstance().setAppPerformanceApm(jsonObject.toString());
        } catch (JSONException e) {
            DebugLog.logException(e);
        }
    }

    public @interface PerformanceScene {
    }
}
