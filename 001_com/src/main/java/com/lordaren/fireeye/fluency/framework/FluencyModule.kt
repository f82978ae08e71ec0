/*
 * Per-Looper entry point for frame monitoring. init must store a configuration before of() or
 * get(), which create and cache one module per Looper. install registers a watcher with the
 * configured frame monitor, and each frame report is forwarded to the observer manager that active
 * and inactive update. The module also provides a Handler on its Looper and a lazily built
 * dispatcher for asynchronous frame work.
 */
package com.lordaren.fireeye.fluency.framework

import android.os.Handler
import android.os.Looper
import androidx.annotation.AnyThread
import androidx.annotation.UiThread
import com.lordaren.fireeye.fluency.dependence.FluencyLog
import com.lordaren.fireeye.fluency.dependence.ISerialDispatcher
import kotlin.LazyThreadSafetyMode.NONE

/**
 * @description: Fluency Monitor
 */
class FluencyModule private constructor(uiLooper: Looper) {

    @AnyThread
    fun install() = synchronized(this) {
        if (config().debug) FluencyLog.d(TAG, "call FluencyModule's install")
        // installed takes the result of addFrameWatcher, so a refused registration leaves the
        // module uninstalled and a later install tries again.
        if (!installed) installed = frameMonitor().addFrameWatcher(frameWatcher)
    }

    @AnyThread
    fun uninstall() = synchronized(this) {
        if (config().debug) FluencyLog.d(TAG, "call FluencyModule's uninstall")
        if (installed) {
            // Removal happens only while installed, so repeated uninstall calls do nothing.
            installed = false
            frameMonitor().removeFrameWatcher(frameWatcher)
        }
    }

    @AnyThread
    fun isInstalled(): Boolean = installed

    @AnyThread
    fun isWorking(): Boolean = installed && frameMonitor().isWorking()

    @Volatile
    private var installed = false

    /**
     * The NONE lazy mode does not synchronize first access.
     */
    private val uiThreadDispatcher: Handler by lazy(NONE) { Handler(uiLooper) }

    /**
     * This uses synchronized lazy init and calls config(), so init must have run before first use.
     */
    private val asyncFrameDispatcher: ISerialDispatcher by lazy { config().newSerialDispatcher() }

    private val observerManager = FluencyObserverManager(this)

    @AnyThread
    internal fun active(observer: FluencyObserver) {
        observerManager.activeObserver(observer)
    }

    @AnyThread
    internal fun inactive(observer: FluencyObserver) {
        observerManager.inactiveObserver(observer)
    }

    @AnyThread
    internal fun asyncFrameDispatcher(): ISerialDispatcher = asyncFrameDispatcher

    @AnyThread
    internal fun uiThreadDispatcher(): Handler = uiThreadDispatcher

    private val frameWatcher = object : IFrameMonitor.IWatcher {
        override fun target(): Thread = uiLooper.thread

        @UiThread
        override fun onGetFrameDone(
            intendStartNs: Long,
            startNs: Long,
            uiThreadCostNs: Long,
            totalCostNs: Long,
            refreshRate: Float
        ) {
            observerManager.notifyFrameDone(
                intendStartNs,
                startNs,
                uiThreadCostNs,
                totalCostNs,
                refreshRate
            )
        }
    }

    private fun frameMonitor() = config().frameMonitor

    companion object {
        private const val TAG = "FluencyModule"

        @Volatile
        private var config: FluencyConfiguration? = null

        fun init(cfg: FluencyConfiguration) {
            config = cfg
        }

        private fun checkInit() {
            if (config == null) throw IllegalStateException("FluencyModule#init has never been called!")
        }

        fun isInit(): Boolean = config != null

        /**
         * This map is guarded by its own lock in of(). Entries are never removed, so each module
         * stays for the life of the process.
         */
        private val sThreadInstance = HashMap<Looper, FluencyModule>()

        @AnyThread
        fun of(looper: Looper): FluencyModule {
            checkInit()
            synchronized(sThreadInstance) {
                // Returns the cached module, or creates and stores one, so each Looper maps to a
                // single instance.
                return sThreadInstance[looper]
                    ?: FluencyModule(looper).also { sThreadInstance[looper] = it }
            }
        }

        @UiThread
        fun get() = of(
            Looper.myLooper()
                ?: throw IllegalStateException("The current thread must have a looper!")
        )

        fun config(): FluencyConfiguration {
            checkInit()
            return config!!
        }
    }
}
