/*
 * Connects LeakCanary to this module's issue reporting. init posts InitRunnable to the UI thread,
 * and the runnable either turns heap dumping off or installs a config that adds this object's heap
 * dumper and event listener. When a heap analysis succeeds, the listener turns each application
 * leak into a leak type and a reference path, gathers them into one JSON object, and reports it
 * through MemoryManager.memoryPlugin along with the LeakCanary version read by reflection. The
 * heap dumper uses a forked dump when it can and otherwise dumps in process.
 */
package com.lordaren.fireeye.memory

import android.os.Debug
import com.kwai.koom.javaoom.fastdump.ForkJvmHeapDumper
import com.lordaren.fireeye.lib.base.report.Issue
import com.lordaren.fireeye.lib.base.util.thread.ThreadUtil
import com.lordaren.fireeye.memory.util.MLog
import com.lordaren.fireeye.memory.util.MemoryUtil
import java.io.File
import java.util.ArrayList
import leakcanary.HeapDumper
import leakcanary.LeakCanary
import org.json.JSONArray
import org.json.JSONObject

object LeakcanaryHelper {
    private const val TAG = "LeakcanaryHelper"

    private const val SOURCE = "LeakCanary"

    private const val TYPE_ACTIVITY = "Activity"

    private const val TYPE_FRAGMENT = "Fragment"

    private const val TYPE_SERVICE = "Service"

    private const val TYPE_VIEW = "View"

    private const val TYPE_VIEW_MODEL = "ViewModel"

    private const val TYPE_OTHER = "Other"

    private const val TYPE_ACTIVITY_STR = "Activity#onDestroy()"

    private const val TYPE_FRAGMENT_STR = "Fragment#onDestroy()"

    private const val TYPE_SERVICE_STR = "Service#onDestroy()"

    private const val TYPE_VIEW_FRAGMENT_STR = "Fragment#onDestroyView()"

    private const val TYPE_VIEW_STR = "View#onDetachedFromWindow()"

    private const val TYPE_VIEW_MODEL_STR = "ViewModel#onCleared()"

    private const val KEY_LEAK_TYPE = "leakType"

    private const val KEY_REFERENCE_PATH = "referencePath"

    private const val KEY_LEAK_RESULT = "leakResult"

    /**
     * LeakCanary is configured asynchronously, so it keeps its default config until the posted
     * runnable runs.
     */
    fun init() {
        ThreadUtil.runOnUIThread(InitRunnable)
    }

    private val listener = object : leakcanary.EventListener {
        override fun onEvent(event: leakcanary.EventListener.Event) {
            // Only successful analyses are handled, and all other events are ignored.
            when (event) {
                is leakcanary.EventListener.Event.HeapAnalysisDone.HeapAnalysisSucceeded -> {
                    val analysis = event.heapAnalysis
                    val leaks = analysis.applicationLeaks
                    // An analysis with no application leaks reports nothing.
                    if (leaks.isEmpty()) {
                        MLog.i(TAG, "[start] disable leakcanary")
                        return
                    }
                    // This outer object holds the array for all leaks under leakResult, while the
                    // leakJsonObj declared inside the loop is a separate per-leak object that
                    // shadows it.
                    val leakJsonObj = JSONObject()
                    val leakResultJsonArr = JSONArray()
                    for (leak in leaks) {
                        val leakJsonObj = JSONObject()
                        val refPathArr = ArrayList<String>()
                        // Only the first trace of each leak is used.
                        val leakTrace = leak.leakTraces[0]
                        val heapNode = leakTrace.leakingObject
                        val refPath = leakTrace.referencePath
                        // The path starts with the leaking object's class and then walks the
                        // reference path in reverse, so it runs from the leaking object back
                        // toward the root.
                        refPathArr.add(heapNode.className)
                        for (p in refPath.reversed()) {
                            var refPathItem = p.originObject.className
                            p.referenceDisplayName.apply {
                                // A display name starting with "[" is not appended, while any
                                // other name is added after a dot. For example, class
                                // com.app.Holder with reference sInstance gives
                                // "com.app.Holder.sInstance", but with "[3]" it gives just
                                // "com.app.Holder".
                                if (!startsWith("[")) {
                                    refPathItem = "$refPathItem.$this"
                                }
                            }
                            refPathArr.add(refPathItem)
                        }
                        val refPathJsonArr = JSONArray()
                        for (item in refPathArr) {
                            refPathJsonArr.put(item)
                        }
                        leakJsonObj.put(KEY_LEAK_TYPE, checkLeakType(heapNode.leakingStatusReason))
                        leakJsonObj.put(KEY_REFERENCE_PATH, refPathJsonArr)
                        leakResultJsonArr.put(leakJsonObj)
                    }
                    leakJsonObj.put(KEY_LEAK_RESULT, leakResultJsonArr)
                    val version = leakCanaryVersion()
                    MLog.i(TAG, "leakcanary version:$version leak result:$leakJsonObj")
                    val issue = Issue(
                        "02",
                        "memory_leak",
                        leakJsonObj,
                        null,
                        issueSource = SOURCE,
                        issueVersion = version
                    )
                    // The safe call skips reporting when no memory plugin is set.
                    MemoryManager.memoryPlugin?.reportIssue(issue)
                }
                else -> {
                }
            }
        }
    }

