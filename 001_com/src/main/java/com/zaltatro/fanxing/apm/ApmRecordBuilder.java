package com.zaltatro.fanxing.apm;

import android.os.SystemClock;

import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One APM record of the live module, built up and then sent at once: its type, when the measured
 * step began (elapsed realtime), whether it succeeded and its params. report() sends it through
 * ApmReporter, as the login's verify-code record is sent: start, end at the time of the call, the
 * params, then the success flag.
 */
public class ApmRecordBuilder {

    private final ApmDataEnum type;
    private long startTime = -2L;
    private boolean success;
    private final Map<String, String> params = new LinkedHashMap<String, String>();

    public ApmRecordBuilder(ApmDataEnum type) {
        this.type = type;
    }

    public ApmRecordBuilder setStartTime(long startTime) {
        this.startTime = startTime;
        return this;
    }

    public ApmRecordBuilder setSuccess(boolean success) {
        this.success = success;
        return this;
    }

    public ApmRecordBuilder addParam(String key, String value) {
        params.put(key, value);
        return this;
    }

    public void report() {
        ApmReporter reporter = ApmReporter.getInstance();
        reporter.startData(type, startTime);
        reporter.endData(type, SystemClock.elapsedRealtime());
        for (Map.Entry<String, String> param : params.entrySet()) {
            reporter.addKeyValue(type, param.getKey(), param.getValue());
        }
        reporter.reportFlag(type, success);
    }
}
