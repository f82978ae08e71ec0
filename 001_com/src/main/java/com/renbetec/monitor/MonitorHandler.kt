/*
 * Watches for frame stalls on a looper and runs report tasks on time. schedule posts an
 * XpmMonitorRunnable as a delayed message tagged checkWhat and starts a repeating 54 ms check for
 * its id. onFrame bumps every counter, and a check that still finds its counter at zero captures
 * the main thread's stack once. complete, or the delayed message, runs the task with that
 * snapshot, handed over by takeSnapshot, which also stops the check loop.
 */
package com.renbetec.monitor

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.SparseArray
import com.lordaren.stacktrace.StackTraceSnapshot
import config.FeatureSwitch
import listener.FrameListener
import java.util.concurrent.atomic.AtomicInteger

class MonitorHandler(looper: Looper, private val xpmSwitch: FeatureSwitch) :
    Handler(looper),
    FrameListener {
    private val timeoutMillis = 54L
    private val checkWhat = Integer.MAX_VALUE // 必须确保大于判断帧率的次数比如：FrameStats.getThresholds()内的声明的帧率
    // 记录任务待执行集合，如果出现相同id则取消旧数据执行新数据
    private val runnables = SparseArray<XpmMonitorRunnable>()
    // 记录掉帧情况，与FrameStats.getThresholds()内的声明的帧率相对应
    private val frameCounters = HashMap<Int, AtomicInteger>()
    // 堆栈快照
    private val stackSnapshots = SparseArray<StackTraceSnapshot?>()
    private val mainLooper = Looper.getMainLooper()

    init {
        FrameStats.getThresholds().forEach { t ->
            frameCounters[t] = AtomicInteger(0)
        }
    }

    /**
     * 处理调用
     */
    override fun dispatchMessage(msg: Message?) {
        msg ?: return
        val func = msg.what

        // Because dispatchMessage is overridden, a message callback never runs by itself. The
        // timeout task runs here only if the stored record still matches this id and location;
        // otherwise the message is dropped.
        if (func == checkWhat) {
            // 超时任务处理
            val runnable = msg.callback
            if (runnable is XpmMonitorRunnable) {
                val record = runnables[runnable.getId()]
                // record 存在，且任务为相同类型
                val isSame = record != null && record.getId() == runnable.getId() &&
                        record.getLocation() == runnable.getLocation()
                if (record != null && isSame) {
                    runnable.setStack(takeSnapshot(runnable.getId()))
                    runnable.run()
                    runnables.remove(runnable.getId())
                    runnable.recycle()
                }
            }
            return
        }
        // 超时任务不包含在内则返回
        if (frameCounters.keys.contains(func).not()) {
            return
        }
        // The check is re-posted first so the loop keeps running every 54 ms whichever branch
        // follows. Only removeMessages in takeSnapshot stops it.
        scheduleCheck(msg.what)
        // 超时任务包含在内
        val counter = frameCounters[msg.what]
        // 期间没有帧回调（计数为0），且相同类型未拍摄堆栈快照则抓拍
        if (counter != null &&
            counter.get() == 0 &&
            stackSnapshots.get(msg.what) == null
        ) {
            // 抓取堆栈快照
            stackSnapshots.put(
                msg.what,
                StackTraceSnapshot(msg.what, mainLooper.thread.stackTrace)
            )
        } else {
            // have snapshot or counter > 0, just reset counter
            frameCounters[msg.what]?.set(0)
        }
    }

    /**
     * Runs the runnable after the delay; a pending runnable with the same id is completed first
     */
    fun schedule(runnable: XpmMonitorRunnable, delayMillis: Long) {
        // complete runs first so that a pending task with this id reports before being replaced.
        // It also lets its removeMessages happen before resetCounter posts the new check, which
        // would otherwise be cancelled.
        complete(runnable.getId(), runnable.getLocation())
        resetCounter(runnable.getId())
        val msg = Message.obtain(this, runnable)
        msg.what = checkWhat // must be set
        sendMessageDelayed(msg, delayMillis)
        runnables.put(runnable.getId(), runnable)
    }

    private fun resetCounter(func: Int) {
        frameCounters[func]?.set(0)
        scheduleCheck(func)
    }

    /**
     * Runs the pending runnable with this id at once, if there is one
     */
    fun complete(id: Int, location: String) {
        val runnable = runnables[id]
        // record 存在，且任务为相同类型
        val isSame = runnable != null && runnable.getId() == id
        if (isSame) {
            runnables.remove(id)
            removeCallbacks(runnable)
            runnable?.setStack(takeSnapshot(id))
            runnable?.run()
            runnable?.recycle()
        } else {
            // Even with nothing pending, this stops the check loop and discards any stored
            // snapshot for the id.
            takeSnapshot(id)
        }
    }

    /**
     *  开始任务检测（计数由onFrame回调累加）
     */
    private fun scheduleCheck(what: Int) {
        if (xpmSwitch.isEnabled()) {
            sendMessageDelayed(Message.obtain(this, what), timeoutMillis)
        }
    }

    /**
     * 取出对应id的堆栈快照
     */
    private fun takeSnapshot(id: Int): StackTraceSnapshot? {
        if (!xpmSwitch.isEnabled()) {
            // With the switch off, a snapshot holding a null trace is returned without touching
            // queued checks or stored snapshots.
            return StackTraceSnapshot(id, null)
        }
        // 移除对应id下，且未达到超时时间的任务
        removeMessages(id)
        val snapshot = stackSnapshots[id]
        if (snapshot != null) {
            // 移除
            stackSnapshots.remove(id)
        }
        return snapshot
    }

    override fun onFrame(frameTime: Long) {
        // 每次帧回调累加所有计数
        frameCounters.values.forEach { counter ->
            counter.incrementAndGet()
        }
    }

}