    private val dumpHeap = object : HeapDumper {
        override fun dumpHeap(heapDumpFile: File) {
            // A forked dump is used only when the native library is loaded and the caller is off
            // the main thread.
            if (MemoryUtil.sIsSoLoaded && !ThreadUtil.isMainThread()) {
                MLog.i(TAG, "use fork dump.")
                val result = ForkJvmHeapDumper.getInstance().dump(heapDumpFile.absolutePath)
                MLog.i(TAG, "fork dump ret:$result")
                // Fall back to the in-process dump when the forked dump fails
                if (!result) {
                    Debug.dumpHprofData(heapDumpFile.absolutePath)
                }
            } else {
                Debug.dumpHprofData(heapDumpFile.absolutePath)
            }
        }
    }

    private object InitRunnable : Runnable {
        override fun run() {
            try {
                if (!MemoryManager.config.enableLeakcanary) {
                    MLog.i(TAG, "[start] disable leakcanary")
                    // With heap dumps turned off, LeakCanary never reaches an analysis, so the
                    // listener is never installed or fired.
                    LeakCanary.config = LeakCanary.config.copy(dumpHeap = false)
                    return
                }
                LeakCanary.showLeakDisplayActivityLauncherIcon(false)
                val leakConfig = LeakCanary.config
                // copy keeps every other existing setting, and the listener is appended to the
                // existing listeners instead of replacing them.
                LeakCanary.config = leakConfig.copy(
                    retainedVisibleThreshold = MemoryManager.config.leakcanaryObjectThreshold,
                    computeRetainedHeapSize = false,
                    heapDumper = dumpHeap,
                    eventListeners = leakConfig.eventListeners + listener,
                    useExperimentalLeakFinders = false
                )
                MLog.i(TAG, "init leakcanary success")
            } catch (e: Throwable) {
                // A failure here is logged, and LeakCanary.config is left as it was before the
                // failing step.
                MLog.e(TAG, "init leakcanary error", e)
            }
        }
    }

    /**
     * Checks run in order and the first substring found wins. For example, a reason containing
     * "Fragment#onDestroyView()" does not contain "Fragment#onDestroy()" because the parenthesis
     * differs, so it maps to View.
     */
    private fun checkLeakType(leakingStatusReason: String): String {
        return when {
            leakingStatusReason.contains(TYPE_ACTIVITY_STR) -> TYPE_ACTIVITY
            leakingStatusReason.contains(TYPE_FRAGMENT_STR) -> TYPE_FRAGMENT
            leakingStatusReason.contains(TYPE_SERVICE_STR) -> TYPE_SERVICE
            leakingStatusReason.contains(TYPE_VIEW_MODEL_STR) -> TYPE_VIEW_MODEL
            leakingStatusReason.contains(TYPE_VIEW_FRAGMENT_STR) -> TYPE_VIEW
            leakingStatusReason.contains(TYPE_VIEW_STR) -> TYPE_VIEW
            else -> TYPE_OTHER
        }
    }

    /**
     * Reads the static version field of a LeakCanary internal class by reflection, and returns
     * "Unknown" if the class or field cannot be read.
     */
    private fun leakCanaryVersion(): String {
        return try {
            val clazz = Class.forName("leakcanary.internal.InternalLeakCanary")
            val field = clazz.getDeclaredField("version")
            field.isAccessible = true
            field.get(null) as String
        } catch (e: Throwable) {
            "Unknown"
        }
    }
}
