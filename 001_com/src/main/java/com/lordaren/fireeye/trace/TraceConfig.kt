/*
 * Holds the trace plugin's switches and thresholds, seeded with defaults and overwritten by
 * updateConfig from a JSON object. Each enable query also returns true whenever FireEye reports
 * debug mode, while the sample rate and thresholds ignore debug mode. Open members let a subclass
 * supply its own values.
 */
package com.lordaren.fireeye.trace

import android.app.Activity

import com.lordaren.fireeye.fluency.dependence.IFluencyReporter
import com.lordaren.fireeye.lib.base.FireEye
import com.lordaren.fireeye.lib.base.FireEyeLog
import com.lordaren.fireeye.lib.base.plugin.IDynamicConfig
import com.lordaren.fireeye.lib.base.util.Utils

import org.json.JSONObject

open class TraceConfig : IDynamicConfig {

    companion object {
        private const val TAG = "TracePlugin.TraceConfig"
    }

    private var defaultAnrEnable = false
    private var defaultFpsEnable = false
    private var defaultFPSReportSampleRate = 1.0
    private var defaultIdleHandlerTraceEnable = false

    private var defaultMethodTraceEnable = false

    private var defaultEvilMethodThreshold = 700L //默认卡顿阈值

    open val idleHandlerLagThreshold: Long = 2000L //IdleHandlerLag间隔

    private var defaultTraceConsumeThreshold = 300L //Trace操作耗时阈值，毫秒，默认300ms

    private var defaultFpsTimeSliceAliveMs = 60000 //抽样周期，毫秒，默认60s

    /**
     * Both hooks return null here; a subclass can override them to supply values.
     */
    open val currentActivity: Activity?
        get() = null

    open val fluencyReporter: IFluencyReporter?
        get() = null

    /**
     * Debug mode forces ANR tracing on whatever the sampled flag holds; the FPS, idle handler and
     * evil-method checks follow the same rule.
     */
    open fun isAnrTraceEnable(): Boolean = defaultAnrEnable || isDebug()

    open fun enableAnrTrace(enable: Boolean) {
        defaultAnrEnable = enable
    }

    open fun isFPSEnable(): Boolean = defaultFpsEnable || isDebug()

    open fun getFPSReportSampleRate(): Double = defaultFPSReportSampleRate

    open fun isIdleHandlerTraceEnable(): Boolean = defaultIdleHandlerTraceEnable || isDebug()

    open fun isEvilMethodTraceEnable(): Boolean = defaultMethodTraceEnable || isDebug()

    open fun getEvilMethodThreshold(): Long = defaultEvilMethodThreshold


    open val traceConsumeThreshold: Long
        get() = defaultTraceConsumeThreshold

    open val fpsTimeSliceAliveMs: Int
        get() = defaultFpsTimeSliceAliveMs


    open fun isDebug(): Boolean {
        return FireEye.with().isDebug()
    }

    /**
     * A null cfg leaves every value untouched. The sample-ratio keys are read with optDouble,
     * which yields NaN for an absent key, so the effect of a missing key on those flags rests on
     * Utils.sampleRatio.
     */
    override fun updateConfig(cfg: JSONObject?) {
        if (cfg != null) {
            defaultAnrEnable = Utils.sampleRatio(cfg.optDouble("anr_sample_ratio"))
            defaultFpsEnable = Utils.sampleRatio(cfg.optDouble("fps_sample_ratio"))
            defaultMethodTraceEnable = Utils.sampleRatio(cfg.optDouble("lag_sample_ratio"))

            cfg.optLong(
                "lag_threshold",
                700L
            ).run {
                // Only values above 700 replace the threshold: 500, or an absent key read as 700,
                // keeps the previous value, while 1200 becomes the new threshold.
                if (this > 700L) {
                    defaultEvilMethodThreshold = this
                }
            }

            // A missing key keeps the current time slice.
            defaultFpsTimeSliceAliveMs = cfg.optInt("fps_time_slice", defaultFpsTimeSliceAliveMs)

            // optLong yields 0 for a missing key, which fails the check, so only values above 300
            // take effect.
            cfg.optLong("trace_consume_threshold").run {
                if (this > 300L) {
                    defaultTraceConsumeThreshold = this
                }
            }
            // Unlike the thresholds, a missing key resets the report rate to 1.0 instead of
            // keeping the current value.
            defaultFPSReportSampleRate = cfg.optDouble("fps_report_sample_ratio", 1.0)
            defaultIdleHandlerTraceEnable =
                Utils.sampleRatio(cfg.optDouble("idle_handler_sample_ratio"))


            FireEyeLog.i(
                TAG,
                "anrEnable:" + defaultAnrEnable
                        + ",fpsEnable:" + defaultFpsEnable
                        + ",fpsReportSampleRate:" + defaultFPSReportSampleRate
                        + ",defaultFpsTimeSliceAMs:" + defaultFpsTimeSliceAliveMs
                        + ",defaultEvilMethodThreshold:" + defaultEvilMethodThreshold
            )
        }
    }
}
