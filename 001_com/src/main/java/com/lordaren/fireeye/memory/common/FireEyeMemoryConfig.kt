/*
 * Applies a dynamic JSON configuration to the shared MemoryManager.config. Gson parses the JSON
 * into MemoryDynamicConfig, and each feature switch is then set by sampling its own rate.
 * Thresholds, analysis flags and the fork-dump blacklists are applied only when threshold dumping
 * was sampled on. A null config changes switches only in debug mode. Every failure in updateConfig
 * is caught and logged, so a field written before the failure keeps its new value while later
 * fields keep their old ones.
 */
package com.lordaren.fireeye.memory.common

import android.os.Build
import android.text.TextUtils
import com.google.gson.Gson
import com.lordaren.fireeye.lib.base.FireEye
import com.lordaren.fireeye.lib.base.Global
import com.lordaren.fireeye.lib.base.plugin.IDynamicConfig
import com.lordaren.fireeye.lib.base.util.Utils
import com.lordaren.fireeye.memory.MemoryManager
import com.lordaren.fireeye.memory.util.MLog
import org.json.JSONObject

class FireEyeMemoryConfig : IDynamicConfig {
    /**
     * When this is true and FireEye reports debug, sampleRate returns true without sampling, and a
     * null config turns on a fixed set of switches.
     */
    var isOpenDebug = false

    override fun updateConfig(cfg: JSONObject?) {
        try {
            // A null cfg is not parsed. In debug it sets seven switches, leaving
            // enableInvisibleViewMonitor and the analysis flags untouched. Outside debug it
            // changes nothing.
            if (cfg == null) {
                if (isOpenDebug && FireEye.with().isDebug()) {
                    MemoryManager.config.enableMemoryLevel = true
                    MemoryManager.config.enableMemoryLevelReport = true
                    MemoryManager.config.enableOOMDump = true
                    MemoryManager.config.enableThresholdDump = true
                    MemoryManager.config.enableExceedAndInvisibleBitmapMonitor = true
                    MemoryManager.config.enableFixActivityLeak = true
                    MemoryManager.config.memoryTopReportRate = true
                }
                return
            }
            // The JSONObject is turned back into a string so Gson can map its keys onto
            // MemoryDynamicConfig. A field of the wrong type throws here and lands in the catch
            // below.
            val fireEyeMemoryConfig = Gson().fromJson(cfg.toString(), MemoryDynamicConfig::class.java)

            if (fireEyeMemoryConfig == null) {
                MLog.i(TAG, "[updateConfig] fireEyeMemoryConfig is null")
                return
            }
            // Each rate is sampled on its own, so a device may get some features and not others.
            // Because sampling happens on every call, calling updateConfig again can flip a
            // switch.
            MemoryManager.config.memoryTopReportRate = sampleRate(fireEyeMemoryConfig.memoryTopReportRate)
            MemoryManager.config.enableMemoryLevel = sampleRate(fireEyeMemoryConfig.memoryLevelRate)
            MemoryManager.config.enableMemoryLevelReport =
                sampleRate(fireEyeMemoryConfig.memoryLevelReportRate)
            MemoryManager.config.enableOOMDump = sampleRate(fireEyeMemoryConfig.oomDumpRate)
            MemoryManager.config.enableThresholdDump =
                sampleRate(fireEyeMemoryConfig.thresholdDumpRate)
            MemoryManager.config.enableExceedAndInvisibleBitmapMonitor =
                sampleRate(fireEyeMemoryConfig.exceedAndInvisibleBitmapRatio)
            // Passing false turns off the debug override, so this switch, like analysisHprof,
            // follows only its sampled ratio even in debug builds.
            MemoryManager.config.enableInvisibleViewMonitor =
                sampleRate(fireEyeMemoryConfig.invisibleViewsRatio, false)
            MemoryManager.config.enableFixActivityLeak =
                sampleRate(fireEyeMemoryConfig.fixActivityLeakRatio)
            MLog.i(
                TAG, "[updateConfig] " +
                        "enableMemoryLevel:" + MemoryManager.config.enableMemoryLevel +
                        ", enableMemoryLevelReport:" + MemoryManager.config.enableMemoryLevelReport +
                        ", enableThresholdDump:" + MemoryManager.config.enableThresholdDump +
                        ", enableOOMDump:" + MemoryManager.config.enableOOMDump
            )
            // Reads the value just sampled above. If threshold dumping was not chosen, the
            // thresholds, analysis flags and blacklist overrides all keep their previous values.
            if (MemoryManager.config.enableThresholdDump) {
                // If the memoryThreshold block is absent, every threshold field stays as it was.
                // If it is present, all twelve fields are overwritten together.
                fireEyeMemoryConfig.memoryThreshold?.run {
                    MemoryManager.config.dalvikThreshold = dalvik
                    MemoryManager.config.nativeThreshold = native
                    MemoryManager.config.vmThreshold = vm32
                    MemoryManager.config.fdThreshold = fd
                    MemoryManager.config.threadThreshold = thread
                    MemoryManager.config.pssThreshold = pss
                    MemoryManager.config.bigBitmapThreshold = bigBitmap
                    MemoryManager.config.exceedBitmapThresholdFactor = exceedBitmap
                    MemoryManager.config.exceedInvisibleBitmapSizeThreshold =
                        exceedInvisibleBitmapSize
                    MemoryManager.config.invisibleViewThreshold = invisibleView
                    MemoryManager.config.bigObjectSize = bigObject
                    MemoryManager.config.bigObjectPathSize = bigObjectPath

                    MLog.i(
                        TAG, "[updateConfig] " +
                                "dalvikThreshold:" + MemoryManager.config.dalvikThreshold +
                                ", nativeThreshold:" + MemoryManager.config.nativeThreshold +
                                ", vmThreshold:" + MemoryManager.config.vmThreshold +
                                ", fdThreshold:" + MemoryManager.config.fdThreshold +
                                ", threadThreshold:" + MemoryManager.config.threadThreshold +
                                ", pssThreshold:" + MemoryManager.config.pssThreshold +
                                ", bitBitmapThreshold:" + MemoryManager.config.bigBitmapThreshold
                    )

                    MLog.i(
                        TAG, "[updateConfig] " +
                                "exceedBitmapThresholdFactor:" + MemoryManager.config.exceedBitmapThresholdFactor +
                                ", exceedInvisibleBitmapSizeThreshold:" + MemoryManager.config.exceedInvisibleBitmapSizeThreshold +
                                ", invisibleViewThreshold:" + MemoryManager.config.invisibleViewThreshold
                    )

                    MLog.i(
                        TAG, "[updateConfig] " +
                                "bigObjectSize:" + MemoryManager.config.bigObjectSize +
                                ", bigObjectPathSize:" + MemoryManager.config.bigObjectPathSize
                    )
                }

                fireEyeMemoryConfig.analysisConfig?.let {

                    MemoryManager.config.enableDalvikAnalysis = it.enableDalvik

                    MemoryManager.config.enableFdAnalysis = it.enableFd

                    MemoryManager.config.enableThreadAnalysis =
                        it.enableThread

                    MemoryManager.config.enableVssAnalysis = it.enableVss

                    MemoryManager.config.enableNativeAnalysis =
                        it.enableNative

                    MemoryManager.config.enablePssAnalysis = it.enablePss

                    // Sampled with the debug override off, so a debug build still follows
                    // hprofAnalysisRatio.
                    MemoryManager.config.analysisHprof = sampleRate(it.hprofAnalysisRatio, false)

                    MemoryManager.config.removeHprof = it.removeHprof

                    MLog.i(
                        TAG, "[updateConfig] " +
                                "enableDalvikAnalysis:" + MemoryManager.config.enableDalvikAnalysis +
                                ", enableFdAnalysis:" + MemoryManager.config.enableFdAnalysis +
                                ", enableThreadAnalysis:" + MemoryManager.config.enableThreadAnalysis +
                                ", enableVssAnalysis:" + MemoryManager.config.enableVssAnalysis +
                                ", enableNativeAnalysis:" + MemoryManager.config.enableNativeAnalysis +
                                ", enablePssAnalysis:" + MemoryManager.config.enablePssAnalysis +
                                ", analysisHprof:" + MemoryManager.config.analysisHprof +
                                ", removeHprof:" + MemoryManager.config.removeHprof
                    )
                }

                // Runs after the analysisConfig block, so a matching model overrides enableDalvik
                // from that block. Lowercasing makes the match case-insensitive: item "Pixel 3"
                // matches model "pixel 3". Empty items are skipped, and a null model never matches
                // a non-empty item.
                val blackList = fireEyeMemoryConfig.forkDumpBlackList
                blackList?.forEach { item ->
                    if (!TextUtils.isEmpty(item) && TextUtils.equals(
                            item.toLowerCase(),
                            Global.comInfo.model?.toLowerCase()
                        )
                    ) {
                        MLog.i(TAG, "[updateConfig] fork dump model disable.")
                        MemoryManager.config.enableDalvikAnalysis = false
                    }
                }

                // An exact string match against Build.VERSION.RELEASE, so "10" matches only
                // release "10", not "10.0". A match also clears enableDalvikAnalysis.
                val versionBlackList = fireEyeMemoryConfig.forkDumpVersionBlackList
                versionBlackList?.forEach {
                    if (TextUtils.equals(it, Build.VERSION.RELEASE)) {
                        MLog.i(TAG, "[updateConfig]  fork dump version disable.")
                        MemoryManager.config.enableDalvikAnalysis = false
                    }
                }
            }

        } catch (e: Throwable) {
            // Catching Throwable covers both Gson parse errors and Errors.
            MLog.e(TAG, "[updateConfig] error.", e)
        }
    }

