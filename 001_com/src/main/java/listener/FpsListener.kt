package listener

/**
 * Receives the frame rate once a second of frames has passed.
 */
fun interface FpsListener {
    fun onFps(fps: Int)
}
