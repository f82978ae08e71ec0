package com.zaltatro.framework.statistics.report;

import android.content.Context;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.entity.DeviceInfo2;
import com.zaltatro.common.statistics.StatisticsDispatcher;
import com.zaltatro.common.statistics.StatisticsSender;
import com.zaltatro.common.utils.DisplayUtils;

/**
 * Reports how far a user went with an app that the start guide recommends: shown, download
 * started, download finished, installed. Each step sends a record of type "56" by GET with the
 * recommended app's id and the step.
 */
public class RecommendAppReporter {

    public void reportDisplayed(String appId) {
        report(appId, "display");
    }

    public void reportDownloadStart(String appId) {
        report(appId, "download_start");
    }

    public void reportDownloadComplete(String appId) {
        report(appId, "download_complete");
    }

    public void reportInstalled(String appId) {
        report(appId, "install");
    }

    private void report(String appId, String action) {
        StatisticsDispatcher.dispatch(new RecommendAppTask(KGCommonApplication.getContext(), appId, action));
    }

    private static class RecommendAppTask extends StatisticsSender {
        private final String appId;
        private final String action;

        RecommendAppTask(Context context, String appId, String action) {
            super(context);
            this.appId = appId;
            this.action = action;
        }

        @Override
        public String getUrl() {
            return ConfigManager2.getInstance().getString(getConfigKey());
        }

        @Override
        public ConfigKey getConfigKey() {
            return AppConfigKeys.listenStatsmoduleUrlKgm;
        }

        @Override
        public void prepare() {
            DeviceInfo2 dev = DisplayUtils.getDeviceInfo(context);
            params.put("type", "56");
            params.put("platid", dev.getPlatformId());
            params.put("nettype", mapNetworkType(dev.getNetworkType()));
            params.put("ver", String.valueOf(DisplayUtils.getVersionCode(context)));
            params.put("cid", DisplayUtils.getChannelId(context));
            params.put("appid", appId == null ? "" : appId);
            params.put("action", action);
        }

        @Override
        public String getMethod() {
            return "GET";
        }

        @Override
        public boolean checkSendable() {
            return true;
        }

        @Override
        public void handleResponse(byte[] data) {
        }

        @Override
        public void onError(String error) {
        }
    }
}
