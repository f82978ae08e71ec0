package com.zaltatro.common.apm.auto.report;

import com.zaltatro.common.apm.auto.ApmSender;
import com.zaltatro.common.apm.auto.session.SessionIdGenerator;
import com.zaltatro.common.apm.auto.session.record.SessionRecord;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends a finished APM session: "type" is the event key (a session id "key-n" gives its key), the
 * business values go as they are, "datetime" is the time from start to end and every other time
 * point is sent as its time since start, in milliseconds.
 */
public class ApmRecordReporter {

    private static final ApmRecordReporter INSTANCE = new ApmRecordReporter();

    private ApmRecordReporter() {
    }

    public static ApmRecordReporter getInstance() {
        return INSTANCE;
    }

    public void report(String key, SessionRecord record) {
        Map<String, Long> times = record.getLongValues();
        Long start = times == null ? null : times.get("start");
        if (start == null) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        if (record.getStringValues() != null) {
            map.putAll(record.getStringValues());
        }
        for (Map.Entry<String, Long> entry : times.entrySet()) {
            String name = entry.getKey();
            if ("start".equals(name) || entry.getValue() == null) {
                continue;
            }
            long since = Math.max(0, entry.getValue() - start);
            map.put("end".equals(name) ? "datetime" : name, String.valueOf(since));
        }
        map.put("type", SessionIdGenerator.getInstance().getKey(key));
        ApmSender.send(map);
    }
}
