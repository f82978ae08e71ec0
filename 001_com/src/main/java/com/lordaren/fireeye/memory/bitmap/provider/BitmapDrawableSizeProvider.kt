package com.lordaren.fireeye.memory.bitmap.provider

import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import com.lordaren.fireeye.memory.bitmap.datainfo.DrawableInfo

/** A BitmapDrawable: its bitmap's size and allocation. */
class BitmapDrawableSizeProvider : AbstractDrawableSizeProvider() {
    override fun type(): String = "BitmapDrawable"

    override fun getDrawableInfo(drawable: Drawable, showType: Int): DrawableInfo? {
        val bitmap = (drawable as? BitmapDrawable)?.bitmap ?: return null
        return DrawableInfo(bitmap.width, bitmap.height, showType, bitmap.allocationByteCount)
    }
}
