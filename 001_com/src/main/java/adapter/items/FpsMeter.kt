/*
 * Measures the time between display frames. On API 16 and later, a Choreographer frame callback
 * reposts itself on every frame and passes the absolute nanosecond gap to the listener. Calling
 * start arms the callback and calling stop disarms it; on older versions both do nothing.
 */
package adapter.items

import android.os.Build
import android.view.Choreographer
import listener.FrameListener
import kotlin.math.abs

internal class FpsMeter(listener: FrameListener) {
    private lateinit var choreographer: Choreographer
    /**
     * Holds the previous frame's timestamp; start seeds it with System.nanoTime, so the first
     * reported gap is measured from start.
     */
    private var lastFrameNanos = 0L

    private lateinit var frameCallback: Choreographer.FrameCallback

    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            choreographer = Choreographer.getInstance()
            frameCallback = object : Choreographer.FrameCallback {
                override fun doFrame(frameTimeNanos: Long) {
                    // Re-arm for the next frame, then report the time since the previous one
                    choreographer.postFrameCallback(this)
                    val diffNanos = frameTimeNanos - lastFrameNanos
                    listener.onFrame(abs(diffNanos))
                    lastFrameNanos = frameTimeNanos
                }
            }
        }
    }

    fun start() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Removing the callback first stops a repeated start from queuing a second
            // self-reposting callback, which would report every frame twice.
            choreographer.removeFrameCallback(frameCallback)
            choreographer.postFrameCallback(frameCallback)
            lastFrameNanos = System.nanoTime()
        }
    }

    fun stop() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            choreographer.removeFrameCallback(frameCallback)
        }
    }
}
