/*
 * Mutable holder for a frame's bad level, which stays BAD_LEVEL_NONE (-1) until set to a level
 * from 0 to 3.
 */
package com.lordaren.fireeye.fluency.framework

class BadFrameInfo {
    var level: Int = BAD_LEVEL_NONE

    override fun toString(): String {
        return "BadFrameInfo { level:$level }"
    }

    companion object {
        const val BAD_LEVEL_NONE = -1
        const val BAD_LEVEL_0 = 0
        const val BAD_LEVEL_1 = 1
        const val BAD_LEVEL_2 = 2
        const val BAD_LEVEL_3 = 3
    }
}
