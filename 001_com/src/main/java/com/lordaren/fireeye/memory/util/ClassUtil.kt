package com.lordaren.fireeye.memory.util

import android.view.View

/** Names for the pages and views that the memory detectors report. */
object ClassUtil {
    fun getClassName(obj: Any): String {
        return obj.javaClass.name
    }

    /** A child view's name with its index in its parent, one step of a view chain. */
    fun getClassName(view: View, index: Int): String {
        return view.javaClass.name + "[" + index + "]"
    }

    /** The view's id as its resource entry name, or its number when it has no entry. */
    fun generateReportViewId(view: View): String {
        if (view.id == View.NO_ID) {
            return "NO_ID"
        }
        return try {
            view.resources.getResourceEntryName(view.id)
        } catch (e: Exception) {
            view.id.toString()
        }
    }
}
