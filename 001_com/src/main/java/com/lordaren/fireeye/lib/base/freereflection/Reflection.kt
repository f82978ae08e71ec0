package com.lordaren.fireeye.lib.base.freereflection

import android.content.Context

/**
 * Lets this process reflect on the framework's hidden members (Android P and later), e.g. the sub
 * reason of an ApplicationExitInfo. The exemption itself is the memory module's Reflection, so
 * that it is written once.
 */
object Reflection {
    @JvmStatic
    fun unseal(context: Context?): Boolean {
        return com.lordaren.fireeye.memory.util.Reflection.unseal()
    }
}
