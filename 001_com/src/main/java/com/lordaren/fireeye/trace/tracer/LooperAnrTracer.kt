/*
 * Watches main-looper message dispatch and, when one message runs too long, captures the main
 * thread's stack and reports it as an issue. When tracing starts with the ANR switch on, it
 * registers as a looper listener and creates two handlers on a background looper. Each dispatch
 * begin posts a 5000 ms ANR task and a 2000 ms lag task, and each dispatch end cancels both. A
 * task that survives to run calls dumpStackTrace, which formats the thread state, optionally dumps
 * a method trace file through StackTraceMonitor, and hands a JSON payload with attached files to
 * TracePlugin.
 */
package com.lordaren.fireeye.trace.tracer

import android.os.Handler
import android.os.Looper
import android.os.Process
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

class LooperAnrTracer(val config: TraceConfig) : Tracer(), ILooperListener {

    private val TAG = "FireEye.TracePlugin.AnrTracer"

    /**
     * The same Runnable instances are posted and removed on every dispatch, so removeCallbacks in
     * onDispatchEnd matches them by identity; creating new instances per dispatch would leave the
     * timers uncancelled.
     */
    private val anrTask: AnrHandleTask = AnrHandleTask()
    private val lagTask: LagHandleTask = LagHandleTask()

    private var anrHandler: Handler? = null
    private var lagHandler: Handler? = null

    override fun onAlive() {
        super.onAlive()
        if (config.isAnrTraceEnable()) {
            LooperMonitor.register(this)
            // Both handlers run on ThreadManager's default looper rather than the main looper, so
            // the tasks can still fire while the main thread is stuck in the dispatch being timed.
            anrHandler = Handler(ThreadManager.defaultThreadLooper)
            lagHandler = Handler(ThreadManager.defaultThreadLooper)
        }
    }

    override fun onDead() {
        super.onDead()
        // The handlers exist once onAlive has registered, whatever the switch says now.
        if (anrHandler != null) {
            LooperMonitor.unregister(this)
            anrHandler?.removeCallbacksAndMessages(null)
            lagHandler?.removeCallbacksAndMessages(null)
        }
    }

    override fun isValid(): Boolean {
        return true
    }

    override fun onDispatchBegin(log: String?) {
        // If a task from an earlier begin is still pending, this adds another copy;
        // removeCallbacks at dispatch end drops every pending copy of that Runnable.
        anrHandler?.postDelayed(anrTask, 5000L)
        lagHandler?.postDelayed(lagTask, 2000L)
    }

    override fun onDispatchEnd(log: String?, beginNs: Long, endNs: Long) {
        if (config.isDebug()) {
            // Integer division turns nanoseconds into milliseconds, e.g. 150_000_000 ns gives 150
            // ms, which passes the 100 ms debug-log threshold.
            val cost = (endNs - beginNs) / 1000000
            if (cost > 100) {
                FireEyeLog.d(TAG, "[dispatchEnd] beginNs:$beginNs endNs:$endNs cost:${cost}ms")
            }
        }
        // Cancelling here keeps a dispatch that finishes under 2 s from being reported; a message
        // taking 3 s has already fired the lag task but still cancels the ANR one.
        anrHandler?.removeCallbacks(anrTask)
        lagHandler?.removeCallbacks(lagTask)
    }

