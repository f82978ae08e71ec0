/*
 * Dumps the Java heap to an hprof file beside the task directory and, when configured, starts a
 * heap analysis service that writes a JSON report into that directory. start runs a chain of
 * guards (config, API level, SDK match, native library loaded), and each failed guard ends in a
 * callback with an error code. A delayed timeout task and the service's success and error
 * callbacks race to report. The synchronized callback lets only the first through, cancels the
 * timeout and passes the code to the listener as code 2.
 */
package com.lordaren.fireeye.memory.analysis

import android.os.Build
import com.kwai.koom.javaoom.fastdump.ForkJvmHeapDumper
import com.kwai.koom.javaoom.hprof.ForkStripHeapDumper
import com.kwai.koom.javaoom.monitor.analysis.AnalysisExtraData
import com.kwai.koom.javaoom.monitor.analysis.AnalysisReceiver
import com.kwai.koom.javaoom.monitor.analysis.HeapAnalysisService
import com.kwai.koom.javaoom.monitor.tracker.model.SystemInfo
import com.lordaren.fireeye.memory.MemoryManager
import com.lordaren.fireeye.memory.common.Constants
import com.lordaren.fireeye.memory.common.MemoryEvent
import com.lordaren.fireeye.memory.util.MLog
import com.lordaren.fireeye.memory.util.MemoryUtil
import com.lordaren.fireeye.memory.util.postDelay
import com.lordaren.fireeye.memory.util.removePost
import java.io.File

class JavaAnalyst internal constructor(private val mListener: IInnerAnalysisResult) : IAnalyst {

    companion object {
        private const val TAG = "JavaAnalyst"
        /**
         * Four minutes, 240,000 ms; after this the delayed task reports ANALYST_FAIL unless a
         * result was already sent.
         */
        private const val ANALYST_TIME_OUT = 4 * 60 * 1000L

        const val DUMP_FILE_NAME = "java_dump.hprof"
    }

    /**
     * Set by callback once a result is sent and reset at each start, so a reused instance can
     * report again.
     */
    private var hasCallback = false
    /**
     * Posted in start and removed in callback; the hasCallback check makes it a no-op if it fires
     * after a result was sent.
     */
    private val mDelayTask = {
        if (!hasCallback) {
            MemoryEvent.techReport(600, 0, ANALYST_TIME_OUT)
            callback(Constants.Error.ANALYST_FAIL.first.toInt())
        }
    }

    override fun start(task: AnalysisTask) {
        hasCallback = false
        MemoryEvent.dispatch(210)
        if (!MemoryManager.config.enableDalvikAnalysis || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            callback(Constants.Error.DISABLE.first.toInt())
            return
        }


        if (!MemoryManager.config.dumpSdkVersionMatch) {
            MLog.e(TAG, "cannot analysis dump: sdk version not match!")
            callback(Constants.Error.DISABLE.first.toInt())
            return
        }

        if (!MemoryUtil.sIsSoLoaded) {
            callback(Constants.Error.SO_FAIL.first.toInt())
            return
        }

        MemoryEvent.dispatch(212)
        SystemInfo.INSTANCE.refresh()

        // Posted before dumping so that a dump or analysis that never reports still ends with
        // ANALYST_FAIL.
        postDelay(mDelayTask, ANALYST_TIME_OUT)

        var dumpResult = false
        // The dump goes in the parent of task.dir, e.g. /a/b gives /a/java_dump.hprof; a stale
        // file of that name is removed first.
        val parent = File(task.dir).parentFile
        val dumpFile = File(parent, DUMP_FILE_NAME)

        if (dumpFile.exists()) {
            dumpFile.delete()
        }

        val dumpPath = dumpFile.absolutePath
        try {
            // analysisHprof picks the fork dumper, otherwise the stripping dumper; a thrown error
            // leaves dumpResult false and leads to DUMP_FAIL.
            dumpResult = if (MemoryManager.config.analysisHprof) {
                ForkJvmHeapDumper.getInstance().dump(dumpPath)
            } else {
                ForkStripHeapDumper.getInstance().dump(dumpPath)
            }
        } catch (e: Throwable) {
            MLog.e(TAG, "dump exception!", e)
        }

        MLog.i(TAG, "dump result $dumpResult")

        if (!dumpResult) {
            callback(Constants.Error.DUMP_FAIL.first.toInt())
            return
        }

        /**
         * dump成功
         */
        task.result.hprofFilePath = dumpPath
        MemoryEvent.dispatch(213)

        // Without analysis the dump is kept on the result, but the listener is told DISABLE, not
        // SUCCESS.
        if (!MemoryManager.config.analysisHprof) {
            callback(Constants.Error.DISABLE.first.toInt())
            return
        }

        val extraData = AnalysisExtraData()
        val resultJson = task.dir + "/dump.json"
        val jsonFile = File(resultJson)
        val now = System.currentTimeMillis()
        try {
            // A null application throws inside this try and is reported as ANALYST_FAIL.
            HeapAnalysisService.startAnalysisService(Constants.App.application!!,
                dumpPath, resultJson, extraData, object : AnalysisReceiver.ResultCallBack {
                    override fun onError() {
                        MemoryEvent.techReport(600, 0,
                            System.currentTimeMillis() - now)
                        MLog.e(TAG, "heap analysis error, do file delete")
                        val dumpFile = File(dumpPath)
                        if (dumpFile.exists()) {
                            dumpFile.delete()
                        }

                        if (jsonFile.exists()) {
                            jsonFile.delete()
                        }

                        callback(Constants.Error.ANALYST_FAIL.first.toInt())
                    }

                    override fun onSuccess() {
                        MLog.i(TAG, "heap analysis success, do upload")
                        MemoryEvent.techReport(600, 1,
                            System.currentTimeMillis() - now)
                        // The hprof stays on disk after success unless removeHprof is set.
                        if (MemoryManager.config.removeHprof) {
                            val dumpFile = File(dumpPath)
                            if (dumpFile.exists()) {
                                dumpFile.delete()
                            }
                        }

                        MemoryEvent.dispatch(215)
                        callback(Constants.Error.SUCCESS.first.toInt())
                    }
                })
        } catch (e: Exception) {
            MLog.e(TAG, "runAnalysis fail!", e)
            MemoryEvent.techReport(600, 0,
                System.currentTimeMillis() - now)
            callback(Constants.Error.ANALYST_FAIL.first.toInt())
        }
    }

    /**
     * Synchronized so that the timeout task, the service callbacks and start's early returns
     * report at most once per start.
     */
    @Synchronized
    private fun callback(result: Int) {
        if (hasCallback) {
            return
        }
        hasCallback = true

        removePost(mDelayTask)
        MemoryEvent.dispatch(211)
        mListener.onResult(2, result)
    }
}
