/*
 * Measures and logs how long a recommendation page takes to load, using
 * SystemClock.elapsedRealtime, which keeps counting through deep sleep. reset stamps page creation
 * and markLoadStart stamps the start of the overall load. Then either markDataLoaded or
 * markLoadFailed closes that load, and only the first of them takes effect. Named stages are timed
 * on their own through a map keyed by stage name, which both reset and markLoadStart clear.
 * Timestamps and flags are updated whether or not DebugLog.enabled is set; only the log output
 * depends on it.
 */
package com.zaltatro.hw.app.fragment.repo;

import android.os.SystemClock;
import android.text.TextUtils;

import com.zaltatro.common.utils.DebugLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RecommendPerfTracker {

    private static final String TAG = "ViperRecommendPerf";
    /**
     * Concurrent map, so stage marks may come from different threads; starting the same stage
     * twice overwrites the earlier start time.
     */
    private final Map<String, Long> stageStartTimes = new ConcurrentHashMap<>();
    private long pageCreateTime;
    private long loadStartTime;
    private long dataLoadEndTime;
    private long lastEventTime;
    /**
     * Set by whichever of markDataLoaded or markLoadFailed runs first, so any later call to either
     * is ignored until markLoadStart or reset clears it.
     */
    private boolean loadFinished;
    private boolean loadAborted;
    public void reset() {
        pageCreateTime = SystemClock.elapsedRealtime();
        loadStartTime = 0L;
        dataLoadEndTime = 0L;
        lastEventTime = 0L;
        loadFinished = false;
        loadAborted = false;
        stageStartTimes.clear();
        if (DebugLog.enabled) {
            DebugLog.info(TAG, "页面创建完成，开始记录加载耗时");
        }
    }

    public void markLoadStart() {
        loadStartTime = SystemClock.elapsedRealtime();
        dataLoadEndTime = 0L;
        lastEventTime = 0L;
        loadFinished = false;
        loadAborted = false;
        stageStartTimes.clear();
        if (DebugLog.enabled) {
            // A zero pageCreateTime means reset never ran, so the distance is logged as 0 rather
            // than as raw uptime.
            long fromCreate = pageCreateTime > 0 ? loadStartTime - pageCreateTime : 0L;
            DebugLog.info(TAG, "开始整体数据加载，距页面创建" + fromCreate + "ms");
        }
    }

    public void markDataLoaded() {
        if (loadFinished) {
            return;
        }
        dataLoadEndTime = SystemClock.elapsedRealtime();
        long apiCost = loadStartTime > 0 ? dataLoadEndTime - loadStartTime : 0L;
        // With no page creation time, the total falls back to the API cost; e.g. create 1000,
        // start 1200, end 1700 logs 500ms API and 700ms total.
        long totalCost = pageCreateTime > 0 ? dataLoadEndTime - pageCreateTime : apiCost;
        if (DebugLog.enabled) {
            DebugLog.info(TAG, "数据加载完成，接口耗时" + apiCost + "ms，总耗时" + totalCost + "ms");
        }
        loadFinished = true;
    }

    public void markLoadFailed(String reason, Throwable throwable) {
        if (loadFinished) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        long elapsed = loadStartTime > 0 ? now - loadStartTime : 0L;
        StringBuilder builder = new StringBuilder("数据加载失败，耗时");
        builder.append(elapsed).append("ms");
        // The reason is chosen in order: explicit reason text, then the throwable's message, then
        // "unknown".
        if (!TextUtils.isEmpty(reason)) {
            builder.append("，原因：").append(reason);
        } else if (throwable != null && !TextUtils.isEmpty(throwable.getMessage())) {
            builder.append("，原因：").append(throwable.getMessage());
        } else {
            builder.append("，原因：").append("unknown");
        }
        if (DebugLog.enabled) {
            DebugLog.info(TAG, builder.toString());
        }
        loadFinished = true;
    }

    public void markStageStart(String stage) {
        if (TextUtils.isEmpty(stage)) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        stageStartTimes.put(stage, now);
        if (DebugLog.enabled) {
            long fromCreate = pageCreateTime > 0 ? now - pageCreateTime : 0L;
            DebugLog.info(TAG, "开始[" + stage + "]，距页面创建" + fromCreate + "ms");
        }
    }

    public void markStageEnd(String stage, boolean success, String detail) {
        if (TextUtils.isEmpty(stage)) {
            return;
        }
        // Removing the entry pairs each start with at most one end; a second end for the same
        // stage, or an end with no start, gets elapsed -1 and logs that no start time was
        // recorded.
        Long start = stageStartTimes.remove(stage);
        long now = SystemClock.elapsedRealtime();
        long elapsed = start != null ? now - start : -1L;
        StringBuilder builder = new StringBuilder("阶段[");
        builder.append(stage).append("]").append(success ? "成功" : "失败");
        if (elapsed >= 0) {
            builder.append("，耗时").append(elapsed).append("ms");
        } else {
            builder.append("，未记录开始时间");
        }
        if (!TextUtils.isEmpty(detail)) {
            builder.append("，").append(detail);
        }
        if (DebugLog.enabled) {
            DebugLog.info(TAG, builder.toString());
        }
    }

}
