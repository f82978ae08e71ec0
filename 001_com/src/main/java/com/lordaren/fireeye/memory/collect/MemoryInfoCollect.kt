/*
 * Periodically samples process memory on the monitor thread's handler and keeps running peaks
 * overall, in foreground and in background. The metrics are PSS, VSS, dalvik heap, native heap,
 * thread count and fd count. When any peak rises, the peaks and the first-sample snapshot are
 * serialized to JSON and saved to shared preferences, together with business dimensions. start()
 * queues a report of whatever peaks were saved earlier (when level reporting is enabled) and then
 * clears them. Each sample may also check whether the dalvik heap, or on 32-bit the virtual size,
 * has crossed its threshold; each kind is reported at most once per instance. stop() only clears
 * isRunning, which the loop checks before sampling and before rescheduling.
 */
package com.lordaren.fireeye.memory.collect

import android.os.Debug
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import com.google.gson.Gson
import com.kwai.koom.javaoom.monitor.utils.SizeUnit
import com.lordaren.fireeye.lib.base.Global
import com.lordaren.fireeye.lib.base.report.Issue
import com.lordaren.fireeye.memory.MemoryManager
import com.lordaren.fireeye.memory.MemoryPlugin
import com.lordaren.fireeye.memory.common.Constants
import com.lordaren.fireeye.memory.common.MemoryEvent
import com.lordaren.fireeye.memory.util.MLog
import com.lordaren.fireeye.memory.util.MemoryUtil
import com.lordaren.fireeye.memory.util.SharedPrefUtils
import com.lordaren.fireeye.memory.util.monitorThread
import org.json.JSONObject

/**
 * 内存收集
 */
internal class MemoryInfoCollect(private val plugin: MemoryPlugin) {
    /**
     * Read by the handler on the monitor thread; volatile makes writes from start() and stop() on
     * other threads visible there.
     */
    @Volatile
    internal var isRunning: Boolean = false
    /**
     * Lazy, so the handler binds to monitorThread's looper only on first use. MSG_COLLECT samples
     * and then schedules the next sample, forming the loop. The isRunning check drops a message
     * that was already queued when stop() ran.
     */
    private val mHandler: Handler by lazy {
        object : Handler(monitorThread.looper) {
            override fun handleMessage(msg: Message) {
                when (msg.what) {
                    MSG_COLLECT -> {
                        if (!isRunning) return
                        collectMemory()
                        collectMemoryDelay()
                    }
                    MSG_REPORT_PEAK -> {
                        reportMemoryPeakInfo()
                    }
                }
            }
        }
    }
    // 启动时的内存信息
    private var bootMemoryInfo: MemoryLevelInfo? = null
    // global最大记忆信息
    private var globalMemoryInfo = MemoryLevelInfo()
    // 前台最大记忆信息
    private var foregroundMemoryInfo = MemoryLevelInfo()
    // 后台最大内存信息
    private var backgroundMemoryInfo = MemoryLevelInfo()
    private var gson = Gson()

    /**
     * Heap limit in bytes; it is the denominator of the dalvik usage percentage.
     */
    @Volatile
    private var dalvikMax = Runtime.getRuntime().maxMemory()

    // dalvik内存阈值 %
    private var dalvikThreshold: Int = 0
    // vss内存阈值
    private var vmThreshold: Long = 0L
    /**
     * Latches after the first dalvik report so it is not sent again by this instance.
     */
    @Volatile
    private var dalvikMemoryTop: Boolean = false
    /**
     * Same latch for the virtual-memory report.
     */
    @Volatile
    private var virtualMemoryTop: Boolean = false

    /**
     * Delay between samples in milliseconds. It defaults to 15 s and is replaced only by a
     * configured value above 5 s.
     */
    private var mInterval = DEFAULT_INTERVAL
    /**
     * Set once the first five sample durations have been averaged and reported; timeList holds
     * those durations until then.
     */
    @Volatile
    private var hasReportTimeCost = false
    @Volatile
    private var timeList = ArrayList<Long>()

