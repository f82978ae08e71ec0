/*
 * Tracks whether a session is done by comparing an expected count, set through setCount, with the
 * distinct APM keys recorded for that session through add. The shared instance guards both maps
 * through its synchronized public methods.
 */
package com.zaltatro.common.apm.auto.session;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * sessionId跟踪处理 , 用来判断是否完成
 */
public class SessionTracker {

    Map<String, Integer> counts = new HashMap<>();
    Map<String, Set<String>> keySets = new HashMap<>();

    static volatile SessionTracker instance;

    private SessionTracker() {

    }

    public static SessionTracker getInstance() {
        if (instance == null) {
            synchronized (SessionTracker.class) {
                if (instance == null) {
                    instance = new SessionTracker();
                }
            }
        }
        return instance;
    }

    private int getCount(String sessionId) {
        // A session that was never given a count reads as 0.
        Integer count = counts.get(sessionId);
        if (count == null) {
            return 0;
        }
        return count;
    }

    private Set<String> getOrCreateSet(String sessionId) {
        Set<String> all = keySets.get(sessionId);
        if (all == null) {
            all = new HashSet<>();
            keySets.put(sessionId, all);
        }
        return all;
    }

    private synchronized int getSetSize(String sessionId) {
        // Creates and keeps an empty set for a session that has not been seen yet.
        Set<String> all = getOrCreateSet(sessionId);
        if (all == null) {
            return 0;
        }
        return all.size();
    }

    public synchronized boolean isComplete(String sessionId) {
        int count = getCount(sessionId);
        int size = getSetSize(sessionId);
        // A session with neither a count nor keys is complete (0 == 0). With count 3, adding "a",
        // "b", "a" gives size 2, so it stays incomplete until a third distinct key arrives.
        return count == size;
    }

    public synchronized void add(String sessionId, String apmKey) {
        getOrCreateSet(sessionId).add(apmKey);
    }

    public synchronized void setCount(String sessionId, int count) {
        counts.put(sessionId, count);
    }
}
