package com.zaltatro.common.apm;

import android.os.Bundle;
import android.util.SparseBooleanArray;

import com.zaltatro.common.apm.auto.ApmSender;
import com.zaltatro.common.utils.DebugLog;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The APM recorder of the foreground (main) process. Other processes reach it through the common
 * service, whose recordApmValue type codes map onto the methods here; ApmReporter uses it
 * directly in the main process, with the same mapping as its ServiceApmReporter.
 *
 * A record times one ApmDataEnum: startRecord opens it, stopRecord may fix its end time, and
 * finishRecord sends it with "datetime" the elapsed time and "state" 0 only when setSuccess
 * marked it failed. Key values added before the send go out with it. Types the APM sampler does
 * not pick for this run are not recorded.
 */
public class ForeProcessApmReporter implements ApmRecord {

    private static final String TAG = "ForeProcessApmReporter";

    private static volatile ForeProcessApmReporter instance;

    public static ForeProcessApmReporter getInstance() {
        if (instance == null) {
            synchronized (ForeProcessApmReporter.class) {
                if (instance == null) {
                    instance = new ForeProcessApmReporter();
                }
            }
        }
        return instance;
    }

    private static class Record {
        long startTime = -1;
        /** Set by stopRecord; finishRecord uses it instead of its own time when present. */
        long endTime = -1;
        /** Set by setSuccess; a record never marked counts as a success. */
        Boolean success;
        boolean interrupted;
        final Map<String, String> values = new HashMap<>();
    }

    private final Map<ApmDataEnum, Record> records = new HashMap<>();
    /** Network kind per report code, set by setFlag and sent as "mobile". */
    private final SparseBooleanArray mobileFlags = new SparseBooleanArray();

    private ForeProcessApmReporter() {
    }

    private Record obtain(ApmDataEnum type) {
        Record record = records.get(type);
        if (record == null) {
            record = new Record();
            records.put(type, record);
        }
        return record;
    }

    // ---- operations of the service's type codes ----

    /**
     * Codes 1, 5 and 13: opens the record at timestamp. Key values added before the start are
     * kept; an earlier unfinished timing is replaced.
     */
    public synchronized void startRecord(ApmDataEnum type, long timestamp) {
        if (type == null || !isEnabled(type)) {
            return;
        }
        Record record = obtain(type);
        record.startTime = timestamp;
        record.endTime = -1;
    }

    /** Code 2: closes the record and sends it. */
    public synchronized void finishRecord(ApmDataEnum type, long timestamp) {
        Record record = records.remove(type);
        if (record == null || record.startTime < 0) {
            return;
        }
        long end = record.endTime >= 0 ? record.endTime : timestamp;
        Map<String, String> map = new HashMap<>(record.values);
        map.put("type", type.getCode());
        map.put("state", record.success == null || record.success ? "1" : "0");
        map.put("datetime", String.valueOf(Math.max(0, end - record.startTime)));
        if (record.interrupted) {
            map.put("interrupt", "1");
        }
        int index = mobileFlags.indexOfKey(type.getId());
        if (index >= 0) {
            map.put("mobile", mobileFlags.valueAt(index) ? "1" : "0");
        }
        ApmSender.send(map);
    }

    /** Code 3: restarts the record's timing at timestamp, keeping its key values. */
    public synchronized void updateRecord(ApmDataEnum type, long timestamp) {
        Record record = records.get(type);
        if (record != null) {
            record.startTime = timestamp;
            record.endTime = -1;
        }
    }

    /** Code 4: sets the record's end time; finishRecord sends it later. */
    public synchronized void stopRecord(ApmDataEnum type, long timestamp) {
        Record record = records.get(type);
        if (record != null && record.startTime >= 0) {
            record.endTime = timestamp;
        }
    }

    /** Codes 10 and 11: marks the open record as succeeded or failed. */
    public synchronized void setSuccess(ApmDataEnum type, boolean success) {
        Record record = records.get(type);
        if (record != null) {
            record.success = success;
        }
    }

    /** Code 8: drops the record's key values and keeps its timing. */
    public synchronized void removeRecord(ApmDataEnum type) {
        Record record = records.get(type);
        if (record != null) {
            record.values.clear();
        }
    }

    /** Codes 9 and 12: drops the record without sending it. */
    public synchronized void clearRecord(ApmDataEnum type) {
        records.remove(type);
    }

    /** Code 14: stores the time since the start as the record's "mid" value. */
    public synchronized void checkpoint(ApmDataEnum type, long timestamp) {
        Record record = records.get(type);
        if (record != null && record.startTime >= 0) {
            record.values.put("mid", String.valueOf(Math.max(0, timestamp - record.startTime)));
        }
    }