    /**
     * Thresholds are read once at construction, so later config changes do not reach this
     * instance.
     */
    init {
        dalvikThreshold = MemoryManager.config.dalvikThreshold
        vmThreshold = MemoryManager.config.vmThreshold
    }

    /**
     * The peak report is queued before the enable check, so stored data is reported even when
     * collection is disabled. A configured interval of 3000 or 5000 ms is ignored and the 15000 ms
     * default is kept, while 8000 ms is used.
     */
    fun start() {
        if (MemoryManager.config.enableMemoryLevelReport) {
            mHandler.apply {
                sendEmptyMessage(MSG_REPORT_PEAK)
            }
        }
        if (!MemoryManager.config.enableMemoryLevel) {
            MLog.i(TAG, "[start] disable memory level")
            return
        }
        val interval = MemoryManager.config.memoryLevelInterval
        MLog.i(TAG, "start $interval")
        if (interval > MIN_INTERVAL) {
            this.mInterval = interval
        }
        isRunning = true
        collectMemoryDelay()
    }

    fun stop() {
        MLog.i(TAG, "stop")
        isRunning = false
    }

    /**
     * 上报缓存的峰值信息
     */
    internal fun reportMemoryPeakInfo() {
        // Does nothing if the application is not set. Any parse or storage error is logged and
        // swallowed before the clearing step, so the stored data stays for a later attempt.
        Constants.App.application?.apply {
            try {
                val data = SharedPrefUtils.getStringData(this, SP_KEY_MEMORY_PEAK_INFO)
                if (!TextUtils.isEmpty(data)) {
                    val peakInfoJson = JSONObject(data)
                    MLog.i(TAG, "[report] $peakInfoJson")

                    val customData = SharedPrefUtils.getStringData(this, SP_KEY_MEMORY_CUSTOM_INFO)
                    MLog.i(TAG, "[report] customData:$customData")
                    // Flattens the saved JSON object into a String map; getString converts
                    // non-string values to their string form.
                    val event: MutableMap<String, String>? = if (TextUtils.isEmpty(customData)) {
                        null
                    } else {
                        JSONObject(customData).run {
                            val map = mutableMapOf<String, String>()
                            keys().forEach {
                                map[it] = getString(it)
                            }
                            map
                        }
                    }

                    plugin.reportIssue(Issue(
                        "01",
                        "memory_level",
                        peakInfoJson,
                        null,
                        eventInfo = event
                    ))
                    // 上报后清空
                    SharedPrefUtils.saveData(this, SP_KEY_MEMORY_PEAK_INFO, "")
                }
            } catch (throwable: Throwable) {
                MLog.e(TAG, "[report] report error.", throwable)
            }
        }
    }

    // 按 mInterval 间隔采集内存水位
    internal fun collectMemoryDelay() {
        // Removing pending MSG_COLLECT first keeps at most one queued, even if start() runs twice.
        if (!isRunning) {
            return
        }
        mHandler.removeMessages(MSG_COLLECT)
        mHandler.sendEmptyMessageDelayed(MSG_COLLECT, mInterval)
    }

