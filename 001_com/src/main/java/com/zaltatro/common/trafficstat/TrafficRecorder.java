package com.zaltatro.common.trafficstat;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the traffic records the background service is handed (key, value and type), stored in
 * the "traffic_record" preferences so that reload() reads them back.
 */
public class TrafficRecorder {

    private static volatile TrafficRecorder instance;

    private final SharedPreferences prefs;
    private final Map<String, String> records = new LinkedHashMap<>();

    private TrafficRecorder(Context context) {
        this.prefs = context.getSharedPreferences("traffic_record", Context.MODE_PRIVATE);
        reload();
    }

    public static TrafficRecorder getInstance(Context context) {
        if (instance == null) {
            synchronized (TrafficRecorder.class) {
                if (instance == null) {
                    instance = new TrafficRecorder(context);
                }
            }
        }
        return instance;
    }

    public synchronized void record(String key, String value, int type) {
        records.put(key, value);
        prefs.edit().putString(key, value).putInt(key + "_type", type).apply();
    }

    public synchronized void remove(String key) {
        records.remove(key);
        prefs.edit().remove(key).remove(key + "_type").apply();
    }

    /** Only a record that exists is updated; its type stays. */
    public synchronized void update(String key, String value) {
        if (records.containsKey(key)) {
            records.put(key, value);
            prefs.edit().putString(key, value).apply();
        }
    }

    public synchronized int getCount() {
        return records.size();
    }

    public synchronized void reload() {
        records.clear();
        for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
            if (!e.getKey().endsWith("_type") && e.getValue() instanceof String) {
                records.put(e.getKey(), (String) e.getValue());
            }
        }
    }

    /** Drops the records held in memory; the stored ones stay for the next reload. */
    public synchronized void release() {
        records.clear();
    }
}
