/*
 * Ties memory monitoring, heap analysis and reporting together in one singleton. The monitor
 * module reports danger through onDangerous. Unless that memory type's analysis flag in config is
 * off, this starts the analysis module, and once analysis starts, monitoring is stopped. The
 * analysis module's result goes to the report module together with its output directory.
 * initEnvironment has to run first, because start, stop, dump, stripDump and analysis all check
 * that App.application is set.
 */
package com.lordaren.fireeye.memory

import android.app.Application
import com.lordaren.fireeye.memory.analysis.AnalysisModule
import com.lordaren.fireeye.memory.analysis.AnalysisResult
import com.lordaren.fireeye.memory.analysis.IAnalysisResult
import com.lordaren.fireeye.memory.common.Constants.App
import com.lordaren.fireeye.memory.common.Constants.Disk
import com.lordaren.fireeye.memory.common.IMemoryEvent
import com.lordaren.fireeye.memory.common.MemoryConfig
import com.lordaren.fireeye.memory.common.MemoryEvent
import com.lordaren.fireeye.memory.common.MemoryLevel
import com.lordaren.fireeye.memory.common.MemoryStatus
import com.lordaren.fireeye.memory.common.MemoryType
import com.lordaren.fireeye.memory.monitor.IMonitor
import com.lordaren.fireeye.memory.monitor.IMonitorResult
import com.lordaren.fireeye.memory.monitor.MonitorModule
import com.lordaren.fireeye.memory.report.ReportModule
import com.lordaren.fireeye.memory.tool.MemoryCompare
import com.lordaren.fireeye.memory.util.MLog
import com.lordaren.fireeye.memory.util.postDelay

object MemoryManager {
    private const val TAG = "MemoryManager"

    /**
     * Set by MemoryPlugin.init before initEnvironment is called.
     */
    var memoryPlugin: MemoryPlugin? = null
    // 配置
    private var mConfig: MemoryConfig = MemoryConfig()
    internal val config: MemoryConfig
        get() = mConfig

    // 监控模块
    private val mMonitor: MonitorModule by lazy {
        MonitorModule(mMonitorResult)
    }

    // 分析模块
    private val mAnalysis: AnalysisModule by lazy {
        AnalysisModule(mAnalysisResult)
    }

    // 上报模块
    private val mReport: ReportModule by lazy {
        ReportModule()
    }

    /**
     * 监控模块的回调
     */
    private val mMonitorResult = object : IMonitorResult {
        override fun onDangerous(monitor: IMonitor, level: MemoryLevel, status: MemoryStatus) {
            // Stays true for any type not listed below or whose analysis flag is enabled, so
            // unknown types are always analysed.
            var flag = true
            if (!config.enableDalvikAnalysis && monitor.type() == MemoryType.DALVIK) {
                flag = false
            } else if (!config.enableFdAnalysis && monitor.type() == MemoryType.FD) {
                flag = false
            } else if (!config.enableThreadAnalysis && monitor.type() == MemoryType.THREAD_COUNT) {
                flag = false
            } else if (!config.enableVssAnalysis && monitor.type() == MemoryType.VIRTUAL_MEMORY) {
                flag = false
            } else if (!config.enableNativeAnalysis && monitor.type() == MemoryType.NATIVE) {
                flag = false
            } else if (!config.enablePssAnalysis && monitor.type() == MemoryType.PSS) {
                flag = false
            }
            if (flag) {
                // Monitoring stops only when the analysis module reports that it actually started;
                // if start returns false, monitoring keeps running.
                if (mAnalysis.start(monitor.analysisType(), status, monitor.type())) {
                    MLog.i(TAG, "start analysis success, stop monitor")
                    stop()
                }
            }
        }
    }

    /**
     * 分析模块的回调
     */
    private val mAnalysisResult = object : IAnalysisResult {
        override fun onResult(dir: String, analysisResult: AnalysisResult?) {
            // The report module gets the directory even when the result is null.
            mReport.start(dir, analysisResult)
        }
    }

    /**
     * 设置缓存路径
     */
    fun setCacheDirectory(dir: String) {
        // Takes effect only if called before initEnvironment, which fills cacheDir only when it is
        // empty.
        Disk.cacheDir = dir
    }

    fun initEnvironment(application: Application, eventHandler: IMemoryEvent?) {
        App.application = application
        if (Disk.cacheDir.isEmpty()) {
            // Falls back from app-specific external storage to the internal cache dir when
            // getExternalFilesDir returns null.
            Disk.cacheDir = application.getExternalFilesDir(null)?.absolutePath ?: application.cacheDir.absolutePath
        }
        MemoryEvent.setHandler(eventHandler)
    }

    private fun isInit(): Boolean {
        return App.application != null
    }

    /**
     * 开始监控
     */
    fun start() {
        // Runs before the enable and init checks, so pending hprof uploads are checked even when
        // threshold dumping is off.
        mReport.checkHprofUpload()
        if (!config.enableThresholdDump) {
            MLog.e(TAG, "cannot start, disable.")
            return
        }
        if (!isInit()) {
            MLog.e(TAG, "cannot start: please initEnvironment first!")
            return
        }
        mMonitor.start()
    }

    /**
     * 停止监控
     */
    fun stop() {
        if (!isInit()) {
            return
        }
        mMonitor.stop()
    }

    /**
     * 获取当前的内存状态
     */
    val status: MemoryStatus
        get() {
            // Touching this initialises the monitor module lazily if start was never called.
            return mMonitor.getStatus()
        }

    /**
     * 主动 dump
     */
    fun dump(path: String, callback: (Boolean) -> Unit) {
        // When the SDK version does not match, the callback is never invoked.
        if (!mConfig.dumpSdkVersionMatch) {
            MLog.e(TAG, "cannot dump: sdk version not match!")
            return
        }
        if (!isInit()) {
            MLog.e(TAG, "cannot dump: please initEnvironment first!")
            return
        }
        mAnalysis.dump(path, callback)
    }

    fun stripDump(path: String, callback: (Boolean) -> Unit) {
        if (!mConfig.dumpSdkVersionMatch) {
            MLog.e(TAG, "cannot strip dump: sdk version not match!")
            return
        }
        // As with dump, the early returns leave the callback uncalled.
        if (!isInit()) {
            MLog.e(TAG, "cannot strip dump: please initEnvironment first!")
            return
        }
        mAnalysis.stripDump(path, callback)
    }

    /**
     * 主动分析,立刻进行分析
     */
    fun analysis() {
        if (!isInit()) {
            MLog.e(TAG, "cannot analysis: please initEnvironment first!")
            return
        }
        // Posted with zero delay instead of run inline. Analysis type 31 is used with the current
        // status. The start result is ignored here, so unlike onDangerous this path never stops
        // monitoring.
        postDelay({
            mAnalysis.start(31, mMonitor.getStatus())
        }, 0L)
    }

    /**
     * 内存快照对比 开始点
     */
    fun startPoint(dump: Boolean) {
        // Delegates straight to MemoryCompare; no init check is applied to the compare calls.
        MemoryCompare.start(dump)
    }

    /**
     * 内存快照对比 结束点
     */
    fun stopPoint(isStrip: Boolean, callback: (String) -> Unit) {
        MemoryCompare.mark(isStrip, callback)
    }

}
