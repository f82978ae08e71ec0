package com.zaltatro.fm.statistics;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.statistics.StatisticsDispatcher;
import com.zaltatro.common.statistics.StatisticsSender;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.UrlEncodeUtils;
import com.zaltatro.fm.app.FmConfigKeys;

/**
 * The FM's usage statistics (the FM tab shown, a radio collected or dropped, the all-page search,
 * listening time, stream buffering, ...): each report goes to the FM's KPI address (listen.fm.stats.kpi) with the
 * statistic's id, the duration in seconds, the component (channel) it concerns, a code and a state.
 */
public class StatsReporter {

    private static volatile StatsReporter instance;

    private final Context context;

    private StatsReporter(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static StatsReporter getInstance(Context context) {
        if (instance == null) {
            synchronized (StatsReporter.class) {
                if (instance == null) {
                    instance = new StatsReporter(context);
                }
            }
        }
        return instance;
    }

    public void report(int statId, long duration, long componentId, int code, int stat) {
        StatisticsDispatcher.dispatch(new StatTask(context, statId, duration, componentId, code, stat));
    }

    /**
     * A stream's buffering time, sent to the same KPI address as type "buffer" with the stream
     * url, the seconds and the play stage.
     */
    public void reportBufferTime(String url, float seconds, String stage) {
        StatisticsDispatcher.dispatch(new BufferTimeTask(context, url, seconds, stage));
    }

    private static class BufferTimeTask extends StatisticsSender {
        private final String url;
        private final float seconds;
        private final String stage;

        BufferTimeTask(Context context, String url, float seconds, String stage) {
            super(context);
            this.url = url == null ? "" : url;
            this.seconds = seconds;
            this.stage = stage == null ? "" : stage;
        }

        @Override
        public ConfigKey getConfigKey() {
            return FmConfigKeys.statsKpiKey;
        }

        @Override
        public String getUrl() {
            return ConfigManager2.getInstance().getString(getConfigKey());
        }

        @Override
        public void prepare() {
            params.put("type", "buffer");
            params.put("ver", String.valueOf(DisplayUtils.getVersionCode(context)));
            params.put("nettype", mapNetworkType(DisplayUtils.getNetworkType(context)));
            params.put("url", UrlEncodeUtils.urlEncode(url));
            params.put("time", String.valueOf(seconds));
            params.put("stage", stage);
        }

        @Override
        public boolean checkSendable() {
            return true;
        }

        @Override
        public void handleResponse(byte[] response) {
        }

        @Override
        public void onError(String message) {
        }

        @Override
        public String getMethod() {
            return "GET";
        }
    }

    private static class StatTask extends StatisticsSender {
        private final int statId;
        private final long duration;
        private final long componentId;
        private final int code;
        private final int stat;

        StatTask(Context context, int statId, long duration, long componentId, int code, int stat) {
            super(context);
            this.statId = statId;
            this.duration = duration;
            this.componentId = componentId;
            this.code = code;
            this.stat = stat;
        }

        @Override
        public ConfigKey getConfigKey() {
            return FmConfigKeys.statsKpiKey;
        }

        @Override
        public String getUrl() {
            return ConfigManager2.getInstance().getString(getConfigKey());
        }

        @Override
        public void prepare() {
            params.put("ver", String.valueOf(DisplayUtils.getVersionCode(context)));
            params.put("nettype", mapNetworkType(DisplayUtils.getNetworkType(context)));
            params.put("statid", String.valueOf(statId));
            params.put("duration", String.valueOf(duration));
            params.put("cid", String.valueOf(componentId));
            params.put("code", String.valueOf(code));
            params.put("stat", String.valueOf(stat));
        }

        @Override
        public boolean checkSendable() {
            return true;
        }

        @Override
        public void handleResponse(byte[] response) {
        }

        @Override
        public void onError(String message) {
        }

        @Override
        public String getMethod() {
            return "GET";
        }
    }
}
