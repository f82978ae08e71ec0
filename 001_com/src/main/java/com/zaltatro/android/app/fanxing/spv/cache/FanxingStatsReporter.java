package com.zaltatro.android.app.fanxing.spv.cache;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.fanxing.statistics.FanxingStatistics;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reports each page of live rooms, categories or videos that a list has loaded, with how many it
 * holds. The extra parameters (such as the viewer count of the current banner room) go with every
 * report until they are set again.
 */
public class FanxingStatsReporter {
    private static final HashMap<String, String> extraParams = new HashMap<String, String>();

    public static synchronized void setExtraParams(Map<String, String> params) {
        extraParams.clear();
        if (params != null) {
            extraParams.putAll(params);
        }
    }

    /** A null or empty page is not reported. */
    public static void report(List<?> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        HashMap<String, String> params;
        synchronized (FanxingStatsReporter.class) {
            params = new HashMap<String, String>(extraParams);
        }
        FanxingStatistics.onEvent(KGCommonApplication.getContext(), "fx_list_loaded", String.valueOf(items.size()), params);
    }
}
