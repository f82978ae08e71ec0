/*
 * Schedules and runs upload tasks, and tracks how often and how much the crash module uploads.
 * Sync tasks run on their own thread while the caller waits up to a timeout. Async tasks go into
 * an urgent or a normal queue, which executeUploadTaskQueue drains onto new threads or the
 * AsyncTaskHandler. Both queues and runningThreadCount are guarded by uploadTaskQueueLock. Per-ID
 * upload times and network totals are kept in fields and written to DbManager as local records.
 * Call init before getInstance.
 */
package com.lordaren.fireeye.crash.comm.upload;

import android.content.Context;
import android.os.Process;

import com.lordaren.fireeye.crash.comm.ModuleManager;
import com.lordaren.fireeye.crash.comm.db.DbManager;
import com.lordaren.fireeye.crash.comm.db.LocalRecordBean;
import com.lordaren.fireeye.crash.comm.utils.AsyncTaskHandler;
import com.lordaren.fireeye.crash.comm.utils.ELog;
import com.lordaren.fireeye.crash.comm.utils.Utils;
import com.lordaren.fireeye.lib.base.protocol.ProtocolHelper;
import com.lordaren.fireeye.lib.base.protocol.fireeye.RequestPkg;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

public class UploadManager {
    public static final int UPLOADTYPE_LAUNCHED = 1;
    public static final int UPLOADTYPE_LOOP = 2;

    public static final int UPLOADDATE_CRASHINFO = 0;
    public static final int UPLOADDATE_STRATEGY = 1;
    public static final int UPLOADDATE_USERINFO = 2;

    /**
     * Minimum gap in milliseconds that checkShouldUpload enforces between two uploads with the
     * same ID, so 30 seconds.
     */
    public static final long UPLOAD_LIMITED = 30 * 1000;

    protected static final int AES_KEY_BYTE_LENGTH = 128;
    protected static final long SECURITY_FILE_LOCK_EXPIRED_TIME = 30000L;
    protected static final String SECURITY_FILE_LOCK_NAME = "security_info";
    /**
     * Kept in milliseconds: 259200000 ms is 72 hours.
     */
    protected static final long SESSSION_DEFAULT_EXPIRED_TIME = 259200000L;
    protected static final int WAIT_SECURITY_FILE_LOCK_MAX_TIME = 5000;
    private static final int DB_PREF_SECURITY_ID = 555;
    private static final String DB_PREF_SECURITY_INFO = "security_info";
    private static final int DB_SECURITY_INFO_COUNT = 4;

    // local record types of the network consume of normal and stuck uploads
    private static final int LOCAL_RECORD_NET = 3;
    private static final int LOCAL_RECORD_BLOCK_NET = 5;

    private static UploadManager instance = null;
    private final Context mContext;
    private final DbManager dbManager;
    /**
     * In-memory upload ID to time map, read and written only inside synchronized methods;
     * getLastUpTime reads only this map, never the database.
     */
    private Map<Integer, Long> lastUpTime = new HashMap<Integer, Long>();
    /**
     * Cached totals returned by loadTotalNetConsume when the database holds no record of the
     * matching type.
     */
    private long totalNetConsume;
    private long totalBlockNetConsume;
    /**
     * Unbounded FIFO queues; every put, peek and poll on them runs while holding
     * uploadTaskQueueLock.
     */
    private LinkedBlockingQueue<Runnable> urgentUploadTaskQueue = new LinkedBlockingQueue<Runnable>();
    private LinkedBlockingQueue<Runnable> uploadTaskQueue = new LinkedBlockingQueue<Runnable>();
    private final Object uploadTaskQueueLock = new Object();

    public UploadListener extraUserListener;

    private long timeLagOfServer = 0;

    protected UploadManager(Context context) {
        mContext = context;
        // DbManager is fetched once here, so dbManager keeps whichever instance getInstance
        // returned at construction.
        dbManager = DbManager.getInstance();
    }

    public synchronized static UploadManager init(Context context) {
        // Only the first context is used; later calls ignore their argument and return the
        // existing instance.
        if (instance == null) {
            instance = new UploadManager(context);
        }
        return instance;
    }

    public synchronized static UploadManager getInstance() {
        // Returns null until init has run.
        return instance;
    }

