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
 * The FM's location report: the city the local radios are picked for, how accurate the fix was
 * and its source, sent to the FM's KPI address (listen.fm.stats.kpi) as type "location".
 */
public class LocationStatistics {

    private final Context context;

    public LocationStatistics(Context context) {
        this.context = context;
    }

    public void report(String cityName, float accuracy, String source) {
        StatisticsDispatcher.dispatch(new LocationTask(context, cityName, accuracy, source));
    }

    private static class LocationTask extends StatisticsSender {
        private final String cityName;
        private final float accuracy;
        private final String source;

        LocationTask(Context context, String cityName, float accuracy, String source) {
            super(context);
            this.cityName = cityName == null ? "" : cityName;
            this.accuracy = accuracy;
            this.source = source == null ? "" : source;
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
            params.put("type", "location");
            params.put("ver", String.valueOf(DisplayUtils.getVersionCode(context)));
            params.put("nettype", mapNetworkType(DisplayUtils.getNetworkType(context)));
            params.put("city", UrlEncodeUtils.urlEncode(cityName));
            params.put("accuracy", String.valueOf(accuracy));
            params.put("source", source);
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
