/*
 * Flags a drawable whose pixel count is at least a configured multiple of its view's area and
 * whose allocated byte size also exceeds the configured size threshold. The factor is read from
 * config on every check and is never allowed below 1.2.
 */
package com.lordaren.fireeye.memory.bitmap.checker

import android.view.View
import com.lordaren.fireeye.memory.MemoryManager
import com.lordaren.fireeye.memory.bitmap.datainfo.DrawableInfo

/**
 * 超过ImageView阈值（默认1.2f）的bitmap判断器。
 */
internal class ExceedBitmapChecker : IBitmapChecker {
    override fun check(view: View?, info: DrawableInfo?): Boolean {
        return checkBitmap(view, info)
    }

    /**
     * Clamps the configured factor from below. For example, a config value of 1.0 yields 1.2,
     * while 2.0 is kept as 2.0.
     */
    override fun getThreshold(): Float {
        return kotlin.run {
            val factor = MemoryManager.config.exceedBitmapThresholdFactor
            if (factor < DEFAULT_MIN_EXCEED_FACTOR) {
                DEFAULT_MIN_EXCEED_FACTOR
            } else {
                factor
            }
        }
    }

    /**
     * Unmeasured or zero-sized views return false. Example: a 100x100 view gives 10000 target
     * pixels, and at factor 1.2 the bar is 12000. A 110x110 drawable (12100 pixels) passes the
     * pixel test, but a 100x110 one (11000 pixels) fails.
     */
    fun checkBitmap(view: View?, drawableInfo: DrawableInfo?): Boolean {
        if (view == null || view.width <= 0 || view.height <= 0 || drawableInfo == null) {
            return false
        }
        val targetPixels = view.width * view.height
        val bitmapPixels = drawableInfo.width * drawableInfo.height
        // 超过targetPixels（View宽*高）的threshold倍，且大小超过阈值
        return bitmapPixels >= targetPixels * getThreshold() &&
                drawableInfo.allocatedByteSize > MemoryManager.config.exceedInvisibleBitmapSizeThreshold
    }

    companion object {
        // 默认超过ImageView的1.2倍
        private const val DEFAULT_MIN_EXCEED_FACTOR = 1.2f
    }
}