    /**
     * Builds an urgent UploadTask and runs it on a dedicated thread; the caller blocks for up to
     * expectedExecuteTime milliseconds. Any failure while building or starting it is logged rather
     * than thrown.
     */
    public void postSyncUploadTask(int uploadId, int cmd, byte[] data,
                                   final String strCmd, final String module, final UploadListener extraUserListener, long expectedExecuteTime, boolean isRiskPkg) {
        try {
            addUploadTask(new UploadTask(mContext, uploadId, cmd, data,
                    strCmd, module, extraUserListener, true, isRiskPkg), true, true, expectedExecuteTime);
        } catch (Throwable e) {
            // The stack trace is printed only when ELog.warn reports that it did not log the
            // error.
            if (!ELog.warn(e)) {
                e.printStackTrace();
            }
        }
    }

    public void postSyncUploadTask(int uploadId, RequestPkg pkg,
                                   final String strCmd, final String module, final UploadListener extraUserListener, long expectedExecuteTime, boolean isRiskPkg) {
        // The command ID comes from pkg.cmd and the payload is the JCE encoding of the whole
        // package.
        postSyncUploadTask(uploadId, pkg.cmd, ProtocolHelper.encodeJceStruct(pkg), strCmd, module, extraUserListener, expectedExecuteTime, isRiskPkg);
    }

    /**
     * preferEnqueue chooses the urgent queue; the queue is then drained at once with no count
     * limit, so the task usually starts right away.
     */
    public void postAsyncUploadTask(int uploadId, int cmd, byte[] data,
                                    final String strCmd, final String module, final UploadListener extraUserListener, int afterUploadCmd, int otherTime, boolean preferEnqueue, Map<String, String> otherParam) {
        try {
            addUploadTask(new UploadTask(mContext, uploadId, cmd, data,
                    strCmd, module, extraUserListener, true, afterUploadCmd, otherTime, false, otherParam), preferEnqueue, false, 0);
        } catch (Throwable e) {
            if (!ELog.warn(e)) {
                e.printStackTrace();
            }
        }
    }

    public void postAsyncUploadTask(int uploadId, int cmd, byte[] data,
                                    final String strCmd, final String module, final UploadListener extraUserListener, boolean preferEnqueue, Map<String, String> otherParam) {
        // afterUploadCmd and otherTime default to 0.
        postAsyncUploadTask(uploadId, cmd, data, strCmd, module, extraUserListener, 0, 0, preferEnqueue, otherParam);
    }

    public void postAsyncUploadTask(int uploadId, RequestPkg pkg,
                                    final String strCmd, final String module, final UploadListener extraUserListener, boolean preferEnqueue) {
        // No extra parameters are passed (otherParam is null).
        postAsyncUploadTask(uploadId, pkg.cmd, ProtocolHelper.encodeJceStruct(pkg), strCmd, module, extraUserListener, 0, 0, preferEnqueue, null);
    }

    /**
     * Takes the first stored record of the chosen type. If its recordTime is not older than
     * Utils.getTodayTimes(), its bytes are decoded, cached in the field and kept out of the delete
     * list. All other records, including a stale first one, are deleted. When the first record is
     * stale the result is 0.
     */
    public long loadTotalNetConsume(boolean forStuck) {
        long result = 0;
        long current = Utils.getTodayTimes();
        int ty = forStuck ? LOCAL_RECORD_BLOCK_NET : LOCAL_RECORD_NET;

        List<LocalRecordBean> localData = dbManager.loadLocalRecord(ty);
        if (localData != null && localData.size() > 0) {
            try {
                LocalRecordBean bean = localData.get(0);
                if (bean.recordTime >= current) {
                    result = Utils.byte2Long(bean.datas);
                    if (ty == LOCAL_RECORD_NET) {
                        totalNetConsume = result;
                    } else {
                        totalBlockNetConsume = result;
                    }
                    localData.remove(bean);
                }
            } catch (Throwable e) {
                ELog.warn(e);
            }
            if (localData.size() > 0) {
                dbManager.removeLocalRecord(localData);
            }
        } else {
            // No record at all falls back to the cached field, which may still hold a total saved
            // earlier in this process.
            result = forStuck ? totalBlockNetConsume : totalNetConsume;
        }
        ELog.debug("[UploadManager] Local network consume: %d KB", result / 1024);
        return result;
    }

    public void clearNetConsume() {
        List<LocalRecordBean> oldLocalData = dbManager.loadLocalRecord(LOCAL_RECORD_NET);
        // The cached total is reset only when the database has records; with none, the field keeps
        // its value.
        if (oldLocalData == null || oldLocalData.size() == 0) {
            return;
        }
        totalNetConsume = 0;
        dbManager.removeLocalRecord(oldLocalData);
        ELog.debug("[UploadManager] Clear network consume.");
    }

