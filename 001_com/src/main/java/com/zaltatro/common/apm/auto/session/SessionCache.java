package com.zaltatro.common.apm.auto.session;

import com.zaltatro.common.apm.auto.session.record.SessionRecord;

import java.util.HashMap;
import java.util.Map;

/**
 * The open APM sessions of this process, in memory: per session its time points (elapsed
 * realtime, "start", "end" and the steps between) and its business values. Safe to use from the
 * calling threads and the APM thread at once.
 */
public class SessionCache {

    private final Map<String, Map<String, Long>> times = new HashMap<>();
    private final Map<String, Map<String, String>> business = new HashMap<>();

    /** Forgets whatever the session held, so that it starts over. */
    public synchronized void reset(String key) {
        times.remove(key);
        business.remove(key);
    }

    public synchronized void putTime(String key, String name, long time) {
        Map<String, Long> map = times.get(key);
        if (map == null) {
            map = new HashMap<>();
            times.put(key, map);
        }
        map.put(name, time);
    }

    public synchronized void putBusiness(String key, String name, String value) {
        Map<String, String> map = business.get(key);
        if (map == null) {
            map = new HashMap<>();
            business.put(key, map);
        }
        map.put(name, value);
    }

    /** The time point of the session; null when it has none under that name. */
    public synchronized Long getTime(String key, String name) {
        Map<String, Long> map = times.get(key);
        return map == null ? null : map.get(name);
    }

    /** Ends the session: its record, which it no longer holds; null for a session it never had. */
    public synchronized SessionRecord collectRecord(String key) {
        Map<String, Long> longValues = times.remove(key);
        Map<String, String> stringValues = business.remove(key);
        if (longValues == null && stringValues == null) {
            return null;
        }
        return new SessionRecord(key,
                stringValues != null ? stringValues : new HashMap<String, String>(),
                longValues != null ? longValues : new HashMap<String, Long>());
    }
}
