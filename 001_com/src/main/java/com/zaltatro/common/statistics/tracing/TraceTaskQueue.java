/*
 * Routes trace tasks to a background service and holds them while that service is not connected.
 * dispatchTask passes a task straight to routeTask. submitTask requires a connected service and,
 * with a network and the service flag, runs DeferredTraceRunnable, which drops a task when
 * isEventBlacklisted reports true for its record line. routeTask runs the task through
 * ImmediateTraceRunnable when the service is ready and otherwise stores it in pendingTasks.
 * onConnected, registered with BackgroundServiceUtil when the singleton is created, flushes the
 * stored tasks.
 */
package com.zaltatro.common.statistics.tracing;

import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.service.connection.CommonServiceUtil2;
import com.zaltatro.common.statistics.StatisticsQueue;
import com.zaltatro.common.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;

import java.util.ArrayList;
import java.util.List;

class TraceTaskQueue implements BackgroundServiceUtil.ServiceCallback {

    private static volatile TraceTaskQueue instance = null;
    private List<EasyTraceTask> pendingTasks = new ArrayList<>();

    /**
     * Registration happens once, inside the lock, so service callbacks reach the single instance.
     */
    static TraceTaskQueue getInstance() {
        if (instance == null) {
            synchronized (TraceTaskQueue.class) {
                if (instance == null) {
                    instance = new TraceTaskQueue();
                    instance.registerService();
                }
            }
        }
        return instance;
    }

    private TraceTaskQueue() {}

    private void registerService() {
        BackgroundServiceUtil.addServiceCallback(this);
    }

    @Override
    public void onConnected() {
        DebugLog.error("TraceDog", "onServiceConnected");
        // Runs every task stored while the service was down; false means flushing does not call
        // setSyncTrace.
        flushPendingTasks(false);
    }

    void dispatchTask(EasyTraceTask task) {
        if (task == null) return;
        routeTask(task);
    }

    void submitTask(EasyTraceTask task) {
        // Unlike dispatchTask, which stores tasks until the service connects, this drops the task
        // outright when the service is not connected.
        if (!isServiceReady()) return;
        // Only with both an available network and the service flag does the task go through
        // DeferredTraceRunnable's blacklist check. Otherwise it is postponed and routed directly.
        if (NetworkUtils.isNetworkAvailable(KGCommonApplication.getContext()) && UserVipHelper.isServiceFlag()) {
            DebugLog.log("PanBC-trace", "isAvalidNetSetting:true");
            if (task.isSync()) {
                // A sync task is checked on the caller's thread; an async one is checked on
                // StatisticsQueue with syncRequested set.
                new DeferredTraceRunnable(this, task, false).run();
            } else {
                DeferredTraceRunnable deferred = new DeferredTraceRunnable(this, task, true);
                StatisticsQueue.getInstance().execute(deferred);
            }
        } else {
            DebugLog.log("PanBC-trace", "isAvalidNetSetting:false");
            // setPostpone returns the task itself, so it is routed postponed and without the
            // blacklist check.
            routeTask(task.setPostpone());
        }
    }

    private void routeTask(EasyTraceTask task) {
        // Readiness is checked again here, because the service may disconnect between the check in
        // submitTask and this point.
        if (isServiceReady()) {
            executeTask(task);
        } else {
            enqueuePending(task);
        }
    }

    /**
     * Runs the task on the current thread when isSync is true, and otherwise queues it on
     * StatisticsQueue.
     */
    private void executeTask(EasyTraceTask task) {
        ImmediateTraceRunnable runnable = new ImmediateTraceRunnable(task);
        if (task.isSync()) {
            runnable.run();
        } else {
            StatisticsQueue.getInstance().execute(runnable);
        }
    }

    private void enqueuePending(EasyTraceTask task) {
        // Stored tasks get toggleSyncTrace(false) before they are added, so when they are flushed
        // later executeTask queues any whose isSync is false instead of running them on the
        // connect callback's thread.
        task.toggleSyncTrace(false);
        synchronized (pendingTasks) {
            pendingTasks.add(task);
        }
    }

    private void flushPendingTasks(boolean syncRequested) {
        // Holding the list's lock blocks enqueuePending while the loop runs, so no task is added
        // between iteration and clear.
        synchronized (pendingTasks) {
            for (EasyTraceTask task : pendingTasks) {
                // A null entry ends the loop, and the clear below then discards any tasks after
                // it.
                if (task == null) break;
                if (syncRequested) task.setSyncTrace();
                executeTask(task);
                DebugLog.error("TraceDog", "performing PeddingTask : " + task);
            }
            pendingTasks.clear();
        }
    }

    @Override
    public void onDisconnected() {}

    private static boolean isServiceReady() {
        return BackgroundServiceUtil.isServiceConnected();
    }

    /**
     * Both helpers return what CommonServiceUtil2 reports for the record line: sendTag here,
     * hasTag below.
     */
    private static boolean isEventWhitelisted(String eventName) {
        return CommonServiceUtil2.sendTag(eventName);
    }

    private static boolean isEventBlacklisted(String eventName) {
        return CommonServiceUtil2.hasTag(eventName);
    }

    /**
     * Filter step for submitTask: it checks the record line, adjusts the sync and postpone flags,
     * then hands the task back to routeTask.
     */
    private static class DeferredTraceRunnable implements Runnable {
        private boolean syncRequested = false;
        private TraceTaskQueue owner;
        private EasyTraceTask task;

        private DeferredTraceRunnable(TraceTaskQueue owner, EasyTraceTask task, boolean syncRequested) {
            this.owner = owner;
            this.task = task;
            this.syncRequested = syncRequested;
        }

        @Override
        public void run() {
            try {
                if (!isEventBlacklisted(task.recordLine())) {
                    // A task that arrived here through StatisticsQueue gets setSyncTrace, so if
                    // isSync then reports true, executeTask runs it on this queue thread instead
                    // of queuing it again.
                    if (syncRequested) task.setSyncTrace();
                    // Off Wi-Fi the task is postponed. For example, on mobile data with the
                    // service flag set, an async task is queued, passes the check, is postponed,
                    // and is routed.
                    if (!NetworkUtils.isWifi(KGCommonApplication.getContext())) task.setPostpone();
                    owner.routeTask(task);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Last step for a task: it sets postpone by network mode and passes the non-empty record line
     * to isEventWhitelisted, a postponed one first to the service's batch (isEventBlacklisted),
     * which sends it with its next cycle. The boolean returned is ignored.
     */
    private static class ImmediateTraceRunnable implements Runnable {
        private EasyTraceTask task;

        private ImmediateTraceRunnable(EasyTraceTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            try {
                // In net-setting mode only an available network avoids postponing; otherwise only
                // Wi-Fi does.
                if (UserVipHelper.isNetSettingMode()) {
                    if (!NetworkUtils.isNetworkAvailable(KGCommonApplication.getContext())) task.setPostpone();
                } else {
                    if (!NetworkUtils.isWifi(KGCommonApplication.getContext())) task.setPostpone();
                }
                // A null or empty record line skips both service calls.
                String line = task.recordLine();
                if (!TextUtils.isEmpty(line)) {
                    if (!task.isPostpone() || !isEventBlacklisted(line)) {
                        isEventWhitelisted(line);
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }
}
