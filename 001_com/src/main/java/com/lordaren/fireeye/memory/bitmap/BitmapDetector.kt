/*
 * Scans views for drawables whose bitmaps a supplied checker flags, collecting one BitmapInfo per
 * hit and passing the batch to a reporter. A detection round runs beforeDetect, then detect once
 * per view, then endDetect. beforeDetect empties the pending list, detect fills it through every
 * registered size provider, and endDetect hands the list over only when it is non-empty.
 */
package com.lordaren.fireeye.memory.bitmap

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView

import com.lordaren.fireeye.memory.bitmap.checker.IBitmapChecker
import com.lordaren.fireeye.memory.bitmap.datainfo.BitmapInfo
import com.lordaren.fireeye.memory.bitmap.datainfo.DrawableInfo
import com.lordaren.fireeye.memory.bitmap.listener.IBitmapReporter
import com.lordaren.fireeye.memory.bitmap.provider.AbstractDrawableSizeProvider
import com.lordaren.fireeye.memory.bitmap.provider.BitmapDrawableSizeProvider
import com.lordaren.fireeye.memory.bitmap.provider.RootDrawableSizeProvider
import com.lordaren.fireeye.memory.bitmap.provider.StateListDrawableSizeProvider
import com.lordaren.fireeye.memory.util.ClassUtil
import com.lordaren.fireeye.memory.viewdetect.IDetector

class BitmapDetector(
    private val bitmapSizeChecker: IBitmapChecker,
    private val reporter: IBitmapReporter?
) : IDetector {

    /**
     * Providers keyed by their type(); the first provider added for a type wins, so the three
     * registered in init cannot be replaced by a later provider that reports the same type.
     */
    private val viewCheckers: HashMap<String, AbstractDrawableSizeProvider> = hashMapOf()

    init {
        addDrawableSizeProvider(BitmapDrawableSizeProvider())
        addDrawableSizeProvider(StateListDrawableSizeProvider())
        addDrawableSizeProvider(RootDrawableSizeProvider())
    }

    fun addDrawableSizeProvider(drawableSizeChecker: AbstractDrawableSizeProvider) {
        if (!viewCheckers.containsKey(drawableSizeChecker.type())) {
            viewCheckers[drawableSizeChecker.type()] = drawableSizeChecker
        }
    }

    /**
     * Hash codes of every BitmapInfo recorded so far; this list is never cleared, so an entry
     * whose hash was seen in an earlier round is not recorded again in a later one.
     */
    private val reportedList = ArrayList<Int>()
    private val bitmapInfoList = ArrayList<BitmapInfo>()

    override fun beforeDetect() {
        bitmapInfoList.clear()
    }

    override fun detect(pageName: String, viewChain: String, view: View) {
        val background: Drawable? = view.background
        val driver: Drawable? = if (view is ImageView) {
            view.drawable
        } else {
            null
        }
        // Each provider is asked about both the background and the src drawable, and each non-null
        // result is checked separately, so one view can yield up to two hits per provider.
        viewCheckers.values.forEach { provider ->
            addToBitmapList(pageName, viewChain, view, provider.checkBackground(background))
            addToBitmapList(pageName, viewChain, view, provider.checkSrc(driver))
        }
    }

    /**
     * The reporter receives this detector's own list, which the next beforeDetect empties.
     */
    override fun endDetect() {
        if (bitmapInfoList.size > 0) {
            this.reporter?.report(bitmapInfoList)
        }
    }

    private fun addToBitmapList(pageName: String, viewChain: String, view: View, drawableInfo: DrawableInfo?) {
        if (drawableInfo == null) {
            return
        }
        val exceed: Boolean = bitmapSizeChecker.check(view, drawableInfo)
        if (exceed) { // 只有检测命中才会记录并上报
            val info = BitmapInfo(
                pageName, ClassUtil.generateReportViewId(view), viewChain, view.width, view.height,
                drawableInfo.width, drawableInfo.height, drawableInfo.type, drawableInfo.allocatedByteSize, drawableInfo.imageUrl, System.currentTimeMillis()
            )
            // The hash check skips entries already seen in any round, while the contains check
            // skips equal entries within this round.
            if (!reportedList.contains(info.hashCode()) && !bitmapInfoList.contains(info)) {
                bitmapInfoList.add(info)
                reportedList.add(info.hashCode())
            }
        }
    }
}
