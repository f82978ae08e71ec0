/*
 * Keeps a set of weakly held frame observers and fans each finished frame's timings out to them.
 * Under one lock, notifyFrameDone calls synchronous observers inline. It gathers asynchronous ones
 * into a list posted to the module's async dispatcher, which hands the emptied list back through
 * sharedAsyncGroup for reuse. Register and unregister calls arriving mid-iteration are queued as
 * closures and replayed when dispatch ends.
 */
package com.lordaren.fireeye.fluency.framework

import android.os.SystemClock
import android.util.Log
import androidx.annotation.AnyThread
import androidx.annotation.UiThread
import com.lordaren.fireeye.fluency.dependence.FluencyLog
import java.util.LinkedList

@Suppress("ConstPropertyName")
class FluencyObserverManager(
    private val fluencyModule: FluencyModule
) {

    private companion object {
        const val TAG = "FluencyObserverManager"
        const val LOG_FRAME_EVENT = false
        private val DEBUG = FluencyModule.config().debug
    }

    private val globalLock = this

    private val activeObservers = HashSet<ClearWeakRef<FluencyObserver>>()

    /**
     * True only while notifyFrameDone iterates under the lock. Because synchronized is reentrant,
     * only the dispatching thread itself can find it set here, for example an observer calling
     * back from catchFrameSync.
     */
    private var observerIterating: Boolean = false

    /**
     * pendingCollectionInit records that this list exists, so onFinishDispatchLocked can test for
     * queued work without creating it. NONE is enough because every access holds globalLock.
     */
    private val pendingAccesses by lazy(LazyThreadSafetyMode.NONE) {
        pendingCollectionInit = true
        LinkedList<() -> Unit>()
    }
    private var pendingCollectionInit = false

    /**
     * Volatile because the async dispatcher thread writes the returned list and the UI thread
     * takes it.
     */
    @Volatile
    private var sharedAsyncGroup: ArrayList<FluencyObserver>? = null

    /**
     * In DEBUG the throw comes after the caller has already queued its deferred call, so that call
     * still runs in onFinishDispatchLocked through the finally in notifyFrameDone.
     */
    private fun assetIllegalAccess(msg: String) {
        val e = IllegalAccessError(msg)
        val str = Log.getStackTraceString(e)
        FluencyLog.e(TAG, str)
        if (DEBUG) {
            throw e
        }
    }

    @AnyThread
    internal fun activeObserver(observer: FluencyObserver) {
        synchronized(globalLock) {
            if (!observerIterating) {
                activeObservers.add(ClearWeakRef(observer))
                return
            }
            // Changing the HashSet mid-iteration would break its iterator, so the call is replayed
            // after dispatch instead.
            pendingAccesses.add { activeObserver(observer) }
            assetIllegalAccess("activeObserver() while observers iterating")
        }
    }

    @AnyThread
    internal fun inactiveObserver(observer: FluencyObserver) {
        synchronized(globalLock) {
            if (!observerIterating) {
                // A fresh wrapper is built for the lookup, so removal relies on ClearWeakRef
                // equality matching the wrapper stored by activeObserver.
                activeObservers.remove(ClearWeakRef(observer))
                return
            }
            pendingAccesses.add { inactiveObserver(observer) }
            assetIllegalAccess("inactiveObserver() while observers iterating")
        }
    }

    @UiThread
    internal fun notifyFrameDone(
        intendStartNs: Long,
        startNs: Long,
        uiThreadCostNs: Long,
        totalCostNs: Long,
        refreshRate: Float
    ) {
        if (activeObservers.size <= 0) {
            return
        }

        var asyncGroup: ArrayList<FluencyObserver>? = null

        // 加全局锁保证frame有序分发，以及不会出现重复dispatch，可重入锁没用
        synchronized(globalLock) {
            try {
                val beginMs = if (DEBUG) SystemClock.uptimeMillis() else 0L

                onStartDispatchLocked()
                val iterator = activeObservers.iterator()
                while (iterator.hasNext()) {
                    val observer = iterator.next().get()
                    if (observer == null) {
                        iterator.remove()
                        continue
                    }
                    if (!observer.async) {
                        observer.catchFrameSync(
                                intendStartNs, startNs, uiThreadCostNs, totalCostNs, refreshRate
                        )
                        continue
                    }
                    // Taking the spare list and nulling the field keeps two in-flight batches from
                    // sharing one list. If the previous batch has not handed its list back yet, a
                    // new one is allocated.
                    if (asyncGroup == null) {
                        asyncGroup = sharedAsyncGroup
                        if (asyncGroup == null) {
                            asyncGroup = ArrayList()
                        } else {
                            sharedAsyncGroup = null
                        }
                    }
                    asyncGroup!!.add(observer)
                    // Balanced by asyncPending(-1) once this observer's async callback has run.
                    observer.asyncPending(1)
                }
                if (LOG_FRAME_EVENT) {
                    val endMs = SystemClock.uptimeMillis()
                    if (endMs - beginMs >= 2) {
                        FluencyLog.d(TAG, "notifyFrameDone() cost $beginMs -> $endMs")
                    }
                }
            } finally {
                onFinishDispatchLocked()
            }
        }

        val group = asyncGroup
        if (group == null) {
            return
        }
        // 注意下面的onFrameDone运行在另一个线程了，对象引用不能保存
        fluencyModule.asyncFrameDispatcher().post {
            for (observer in group) {
                observer.catchFrameAsync(
                        intendStartNs, startNs, uiThreadCostNs, totalCostNs, refreshRate
                )
                observer.asyncPending(-1)
            }
            // Otherwise the next frame would append to leftover observers, calling them twice and
            // keeping them strongly reachable.
            group.clear()//must clear
            this.sharedAsyncGroup = group
        }
    }

    private fun onStartDispatchLocked() {
        observerIterating = true
    }

    private fun onFinishDispatchLocked() {
        // Cleared before the replay so replayed calls take the direct path instead of queueing
        // into the list being iterated.
        observerIterating = false
        if (pendingCollectionInit && pendingAccesses.isNotEmpty()) {
            val localQ = pendingAccesses
            for (task in localQ) {
                task()
            }
            localQ.clear()
        }
    }
}
