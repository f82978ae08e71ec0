/*
 * Plugs the memory module into the host plugin framework. init skips x86-family CPUs, routes MLog
 * output to FireEyeLog, and registers with MemoryManager. It also subscribes to crash events so
 * that OOM dumps can run on Java crashes. enable starts the monitors and collectors only after a
 * completed init, but always returns the report type codes chosen by the MemoryManager config
 * flags. disable mirrors those flag checks to stop what enable started, and updateConfig forwards
 * JSON to memoryConfig.
 */
package com.lordaren.fireeye.memory

import android.app.Application
import com.lordaren.fireeye.lib.base.FireEyeLog
import com.lordaren.fireeye.lib.base.Global
import com.lordaren.fireeye.lib.base.brigde.CrashDesc
import com.lordaren.fireeye.lib.base.brigde.CrashObserver
import com.lordaren.fireeye.lib.base.brigde.CrashPublisher
import com.lordaren.fireeye.lib.base.plugin.Plugin
import com.lordaren.fireeye.memory.bitmap.BitmapDetectorManager
import com.lordaren.fireeye.memory.collect.MemoryInfoCollect
import com.lordaren.fireeye.memory.common.FireEyeMemoryConfig
import com.lordaren.fireeye.memory.common.IMemoryEvent
import com.lordaren.fireeye.memory.util.LogProxy
import com.lordaren.fireeye.memory.util.MLog
import com.lordaren.fireeye.memory.viewdetect.RootViewDetect
import com.lordaren.fireeye.memory.viewdetect.ViewVisibleDetectManager
import java.util.regex.Matcher
import java.util.regex.Pattern
import org.json.JSONObject

