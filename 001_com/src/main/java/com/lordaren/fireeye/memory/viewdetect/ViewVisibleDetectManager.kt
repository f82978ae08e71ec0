/*
 * Connects one ViewVisibleDetector to RootViewDetect and turns its findings into a JSON issue.
 * start and stop register and unregister that detector. The reporter builds a payload from the
 * page name, the three list sizes and the joined invisible view names, then hands it to
 * MemoryManager's plugin.
 */
package com.lordaren.fireeye.memory.viewdetect

import com.lordaren.fireeye.lib.base.report.Issue
import com.lordaren.fireeye.memory.MemoryManager
import com.lordaren.fireeye.memory.util.MLog
import kotlin.jvm.JvmStatic
import org.json.JSONObject

object ViewVisibleDetectManager {

    private const val TAG = "ViewVisibleDetectManager"

    private const val KEY_PAGE_NAME = "pageName"
    private const val KEY_VIEW_STUB_SIZE = "viewStubSize"
    private const val KEY_INVISIBLE_VIEW_SIZE = "invisibleSize"
    private const val KEY_VISIBLE_VIEW_SIZE = "visibleSize"
    private const val KEY_INVISIBLE_VIEWS = "invisibleViews"

    private val reporter = object : IViewVisibleReporter {
        override fun report(
                pageName: String,
                viewStubViews: ArrayList<String>,
                invisibleViews: ArrayList<String>,
                visibleViews: ArrayList<String>
        ) {
            // A page with no invisible views produces no issue.
            if (invisibleViews.isEmpty()) {
                return
            }

            MLog.i(
                    TAG,
                    "[report]:pageName:$pageName, invisibleViews.size:${invisibleViews.size}"
            )
            //JSONObject, invisibleSize, PageName
            val reportJson = JSONObject()
            reportJson.put(KEY_PAGE_NAME, pageName)
            reportJson.put(KEY_INVISIBLE_VIEW_SIZE, invisibleViews.size)
            reportJson.put(KEY_VISIBLE_VIEW_SIZE, visibleViews.size)
            reportJson.put(KEY_VIEW_STUB_SIZE, viewStubViews.size)

            // Each name is followed by " \n", so names A and B become "A \nB \n".
            val invisibleViewStr = StringBuilder()
            invisibleViews.forEach {
                invisibleViewStr.append(it)
                invisibleViewStr.append(" \n")
            }

            reportJson.put(KEY_INVISIBLE_VIEWS, invisibleViewStr)

            MLog.i(TAG, "[report]:reportJson:$reportJson")
            val issue = Issue("19", "view", reportJson, null)
            // With no memoryPlugin set, the issue is not reported.
            MemoryManager.memoryPlugin?.reportIssue(issue)
        }
    }

    private var viewVisibleDetector = ViewVisibleDetector(reporter)

    @JvmStatic
    fun start() {
        // Unregistering first stops repeated start calls from adding the detector twice, since
        // registerDetector does not check for duplicates.
        stop()
        MLog.i(TAG, "start invisible view monitor.")
        RootViewDetect.registerDetector(viewVisibleDetector)
    }

    @JvmStatic
    fun stop() {
        RootViewDetect.unregisterDetector(viewVisibleDetector)
    }
}
