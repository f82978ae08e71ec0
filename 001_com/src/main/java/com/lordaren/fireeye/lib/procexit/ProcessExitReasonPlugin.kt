/*
 * Collects the recorded reason a process of this app last exited, on Android R and later, from
 * ActivityManager's historical exit list, and reports it as issues. updateConfig reads the
 * foreground status cached for this process name and then deletes it, sets enable from forceEnable
 * or the config ratio, and starts a background collection under a file lock shared by the app's
 * processes. While enabled, foreground changes are written to ProcessExitReasonCache, and crash
 * and ANR callbacks cache a related crash so a later collection can link a crash or ANR exit
 * record to it. Exit records that need no immediate report are cached and sent together when the
 * switch type is RESET.
 */
package com.lordaren.fireeye.lib.procexit

import android.app.ActivityManager
import android.app.Application
import android.app.ApplicationExitInfo
import android.content.Context
import android.os.Build.VERSION
import android.os.Build.VERSION_CODES
import com.lordaren.fireeye.lib.base.FireEye
import com.lordaren.fireeye.lib.base.FireEyeLog
import com.lordaren.fireeye.lib.base.Global
import com.lordaren.fireeye.lib.base.PluginCommonSwitch
import com.lordaren.fireeye.lib.base.brigde.CrashDesc
import com.lordaren.fireeye.lib.base.brigde.CrashObserver
import com.lordaren.fireeye.lib.base.brigde.CrashPublisher
import com.lordaren.fireeye.lib.base.db.data.ProcessExitReasonData
import com.lordaren.fireeye.lib.base.freereflection.Reflection
import com.lordaren.fireeye.lib.base.lifecycle.ProcessUILifecycleOwner
import com.lordaren.fireeye.lib.base.plugin.Plugin
import com.lordaren.fireeye.lib.base.report.IReporter
import com.lordaren.fireeye.lib.base.report.Issue
import com.lordaren.fireeye.lib.base.report.IssueFile
import com.lordaren.fireeye.lib.base.report.ReportMachine
import com.lordaren.fireeye.lib.base.util.MultiProcessFileOperateSynchronizer
import com.lordaren.fireeye.lib.base.util.Utils
import com.lordaren.fireeye.lib.base.util.thread.ThreadUtil
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.io.IOException

class ProcessExitReasonPlugin : Plugin(), CrashObserver, IReporter.ReportCallback {

    companion object {
        const val TAG = "ProcessExitReasonPlugin"
    }

    private val NAME: String = "ProcessExitReasonPlugin"
    /**
     * Issue type used for every report and returned from enable() as the only perf type this
     * plugin handles.
     */
    private val PERF_TYPE: String = "20"
    private val PERF_NAME: String = "ProcessExit"

    /**
     * Lock file name in the app's filesDir; all processes of the app build the same path, so their
     * collections pass through one MultiProcessFileOperateSynchronizer.
     */
    private val PROCESS_FILE_LOCK: String = "process_exit_reason.lock"

    /**
     * Config keys: ratio is passed to PluginCommonSwitch.isEnableNow, while freeReflect and
     * related both default to true when missing.
     */
    private val CFG_KEY_RATIO: String = "ratio"
    private val CFG_KEY_FREE_REFLECT: String = "freeReflect"
    private val CFG_KEY_RELATED: String = "related"

    private var enable: Boolean = false
    private var forceEnable: Boolean = false
    private var switchType: PluginCommonSwitch.SwitchType? = null

    /**
     * Gates both the read of the cached foreground status and the background collection; if false,
     * no exit reason is collected in this run.
     */
    private var isEnableLast: Boolean = false
    /**
     * Keeps Reflection.unseal to at most one call per plugin instance.
     */
    private var unseal = false
    var processName: String? = null

    /**
     * 0 until the first record, then 1 for foreground or -1 for background; compared with each new
     * value so the cache is written only on a change.
     */
    private var isForeground = 0
    /**
     * Status read from the cache in updateConfig and passed into the exit data conversion; stays 0
     * when isEnableLast is false or no status was found.
     */
    private var isForegroundLast = 0
    private var enableFreeReflect = true
    private var enableRelated = true

    override fun onCached() {
        // Names IReporter.ReportCallback explicitly so its onCached implementation is the one
        // called.
        super<IReporter.ReportCallback>.onCached()
    }

    /**
     * Only takes effect if called before updateConfig, which is where forceEnable is read.
     */
    fun setForceEnable(forceEnable: Boolean) {
        FireEyeLog.i(TAG, "[setForceEnable] forceEnable=$forceEnable")
        this.forceEnable = forceEnable
    }

