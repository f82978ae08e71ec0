package com.zaltatro.ringtone.statistics;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.ringtone.protocol.RingtoneLoader;

import java.util.Hashtable;

/**
 * The ringtone search's KPI: each search start, success and failure (with its error) goes to the
 * "listen.ringtone.stats.kpi" address, off the caller's thread.
 */
public final class StatsLogger {

    private StatsLogger() {
    }

    public static void onSearchStart() {
        send("start", null);
    }

    public static void onSearchSuccess() {
        send("success", null);
    }

    /** error as buildError makes it. */
    public static void onSearchFail(String error) {
        send("fail", error);
    }

    /** The error of a failed search: its kind (E1 request, E2 reply, E5 empty) and code, as "kind:code". */
    public static String buildError(String kind, String code) {
        return kind + ":" + code;
    }

    private static void send(String state, String error) {
        final Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("type", "search");
        params.put("state", state);
        if (error != null) {
            params.put("error", error);
        }
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    RingtoneLoader.request(ConfigManager2.getInstance().getString(AppConfigKeys.LISTEN_RINGTONE_STATS_KPI), params);
                } catch (Exception e) {
                    // a KPI that is not sent changes nothing for the user
                }
            }
        });
    }
}
