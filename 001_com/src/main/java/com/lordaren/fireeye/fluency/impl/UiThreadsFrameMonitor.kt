/*
 * Keeps a set of frame watchers that any thread may add or remove under a lock on the set, and
 * passes each frame's timings to them on the UI thread. The working flag is only stored by
 * markWorking and read by isWorking; dispatch does not check it.
 */
package com.lordaren.fireeye.fluency.impl

import androidx.annotation.AnyThread
import androidx.annotation.UiThread

import com.lordaren.fireeye.fluency.framework.IFrameMonitor
import com.lordaren.fireeye.fluency.framework.IFrameMonitor.IWatcher

import java.util.HashSet

class UiThreadsFrameMonitor : IFrameMonitor {

    private var working = false
    private val watchers = HashSet<IWatcher>(3)

    @AnyThread
    override fun addFrameWatcher(watcher: IWatcher): Boolean {
       synchronized(watchers) {
           watchers.add(watcher)
           return true
       }
    }

    @AnyThread
    override fun removeFrameWatcher(watcher: IWatcher) {
        synchronized(watchers) {
            watchers.remove(watcher)
        }
    }

    @AnyThread
    override fun isWorking(): Boolean {
        return working
    }

    @AnyThread
    fun markWorking(ing: Boolean) {
        working = ing
    }

    @UiThread
    fun dispatchFrame(intendStartNs: Long, startNs: Long, uiThreadNs: Long, totalNs: Long, refreshRate: Float) {
        // Reads the size without the lock as a quick exit when no watchers are registered.
        if (watchers.size <= 0) {
          return
        }
        // A snapshot is taken under the lock and the callbacks run outside it, so a watcher can
        // add or remove watchers during its callback.
        val watchersArray = synchronized(watchers) {
            val array: Array<IWatcher?> = Array(watchers.size) {
                null
            }
            watchers.toArray(array)
            array
        }
        for (watcher in watchersArray) {
            if (watcher != null) {
                watcher.onGetFrameDone(intendStartNs, startNs, uiThreadNs, totalNs, refreshRate)
            }
        }
    }
}