    /**
     * PSS, VSS, dalvik and native are in KB. The global peaks are always updated, and each sample
     * also updates either the foreground or the background set, depending on the plugin's current
     * state.
     */
    internal fun collectMemory() {
        val start = System.currentTimeMillis()
        val curPss = Debug.getPss().toInt() // k
        val curVss = MemoryUtil.getPidStatus("VmSize") // k
        val curDalvik = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()
        val curDalvikKb = SizeUnit.BYTE.toKB(curDalvik).toInt() // k
        val curNative = SizeUnit.BYTE.toKB(Debug.getNativeHeapAllocatedSize()).toInt() // k
        val curThread = MemoryUtil.getPidStatus("Threads")
        val curFd = MemoryUtil.getFileSize()
        var changeLegacy = globalMemoryInfo.updateMax(
            curPss,
            curVss,
            curDalvikKb,
            curNative,
            curThread,
            curFd
        )
        // Computed into its own variable before the non-short-circuit or, so the global update
        // never stops the per-state update from running.
        val legacy = if (plugin.isForeground()) {
            foregroundMemoryInfo.updateMax(curPss, curVss, curDalvikKb, curNative, curThread, curFd)
        } else {
            backgroundMemoryInfo.updateMax(curPss, curVss, curDalvikKb, curNative, curThread, curFd)
        }
        changeLegacy = changeLegacy or legacy
        // 每次进程启动后平均前 5 次上报的采集耗时
        if (!hasReportTimeCost) {
            // Only the first five samples after construction are timed.
            timeList.add(System.currentTimeMillis() - start)
            if (timeList.size >= COST_TIME_MAX) {
                techReport()
                hasReportTimeCost = true
                timeList.clear()
            }
        }
        // 采集启动时的内存
        if (bootMemoryInfo == null) {
            // 内存指标
            bootMemoryInfo = MemoryLevelInfo().apply {
                maxPSS = curPss
                maxVSS = curVss
                maxDalvik = curDalvikKb
                maxNative = curNative
                maxThreadCount = curThread
                maxFdCount = curFd
            }
            // The boot snapshot is the first sample taken after start(), not a reading at process
            // launch. It is set before updatePeakMemory so the first saved JSON includes it.
            MLog.i(
                TAG,
                "boot memory, " +
                        "pss:${bootMemoryInfo?.maxPSS}, " +
                        "vss:${bootMemoryInfo?.maxVSS}, " +
                        "dalvik:${bootMemoryInfo?.maxDalvik}, " +
                        "native:${bootMemoryInfo?.maxNative}, " +
                        "threadCount:${bootMemoryInfo?.maxThreadCount}, " +
                        "fdCount:${bootMemoryInfo?.maxFdCount}"
            )
        }
        if (changeLegacy) {
            MLog.i(TAG, "globalMemoryInfo：$globalMemoryInfo")
            MLog.i(TAG, "foregroundMemoryInfo：$foregroundMemoryInfo")
            MLog.i(TAG, "backgroundMemoryInfo：$backgroundMemoryInfo")
            // 内存水位变化，更新 Global 峰值内存数据，缓存并备份在 sp
            updatePeakMemory()
        }
        // Passes dalvik usage in raw bytes and VSS in KB, matching what the two checks expect.
        if (MemoryManager.config.memoryTopReportRate) {
            // 检查内存是否触顶
            checkAndReportTouchTop(curDalvik, curVss.toLong())
        }
    }

    /**
     * Integer average: samples of 12, 15, 9, 20 and 14 ms total 70, giving 14.
     */
    private fun techReport() {
        MLog.i(TAG, "[techReport] timeList:$timeList")
        if (timeList.size > 0) {
            var total = 0L
            for (item in timeList) {
                total += item
            }
            val average = total / timeList.size
            MemoryEvent.techReport(602, 1, average)
        }
    }

    /**
     * 更新峰值内存及分维度信息
     */
    private fun updatePeakMemory() {
        try {
            Constants.App.application?.let {
                val json = gson.toJsonTree(globalMemoryInfo).asJsonObject
                json.addProperty(KEY_APP_VERSION, Global.comInfo.appVersion)
                json.addProperty(KEY_TIME, System.currentTimeMillis())
                json.add(KEY_BOOT_MEMORY, gson.toJsonTree(bootMemoryInfo))

                json.add(
                    KEY_FOREGROUND_MEMORY,
                    gson.toJsonTree(foregroundMemoryInfo)
                )
                // background is added only after at least one background sample has recorded a
                // positive PSS.
                if (backgroundMemoryInfo.maxPSS > 0) {
                    json.add(
                        KEY_BACKGROUND_MEMORY,
                        gson.toJsonTree(backgroundMemoryInfo)
                    )
                }
                val peakMemory = json.toString()
                MLog.i(TAG, "[updatePeakMemory] peakMemory:$peakMemory")
                // 内存数据备份到 sp
                SharedPrefUtils.saveData(it, SP_KEY_MEMORY_PEAK_INFO, peakMemory)

                // 保存自定义维度数据
                val map = MemoryEvent.attachBusinessInfo()
                // When the map is empty, the previously saved custom data is left untouched.
                if (!map.isNullOrEmpty()) {
                    val customData = JSONObject()
                    map.keys.forEach { key ->
                        customData.put(key, map[key])
                    }
                    val customString = customData.toString()
                    MLog.i(TAG, "[updatePeakMemory] customData:$customString")
                    SharedPrefUtils.saveData(it, SP_KEY_MEMORY_CUSTOM_INFO, customString)
                }
            }
        } catch (t: Throwable) {
            MLog.e(TAG, "[updatePeakMemory] error", t)
        }
    }