class MemoryPlugin constructor(private var memoryConfig: FireEyeMemoryConfig? = FireEyeMemoryConfig(), private var memoryEvent: IMemoryEvent? = null) :
    Plugin() {

    companion object {
        private const val TAG = "MemoryPlugin"
        const val PERF_NAME_MEMORY_LEVEL = "memory_level"
        const val PERF_NAME_MEMORY_TOP = "memory_top"
        const val PERF_NAME_MEMORY_LEAK = "memory_leak"
        const val PERF_NAME_OOM = "oom"
        const val PERF_NAME_LEAK = "leak"
        const val PERF_NAME_BITMAP = "bitmap"
        const val PERF_NAME_VIEW = "view"

        const val TYPE_MEMORY = "MemoryPlugin"
        const val TYPE_MEMORY_LEVEL = "01"
        const val TYPE_MEMORY_LEAK = "02"
        const val TYPE_MEMORY_TOP = "03"
        const val TYPE_OOM = "04"
        const val TYPE_BITMAP = "18"
        const val TYPE_VIEW_VISIBLE = "19"
        const val TYPE_HPROF_BACK_ANALYSIS = "22"

        const val SOURCE_DUMP = "dump"
    }

    /**
     * Set true only at the end of init, so an x86 early return leaves it false and enable starts
     * nothing.
     */
    private var isInit: Boolean = false

    /**
     * A new collector is created on each enable call; disable stops the latest one.
     */
    private var memoryInfoCollector: com.lordaren.fireeye.memory.collect.MemoryInfoCollect? = null

    override fun updateConfig(config: JSONObject?) {
        FireEyeLog.i(TAG, "[updateConfig] config:$config")
        memoryConfig?.updateConfig(config)
    }

    override fun init(app: Application) {
        // A null cpuType becomes an empty string, which matches no pattern, so init proceeds.
        if (isX86Abi(Global.comInfo.cpuType ?: "")) {
            FireEyeLog.i(TAG, "memory plugin can not support x86 devices!!")
            return
        }
        MLog.setProxy(object : LogProxy {
            override fun d(tag: String, msg: String) {
                FireEyeLog.d(tag, msg)
            }

            override fun i(tag: String, msg: String) {
                FireEyeLog.i(tag, msg)
            }

            override fun e(tag: String, msg: String) {
                FireEyeLog.e(tag, msg)
            }
        })

        // RootViewDetect is shared by the bitmap and view monitors; disable destroys it under the
        // same condition.
        if (MemoryManager.config.enableExceedAndInvisibleBitmapMonitor || MemoryManager.config.enableInvisibleViewMonitor) {
            RootViewDetect.init()
        }
        MemoryManager.memoryPlugin = this
        MemoryManager.initEnvironment(app, memoryEvent)

        CrashPublisher.registerObserver(object : CrashObserver {
            override fun onJavaCrash(crashDesc: CrashDesc) {
                MLog.i(TAG, "onJavaCrash enableOOMDump:${MemoryManager.config.enableOOMDump}")
                // The flag is read when the crash happens, not when the observer is registered, so
                // later config changes apply.
                if (MemoryManager.config.enableOOMDump) {
                    OOMHandler.onCrashHappen(crashDesc.exceptionUuid, crashDesc.exceptionMsg)
                }
            }

            override fun onNativeCrash(crashDesc: CrashDesc) {

            }

            override fun onAnr(crashDesc: CrashDesc) {

            }
        })

        isInit = true
    }

    override fun enable(): List<String> {
        val res = ArrayList<String>()
        if (isInit) {
            MemoryManager.start()
            memoryInfoCollector = MemoryInfoCollect(this)
            memoryInfoCollector?.start()
            // Runs on every enable after init, regardless of the OOM dump flag.
            OOMHandler.checkAndroidUploadOOMFile()
            LeakcanaryHelper.init()
            if (MemoryManager.config.enableExceedAndInvisibleBitmapMonitor) {
                BitmapDetectorManager.start()
            }
            if (MemoryManager.config.enableInvisibleViewMonitor) {
                ViewVisibleDetectManager.start()
            }
        }
        // These codes are added even when isInit is false, so an x86 device still reports the
        // enabled types.
        if (MemoryManager.config.enableMemoryLevelReport) {
            res.add(TYPE_MEMORY_LEVEL)
        }
        // memoryTopReportRate is used here as a boolean switch.
        if (MemoryManager.config.memoryTopReportRate) {
            res.add(TYPE_MEMORY_TOP)
        }
        if (MemoryManager.config.enableThresholdDump) {
            res.add(TYPE_MEMORY_LEAK)
        }
        if (MemoryManager.config.enableExceedAndInvisibleBitmapMonitor) {
            res.add(TYPE_BITMAP)
        }
        if (MemoryManager.config.enableInvisibleViewMonitor) {
            res.add(TYPE_VIEW_VISIBLE)
        }
        return res
    }

    override fun disable() {
        // No isInit check here; MemoryManager.stop returns early on its own when the environment
        // was never set.
        MemoryManager.stop()
        memoryInfoCollector?.stop()
        if (MemoryManager.config.enableExceedAndInvisibleBitmapMonitor) {
            BitmapDetectorManager.stop()
        }
        if (MemoryManager.config.enableInvisibleViewMonitor) {
            ViewVisibleDetectManager.stop()
        }
        if (MemoryManager.config.enableExceedAndInvisibleBitmapMonitor || MemoryManager.config.enableInvisibleViewMonitor) {
            RootViewDetect.destroy()
        }
    }

    override fun destroy() {
    }

    override fun pluginName() = TYPE_MEMORY

    /**
     * find matches anywhere in the string, so "x86_64" is a hit and "arm64-v8a" is not. If pattern
     * setup throws, matcher stays null and the result is false.
     */
    private fun isX86Abi(cpuAbi: String): Boolean {
        var matcher: Matcher? = null
        try {
            val pattern = Pattern.compile("i686|mips|x86_64|x86")
            matcher = pattern.matcher(cpuAbi)
        } catch (e: Exception) {
        }
        return matcher != null && matcher.find()
    }
}
