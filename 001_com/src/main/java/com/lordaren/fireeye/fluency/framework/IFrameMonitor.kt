package com.lordaren.fireeye.fluency.framework

import androidx.annotation.AnyThread
import androidx.annotation.UiThread

/**
 * The source of frame timings that FluencyModule watches.
 */
interface IFrameMonitor {

    /**
     * Returns whether the watcher now gets frames.
     */
    @AnyThread
    fun addFrameWatcher(watcher: IWatcher): Boolean

    @AnyThread
    fun removeFrameWatcher(watcher: IWatcher)

    /**
     * Whether frames are being measured and handed to the watchers now.
     */
    @AnyThread
    fun isWorking(): Boolean

    interface IWatcher {
        /**
         * The ui thread whose frames this watcher wants.
         */
        fun target(): Thread

        @UiThread
        fun onGetFrameDone(
            intendStartNs: Long,
            startNs: Long,
            uiThreadCostNs: Long,
            totalCostNs: Long,
            refreshRate: Float
        )
    }
}
