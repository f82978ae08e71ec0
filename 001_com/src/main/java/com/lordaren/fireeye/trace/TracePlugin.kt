/*
 * Connects the trace tracers to the FireEye plugin lifecycle, all driven by one TraceConfig. init
 * builds the ANR, FPS and evil-method tracers, starts main-thread stack sampling and installs the
 * fluency framework, so it has to run before enable for those tracers to exist. enable and disable
 * do their work on the main thread, posting it when called from elsewhere, and keep started flags
 * so that disable closes what enable opened. updateConfig only changes the shared config; it
 * starts and stops nothing.
 */
package com.lordaren.fireeye.trace

import android.app.Application
import android.os.Looper

import com.tencent.tmachine.trace.provider.stacktrace.StackTraceConfig
import com.tencent.tmachine.trace.provider.stacktrace.StackTraceMonitor
import com.lordaren.fireeye.lib.base.FireEyeLog
import com.lordaren.fireeye.lib.base.plugin.Plugin
import com.lordaren.fireeye.lib.base.util.thread.ThreadUtil
import com.lordaren.fireeye.trace.fluency.TraceFluencyFramework
import com.lordaren.fireeye.trace.tracer.EvilMethodTracer
import com.lordaren.fireeye.trace.tracer.FPSTracer
import com.lordaren.fireeye.trace.tracer.IdleHandlerLagTracer
import com.lordaren.fireeye.trace.tracer.LooperAnrTracer

import org.json.JSONObject

class TracePlugin @JvmOverloads constructor(pConfig: TraceConfig? = null) : Plugin() {

    companion object {
        private const val TAG = "TracePlugin"

        const val PLUGIN_TYPE_TRACE = "14"

        private const val PLUGIN_TYPE_NAME = "TracePlugin"
    }

    override fun pluginName(): String {
        return PLUGIN_TYPE_NAME
    }

    /**
     * Turns the plugin off on Android 14 (SDK 34) devices whose manufacturer is Samsung, compared
     * ignoring case; every other device is supported.
     */
    override fun isSupport(): Boolean {

        val isAndroid14Samsung =
            android.os.Build.VERSION.SDK_INT == 34 && android.os.Build.MANUFACTURER.equals(
                "samsung",
                ignoreCase = true
            )

        FireEyeLog.i(TAG, "[isSupport] isAndroid14Samsung=$isAndroid14Samsung")

        if (isAndroid14Samsung) {
            return false
        }

        return true
    }

    /**
     * Tracers stay null until init, so lifecycle calls made before it are skipped by the safe
     * calls.
     */
    private var looperAnrTracer: LooperAnrTracer? = null
    private var fpsTracer: FPSTracer? = null
    private var evilMethodTracer: EvilMethodTracer? = null
    private var idleHandlerLagTracer: IdleHandlerLagTracer? = null
    /**
     * These flags record which tracers enable actually started, so that disable closes exactly
     * those.
     */
    private var anrTraceStarted = false
    private var fpsTraceStarted = false
    private var evilMethodTraceStarted = false

    var config: TraceConfig

    init {
        // Without a supplied config the defaults apply, with every trace off unless FireEye is in
        // debug mode.
        config = pConfig ?: TraceConfig()
    }

    override fun init(app: Application) {
        super.init(app)
        FireEyeLog.i(TAG, "trace plugin init, isAnrTraceEnable " + config.isAnrTraceEnable())
        looperAnrTracer = LooperAnrTracer(config)
        fpsTracer = FPSTracer(config)
        evilMethodTracer = EvilMethodTracer(config)

        // The flags are read once here, so turning ANR or evil-method tracing on through a later
        // updateConfig does not start stack tracing. The isInitialized check keeps a second init
        // from setting up the monitor again.
        if (config.isAnrTraceEnable() || config.isEvilMethodTraceEnable()) {
            if (!StackTraceMonitor.isInitialized()) {
                StackTraceMonitor.init(StackTraceConfig().setEnableFullStackCollect(true))
                StackTraceMonitor.startStackTracing(Looper.getMainLooper().thread)
            }
        }

        if (config.isFPSEnable()) {
            // fpsTracer was assigned a few lines above, so the non-null assertion holds.
            val installStatus = TraceFluencyFramework.install(config, fpsTracer!!)
            FireEyeLog.i(TAG, "FluencyFramework install status: $installStatus")
        }
    }

