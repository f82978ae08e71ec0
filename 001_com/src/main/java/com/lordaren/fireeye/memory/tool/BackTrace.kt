/*
 * Record holding a zygote integer, a mutable size and frame text.
 */
package com.lordaren.fireeye.memory.tool

internal data class BackTrace(val zygote: Int, var size: Int, val frames: String)