    private fun checkAndReportTouchTop(curDalvik: Long, curVss: Long) {
        // check dalvik
        if (!dalvikMemoryTop) {
            if (isDalvikMemoryTop(curDalvik)) {
                MLog.i(TAG, "[checkAndReportTouchTop] dalvik memory touch top.")
                dalvikMemoryTop = true
                val json = JSONObject()
                json.put(KEY_MEMORY_TOP_TYPE, MEMORY_TOP_TYPE_DALVIK)
                plugin.reportIssue(
                    Issue(
                        "03",
                        "memory_top",
                        json,
                        null,
                        eventInfo = MemoryEvent.attachBusinessInfo()
                    )
                )
                MemoryEvent.onMemoryTouchTop(MemoryTouchTopType.DALVIK)
            }
        }
        // check vss, 32位才会有
        if (Global.comInfo.is64Bit == false) {
            if (!virtualMemoryTop) {
                if (isVirtualMemoryTop(curVss)) {
                    MLog.i(TAG, "[checkAndReportTouchTop] virtual memory touch top.")
                    virtualMemoryTop = true
                    val json = JSONObject()
                    json.put(KEY_MEMORY_TOP_TYPE, MEMORY_TOP_TYPE_VSS)
                    plugin.reportIssue(
                        Issue(
                            "03",
                            "memory_top",
                            json,
                            null,
                            eventInfo = MemoryEvent.attachBusinessInfo()
                        )
                    )
                    MemoryEvent.onMemoryTouchTop(MemoryTouchTopType.VSS)
                }
            }
        }
    }

    /**
     * dalvik内存触顶
     */
    private fun isDalvikMemoryTop(curDalvik: Long): Boolean {
        try {
            // The dalvikMax > 0 guard avoids division by zero. Integer division truncates: 400 MB
            // used of 512 MB gives 40000 / 512 = 78, which is above a threshold of 75. By the same
            // rule, 75.9% counts as 75 and does not trigger.
            if (dalvikMax > 0 && ((curDalvik * 100) / dalvikMax) > dalvikThreshold) {
                return true
            }
        } catch (e: Throwable) {
            MLog.e(TAG, "[isDalvikMemoryTop] error", e)
        }
        return false
    }

    /**
     * vss内存触顶
     */
    private fun isVirtualMemoryTop(curVss: Long): Boolean {
        // vmThreshold is divided by 1024 to match curVss, which is in KB. For example, 4194304000
        // becomes 4096000.
        if (curVss > vmThreshold / 1024) {
            return true
        }
        return false
    }

    companion object {
        private const val TAG = "MemoryInfoCollect"
        private const val DEFAULT_INTERVAL = 15 * 1000L
        private const val MIN_INTERVAL = 5 * 1000L
        private const val MSG_COLLECT = 0x80
        private const val MSG_REPORT_PEAK = 0x81
        private const val COST_TIME_MAX = 5

        private const val MEMORY_TOP_TYPE_DALVIK = 1
        private const val MEMORY_TOP_TYPE_VSS = 2

        private const val SP_KEY_MEMORY_PEAK_INFO = "MEMORY_PEAK_INFO"
        private const val SP_KEY_MEMORY_CUSTOM_INFO = "MEMORY_CUSTOM_INFO"
        private const val KEY_APP_VERSION = "appVersion"
        private const val KEY_BOOT_MEMORY = "bootMemory"
        private const val KEY_FOREGROUND_MEMORY = "foreground"
        private const val KEY_BACKGROUND_MEMORY = "background"
        private const val KEY_TIME = "timestamp"
        private const val KEY_MEMORY_TOP_TYPE = "memoryTopType"
    }
}
