package com.lordaren.fireeye.memory.bitmap.datainfo

/** A drawable's bitmap size, and whether it is shown as the background (0) or the src (1). */
class DrawableInfo(
    val width: Int,
    val height: Int,
    val type: Int,
    val allocatedByteSize: Int,
    val imageUrl: String? = null
)