    public void clearBlockNetConsume() {
        List<LocalRecordBean> oldLocalData = dbManager.loadLocalRecord(LOCAL_RECORD_BLOCK_NET);
        if (oldLocalData == null || oldLocalData.size() == 0) {
            return;
        }
        totalBlockNetConsume = 0;
        dbManager.removeLocalRecord(oldLocalData);
        ELog.debug("[UploadManager] Clear network consume of stuck.");
    }

    /**
     * Replaces any stored records of the type with one record stamped with Utils.getTodayTimes(),
     * so the next load treats it as current.
     */
    protected synchronized void saveTotalNetConsume(long consum, boolean forStuck) {
        int ty = forStuck ? LOCAL_RECORD_BLOCK_NET : LOCAL_RECORD_NET;
        LocalRecordBean bean = new LocalRecordBean();
        bean.type = ty;
        bean.recordTime = Utils.getTodayTimes();
        bean.recordProcess = "";
        bean.recordThread = "";
        bean.datas = Utils.long2Bytes(consum);
        dbManager.removeLocalRecord(ty);
        dbManager.saveLocalRecord(bean);

        if (forStuck) {
            totalBlockNetConsume = consum;
        } else {
            totalNetConsume = consum;
        }
        ELog.debug("[UploadManager] Network total consume: %d KB", consum / 1024);
        return;
    }

    public synchronized void setLastUpTime(int upid, long time) {
        // The upload ID doubles as the record type, and the record carries only the time, with
        // empty data.
        if (upid >= 0) {
            lastUpTime.put(upid, time);
            LocalRecordBean bean = new LocalRecordBean();
            bean.type = upid;
            bean.recordTime = time;
            bean.recordProcess = "";
            bean.recordThread = "";
            bean.datas = new byte[0];
            dbManager.removeLocalRecord(upid);
            dbManager.saveLocalRecord(bean);
            ELog.debug("[UploadManager] Uploading(ID:%d) time: %s",
                    upid, Utils.getTime(time));
        } else {
            ELog.error("[UploadManager] Unknown uploading ID: %d",
                    upid);
        }
    }

    public synchronized long getLastUpTime(int upid) {
        long lastuptime = 0L;
        // An ID never set in this process yields 0, so checkShouldUpload sees a huge interval and
        // allows the upload.
        if (upid >= 0) {
            Long uptime = lastUpTime.get(upid);
            if (uptime != null) {
                lastuptime = uptime.longValue();
            }
        } else {
            ELog.error("[UploadManager] Unknown upload ID: %d", upid);
        }
        return lastuptime;
    }

    /**
     * Example: last upload 10 s ago gives 10000 < 30000, so false; 45 s ago gives 45000, so true.
     */
    public boolean checkShouldUpload(int upteType) {
        if (ModuleManager.isDebug) {
            ELog.debug("Uploading frequency will not be checked if SDK is in debug mode.");
            return true;
        }
        long time = System.currentTimeMillis() - getLastUpTime(upteType);
        ELog.debug("[UploadManager] Time interval is %d seconds since last uploading(ID: %d).",
                time / 1000, upteType);
        if (time < UPLOAD_LIMITED) {
            ELog.info("[UploadManager] Data only be uploaded once in %d seconds.",
                    UPLOAD_LIMITED / 1000);
            return false;
        }
        return true;
    }

    private static final int MAX_URGENT_UPLOAD_COUNT = 2;
    private static final String SYNC_UPLOAD_THREAD_NAME = "FIREEYE_SYNC_UPLOAD";
    private static final String ASYNC_UPLOAD_THREAD_NAME = "FIREEYE_ASYNC_UPLOAD";
    /**
     * Counts threads started for urgent tasks; it is raised after a thread starts and lowered when
     * its task returns, both under uploadTaskQueueLock.
     */
    private int runningThreadCount = 0; // running thread count
    /**
     * Removes the stored security prefs; returns false when there is no DbManager instance or
     * removal throws, otherwise the result of removePrefs.
     */
    private boolean dropSecurityInfoOfDatabase() {
        ELog.debug("[UploadManager] Drop security info of database (pid=%d | tid=%d)", Process.myPid(), Process.myTid());
        try {
            DbManager db = DbManager.getInstance();
            if (db == null) {
                ELog.warn("[UploadManager] Failed to get Database");
                return false;
            }
            return db.removePrefs(DB_PREF_SECURITY_ID, DB_PREF_SECURITY_INFO, null, true);
        } catch (Throwable e) {
            ELog.warn(e);
        }
        return false;
    }