    private fun dumpStackTrace(
        type: TraceType, foreground: Boolean, scene: String,
        dispatchCost: Long = 0, timeDifference: Long = 500
    ) {
        val stackTraceMonitorSupported = StackTraceMonitor.isInitialized()
        val processPriority =
            TraceUtils.getProcessPriority(Process.myPid())
        // The stack is sampled once and reused both for the text report and for comparison against
        // the recorded method trace.
        val stackTrace = Looper.getMainLooper().thread.stackTrace
        val stack = TraceUtils.getWholeStack(stackTrace)
        val state = Looper.getMainLooper().thread.state
        val sb = java.lang.StringBuilder()
        val methodTraceSb = java.lang.StringBuilder()
        sb.append("============================== hey!,happens ${type.name} =============================")
            .appendLine()
        sb.append("scene:$scene ($state),foreground:$foreground").appendLine()
        // Unknown dispatch cost yields -1 without adding the time difference
        val duration = if (type == TraceType.ANR) {
            // With the default timeDifference of 500, ANR asks for 5500 ms and LAG for 2500 ms of
            // recorded history.
            5000L + timeDifference
        } else if (type == TraceType.LAG) {
            2000L + timeDifference
        } else {
            if (dispatchCost <= 0) -1L else dispatchCost + timeDifference
        }
        val issueFileList = ArrayList<IssueFile>(1)
        if (stackTraceMonitorSupported) {
            val timeStamp = System.currentTimeMillis().toString()
            val path =
                TraceUtils.createTraceFile(timeStamp).absolutePath
            // The threshold is reduced by one sampling interval but falls back to the full
            // threshold when the result would be under one interval, e.g. threshold 100 and
            // interval 50 gives 50, while threshold 80 and interval 50 gives 30, which is below
            // 50, so 80 is used.
            var traceConsume =
                config.traceConsumeThreshold - StackTraceMonitor.getStackTraceConfig().traceInterval
            if (traceConsume < StackTraceMonitor.getStackTraceConfig().traceInterval) {
                traceConsume = config.traceConsumeThreshold
            }
            val dumpStackTracing = StackTraceMonitor.dumpStackTracing(
                Looper.getMainLooper().thread,
                path,
                duration,
                traceConsume
            )
            if (dumpStackTracing) {
                FireEyeLog.i(TAG, "[report] dump method trace path=$path")
                val stackLinkList = StackTraceMonitor.getStackLinkList(path)
                // The trace file is attached as soon as the dump succeeds, even when no stack
                // links can be read from it.
                issueFileList.add(IssueFile("$scene@${timeStamp}-trace.zip", path))
                if (stackLinkList.isNullOrEmpty()) {
                    sb.append("stackLinkList isNullOrEmpty").appendLine()
                    sb.append("dispatchCost:$dispatchCost,duration:$duration,timeDifference:$timeDifference")
                        .appendLine()
                } else {
                    // Only the first stack link supplies the cost time and the traced method
                    // stack.
                    val methodLink = stackLinkList[0]
                    sb.append("costTime:${methodLink.costTime()}ms,dispatchCost:${dispatchCost}ms")
                        .appendLine()
                    var isAlmostEqual = false
                    val stacks =
                        TraceUtils.filterStackTrace(methodLink.link)
                    val backDumpStackTrace =
                        TraceUtils.getWholeStackStringList(stackTrace)
                    // The comparison runs only when the sampled stack has more than three frames;
                    // otherwise isAlmostEqual stays false and the traced stack is always printed.
                    if (backDumpStackTrace.size > 3) {
                        isAlmostEqual = TraceUtils.isStackTraceAlmostEqual(
                            backDumpStackTrace,
                            stacks,
                            1
                        )
                    }
                    // methodTraceSb receives the traced stack whatever the comparison says, so the
                    // JSON trace_stack field is filled whenever a link exists; only the log text
                    // omits it when both stacks nearly match.
                    stacks.forEach {
                        methodTraceSb.append(it).appendLine()
                    }
                    if (!isAlmostEqual) {
                        stacks.forEach {
                            sb.append(it).appendLine()
                        }
                        // The separator marks the traced stack above and the sampled thread stack
                        // appended below as alternative explanations.
                        sb.append("<------ OR ------> \n").appendLine()
                    } else {
                        FireEyeLog.i(TAG, "stacks are the same")
                    }
                }
            } else {
                FireEyeLog.e(TAG, "[report] dump method trace failed, path=$path")
            }

        }
        sb.append(stack.toString())
        FireEyeLog.e(TAG, sb.toString())

        // When TracePlugin is not installed, the text is still logged but no issue is reported.
        val tracePlugin = FireEye.with().getPluginByClass(TracePlugin::class.java)
        if (tracePlugin != null) {
            val format = JSONObject()
            format.put("stack_type", type.value)
            format.put("cost", dispatchCost)
            format.put("scene", scene)
            format.put("trace_stack", methodTraceSb)
            format.put("thread_stack", stack)
            // When processPriority is null both fields receive null, and org.json's put with a
            // null value leaves the key out.
            format.put("process_priority", processPriority?.get(0))
            format.put("process_nice", processPriority?.get(1))
            format.put("process_foreground", foreground)
            tracePlugin.reportIssue(Issue("14", "trace", format, issueFileList))
            if (tracePlugin.config.isDebug()) {
                FireEyeLog.i(TAG, "[report] $scene," + format.toString(4))
            }
        }
    }


    /**
     * The 5000 ms posting delay is passed as dispatchCost because the real cost is unknown while
     * the message is still running.
     */
    inner class AnrHandleTask : Runnable {
        override fun run() {
            dumpStackTrace(
                TraceType.ANR,
                isForeground(),
                ProcessUILifecycleOwner.getVisibleScene(),
                5000L
            )
        }
    }

    /**
     * Counterpart of AnrHandleTask for the 2000 ms lag threshold.
     */
    inner class LagHandleTask : Runnable {
        override fun run() {
            dumpStackTrace(
                TraceType.LAG,
                isForeground(),
                ProcessUILifecycleOwner.getVisibleScene(),
                2000L
            )
        }
    }
}
