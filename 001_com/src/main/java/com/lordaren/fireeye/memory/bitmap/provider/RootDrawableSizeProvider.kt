package com.lordaren.fireeye.memory.bitmap.provider

import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import com.lordaren.fireeye.memory.bitmap.datainfo.DrawableInfo

/**
 * Any other drawable with a size of its own: what it takes drawn as ARGB_8888 (4 bytes a pixel).
 */
class RootDrawableSizeProvider : AbstractDrawableSizeProvider() {
    override fun type(): String = "Drawable"

    override fun getDrawableInfo(drawable: Drawable, showType: Int): DrawableInfo? {
        if (drawable is BitmapDrawable || drawable is StateListDrawable) {
            return null
        }
        val width = drawable.intrinsicWidth
        val height = drawable.intrinsicHeight
        if (width <= 0 || height <= 0) {
            return null
        }
        return DrawableInfo(width, height, showType, width * height * 4)
    }
}
