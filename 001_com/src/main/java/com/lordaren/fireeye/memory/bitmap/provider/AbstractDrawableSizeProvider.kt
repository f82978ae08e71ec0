package com.lordaren.fireeye.memory.bitmap.provider

import android.graphics.drawable.Drawable
import com.lordaren.fireeye.memory.bitmap.datainfo.DrawableInfo

/** Reads the bitmap size of the drawables of one kind; null for any other drawable. */
abstract class AbstractDrawableSizeProvider {
    /** The kind of drawable it reads; one provider a kind. */
    abstract fun type(): String

    protected abstract fun getDrawableInfo(drawable: Drawable, showType: Int): DrawableInfo?

    fun checkBackground(drawable: Drawable?): DrawableInfo? {
        return drawable?.let { getDrawableInfo(it, SHOW_TYPE_BACKGROUND) }
    }

    fun checkSrc(drawable: Drawable?): DrawableInfo? {
        return drawable?.let { getDrawableInfo(it, SHOW_TYPE_SRC) }
    }

    companion object {
        const val SHOW_TYPE_BACKGROUND = 0
        const val SHOW_TYPE_SRC = 1
    }
}
