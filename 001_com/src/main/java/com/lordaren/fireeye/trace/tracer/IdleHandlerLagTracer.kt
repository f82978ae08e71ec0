package com.lordaren.fireeye.trace.tracer

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.MessageQueue
import android.os.Process
import com.lordaren.fireeye.lib.base.FireEye
import com.lordaren.fireeye.lib.base.FireEyeLog
import com.lordaren.fireeye.lib.base.lifecycle.ProcessUILifecycleOwner
import com.lordaren.fireeye.lib.base.report.Issue
import com.lordaren.fireeye.lib.base.util.thread.ThreadManager
import com.lordaren.fireeye.trace.TraceConfig
import com.lordaren.fireeye.trace.TracePlugin
import com.lordaren.fireeye.trace.constants.TraceType
import com.lordaren.fireeye.trace.utils.TraceUtils
import org.json.JSONObject

/**
 * 上报主线程中耗时超过阈值的 IdleHandler
 */
class IdleHandlerLagTracer(private val config: TraceConfig) : Tracer() {

    companion object {
        private const val TAG = "FireEye.TracePlugin.IdleHandlerLagTracer"
    }

    /**
     * Runs the watchdog off the main thread, so it fires while an idle handler still blocks it.
     */
    @Volatile
    private var lagHandler: Handler? = null

    override fun onAlive() {
        super.onAlive()
        lagHandler = Handler(ThreadManager.defaultThreadLooper)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hookIdleHandlers(Looper.getMainLooper().queue)
        }
    }

    override fun onDead() {
        super.onDead()
        lagHandler?.removeCallbacksAndMessages(null)
        lagHandler = null
    }

    /**
     * MessageQueue keeps its idle handlers in a list it offers no access to; it is swapped for one
     * that times each handler added to it.
     */
    private fun hookIdleHandlers(queue: MessageQueue) {
        try {
            val field = MessageQueue::class.java.getDeclaredField("mIdleHandlers")
            field.isAccessible = true
            synchronized(queue) {
                @Suppress("UNCHECKED_CAST")
                val origin = field.get(queue) as ArrayList<MessageQueue.IdleHandler>
                // A list left by an earlier tracer is taken over with the handlers it wraps.
                field.set(queue, TimedIdleHandlerList(origin.map { if (it is TimedIdleHandler) it.delegate else it }))
            }
        } catch (e: Exception) {
            FireEyeLog.e(TAG, "[hookIdleHandlers] err=$e")
        }
    }

    private inner class TimedIdleHandlerList(origin: List<MessageQueue.IdleHandler>) :
        ArrayList<MessageQueue.IdleHandler>() {

        init {
            origin.forEach { add(it) }
        }

        override fun add(element: MessageQueue.IdleHandler): Boolean {
            return super.add(TimedIdleHandler(element))
        }

        /**
         * MessageQueue.removeIdleHandler passes the handler it was given, not its timed wrapper, and
         * a handler that ends itself may still be wrapped by an earlier tracer.
         */
        override fun remove(element: MessageQueue.IdleHandler): Boolean {
            val handler = if (element is TimedIdleHandler) element.delegate else element
            val wrapper = firstOrNull { (it as TimedIdleHandler).delegate == handler } ?: return false
            return super.remove(wrapper)
        }
    }

    private inner class TimedIdleHandler(val delegate: MessageQueue.IdleHandler) : MessageQueue.IdleHandler {
        override fun queueIdle(): Boolean {
            val handler = lagHandler ?: return delegate.queueIdle()
            val task = Runnable { report(delegate) }
            handler.postDelayed(task, config.idleHandlerLagThreshold)
            try {
                return delegate.queueIdle()
            } finally {
                handler.removeCallbacks(task)
            }
        }
    }

    /**
     * Runs while the idle handler still runs, so the main thread's stack shows where it stands.
     */
    private fun report(idleHandler: MessageQueue.IdleHandler) {
        val stack = TraceUtils.getWholeStack(Looper.getMainLooper().thread.stackTrace)
        val scene = ProcessUILifecycleOwner.getVisibleScene()
        val foreground = isForeground()
        FireEyeLog.e(
            TAG,
            "happens ${TraceType.IDLE_HANDLER_LAG.name}, scene:$scene,foreground:$foreground," +
                    "idleHandler:${idleHandler.javaClass.name}\n$stack"
        )
        val plugin = FireEye.with().getPluginByClass(TracePlugin::class.java) ?: return
        val processPriority = TraceUtils.getProcessPriority(Process.myPid())
        val json = JSONObject()
        json.put("stack_type", TraceType.IDLE_HANDLER_LAG.value)
        json.put("cost", config.idleHandlerLagThreshold)
        json.put("scene", scene)
        json.put("idle_handler", idleHandler.javaClass.name)
        json.put("thread_stack", stack)
        json.put("process_priority", processPriority?.get(0))
        json.put("process_nice", processPriority?.get(1))
        json.put("process_foreground", foreground)
        plugin.reportIssue(Issue("14", "trace", json, null))
    }
}