    /**
     * Execute upload task in queue
     * @param executeCount The number for execute from queue, 0 means there is no limits
     */
    private void executeUploadTaskQueue(final int executeCount) {
        if (executeCount < 0) {
            ELog.info("[UploadManager] Number of task to execute should >= 0");
            return;
        }
        final AsyncTaskHandler handler = AsyncTaskHandler.getInstance();
        final LinkedBlockingQueue<Runnable> tmpUrgentUploadQueue = new LinkedBlockingQueue<Runnable>();
        final LinkedBlockingQueue<Runnable> tmpUploadTaskQueue = new LinkedBlockingQueue<Runnable>();
        // These counts are set under the lock and then reused outside it, as the number of tasks
        // to dispatch.
        int urgentTaskNum = 0;
        int normalTaskNum = 0;
        synchronized(uploadTaskQueueLock) {
            ELog.debug("[UploadManager] Try to poll all upload task need and put them into temp queue (pid=%d | tid=%d)",
                    Process.myPid(), Process.myTid());
            urgentTaskNum = urgentUploadTaskQueue.size();
            normalTaskNum = uploadTaskQueue.size();
            if (urgentTaskNum == 0 && normalTaskNum == 0) {
                ELog.debug("[UploadManager] There is no upload task in queue.");
                return;
            }
            // Urgent tasks take the limit first. Example: 5 urgent, 4 normal, limit 3 gives 3
            // urgent and 0 normal; limit 7 gives 5 urgent and 2 normal; limit 0 takes all 9.
            if (executeCount != 0) {
                // revise task number to execute.
                if (executeCount < urgentTaskNum) {
                    urgentTaskNum = executeCount;
                    normalTaskNum = 0;
                } else if (executeCount < urgentTaskNum + normalTaskNum) {
                    normalTaskNum = executeCount - urgentTaskNum;
                }
            }
            // Without a usable handler, normal tasks stay in their queue for a later drain.
            if (handler == null || !handler.isServiceAvaliable()) {
                normalTaskNum = 0;
            }
            for (int i = 0; i < urgentTaskNum; i++) {
                // Peek, then put, then poll: a task leaves the shared queue only after it is
                // safely in the temp queue, so a failed put leaves it queued.
                Runnable r = urgentUploadTaskQueue.peek();
                if (r == null) {
                    break;
                }
                try {
                    tmpUrgentUploadQueue.put(r);
                    urgentUploadTaskQueue.poll();
                } catch (Throwable e) {
                    ELog.error("[UploadManager] Failed to add upload task to temp urgent queue: %s", e.getMessage());
                }
            }
            for (int i = 0; i < normalTaskNum; i++) {
                Runnable r = uploadTaskQueue.peek();
                if (r == null) {
                    break;
                }
                try {
                    tmpUploadTaskQueue.put(r);
                    uploadTaskQueue.poll();
                } catch (Throwable e) {
                    ELog.error("[UploadManager] Failed to add upload task to temp urgent queue: %s", e.getMessage());
                }
            }
        }

        if (urgentTaskNum > 0) {
            ELog.debug("[UploadManager] Execute urgent upload tasks of queue which has %d tasks (pid=%d | tid=%d)",
                    urgentTaskNum, Process.myPid(), Process.myTid());
        }
        // Urgent tasks are dispatched outside the lock so that starting threads does not block
        // producers.
        for (int i = 0; i < urgentTaskNum; i++) {
            final Runnable r = tmpUrgentUploadQueue.poll();
            if (r == null) {
                break;
            }
            boolean newThreadNeed = false;
            synchronized(uploadTaskQueueLock) {
                // A new thread is used while fewer than two are running, or whenever there is no
                // handler; otherwise the task goes to the handler.
                if (runningThreadCount < MAX_URGENT_UPLOAD_COUNT
                        || handler == null) {
                    newThreadNeed = true;
                }
            }
            if (newThreadNeed) {
                ELog.info("[UploadManager] Create and start a new thread to execute a upload task: %s", ASYNC_UPLOAD_THREAD_NAME);
                // The wrapper lowers runningThreadCount after the task returns, freeing a slot for
                // the next urgent task.
                Thread th = Utils.startNewThread(new Runnable() {
                    @Override
                    public void run() {
                        r.run();
                        synchronized(uploadTaskQueueLock) {
                            runningThreadCount--;
                        }
                    }
                }, ASYNC_UPLOAD_THREAD_NAME);
                if (th != null) {
                    synchronized(uploadTaskQueueLock) {
                        runningThreadCount++;
                    }
                } else {
                    ELog.warn("[UploadManager] Failed to start a thread to execute asynchronous upload task, will try again next time.");
                    // The task goes back into the urgent queue but only runs at the next drain,
                    // which another async post triggers.
                    addUploadTaskToQueue(r, true);
                }
            } else {
                handler.postANomalTask(r);
            }

        }

        if (normalTaskNum > 0) {
            ELog.debug("[UploadManager] Execute upload tasks of queue which has %d tasks (pid=%d | tid=%d)",
                    normalTaskNum, Process.myPid(), Process.myTid());
        }
        // A null handler already set normalTaskNum to 0 above, so no dequeued normal task is
        // dropped here.
        if (handler != null) {
            final int fixedTaskNum = normalTaskNum;
            handler.postANomalTask(new Runnable() {
                @Override
                public void run() {
                    // Normal tasks run one after another inside a single handler task, in queue
                    // order.
                    for (int i = 0; i < fixedTaskNum; i++) {
                        Runnable r = tmpUploadTaskQueue.poll();
                        if (r == null) {
                            break;
                        }
                        r.run();
                    }
                }
            });
        }
    }