    /**
     * Codes 15 and 16: marks the open record as interrupted, for example by the app going to the
     * background; it is then sent with "interrupt" = 1.
     */
    public synchronized void setInterrupted(ApmDataEnum type, boolean interrupted) {
        Record record = records.get(type);
        if (record != null) {
            record.interrupted = interrupted;
        }
    }

    /** Any other code: drops every record. */
    public synchronized void reset() {
        records.clear();
    }

    public synchronized void recordText(ApmDataEnum type, String key, String value) {
        if (type == null || key == null || !isEnabled(type)) {
            return;
        }
        obtain(type).values.put(key, value == null ? "" : value);
    }

    /** Adds every non-null bundle value, as text. */
    public synchronized void recordBundle(ApmDataEnum type, Bundle bundle) {
        if (type == null || bundle == null || !isEnabled(type)) {
            return;
        }
        Record record = obtain(type);
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value != null) {
                record.values.put(key, String.valueOf(value));
            }
        }
    }

    /** The open record's start time, or -1 when there is none. */
    public synchronized long getValue(ApmDataEnum type) {
        Record record = records.get(type);
        return record == null ? -1 : record.startTime;
    }

    /** Whether this run collects the type, as decided by the APM sampler for its code. */
    public boolean isEnabled(ApmDataEnum type) {
        return type != null && ApmSampler.getInstance().isSampled(type.getCode());
    }

    /** True when the type has an open, timed record that finishRecord would send. */
    public synchronized boolean shouldReport(ApmDataEnum type) {
        Record record = records.get(type);
        return record != null && record.startTime >= 0;
    }

    /** Sends a ready-made report: json is an object of fields, actionId its type. */
    public void putKeyValue(String actionId, String json) {
        Map<String, String> map = new HashMap<>();
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, object.optString(key));
            }
        } catch (Exception e) {
            if (DebugLog.isDebug) {
                DebugLog.log(TAG, "bad key values for " + actionId + ": " + e);
            }
            return;
        }
        map.put("type", actionId);
        ApmSender.send(map);
    }

    public synchronized void setFlag(int code, boolean mobile) {
        mobileFlags.put(code, mobile);
    }

    /** Sends the sample when its mode is enabled, with the mode's code as type. */
    public void reportNetQuality(NetQualityEntity entity) {
        if (entity == null || entity.getMode() == null || entity.getData() == null
                || !entity.getMode().isEnabled()) {
            return;
        }
        Map<String, String> map = entity.getData().toParams();
        map.put("type", String.valueOf(entity.getMode().getCode()));
        ApmSender.send(map);
    }

    // ---- ApmRecord, with the same mapping as ApmReporter's ServiceApmReporter ----

    @Override
    public void startData(ApmDataEnum type, long timestamp) {
        startRecord(type, timestamp);
    }

    @Override
    public void endData(ApmDataEnum type, long timestamp) {
        finishRecord(type, timestamp);
    }

    @Override
    public void updateTimes(ApmDataEnum type, long timestamp) {
        updateRecord(type, timestamp);
    }

    @Override
    public void stopData(ApmDataEnum type, long timestamp) {
        stopRecord(type, timestamp);
    }

    @Override
    public void recordTime(ApmDataEnum type, long timestamp) {
        startRecord(type, timestamp);
    }

    @Override
    public void recordWithFanxingInfo(ApmDataEnum type, long timestamp) {
        startRecord(type, timestamp);
    }

    @Override
    public void recordRaw(ApmDataEnum type, long timestamp) {
        checkpoint(type, timestamp);
    }

    @Override
    public boolean isAllowed(ApmDataEnum type) {
        return isEnabled(type);
    }

    @Override
    public void addKeyValue(ApmDataEnum type, String name, String value) {
        recordText(type, name, value);
    }

    @Override
    public void removeExcessByType(ApmDataEnum type) {
        removeRecord(type);
    }

    @Override
    public void removeByType(ApmDataEnum type) {
        clearRecord(type);
    }

    @Override
    public void clearByType(ApmDataEnum type) {
        clearRecord(type);
    }

    @Override
    public void reportBundle(ApmDataEnum type, Bundle bundle) {
        recordBundle(type, bundle);
    }

    @Override
    public void reportFlag(ApmDataEnum type, boolean flag) {
        setSuccess(type, flag);
    }

    @Override
    public void reportKeyValue(String actionId, String json) {
        putKeyValue(actionId, json);
    }

    @Override
    public void setApmFlag(int code, boolean mobile) {
        setFlag(code, mobile);
    }

    @Override
    public void reportDataCollect(DataCollectApmEntity data) {
        if (data != null) {
            ApmSender.send(data.toParams());
        }
    }
}