    /**
     * ApplicationExitInfo and getHistoricalProcessExitReasons need API 30 (R), so earlier versions
     * are unsupported.
     */
    override fun isSupport(): Boolean {
        val sdkInt = VERSION.SDK_INT
        val support = sdkInt >= VERSION_CODES.R
        FireEyeLog.i(TAG, "[isSupport] sdkInt=$sdkInt, isSupport=$support")
        return support
    }

    override fun updateConfig(config: JSONObject?) {
        // Below R the whole method is skipped and enable keeps its previous value.
        if (VERSION.SDK_INT >= VERSION_CODES.R) {
            this.isEnableLast = PluginCommonSwitch.isEnableLast(this)
            this.processName = Application.getProcessName()
            try {
                if (isEnableLast) {
                    processName?.let {
                        this.isForegroundLast =
                            ProcessExitReasonCache.getIsForegroundStatus(it)
                    }
                }
            } finally {
                processName?.let { ProcessExitReasonCache.deleteIsForegroundStatus(it) }
            }
            val app: Application? = Global.app
            // A null config also gives true for both flags through the elvis default.
            this.enableFreeReflect = config?.optBoolean(CFG_KEY_FREE_REFLECT, true) ?: true
            this.enableRelated = config?.optBoolean(CFG_KEY_RELATED, true) ?: true
            FireEyeLog.i(
                TAG,
                "[updateConfig] isEnableLast=$isEnableLast, processName=$processName," +
                        " enableFreeReflect=$enableFreeReflect, enableRelated=$enableRelated, app=$app"
            )
            // forceEnable skips the ratio check entirely, but collection of the previous exit
            // still runs.
            if (this.forceEnable) {
                this.enable = true
                FireEyeLog.i(TAG, "[updateConfig] forceEnable is true, set enable true and return")
                collectInBackground(app)
                return
            }
            // A null config disables monitoring for this run, yet collection still runs if the
            // plugin was enabled last time.
            if (config == null) {
                this.enable = false
                FireEyeLog.i(TAG, "[updateConfig] config is null, set enable false and return")
                collectInBackground(app)
                return
            }
            // A missing ratio becomes 0.0; the callback stores the switch type that
            // collectAndReportIfNeed compares with RESET.
            val ratio = config.optDouble(CFG_KEY_RATIO, 0.0)
            enable = PluginCommonSwitch.isEnableNow(this, ratio, object : PluginCommonSwitch.ISwitchTypeCallback {
                override fun switchType(type: PluginCommonSwitch.SwitchType) {
                    this@ProcessExitReasonPlugin.switchType = type
                }

            })
            collectInBackground(app)
            FireEyeLog.i(
                TAG,
                "[updateConfig] enable=$enable, switchType=$switchType, config=$config"
            )
        }
    }

    private fun collectInBackground(app: Application?) {
        // Does nothing without an Application or when isEnableLast is false. Any throwable from
        // collection is logged inside the lock block, so it does not leave the worker thread.
        if (app != null && isEnableLast) {
            ThreadUtil.runInThread {
                val lockFile = File(app.filesDir, PROCESS_FILE_LOCK)
                val fileOperateSynchronizer =
                    MultiProcessFileOperateSynchronizer(lockFile.absolutePath)
                fileOperateSynchronizer.safeFileOperate {
                    try {
                        collectAndReportIfNeed(app, processName)
                    } catch (throwable: Throwable) {
                        FireEyeLog.e(TAG, "collectAndReportIfNeed err=", throwable)
                    }
                }
            }
        }
    }

    override fun enable(): List<String>? {
        return if (this.enable) {
            // Records the current foreground state before registering, so the cache holds a value
            // even if onForeground never fires.
            recordIsForegroundStatus(Utils.isInterestingToUser())
            CrashPublisher.registerObserver(this)
            // Returns the perf type list only while enabled; null tells the caller the plugin is
            // off.
            listOf(PERF_TYPE)
        } else {
            null
        }
    }

    override fun disable() {
        // Mirrors enable(): the observer was registered only when enable was true.
        if (this.enable) {
            CrashPublisher.unRegisterObserver(this)
        }
    }

