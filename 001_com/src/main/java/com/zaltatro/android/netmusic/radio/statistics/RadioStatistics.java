package com.zaltatro.android.netmusic.radio.statistics;

import android.os.SystemClock;

import com.zaltatro.common.statistics.StatisticsDispatcher;
import com.zaltatro.framework.bilib.statistics.cscc.entity.CsccEntity;

import java.util.HashMap;
import java.util.Map;

/**
 * One load of the radio list: the time from startLoad to endLoad, the first error that each request
 * (1 class list, 2 recommendation, 3 channel list) reports, and whether the data came from the cache.
 * endLoad sends it once through the statistics dispatcher; reset drops a load that never ended.
 */
public class RadioStatistics {

    private static final int EVENT_ID = 13002;

    private static final RadioStatistics instance = new RadioStatistics();

    private long startTime;
    private int loadType;
    private int loadSource;
    private boolean fromCache;
    private final Map<Integer, Integer> errors = new HashMap<Integer, Integer>();

    public static RadioStatistics getInstance() {
        return instance;
    }

    public synchronized void reset() {
        startTime = 0;
        fromCache = false;
        errors.clear();
    }

    public synchronized void startLoad(int type, int source) {
        reset();
        startTime = SystemClock.elapsedRealtime();
        loadType = type;
        loadSource = source;
    }

    /** Keeps the first code (a server error code or an ErrorClassifier code) of each request type. */
    public synchronized void reportError(int requestType, int code) {
        if (!errors.containsKey(requestType)) {
            errors.put(requestType, code);
        }
    }

    public synchronized void setFromCache(boolean fromCache) {
        this.fromCache = fromCache;
    }

    public synchronized void endLoad(boolean success) {
        if (startTime == 0) {
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("type", String.valueOf(loadType));
        params.put("source", String.valueOf(loadSource));
        params.put("time", String.valueOf(SystemClock.elapsedRealtime() - startTime));
        params.put("success", success ? "1" : "0");
        params.put("cache", fromCache ? "1" : "0");
        for (Map.Entry<Integer, Integer> error : errors.entrySet()) {
            params.put("error_" + error.getKey(), String.valueOf(error.getValue()));
        }
        StatisticsDispatcher.sendEntity(new CsccEntity(EVENT_ID, null, params, false), false);
        reset();
    }
}
