/*
 * Pairs a session id with maps of string and long values. The only constructor stores the maps
 * passed to it, replacing the empty defaults, and the getters return those same map objects.
 */
package com.zaltatro.common.apm.auto.session.record;

import java.util.HashMap;
import java.util.Map;

public class SessionRecord {

    String sessionId;
    Map<String, String> stringValues = new HashMap<>();
    Map<String, Long> longValues = new HashMap<>();

    public SessionRecord(String sessionId, Map<String, String> records, Map<String, Long> longValues) {
        this.sessionId = sessionId;
        this.stringValues = records;
        this.longValues = longValues;
    }

    public String getSessionId() {
        return sessionId;
    }

    public Map<String, String> getStringValues() {
        return stringValues;
    }

    public Map<String, Long> getLongValues() {
        return longValues;
    }
}