    /**
     * With an explicit real value it is used directly; with null, ProcessUILifecycleOwner decides.
     * Example: isForeground is 1 and the process goes to background, so -1 is cached; another
     * background report then skips the cache write. Without a process name nothing is cached.
     */
    private fun recordIsForegroundStatus(real: Boolean? = null) {
        processName?.let {
            val foreground = if (real != null) {
                if (real) 1 else -1
            } else {
                if (ProcessUILifecycleOwner.isProcessForeground()) 1 else -1
            }
            if (foreground != this.isForeground) {
                ProcessExitReasonCache.cacheIsForegroundStatus(it, foreground)
            }
            this.isForeground = foreground
        }
        FireEyeLog.i(
            TAG,
            "[recordIsForegroundStatus] processName=$processName, real=$real, isForeground=$isForeground"
        )
    }

    override fun onJavaCrash(crashDesc: CrashDesc) {
        FireEyeLog.e(TAG, "[onJavaCrash] crashDesc=${crashDesc}, processName=$processName")
        processName?.let {
            // 延迟上报，等待processExitInfo的到来
            ProcessExitReasonCache.cacheRelatedCrash(it, RelatedCrash(2, crashDesc))
        }
    }

    override fun onNativeCrash(crashDesc: CrashDesc) {
        FireEyeLog.e(TAG, "[onNativeCrash] crashDesc=${crashDesc}, processName=$processName")
        processName?.let {
            // 延迟上报，等待processExitInfo的到来
            ProcessExitReasonCache.cacheRelatedCrash(it, RelatedCrash(3, crashDesc))
        }
    }

    override fun onAnr(crashDesc: CrashDesc) {
        FireEyeLog.e(TAG, "[onAnr] crashDesc=${crashDesc}, " + " processName=$processName")
        processName?.let {
            // 延迟上报，等待processExitInfo的到来
            ProcessExitReasonCache.cacheRelatedCrash(it, RelatedCrash(1, crashDesc))
        }
    }

