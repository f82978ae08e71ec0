package com.zaltatro.fanxing.statistics;

import android.content.Context;

import com.zaltatro.android.helper.UmengUtils;
import com.zaltatro.common.app.KGCommonApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * The live and short-video screens' event statistics: an event id with up to a value and two
 * parameters, or a parameter map. Each event goes to the app's event statistics (UmengUtils) with its
 * parameters under "value", "p1" and "p2".
 */
public class FanxingStatistics {

    public static void onEvent(Context context, String eventId, String value, String p1, String p2) {
        HashMap<String, String> params = new HashMap<String, String>();
        putIfSet(params, "value", value);
        putIfSet(params, "p1", p1);
        putIfSet(params, "p2", p2);
        send(context, eventId, params);
    }

    public static void onEvent(Context context, String eventId, String value, Map<String, String> params) {
        HashMap<String, String> all = new HashMap<String, String>();
        if (params != null) {
            all.putAll(params);
        }
        putIfSet(all, "value", value);
        send(context, eventId, all);
    }

    public static void onEvent(Context context, String eventId, String value) {
        onEvent(context, eventId, value, null, null);
    }

    public static void onEvent(Context context, String eventId) {
        onEvent(context, eventId, null, null, null);
    }

    private static volatile boolean activeRecorded;

    /** Tells the statistics once per run that the user was active in the live and sing pages. */
    public static void recordActive(Context context) {
        if (activeRecorded) {
            return;
        }
        activeRecorded = true;
        onEvent(context, "fx_user_active");
    }

    public static void onEvent(String eventId) {
        onEvent(null, eventId, null, null, null);
    }

    public static void onEventWithValue(Context context, String eventId, String value) {
        onEvent(context, eventId, value, null, null);
    }

    public static void onEventWithParams(Context context, String eventId, String value, String p1, String p2) {
        onEvent(context, eventId, value, p1, p2);
    }

    /** An event with the page it was reached from (the refer) among its parameters. */
    public static void onEventWithRefer(Context context, String eventId, String value, String p1, String p2) {
        onEvent(context, eventId, value, p1, p2);
    }

    public static void track(Context context, String eventId) {
        onEvent(context, eventId, null, null, null);
    }

    public static void track(Context context, String eventId, String value) {
        onEvent(context, eventId, value, null, null);
    }

    public static void track(Context context, String eventId, String value, Map<String, String> params) {
        onEvent(context, eventId, value, params);
    }

    public static void track(Context context, String eventId, String value, String p1, String p2) {
        onEvent(context, eventId, value, p1, p2);
    }

    public static void trackEvent(Context context, String eventId) {
        onEvent(context, eventId, null, null, null);
    }

    public static void report(Context context, String eventId) {
        onEvent(context, eventId, null, null, null);
    }

    public static void report(Context context, String eventId, String value) {
        onEvent(context, eventId, value, null, null);
    }

    public static void report(Context context, String eventId, String value, String p1, String p2) {
        onEvent(context, eventId, value, p1, p2);
    }

    public static void reportEvent(Context context, String eventId) {
        onEvent(context, eventId, null, null, null);
    }

    public static void reportEvent(Context context, String eventId, String value, String p1, String p2) {
        onEvent(context, eventId, value, p1, p2);
    }

    public static void reportPageEvent(Context context, String eventId, String value, String p1, String p2) {
        onEvent(context, eventId, value, p1, p2);
    }

    public static void recordEvent(Context context, String eventId) {
        onEvent(context, eventId, null, null, null);
    }

    private static void putIfSet(Map<String, String> params, String key, String value) {
        if (value != null) {
            params.put(key, value);
        }
    }

    private static void send(Context context, String eventId, HashMap<String, String> params) {
        Context ctx = context != null ? context : KGCommonApplication.getContext();
        if (params.isEmpty()) {
            UmengUtils.onEvent(ctx, eventId);
        } else {
            UmengUtils.onEventWithParams(ctx, eventId, params);
        }
    }
}
