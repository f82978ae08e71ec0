package com.lordaren.fireeye.memory.util

import android.content.Context

/** The memory module's own small store of strings between runs. */
object SharedPrefUtils {
    private const val PREFS_NAME = "fireeye_memory"

    fun getStringData(context: Context, key: String): String? {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, null)
    }

    fun saveData(context: Context, key: String, value: String) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply()
    }
}
