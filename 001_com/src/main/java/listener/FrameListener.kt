/*
 * Functional callback invoked once per frame with a frame time.
 */
package listener

fun interface FrameListener {
    fun onFrame(frameTime: Long)
}