    fun getFPSTracer(): FPSTracer? {
        return fpsTracer
    }

    override fun destroy() {

    }

    override fun enable(): MutableList<String>? {
        FireEyeLog.i(TAG, "enable!")
        val r = Runnable {
            if (config.isAnrTraceEnable()) {
                looperAnrTracer?.onStartTrace()
                anrTraceStarted = true
            }
            if (config.isFPSEnable()) {
                fpsTracer?.onStartTrace()
                fpsTraceStarted = true

            }
            if (config.isEvilMethodTraceEnable()) {
                evilMethodTracer?.onStartTrace()
                evilMethodTraceStarted = true
            }
            if (config.isIdleHandlerTraceEnable()) {
                // Created here rather than in init, so it exists only after an enable call with
                // this flag on. Each such call closes any previous instance and creates a new one.
                idleHandlerLagTracer?.onCloseTrace()
                idleHandlerLagTracer = IdleHandlerLagTracer(config)
                idleHandlerLagTracer?.onStartTrace()
            }
            if (config.isFPSEnable()) {
                TraceFluencyFramework.start()
            }
        }

        // Tracers are started on the main thread; when called from another thread the runnable is
        // posted and runs later.
        if (Thread.currentThread() == Looper.getMainLooper().thread) {
            r.run()
        } else {
            FireEyeLog.w(
                TAG,
                "enable TracePlugin in Thread[" + Thread.currentThread().id + "],post runOnUIThread"
            )
            ThreadUtil.runOnUIThread(r)
        }
        // The result is computed at once on the calling thread, even when the runnable has only
        // been posted. It holds PLUGIN_TYPE_TRACE when at least one trace flag is on, and null
        // otherwise.
        return if (config.isAnrTraceEnable() || config.isFPSEnable() || config.isEvilMethodTraceEnable() || config.isIdleHandlerTraceEnable()) {
            mutableListOf(PLUGIN_TYPE_TRACE)
        } else {
            null
        }
    }

    override fun disable() {
        FireEyeLog.i(TAG, "disable!")
        val r = Runnable {
            // A tracer is closed if enable started it, whatever its flag is now. The idle handler
            // tracer is closed whenever one exists.
            if (anrTraceStarted) {
                looperAnrTracer?.onCloseTrace()
                anrTraceStarted = false
            }
            // fpsTraceStarted is cleared only after TraceFluencyFramework.stop below, so both
            // checks see the same value.
            if (fpsTraceStarted) {
                fpsTracer?.onCloseTrace()
            }
            if (evilMethodTraceStarted) {
                evilMethodTracer?.onCloseTrace()
                evilMethodTraceStarted = false
            }
            idleHandlerLagTracer?.onCloseTrace()
            if (fpsTraceStarted) {
                TraceFluencyFramework.stop()
                fpsTraceStarted = false
            }
        }

        if (Thread.currentThread() == Looper.getMainLooper().thread) {
            r.run()
        } else {
            FireEyeLog.w(
                TAG,
                "disable TracePlugin in Thread[" + Thread.currentThread().id + "],post runOnUIThread"
            )
            ThreadUtil.runOnUIThread(r)
        }
    }

    /**
     * Visibility changes go to the three tracers built in init; the idle handler tracer is not
     * told.
     */
    override fun onForeground(isForeground: Boolean) {
        super.onForeground(isForeground)
        looperAnrTracer?.onForeground(isForeground)
        fpsTracer?.onForeground(isForeground)
        evilMethodTracer?.onForeground(isForeground)
    }

    /**
     * The tracers were built with this same config object, so they can see the new values through
     * it, but no tracer is started or stopped here.
     */
    override fun updateConfig(configJson: JSONObject?) {
        FireEyeLog.i(TAG, "updateConfig $configJson")
        config.updateConfig(configJson)
    }
}
