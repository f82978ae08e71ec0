/*
 * Calls hidden renderer methods by reflection to release graphics memory. On API 28 and up, unless
 * DEBUG_CLOSE is set, startLoopLimit begins a self-rescheduling UI-thread loop. Every mLoop
 * milliseconds, that loop calls trimMemory(20) until stopLoopLimit zeroes mLoop. destroyDelay
 * trims at once with level 80 on older releases. On newer ones, it waits 30 seconds and then
 * destroys the view's hardware resources. Reflection failures are printed and swallowed.
 */
package com.lordaren.fireeye.memory.operation

import android.annotation.SuppressLint
import android.os.Build
import android.view.View
import com.lordaren.fireeye.memory.util.MLog
import com.lordaren.fireeye.memory.util.Reflection
import com.lordaren.fireeye.memory.util.runOnUiThreadDelay
import java.lang.ref.WeakReference

class GraphicsMemoryUtil {
    companion object {
        private const val TAG = "GraphicsMemoryUtil"
        private var DEBUG_CLOSE = false
        @Volatile
        var mLoop: Long = 0
        /**
         * Runs on first use of the companion, so the unseal precedes every reflective call below
         * on API 28 and up.
         */
        init {
            if (isUpperAndroidP()) {
                Reflection.unseal()
            }
        }

        fun startLoopLimit(time: Long) {
            if (!isUpperAndroidP()) {
                return
            }
            MLog.i(TAG, "startLoopLimit $time")
            // A loop is already pending only while mLoop is positive; a repeat call then just
            // changes the period the running loop picks up on its next reschedule.
            val preStart = mLoop <= 0
            mLoop = time
            if (preStart) {
                loopLimit()
            }
        }

        fun stopLoopLimit() {
            if (!isUpperAndroidP()) {
                return
            }
            MLog.i(TAG, "stopLoopLimit")
            // The pending callback sees zero when it fires and stops rescheduling.
            mLoop = 0
        }

        fun destroyDelay(view: View) {
            MLog.i(TAG, "destroyDelay $view")
            if (!isUpperAndroidP()) {
                flushCache()
            } else {
                destroyDelay(WeakReference(view))
            }
        }

        private fun isUpperAndroidP(): Boolean {
            return Build.VERSION.SDK_INT >= 28 && !DEBUG_CLOSE
        }

        private fun trimMemory(level: Int) {
            MLog.i(TAG, "limitToHalf")
            try {
                val threadedRenderer = Class.forName("android.view.ThreadedRenderer")
                val limitToHalf = threadedRenderer.getMethod("trimMemory", Integer.TYPE)
                // A null receiver means trimMemory is invoked as a static method.
                limitToHalf.invoke(null, level)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        @SuppressLint("SoonBlockedPrivateApi")
        internal fun destroyHardwareResources(view: View) {
            MLog.i(TAG, "destroyHardwareResources $view")
            try {
                val getThreadedRenderer = Class.forName("android.view.View").getMethod("getThreadedRenderer")
                val render = getThreadedRenderer.invoke(view)
                val threadedRenderer = Class.forName("android.view.ThreadedRenderer")
                val destroyHardwareResources = threadedRenderer.getDeclaredMethod("destroyHardwareResources", View::class.java)
                destroyHardwareResources.isAccessible = true
                destroyHardwareResources.invoke(render, view)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        internal fun limitToHalf() {
            trimMemory(20)
        }

        private fun flushCache() {
            trimMemory(80)
        }

        internal fun loopLimit() {
            runOnUiThreadDelay({
                // mLoop is read when the callback fires, so stopping takes effect after at most
                // one pending delay.
                if (mLoop > 0) {
                    limitToHalf()
                    loopLimit()
                }
            }, mLoop)
        }

        private fun destroyDelay(viewRef: WeakReference<View>) {
            runOnUiThreadDelay({
                // The weak reference lets the view be collected during the wait, in which case
                // nothing is destroyed.
                val view: View? = viewRef.get()
                if (view != null) {
                    destroyHardwareResources(view)
                }
            }, 30000L)
        }
    }

}
