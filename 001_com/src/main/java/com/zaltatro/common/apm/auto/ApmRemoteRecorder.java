/*
 * Records APM sessions in an in-memory SessionCache, keyed by a session id that lookup creates
 * from the caller's key and returns. Callers must pass that id, not the original key, to store,
 * addTimedParam, addParamOrComplete and complete. complete stores the end time and then, on the
 * ApmExecutor thread, collects the session and reports it under its session id.
 */
package com.zaltatro.common.apm.auto;

import android.os.SystemClock;

import com.zaltatro.common.apm.auto.report.ApmRecordReporter;
import com.zaltatro.common.apm.auto.session.SessionCache;
import com.zaltatro.common.apm.auto.session.SessionIdGenerator;
import com.zaltatro.common.apm.auto.session.SessionTracker;
import com.zaltatro.common.apm.auto.session.record.SessionRecord;
import com.zaltatro.common.utils.DebugLog;

/**
 * 给前台进程调用<br/>
 *  * 创建id <br/>  （每一次事件对应一个id）
 *  * 存入缓存 <br/>     (存入内存缓存)
 *  存入一条业务数据<br/>   （根据key和参数）
 *  存入时长参数 <br/>     （根据key和参数和当前时间）
 */
public class ApmRemoteRecorder extends ApmRecorder {

    SessionCache cache = new SessionCache();

    static volatile ApmRemoteRecorder instance;

    private ApmRemoteRecorder() {

    }

    @Override
    public String lookup(String key) {
        // Each call makes a new id, so two lookups of the same key start separate sessions. The
        // start time is stored at once.
        String uuid = SessionIdGenerator.getInstance().nextSessionId(key);
        long startTime = elapsedTime();
        cache.putTime(uuid, startKey, startTime);
        return uuid;
    }

    public void addTimedParam(String key, String value) {
        long startTime = elapsedTime();
        cache.putTime(key, value, startTime);
    }


    @Override
    public void store(String key, String subKey, String value) {
        cache.putBusiness(key, subKey, value);
    }


    /**
     * @param key
     * @param transactionCount 有几个事务id
     */
    public String lookupWithState(String key, int transactionCount) {
        String uuid = lookup(key);
        // The count is tied to the new session id, so addParamOrComplete must be called with that
        // id.
        SessionTracker.getInstance().setCount(uuid, transactionCount);
        return uuid;
    }

    public void addParamOrComplete(String uuid, String transactionId) {
        SessionTracker.getInstance().add(uuid, transactionId);
        // Each id before the last becomes a time mark named after the id. The id that makes the
        // session complete ends it instead.
        if (!SessionTracker.getInstance().isComplete(uuid)) {
            addTimedParam(uuid, transactionId);
        } else {
            complete(uuid);
        }
    }

    @Override
    public void complete(final String uuid) {

        long endTime = elapsedTime();
        cache.putTime(uuid, endKey, endTime);


        // A session with no start mark, such as an id that lookup never returned, is not reported.
        ApmExecutor.execute(new Runnable() {
            @Override
            public void run() {
                SessionRecord record = cache.collectRecord(uuid);
                if (record != null && record.getLongValues() != null && record.getLongValues().get("start") != null) {
                    ApmRecordReporter.getInstance().report(record.getSessionId(), record);
                    if (record.getStringValues() != null) {
                        if (DebugLog.isDebug)
                            DebugLog.log("autoapm--size=", record.getStringValues().size() + "tbussData" + record.getStringValues().toString());
                    }
                }


            }
        });

    }


    public static ApmRemoteRecorder getInstance() {
        if (instance == null) {
            synchronized (ApmRemoteRecorder.class) {
                if (instance == null) {
                    instance = new ApmRemoteRecorder();
                }
            }
        }
        return instance;
    }


    private long elapsedTime() {
        return SystemClock.elapsedRealtime();
    }


}
