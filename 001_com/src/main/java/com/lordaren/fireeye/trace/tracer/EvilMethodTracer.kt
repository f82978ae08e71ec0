/*
 * Watches main-looper message dispatches and reports the main thread's stack when one runs longer
 * than the configured threshold. onAlive reads config and registers with LooperMonitor.
 * onDispatchEnd measures each dispatch and posts an EvilMethodHandleTask to ThreadManager's
 * default handler. That task calls dumpStackTrace, which dumps a trace through StackTraceMonitor,
 * logs a summary, and reports through TracePlugin only when filtered stack lines were obtained.
 */
package com.lordaren.fireeye.trace.tracer

import android.os.Looper
import android.os.Process
import android.text.TextUtils
import com.tencent.tmachine.trace.looper.listeners.ILooperListener
import com.tencent.tmachine.trace.looper.monitor.LooperMonitor
import com.tencent.tmachine.trace.provider.stacktrace.StackTraceMonitor
import com.lordaren.fireeye.lib.base.FireEye
import com.lordaren.fireeye.lib.base.FireEyeLog
import com.lordaren.fireeye.lib.base.lifecycle.ProcessUILifecycleOwner
import com.lordaren.fireeye.lib.base.report.Issue
import com.lordaren.fireeye.lib.base.report.IssueFile
import com.lordaren.fireeye.lib.base.util.thread.ThreadManager
import com.lordaren.fireeye.trace.TraceConfig
import com.lordaren.fireeye.trace.TracePlugin
import com.lordaren.fireeye.trace.constants.TraceType
import com.lordaren.fireeye.trace.utils.TraceUtils
import org.json.JSONObject
import java.io.File

/**
 * 上报耗时异常的函数堆栈
 */
class EvilMethodTracer(private val config: TraceConfig) : Tracer(), ILooperListener {

    companion object {
        private const val TAG = "FireEye.TracePlugin.EvilMethodTracer"
    }

    // 慢函数阈值
    private var evilThresholdMs: Long = config.getEvilMethodThreshold()

    // 慢函数追踪开关
    private var methodTraceEnable = config.isEvilMethodTraceEnable()

    override fun isValid(): Boolean {
        return true
    }

    override fun onAlive() {
        super.onAlive()
        // These are re-read on each onAlive so config changes take effect. onDead uses the same
        // stored flag, so it unregisters exactly when this call registered.
        evilThresholdMs = config.getEvilMethodThreshold()
        methodTraceEnable = config.isEvilMethodTraceEnable()
        if (methodTraceEnable) {
            LooperMonitor.register(this)
        }
    }

    override fun onDead() {
        super.onDead()
        if (methodTraceEnable) {
            LooperMonitor.unregister(this)
        }
    }

    override fun onDispatchBegin(log: String?) {

    }

    override fun onDispatchEnd(log: String?, beginNs: Long, endNs: Long) {
        if (methodTraceEnable) {
            // Converts nanoseconds to whole milliseconds, truncating: begin 0 and end 750_400_000
            // give 750. With a threshold of 700 that is reported, but exactly 700 is not, because
            // the test is strict.
            val durationMs = (endNs - beginNs) / 1000000
            if (durationMs > evilThresholdMs) {
                // The dump runs outside this callback, through the handler; if defaultHandler is
                // null, nothing is posted. Foreground state and the visible scene are captured
                // now, at dispatch end, not when the task runs.
                ThreadManager.defaultHandler?.post(
                    EvilMethodHandleTask(
                        isForeground(),
                        ProcessUILifecycleOwner.getVisibleScene(),
                        durationMs,
                        beginNs
                    )
                )
            }
        }
    }

    inner class EvilMethodHandleTask(
        private val isForeground: Boolean,
        private val scene: String,
        private val dispatchCost: Long = 0,
        private val dispatchBegin: Long = 0
    ) :
        Runnable {
        override fun run() {
            // Milliseconds elapsed since the dispatch began, including the handler delay. Adding
            // 500 makes it the timeDifference; for example, a dispatch begun 900 ms ago gives
            // 1400.
            val currentMs = (System.nanoTime() - dispatchBegin) / 1000000
            this@EvilMethodTracer.dumpStackTrace(
                TraceType.EVIL_METHOD,
                isForeground,
                scene,
                dispatchCost,
                (500 + currentMs)
            )
        }
    }