    /**
     * Reads the live shared config, so it returns whatever the most recent updateConfig or other
     * writer left there.
     */
    fun getExceedInvisibleBitmapSizeThreshold(): Int {
        return MemoryManager.config.exceedInvisibleBitmapSizeThreshold
    }

    fun getBigBitmapThreshold(): Int {
        return MemoryManager.config.bigBitmapThreshold
    }

    companion object {
        /**
         * Rebuilt on every access from MemoryManager.config.toString(), so it reflects the current
         * values.
         */
        val configInfo: String
            get() = MemoryManager.config.toString()

        private const val TAG = "MemoryDynamicConfig"
    }

    /**
     * Sets the switch directly, with no sampling. The updateConfig code shown here never writes
     * these two fields, so they survive later config updates.
     */
    fun openLeakCanary(objectThreshold: Int = 10) {
        MemoryManager.config.enableLeakcanary = true
        MemoryManager.config.leakcanaryObjectThreshold = objectThreshold
    }

    /**
     * The default argument is evaluated at each call, so it uses the current isOpenDebug. Outside
     * the debug override, the outcome comes entirely from Utils.sampleRatio.
     */
    private fun sampleRate(ratio: Double, openDebug: Boolean = isOpenDebug): Boolean {
        return if (openDebug && FireEye.with().isDebug()) {
            true
        } else {
            Utils.sampleRatio(ratio)
        }
    }
}
