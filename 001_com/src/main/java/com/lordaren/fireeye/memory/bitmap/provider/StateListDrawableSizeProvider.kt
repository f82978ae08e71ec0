package com.lordaren.fireeye.memory.bitmap.provider

import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import com.lordaren.fireeye.memory.bitmap.datainfo.DrawableInfo

/** A StateListDrawable: the bitmap of the state it shows now. */
class StateListDrawableSizeProvider : AbstractDrawableSizeProvider() {
    override fun type(): String = "StateListDrawable"

    override fun getDrawableInfo(drawable: Drawable, showType: Int): DrawableInfo? {
        if (drawable !is StateListDrawable) {
            return null
        }
        val bitmap = (drawable.current as? BitmapDrawable)?.bitmap ?: return null
        return DrawableInfo(bitmap.width, bitmap.height, showType, bitmap.allocationByteCount)
    }
}
