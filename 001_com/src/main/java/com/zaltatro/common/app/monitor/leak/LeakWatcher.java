/*
 * Singleton leak detector. watch wraps an object in a LeakReference whose random key goes into
 * pendingKeys, then queues a check on IdleExecutor. A key missing from pendingKeys means the
 * object was collected or is no longer tracked. removeCleared drops the keys of collected
 * references and reports the marked ones as released. Before start, surviving objects accumulate
 * in recordList on the main thread. After start, checks run on the background thread: they flush
 * those records as leaks, trigger GC, and report the object as a leak if its key is still pending.
 */
package com.zaltatro.common.app.monitor.leak;

import android.os.Looper;

import com.zaltatro.common.app.monitor.MonitorManager;
import com.zaltatro.common.app.monitor.MonitorUtils;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Desc: 内存泄漏检测，检测任务在主线程MessageQueue空闲时调度，
 * 非主线程模式下会在检测前触发GC
 */
public class LeakWatcher {

    private static volatile LeakWatcher instance;

    /**
     * True until start is called, and never set back. It decides which thread watch must be called
     * from and how check behaves.
     */
    private boolean mainThreadMode = true;

    /**
     * Soft cap on recordList; it doubles when pruning cannot bring the size under it.
     */
    private int maxRecords = 20;
    /**
     * A concurrent set, because watch adds keys on the caller's thread while checks remove them on
     * the executor's thread.
     */
    private final Set<String> pendingKeys = new CopyOnWriteArraySet<>();
    private final IdleExecutor executor = new IdleExecutor();

    /**
     * Every checked reference stays here until its object is collected; recordList entries are
     * also in this list.
     */
    private final List<LeakReference> watchList = new LinkedList<>();
    private final List<LeakReference> recordList = new LinkedList<>();

    private LeakWatcher() {
    }

    public static LeakWatcher getInstance() {
        if (instance == null) {
            synchronized (LeakWatcher.class) {
                if (instance == null) {
                    instance = new LeakWatcher();
                }
            }
        }
        return instance;
    }

    /**
     * Switches to background mode once; later calls do nothing.
     */
    public void start() {
        if (mainThreadMode) {
            mainThreadMode = false;
            executor.startThread();
        }
    }

    /**
     * 检测内存泄漏
     *
     * @param ref             检测对象
     */
    public void watch(final boolean reportOnCollect, final Object ref) {
        // In main-thread mode, calls from other threads are ignored. In background mode, calls are
        // ignored until MonitorManager is connected.
        if (mainThreadMode) {
            if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
                if (MonitorUtils.debug) {
                    MonitorUtils.log("only call this method in main thread at current mode!");
                }
                return;
            }
        } else {
            if (!MonitorManager.getInstance().isConnected()) {
                return;
            }
        }
        // The key is added before the check is queued, so isReleased stays false until
        // removeCleared sees the object collected.
        String key = UUID.randomUUID().toString();
        pendingKeys.add(key);
        final LeakReference reference = new LeakReference(ref, reportOnCollect, key);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                check(reference);
            }
        });
    }

    /**
     * 清理WeakReference
     */
    public void cleanCleared() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                removeCleared();
            }
        });
    }

    private void check(LeakReference leakRef) {
        // Added first so that removeCleared can drop the reference and its key at once if the
        // object is already gone.
        watchList.add(leakRef);
        removeCleared();
        /**
         * 已释放，无需检测
         */
        if (isReleased(leakRef)) {
            return;
        }

        /**
         * 根据当前是否为主线程检测情况执行不同的操作
         * 主线程检测则将检测对象添加到Record中，用于统一后面上报
         * 非主线程检测时，主动刷新Record，执行GC，并进行检测，设置标记
         */
        if (mainThreadMode) {
            // In main-thread mode the idle callback runs the check on the main thread, so this
            // holds there.
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                addRecord(leakRef);
            }
        } else {
            // Records gathered before start are reported as leaks before this reference is
            // examined.
            flushRecords();
            GcTrigger.INSTANCE.runGc();
            // After GC, this removes the key if the object was collected, which makes the
            // following isReleased return true.
            removeCleared();
            if (isReleased(leakRef)) {
                return;
            }
            // Marking lets removeCleared report the object as released (true) if it is collected
            // later.
            leakRef.setMarked(true);
            MonitorManager.getInstance().reportResult(false, leakRef.getClassName());
        }
    }

    private void flushRecords() {
        for (LeakReference recordLeakRef : recordList) {
            if (recordLeakRef != null) {
                if (recordLeakRef.get() == null) {
                    // Collected records keep their key here; removeCleared clears it through
                    // watchList.
                    continue;
                }
                pendingKeys.remove(recordLeakRef.getKey());
                recordLeakRef.setMarked(true);
                MonitorManager.getInstance().reportResult(false, recordLeakRef.getClassName());
            }
        }
        recordList.clear();
    }

    /**
     * Once over the cap, every record whose object is still alive is removed and its key dropped,
     * so it is no longer treated as pending. For example, with the cap at 20 and 21 live records,
     * the list ends empty. If more than 20 collected records remain, the cap doubles to 40.
     */
    private void addRecord(LeakReference ref) {
        recordList.add(ref);
        if (recordList.size() > maxRecords) {
            Iterator<LeakReference> iterator = recordList.iterator();
            while (iterator.hasNext()) {
                LeakReference weakRef = iterator.next();
                if (weakRef != null && weakRef.get() != null) {
                    pendingKeys.remove(weakRef.getKey());
                    iterator.remove();
                }
            }
        }
        if (recordList.size() > maxRecords) {
            maxRecords = maxRecords << 1;
            if (MonitorUtils.debug) {
                MonitorUtils.log("current refRecordSize: " + maxRecords);
            }
        }
    }

    /**
     * Lists the class names of at most the first 100 records, then the count of non-null entries
     * and the JVM's active thread count.
     */
    public StringBuilder dump() {
        StringBuilder sb = new StringBuilder();
        int size = recordList.size();
        size = size > 100 ? 100 : size;
        int count = 0;
        for (int i = 0; i < size; i++) {
            LeakReference ref = recordList.get(i);
            if (ref != null) {
                count++;
                sb.append(ref.getClassName()).append("\n");
            }
        }
        sb.append("\n").append("Total may leak objects: ").append(count).append("\n");
        sb.append("Thread: ").append(Thread.activeCount()).append("\n");
        return sb;
    }

    // 通过key是否仍在待检测集合中判断是否已释放
    private boolean isReleased(LeakReference ref) {
        return !pendingKeys.contains(ref.getKey());
    }

    /**
     * Each collected reference loses its key; if it had been reported as a leak, a release is
     * reported with true.
     */
    private void removeCleared() {
        Iterator<LeakReference> iterator = watchList.iterator();
        while (iterator.hasNext()) {
            LeakReference ref = iterator.next();
            if (ref != null && ref.get() == null) {
                pendingKeys.remove(ref.getKey());
                iterator.remove();
                boolean marked = ref.isMarked();
                if (marked) {
                    MonitorManager.getInstance().reportResult(true, ref.getClassName());
                }
            }
        }
    }
}