    /**
     * @param dispatchCost 调度耗时
     * @param timeDifference 单位ms
     */
    private fun dumpStackTrace(
        type: TraceType,
        isForeground: Boolean,
        scene: String,
        dispatchCost: Long = 0,
        timeDifference: Long = 500
    ) {
        // Without an initialized StackTraceMonitor no trace is dumped and extra stays empty, so
        // only the header is logged and nothing is reported.
        val defaultPull = StackTraceMonitor.isInitialized()
        val processPriority = TraceUtils.getProcessPriority(Process.myPid())
        val mainLooper = Looper.getMainLooper()
        val mainThread = mainLooper.thread
        val threadState = mainThread.state
        val tips = "============================== hey!,happens ${type.name} =============================\n"
        val logcat = StringBuilder()
        logcat.append(tips)
        logcat.append("scene:$scene ($threadState),")
        logcat.append("foreground:$isForeground")
        logcat.appendln()
        val extra = StringBuilder()
        // Sets the length passed to the dump: ANR adds 5000 ms and LAG adds 2000 ms to
        // timeDifference. Other types, such as EVIL_METHOD, use timeDifference alone when
        // dispatchCost is positive, and -1 otherwise.
        val duration = when (type) {
            TraceType.ANR -> 5000 + timeDifference
            TraceType.LAG -> 2000 + timeDifference
            else -> if (dispatchCost > 0) timeDifference else -1
        }
        val attachments = ArrayList<IssueFile>(1)
        if (defaultPull) {
            val now = System.currentTimeMillis()
            val timeStamp = now.toString()
            val traceFile = TraceUtils.createTraceFile(timeStamp)
            val tracePath = traceFile.absolutePath
            // traceConsumeThreshold 是采样损耗，traceInterval 是采样间隔
            var traceConsumeThreshold = config.traceConsumeThreshold - StackTraceMonitor.getStackTraceConfig().traceInterval
            // Subtracts one sampling interval from the configured consumption threshold unless
            // that leaves less than one interval. Config 50 with interval 10 gives 40; config 15
            // with interval 10 gives 5, which is below 10, so 15 is kept.
            if (traceConsumeThreshold < StackTraceMonitor.getStackTraceConfig().traceInterval) {
                traceConsumeThreshold = config.traceConsumeThreshold
            }
            val mainThread = Looper.getMainLooper().thread
            val dumpSuccess = StackTraceMonitor.dumpStackTracing(
                mainThread,
                tracePath,
                duration,
                traceConsumeThreshold
            )
            if (dumpSuccess) {
                FireEyeLog.i(TAG, "[report] dump method trace path=$tracePath")
                val linkList = StackTraceMonitor.getStackLinkList(tracePath)
                attachments.add(IssueFile(scene + "@" + timeStamp + "-trace.zip", tracePath))
                // With no stack links the trace file is deleted and only diagnostics go to logcat.
                // extra stays empty, so the method returns before reporting.
                if (linkList.isNullOrEmpty()) {
                    try {
                        File(tracePath).delete()
                    } catch (e: Exception) {

                    }
                    logcat.append("stackLinkList isNullOrEmpty")
                    logcat.appendln()
                    logcat.append("dispatchCost:${dispatchCost}ms,duration:$duration,timeDifference:$timeDifference")
                    logcat.appendln()
                } else {
                    // Only the first link is used; its filtered frames go both to extra, for the
                    // report, and to the logcat text.
                    val stackLink = linkList[0]
                    logcat.append("costTime:${stackLink.costTime()}ms,dispatchCost:${dispatchCost}ms")
                    logcat.appendln()
                    val tempExtra = TraceUtils.filterStackTrace(stackLink.link)
                    for (str in tempExtra) {
                        extra.append(str)
                        extra.appendln()
                        logcat.append(str)
                        logcat.appendln()
                    }
                }
            } else {
                FireEyeLog.e(TAG, "[report] dump method trace failed, path=$tracePath")
            }
        }
        FireEyeLog.e(TAG, logcat.toString())
        // The logcat summary above is always written; an issue is built only when filtered stack
        // lines exist.
        if (TextUtils.isEmpty(extra)) {
            return
        }
        val plugin = FireEye.with().getPluginByClass(TracePlugin::class.java) ?: return
        val json = JSONObject()
        json.put("stack_type", type.value)
        json.put("cost", dispatchCost)
        json.put("scene", scene)
        json.put("trace_stack", extra)
        // Index 0 is sent as the priority and index 1 as the nice value; a null array gives null
        // for both.
        json.put("process_priority", processPriority?.get(0))
        json.put("process_nice", processPriority?.get(1))
        json.put("process_foreground", isForeground)
        // 上报 issue
        plugin.reportIssue(Issue("14", "trace", json, attachments))
        // The JSON is pretty-printed with an indent of 4, only when the plugin config reports
        // debug.
        if (plugin.config.isDebug()) {
            FireEyeLog.i(TAG, "[report] $scene,${json.toString(4)}")
        }
    }
}
