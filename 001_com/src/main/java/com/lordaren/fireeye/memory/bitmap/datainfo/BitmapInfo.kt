package com.lordaren.fireeye.memory.bitmap.datainfo

/** One flagged bitmap on a page; two are the same when all but the time match. */
class BitmapInfo(
    val pageName: String,
    val viewId: String,
    val viewChain: String,
    val viewWidth: Int,
    val viewHeight: Int,
    val bitmapWidth: Int,
    val bitmapHeight: Int,
    val showType: Int,
    val allocatedByteSize: Int,
    val imageUrl: String?,
    val time: Long
) {
    private fun key() = listOf(pageName, viewId, viewChain, viewWidth, viewHeight, bitmapWidth, bitmapHeight,
        showType, allocatedByteSize, imageUrl)

    override fun equals(other: Any?): Boolean = other is BitmapInfo && key() == other.key()

    override fun hashCode(): Int = key().hashCode()

    override fun toString(): String = "BitmapInfo" + key() + "@" + time
}
