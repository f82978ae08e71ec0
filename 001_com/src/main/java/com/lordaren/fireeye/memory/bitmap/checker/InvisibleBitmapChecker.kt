/*
 * Flags a drawable whose view is INVISIBLE or GONE (anything but VISIBLE) and whose allocated byte
 * size exceeds the configured threshold.
 */
package com.lordaren.fireeye.memory.bitmap.checker

import android.view.View
import com.lordaren.fireeye.memory.MemoryManager
import com.lordaren.fireeye.memory.bitmap.datainfo.DrawableInfo

/**
 * 检测不可见的大图判断器。
 */
internal class InvisibleBitmapChecker : IBitmapChecker {

    override fun check(view: View?, info: DrawableInfo?): Boolean {
        return checkBitmap(view, info)
    }

    /**
     * The byte threshold is exposed as a Float through the interface, and checkBitmap converts it
     * back to Int before comparing.
     */
    override fun getThreshold(): Float {
        return MemoryManager.config.exceedInvisibleBitmapSizeThreshold.toFloat()
    }

    fun checkBitmap(view: View?, drawableInfo: DrawableInfo?): Boolean {
        if (view == null || drawableInfo == null) {
            return false
        }
        // 不可见且item大于阈值
        return view.visibility != View.VISIBLE && drawableInfo.allocatedByteSize > getThreshold().toInt()
    }
}
