/*
 * Hands out per-key sequential session ids of the form key-n from one shared instance, keeping the
 * counts in a map, and can split an id back into its key.
 */
package com.zaltatro.common.apm.auto.session;

import com.zaltatro.common.utils.DebugLog;

import java.util.HashMap;
import java.util.Map;

/**
 * 按顺序生成sessionId
 */
public class SessionIdGenerator {

    Map<String, Integer> sessionCounts = new HashMap<>();

    private SessionIdGenerator() {

    }

    static volatile SessionIdGenerator instance;

    public static SessionIdGenerator getInstance() {
        if (instance == null) {
            synchronized (SessionIdGenerator.class) {
                if (instance == null) {
                    instance = new SessionIdGenerator();
                }
            }
        }
        return instance;
    }

    /**
     * 顺序生成sessionId，格式为 key-序号
     */
    public String nextSessionId(String key) {
        // The first call for "play" returns "play-1" and the next returns "play-2"; counts live
        // only in this in-memory map.
        Integer count = sessionCounts.get(key);
        if (count == null) {
            count = 1;
        } else {
            count = count + 1;
        }
        String sessionId = key + "-" + count;
        sessionCounts.put(key, count);
        return sessionId;
    }

    public String getKey(String sessionId) {
        try {
            // Returns the text before the first hyphen, so "play-2" gives "play". A null id throws
            // inside split, is caught, and yields "".
            return sessionId.split("-")[0];
        } catch (Exception e) {
            if (DebugLog.isDebug) {
                DebugLog.log("autoapm", "getKey: 不合法session");
            }
            e.printStackTrace();
            return "";
        }
    }
}
