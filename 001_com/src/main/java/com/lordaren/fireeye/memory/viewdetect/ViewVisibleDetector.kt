/*
 * Sorts every view of a detection pass into ViewStub, invisible or visible lists of readable
 * names. At endDetect it reports the page when invisible views are both numerous and a large
 * enough share. beforeDetect resets the lists and pageName and detect fills them, so the three
 * calls must come in that order. Pages reported under a non-empty name are skipped on later
 * passes.
 */
package com.lordaren.fireeye.memory.viewdetect

import android.text.TextUtils
import android.view.View
import com.lordaren.fireeye.memory.MemoryManager
import com.lordaren.fireeye.memory.util.ClassUtil
import com.lordaren.fireeye.memory.util.MLog

class ViewVisibleDetector(private val reporter: IViewVisibleReporter?) : IDetector {

    companion object {
        private const val TAG = "ViewVisibleDetector"
        private const val ANDROID_VIEW = "android.view."
        private const val ANDROID_WIDGET = "android.widget."
        private const val VIEW_STUB_NAME = "ViewStub"
        private const val INVISIBLE_VIEW_COUNT_THRESHOLD = 20
    }

    private var pageName: String? = null
    private val reportedPages = ArrayList<String>()

    private val viewStubViews = ArrayList<String>()
    private val invisibleViews = ArrayList<String>()
    private val visibleViews = ArrayList<String>()
    override fun beforeDetect() {
        pageName = null
        viewStubViews.clear()
        invisibleViews.clear()
        visibleViews.clear()
    }

    override fun detect(pageName: String, viewChain: String, view: View) {
        // Already reported pages add nothing, which leaves the lists empty and pageName null, so
        // endDetect cannot report them again.
        if (reportedPages.contains(pageName)) {
            return
        }
        this@ViewVisibleDetector.pageName = pageName
        // Stubs are matched by simple class name before the size and visibility test, so they go
        // into their own list rather than the invisible one.
        if (VIEW_STUB_NAME == view.javaClass.simpleName) {
            viewStubViews.add(genViewName(view))
        } else if (view.measuredHeight == 0 || view.measuredWidth == 0 || view.visibility != View.VISIBLE) {
            invisibleViews.add(genViewName(view))
        } else {
            visibleViews.add(genViewName(view))
        }
    }

    override fun endDetect() {
        MLog.i(TAG, "[endDetect]:pageName:$pageName, viewStubViews.size:${viewStubViews.size}" +
                ", visibleViews.size:${visibleViews.size}" +
                ", invisibleViews.size:${invisibleViews.size}")

        val total = viewStubViews.size + invisibleViews.size + visibleViews.size
        // For example, 25 invisible views out of 40 give 0.625, which is reported only if the
        // configured threshold is at most 0.625. With 0 views, the count test fails before the
        // ratio is looked at.
        val invisibleRatio = 1.0f * invisibleViews.size / total
        //判断条件有二个，invisibleViews需要超过一定数量，然后占比超过一定阈值
        if (invisibleViews.size >= INVISIBLE_VIEW_COUNT_THRESHOLD
                && invisibleRatio >= MemoryManager.config.invisibleViewThreshold
        ) {
            //将页面保存起来，保证每个页面只输出一次
            if (!TextUtils.isEmpty(pageName)) {
                // An empty or null page name is not recorded, so such a page can be reported on
                // every pass.
                reportedPages.add(pageName!!)
            }
            reporter?.report(pageName ?: "", viewStubViews, invisibleViews, visibleViews)
        }
    }

    /**
     * Framework views keep only their simple name and other views their full class name. A
     * 100-by-0 TextView becomes "TextView{id=..., w=100, h=0}", with the id taken from
     * ClassUtil.generateReportViewId.
     */
    private fun genViewName(view: View): String {
        val sb = StringBuilder()
        val clsName = view.javaClass.name
        if (clsName.startsWith(ANDROID_VIEW) || clsName.startsWith(ANDROID_WIDGET)) {
            sb.append(view.javaClass.simpleName)
        } else {
            sb.append(clsName)
        }
        sb.append("{")
            .append("id=")
            .append(ClassUtil.generateReportViewId(view))
            .append(", w=")
            .append(view.measuredWidth)
            .append(", h=")
            .append(view.measuredHeight)
            .append("}")
        return sb.toString()
    }

}
