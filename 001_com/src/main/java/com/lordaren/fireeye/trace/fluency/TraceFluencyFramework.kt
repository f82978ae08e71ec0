/*
 * Connects FPSTracer frame callbacks to the fluency module on the main looper. install creates a
 * TraceFrameMonitor, attaches it to the tracer, and only if that succeeds initialises
 * FluencyModule with a FluencyConfig and installs it. start and stop just flip the monitor's
 * working state, so they do nothing until an install has succeeded. FluencyConfig supplies the
 * module's frame monitor, a reporter, a logger that forwards to FireEyeLog and an executor backed
 * by ThreadUtil. The two singleton fields carry this state between install and the later start or
 * stop calls.
 */
package com.lordaren.fireeye.trace.fluency

import android.os.Looper
import com.lordaren.fireeye.fluency.dependence.IFluencyLog
import com.lordaren.fireeye.fluency.dependence.IFluencyReporter
import com.lordaren.fireeye.fluency.dependence.IPooledExecutor
import com.lordaren.fireeye.fluency.framework.FluencyConfiguration
import com.lordaren.fireeye.fluency.framework.FluencyModule
import com.lordaren.fireeye.fluency.framework.IFrameMonitor
import com.lordaren.fireeye.lib.base.FireEye
import com.lordaren.fireeye.lib.base.FireEyeLog
import com.lordaren.fireeye.lib.base.report.Issue
import com.lordaren.fireeye.lib.base.util.thread.ThreadUtil
import com.lordaren.fireeye.trace.TraceConfig
import com.lordaren.fireeye.trace.TracePlugin
import com.lordaren.fireeye.trace.tracer.FPSTracer
import org.json.JSONObject

object TraceFluencyFramework {

    private var frameMonitor: TraceFrameMonitor? = null

    private var installed = false

    /**
     * Returns false and clears frameMonitor when attachFrameDetector refuses, which happens below
     * Android O; in that case FluencyModule is never initialised or installed.
     */
    fun install(cfg: TraceConfig, fpsTracer: FPSTracer): Boolean {
        frameMonitor = TraceFrameMonitor()
        installed = frameMonitor!!.attachFrameDetector(fpsTracer)
        if (!installed) {
            frameMonitor = null
            return false
        }
        // Init runs before the main-looper module is installed, handing it this monitor,
        // cfg.fluencyReporter when set, and the debug flag from TraceConfig.
        FluencyModule.init(
            FluencyConfig(
                frameMonitor!!, cfg.fluencyReporter
            ).isDebug(cfg.isDebug()))
        FluencyModule.of(Looper.getMainLooper()).install()
        return true
    }

    /**
     * Guarded by installed, so a failed or missing install leaves the monitor untouched; otherwise
     * sets its working state to true.
     */
    fun start() {
        if (!installed) return
        frameMonitor?.notifyFrameDetectState(true)
    }

    fun stop() {
        if (!installed) return
        frameMonitor?.notifyFrameDetectState(false)
    }

    internal class FluencyConfig(
        private val monitor: IFrameMonitor,
        private val extraReporter: IFluencyReporter?,
    ) : FluencyConfiguration() {

        /**
         * Only used when no extra reporter was given. If TracePlugin is not registered, it returns
         * before doPack runs. A null pack becomes an empty JSONObject, and the result is reported
         * as an Issue tagged "14" / "fluency". The float argument is not used.
         */
        private val defaultReporter: IFluencyReporter = object : IFluencyReporter {
            override fun report(doPack: () -> JSONObject?, f: Float) {
                val plugin = FireEye.with()
                    .getPluginByClass(TracePlugin::class.java) ?: return
                var result = doPack.invoke()
                if (result == null) {
                    result = JSONObject()
                }
                if (plugin.config.isDebug()) {
                    FireEyeLog.d("TraceFluencyReporter", "result >> $result")
                }
                plugin.reportIssue(
                    Issue(
                        "14",
                        "fluency",
                        result,
                        null,
                    )
                )
            }
        }
        override val frameMonitor: IFrameMonitor get() = monitor
        /**
         * extraReporter takes precedence; the default reporter applies only when the constructor
         * got null.
         */
        override val reporter: IFluencyReporter get() = extraReporter ?: defaultReporter
        /**
         * Builds a new adapter object on each call; every level and overload forwards its tag,
         * message and throwable unchanged to FireEyeLog.
         */
        override fun getLogger(): IFluencyLog = object : IFluencyLog {
                override fun d(tag: String, msg: String) {
                    FireEyeLog.d(tag, msg)
                }

                override fun d(tag: String, msg: String, tr: Throwable) {
                    FireEyeLog.d(tag, msg, tr)
                }

                override fun v(tag: String, msg: String) {
                    FireEyeLog.v(tag, msg)
                }

                override fun v(tag: String, msg: String, tr: Throwable) {
                    FireEyeLog.v(tag, msg, tr)
                }

                override fun w(tag: String, msg: String) {
                    FireEyeLog.w(tag, msg)
                }

                override fun w(tag: String, msg: String, tr: Throwable) {
                    FireEyeLog.w(tag, msg, tr)
                }

                override fun i(tag: String, msg: String) {
                    FireEyeLog.i(tag, msg)
                }

                override fun i(tag: String, msg: String, tr: Throwable) {
                    FireEyeLog.i(tag, msg, tr)
                }

                override fun e(tag: String, msg: String) {
                    FireEyeLog.e(tag, msg)
                }

                override fun e(tag: String, msg: String, tr: Throwable) {
                    FireEyeLog.e(tag, msg, tr)
                }
            }

        /**
         * Created once per config, unlike the logger; each task is handed straight to
         * ThreadUtil.runInThread.
         */
        override val executor: IPooledExecutor = object : IPooledExecutor {
                override fun execute(task: () -> Unit) {
                    ThreadUtil.runInThread(task)
                }
            }
    }
}