    /**
     * 由当前进程触发收集上一次退出原因即可
     */
    @Throws(IOException::class, JSONException::class)
    fun collectAndReportIfNeed(context: Context, processName: String?) {
        if (VERSION.SDK_INT >= VERSION_CODES.R) {
            if (enableFreeReflect && !unseal) {
                Reflection.unseal(context)
                unseal = true
            }
            processName?.let { itPName ->
                val exitInfo = filterBestMatchAppExitInfo(context, itPName)
                FireEyeLog.i(TAG, "[collectAndReportIfNeed] exitInfo=$exitInfo")
                if (exitInfo != null) {
                    // The conversion may return null, in which case this exit record is dropped.
                    val data: ProcessExitReasonData? =
                        ProcessExitReasonData.convertApplicationExitInfoToProcessExitReasonData(
                            exitInfo, isForegroundLast
                        )
                    data?.let {
                        FireEyeLog.i(TAG, "[collectAndReportIfNeed] ProcessExitReasonData=$it")
                        // 立刻处理
                        if (it.isNeedReportRightNowType()) {
                            val isCrashOrAnr = it.isCrashOrAnr()
                            if (isCrashOrAnr) {
                                // A cached crash is linked only when its type matches the exit
                                // reason; for example a cached type 2 with a REASON_ANR exit
                                // leaves relatedId unset by this block.
                                val relatedCrash = ProcessExitReasonCache.getRelatedCrash(itPName)
                                when {
                                    relatedCrash != null && relatedCrash.type == 1 && it.reason == ApplicationExitInfo.REASON_ANR -> {
                                        it.relatedId = relatedCrash.crashDesc.exceptionUuid
                                        it.relatedType = "anr"
                                    }
                                    relatedCrash != null && relatedCrash.type == 2 && it.reason == ApplicationExitInfo.REASON_CRASH -> {
                                        it.relatedId = relatedCrash.crashDesc.exceptionUuid
                                        it.relatedType = "crash"
                                    }
                                    relatedCrash != null && relatedCrash.type == 3 && it.reason == ApplicationExitInfo.REASON_CRASH_NATIVE -> {
                                        it.relatedId = relatedCrash.crashDesc.exceptionUuid
                                        it.relatedType = "crash"
                                    }
                                }
                            }
                            FireEyeLog.i(
                                TAG,
                                "[collectAndReportIfNeed] isCrashOrAnr=$isCrashOrAnr, relatedId=${it.relatedId}, relatedType=${it.relatedType}"
                            )
                            // Non-crash types are always reported; a crash or ANR is reported only
                            // if linking is off or a match set relatedId. Example: enableRelated
                            // true, REASON_CRASH and no cached Java crash means nothing is sent.
                            if (!isCrashOrAnr || !enableRelated || it.relatedId != null) {
                                report(listOf(it))
                            }
                            // The related crash is deleted whether or not it matched, so it cannot
                            // attach to a later exit record.
                            ProcessExitReasonCache.deleteRelatedCrash(itPName)
                        } else {
                            // Types that do not need an immediate report wait in the cache for a
                            // RESET flush.
                            ProcessExitReasonCache.cacheProcessExitReasonData(it)
                        }
                    }
                }
            }
            // Runs even when processName is null; the cache is cleared only after the reports are
            // queued, by posting to the ReportMachine handler and then to a worker thread.
            if (switchType == PluginCommonSwitch.SwitchType.RESET) {
                ProcessExitReasonCache.getProcessExitReasonDataCache()?.let { waitReportList ->
                    report(waitReportList)
                    // 清除
                    ReportMachine.handler.post {
                        ThreadUtil.runInThread {
                            ProcessExitReasonCache.clearProcessExitReasonDataCache()
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the first recorded exit info whose process name matches the given one.
     */
    private fun filterBestMatchAppExitInfo(context: Context, processName: String): ApplicationExitInfo? {
        if (VERSION.SDK_INT >= VERSION_CODES.R) {
            // Requests up to 20 records for this package with pid 0, meaning any pid; if the
            // service is not an ActivityManager, the result is null and nothing matches.
            val exitReasons: List<ApplicationExitInfo>? =
                (context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager)
                    ?.getHistoricalProcessExitReasons(context.packageName, 0, 20)
            FireEyeLog.i(TAG, "[filterBestMatchAppExitInfo] exitReasons?.size=${exitReasons?.size}")
            // Dumps every record only in debug builds, to help compare process names.
            if (FireEye.with().isDebug()) {
                exitReasons?.forEach {
                    FireEyeLog.d(TAG, "[filterBestMatchAppExitInfo] $it")
                }
            }
            exitReasons?.forEach {
                if (processName == it.processName) {
                    return it
                }
            }
        }
        return null
    }

    private fun report(dataList: List<ProcessExitReasonData>) {
        FireEyeLog.i(TAG, "[report] dataList.size=${dataList.size}")
        // Each record with a non-blank attachFile becomes its own issue carrying the zip; the rest
        // share one issue under "list". Example: three records, one with an attachment, produce
        // two issues.
        if (dataList.isNotEmpty()) {
            val noAttachDataList = ArrayList<ProcessExitReasonData>()
            dataList.forEach {
                if (it.attachFile.isBlank()) {
                    noAttachDataList.add(it)
                } else {
                    val obj = JSONObject()
                    val array = JSONArray().apply { put(it.toReportJson()) }
                    obj.put("list", array)
                    FireEyeLog.d(TAG, "[report] with attach file, obj=$obj")
                    val issue = Issue(
                        PERF_TYPE,
                        PERF_NAME,
                        obj,
                        listOf(IssueFile("att_file.zip", it.attachFile))
                    )
                    // The plugin receives the outcome, which its callbacks below only log.
                    issue.reportCallback = this
                    reportIssue(issue)
                }
            }
            if (noAttachDataList.size > 0) {
                val obj = JSONObject()
                val array = JSONArray().apply {
                    noAttachDataList.forEach {
                        put(it.toReportJson())
                    }
                }
                obj.put("list", array)
                FireEyeLog.d(TAG, "[report] without attach file, obj=$obj")
                val issue = Issue(
                    PERF_TYPE,
                    PERF_NAME,
                    obj,
                    null
                )
                issue.reportCallback = this
                reportIssue(issue)
            }
        }
    }

    override fun pluginName(): String {
        return NAME
    }

    override fun onForeground(isForeground: Boolean) {
        // The passed flag is ignored; recordIsForegroundStatus asks the lifecycle owner instead.
        if (enable) {
            FireEyeLog.i(TAG, "[onForeground] isForeground=$isForeground")
            recordIsForegroundStatus()
        }
    }

    override fun onSuccess(dbId: Int) {
        FireEyeLog.i(TAG, "[ReportCallback.onSuccess] dbId=$dbId")
    }

    override fun onFailure(errorCode: Int?, errorMsg: String?, dbId: Int, t: Throwable?) {
        // Passes the throwable to the log only when one was given.
        if (t != null) {
            FireEyeLog.e(
                TAG,
                "[ReportCallback.onFailure] dbId=$dbId, errorCode=$errorCode, errorMsg=$errorMsg",
                t
            )
        } else {
            FireEyeLog.e(
                TAG,
                "[ReportCallback.onFailure] dbId=$dbId, errorCode=$errorCode, errorMsg=$errorMsg"
            )
        }
    }

    /**
     * No cleanup here; observer removal happens in disable().
     */
    override fun destroy() {

    }

}
