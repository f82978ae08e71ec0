package com.lordaren.fireeye.memory.bitmap.checker

import android.view.View
import com.lordaren.fireeye.memory.bitmap.datainfo.DrawableInfo

/** Tells whether a view's drawable is to be reported. */
interface IBitmapChecker {
    fun check(view: View?, info: DrawableInfo?): Boolean
    fun getThreshold(): Float
}