    /**
     * Returns true once the task is in the chosen queue; a null task or a failed put returns false
     * and nothing is queued.
     */
    private boolean addUploadTaskToQueue(Runnable theRunnable, boolean isUrgent) {
        if (theRunnable == null) {
            ELog.info("[UploadManager] Upload task should not be null");
            return false;
        }
        try {
            ELog.debug("[UploadManager] Add upload task to queue (pid=%d | tid=%d)",
                    Process.myPid(), Process.myTid());
            synchronized(uploadTaskQueueLock) {
                if (isUrgent) {
                    urgentUploadTaskQueue.put(theRunnable);
                } else {
                    uploadTaskQueue.put(theRunnable);
                }
            }
            return true;
        } catch (Throwable e) {
            ELog.error("[UploadManager] Failed to add upload task to queue: %s", e.getMessage());
            return false;
        }
    }

    private void executeSyncUploadTask(final Runnable theRunnable, long expectedExecuteTime) {
        if (theRunnable == null) {
            ELog.warn("[UploadManager] Upload task should not be null");
            return;
        }
        ELog.debug("[UploadManager] Execute synchronized upload task (pid=%d | tid=%d)",
                Process.myPid(), Process.myTid());

        // A new thread is used for each sync task, whatever the value of runningThreadCount.
        Thread th = Utils.startNewThread(theRunnable, SYNC_UPLOAD_THREAD_NAME);
        if (th == null) {
            ELog.error("[UploadManager] Failed to start a thread to execute synchronized upload task, add it to queue.");
            // No drain is triggered here, so the requeued task waits for the next async post.
            addUploadTaskToQueue(theRunnable, true);
            return;
        }
        try {
            // Waits at most expectedExecuteTime ms, for example 5000 means up to 5 s; a value of 0
            // makes Thread.join wait until the task ends. After a timeout the task keeps running.
            th.join(expectedExecuteTime);
        } catch (Throwable e) {
            // An interrupted join stops the wait; the started thread still runs the task.
            ELog.error("[UploadManager] Failed to join upload synchronized task with message: %s.",
                    e.getMessage());
        }
    }

    /**
     *
     * @param theRunnable
     *            task to execute
     * @param isUrgent
     *            it will be executed once removed from queue
     * @param isSync
     *            The task will not add to queue if isSync is true
     * @param expectedExecuteTime
     *            The expected execute time if isSync is true
     */
    private void addUploadTask(Runnable theRunnable, final boolean isUrgent, boolean isSync, long expectedExecuteTime) {
        if (theRunnable == null) {
            // Only logged; the null task is then rejected by executeSyncUploadTask or
            // addUploadTaskToQueue.
            ELog.warn("[UploadManager] Upload task should not be null");
        }
        ELog.debug("[UploadManager] Add upload task (pid=%d | tid=%d)",
                Process.myPid(), Process.myTid());
        // For sync tasks isUrgent is ignored, since they are never queued unless their thread
        // fails to start.
        if (isSync) {
            // sync upload task
            executeSyncUploadTask(theRunnable, expectedExecuteTime);
        } else {
            // asynchronous upload task
            addUploadTaskToQueue(theRunnable, isUrgent);
            // A count of 0 drains every queued task, not just the one added.
            executeUploadTaskQueue(0);
        }
    }
}
