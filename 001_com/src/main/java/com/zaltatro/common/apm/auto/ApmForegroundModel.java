/*
 * Keeps each key's time marks and business values in an in-memory SessionCache and reports them
 * when the key finishes. begin resets the key and stores a "start" time. finish stores "end" and
 * then, on the ApmExecutor thread, collects the entry and passes it to ApmRecordReporter.
 * beginWithState and addParamOrFinish let SessionTracker end the key once enough transaction ids
 * have arrived.
 */
package com.zaltatro.common.apm.auto;

import android.os.SystemClock;

import com.zaltatro.common.apm.auto.report.ApmRecordReporter;
import com.zaltatro.common.apm.auto.session.SessionCache;
import com.zaltatro.common.apm.auto.session.SessionTracker;
import com.zaltatro.common.apm.auto.session.record.SessionRecord;

/**
 * 给前台进程调用
 */
public class ApmForegroundModel extends ApmModel {

    SessionCache cache = new SessionCache();

    static volatile ApmForegroundModel instance;

    private ApmForegroundModel() {

    }

    @Override
    public void begin(String key) {
        beginAt(key, elapsedTime());
    }

    public void beginAt(String key, long now) {
        // Resetting first drops marks left from an earlier run of the same key, so a fresh start
        // is not mixed with old values.
        cache.reset(key);
        cache.putTime(key, "start", now);
    }


    @Override
    public void addParam(String key, String value) {
        cache.putTime(key, value, elapsedTime());
    }

    @Override
    public void addBusinessParam(String key, String bussinessKey, String bussinessValue) {
        cache.putBusiness(key, bussinessKey, bussinessValue);
    }

    @Override
    public void finish(final String key) {
        finishAt(key, elapsedTime());
    }

    public void finishAt(final String key, long now) {

        cache.putTime(key, "end", now);

        // Collecting and reporting are queued on the single executor thread. A record with no
        // "start" mark, for example when finish is called without begin, is not reported.
        ApmExecutor.execute(new Runnable() {
            @Override
            public void run() {
                SessionRecord record = cache.collectRecord(key);
                if (record != null && record.getLongValues() != null && record.getLongValues().get("start") != null) {
                    ApmRecordReporter.getInstance().report(key, record);
                }


            }
        });

    }

    /**
     * @param key
     * @param transactionCount 有几个事务id
     */
    public void beginWithState(String key, int transactionCount) {
        SessionTracker.getInstance().setCount(key, transactionCount);
        begin(key);
    }

    public void addParamOrFinish(String key, String transactionId) {
        SessionTracker.getInstance().add(key, transactionId);
        // Each id is added before the check, so the id that completes the count triggers finish
        // instead of getting its own time mark.
        if (SessionTracker.getInstance().isComplete(key)) {
            finish(key);
        } else {
            addParam(key, transactionId);
        }
    }


    public static ApmForegroundModel getInstance() {
        if (instance == null) {
            synchronized (ApmForegroundModel.class) {
                if (instance == null) {
                    instance = new ApmForegroundModel();
                }
            }
        }
        return instance;
    }

    private long elapsedTime() {
        return SystemClock.elapsedRealtime();
    }

    public long getElapsed(String key) {
        // With no start mark the start is taken as 0, so the result is the whole elapsed time
        // since boot.
        Long start = cache != null ? cache.getTime(key, "start") : null;
        long startTime = start != null ? start : 0L;
        long endTime = elapsedTime();
        return endTime - startTime;
    }

    private static long sequence = 0; // 每次调用递增

    public long nextSequenceId() {
        final long curTime = elapsedTime();
        sequence++;
        // 序号超过0xFFFF时从1重新开始
        if (sequence > 0xFFFFL) sequence = 1L;
        // The elapsed millis go in the high bits and a counter from 1 to 65535 goes in the low 16
        // bits. Example: time 1000 and counter 1 give 1000*65536+1 = 65536001.
        return (curTime << 16) | sequence;
    }
}
