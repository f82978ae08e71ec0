/*
 * Measures UI fluency over begin/end periods on one UI looper and reports a result per period.
 * Builder.build returns a no-op observer when FluencyModule is not initialized, otherwise an Impl
 * bound to a looper. On that looper's thread, begin opens a single current Period and activates
 * the observer in the module. Frames arrive through catchFrameSync, evaluated against the current
 * period, or catchFrameAsync, evaluated against the head of a queue of periods. end deactivates
 * the observer and finishes the period: the evaluator runs, then a UI-thread hop, then an executor
 * task in which Period.finish merges extras and hands a deferred pack to the reporter. With a
 * proxy, begin, end and frames all go to the proxy instead.
 */
package com.lordaren.fireeye.fluency.framework

import android.os.Looper
import android.os.SystemClock
import androidx.annotation.AnyThread
import androidx.annotation.UiThread
import com.lordaren.fireeye.fluency.dependence.FluencyLog
import com.lordaren.fireeye.fluency.impl.DefaultFluencyEvaluator
import com.lordaren.fireeye.fluency.impl.JitterFrameDetector
import java.util.LinkedList
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

/**
 * 流畅度观察者
 */
abstract class FluencyObserver {

    /**
     * In Impl these must run on the observer's UI looper, or checkUiThread throws
     * IllegalAccessException; Noop returns null.
     */
    @UiThread
    abstract fun begin(): Period?

    @UiThread
    abstract fun currentPeriod(): Period?

    @UiThread
    abstract fun cancel(): Period?

    @UiThread
    abstract fun end(): Period?

    @AnyThread
    abstract fun extra(key: String, value: Any?): FluencyObserver

    /**
     * Entries are merged into the observer's extras, so keys already present are overwritten.
     */
    @AnyThread
    abstract fun extras(attr: Map<String, Any?>): FluencyObserver

    /**
     * Impl ids come from one counter shared by all Impl instances, starting at 0; Noop returns -1.
     */
    @AnyThread
    abstract fun id(): Long

    /**
     * One measured interval. scene, extra and finish share the Period monitor, so a write either
     * lands before finish reads it or is flagged as late.
     */
    class Period {
        private var finished: Boolean = false
        private var pScene: String? = null
        /**
         * An unsynchronized lazy is used because it is only touched inside the synchronized extra
         * and finish.
         */
        private val pExtrasLazy: kotlin.Lazy<HashMap<String, Any?>> = lazy(LazyThreadSafetyMode.NONE) { HashMap() }

        /**
         * finish reports only when this has been set to a non-null result.
         */
        var evalResult: IFluencyEvaluator.IResult? = null

        /**
         * Uptime in milliseconds, set by beginInner; -1 until then.
         */
        internal var beginMs = -1L

        /**
         * Set by endInner just before the period is stopped; stays -1 for a period discarded
         * because the module was not working.
         */
        internal var endMs = -1L

        @Synchronized
        fun scene(periodScene: String): Period {
            // The scene is still stored after finish, but the report has already captured its
            // scene by then, so it has no effect.
            pScene = periodScene
            if (finished) {
                FluencyLog.w(TAG, "This period is reported, scene's lost: $periodScene")
            }
            return this
        }

        @Synchronized
        fun extra(key: String, value: Any?): Period {
            if (finished) {
                FluencyLog.w(TAG, "This period is reported, extra's lost: $key = $value")
            } else {
                pExtrasLazy.value[key] = value
            }
            return this
        }

        /**
         * Elapsed time since begin; before beginMs is set this gives uptime + 1.
         */
        fun durationNow(): Long = SystemClock.uptimeMillis() - beginMs

        @Synchronized
        internal fun finish(sampleRate: Float, oScene: String, oExtrasCopy: HashMap<String, Any?>?) {
            finished = true
            val s = pScene ?: oScene
            evalResult?.run {
                var e = oExtrasCopy
                pExtrasLazy.takeIf { it.isInitialized() }?.value
                    ?.takeIf { it.isNotEmpty() }
                    ?.also { pExtras ->
                        if (e == null) {
                            e = HashMap()
                        }
                        e?.putAll(pExtras)
                    }
                // pack is deferred in a lambda and passed together with sampleRate, so building
                // the payload is left to the reporter.
                FluencyModule.config().reporter.report({ pack(s, e) }, sampleRate)
            }
        }
    }

    /**
     * Returned when the module is not initialized; every call is a no-op, but reading
     * fluencyModule throws.
     */
    private class Noop : FluencyObserver() {
        override val async: Boolean = false

        override val fluencyModule: FluencyModule
            get() = throw UnsupportedOperationException()

        override val badFrameDetector: Nothing? = null

        override val fluencyEvaluator: Nothing? = null

        override fun extra(key: String, value: Any?): FluencyObserver = this

        override fun extras(attr: Map<String, Any?>): FluencyObserver = this

        override fun id(): Long = -1L

        override fun begin(): Period? = null

        override fun currentPeriod(): Period? = null

        override fun cancel(): Period? = null

        override fun end(): Period? = null

        override fun asyncPending(step: Int) {}

        override fun catchFrameSync(
                intendStartNs: Long,
                startNs: Long,
                uiThreadCostNs: Long,
                totalCostNs: Long,
                refreshRate: Float
        ) {}

        override fun catchFrameAsync(
                intendStartNs: Long,
                startNs: Long,
                uiThreadCostNs: Long,
                totalCostNs: Long,
                refreshRate: Float
        ) {}
    }

    private class Impl(builder: Builder) : FluencyObserver() {

        companion object {
            private val idGen = AtomicLong()

            /**
             * Read once, when the Impl companion is first initialized.
             */
            private val DEBUG: Boolean = FluencyModule.config().debug
        }

        /**
         * Read and written only on the UI looper: in begin, end, currentPeriod and catchFrameSync.
         */
        private var currPeriod: Period? = null

        private val id = idGen.getAndIncrement()

        /**
         * Accumulates the steps passed to asyncPending.
         */
        private val asyncPending: AtomicInteger by lazy(LazyThreadSafetyMode.NONE) { AtomicInteger() }

        /**
         * Periods are queued in begin order and polled in the same order by the task that end
         * posts to the async frame dispatcher.
         */
        private val asyncPeriods by lazy(LazyThreadSafetyMode.NONE) {
            // Only offer, poll and peek are synchronized, because offer runs on the UI thread in
            // begin while poll and peek run on the async frame dispatcher.
            object : LinkedList<Period>() {
                @Synchronized
                override fun offer(e: Period?): Boolean = super.offer(e)

                @Synchronized
                override fun poll(): Period? = super.poll()

                @Synchronized
                override fun peek(): Period? = super.peek()
            }
        }

        /**
         * A default (synchronized) lazy, because extra and extras may run on any thread; the map
         * itself is guarded by locking on it.
         */
        private val oExtrasLazy: kotlin.Lazy<HashMap<String, Any?>> = lazy { HashMap() }

        /**
         * build always sets uiLooper or throws before constructing Impl, so this is non-null
         * there.
         */
        private val uiLooper: Looper = builder.uiLooper!!

        internal override val fluencyModule: FluencyModule = FluencyModule.of(uiLooper)

        internal override val badFrameDetector: IBadFrameDetector? = builder.badFrameDetector

        internal override val fluencyEvaluator: IFluencyEvaluator? = builder.fluencyEvaluator

        internal override val async: Boolean

        internal val sampleRate = builder.sampleRate

        /**
         * attach runs during construction, before the fields declared after this one are assigned.
         */
        private val proxy: IProxy? = builder.proxy?.apply { attach(this@Impl) }

        /**
         * Without a proxy, the built-in detector and evaluator handle frames and the finishing of
         * periods.
         */
        private val standardMode = proxy == null

        internal val scene: String = builder.scene ?: "ObserverDefault"

        init {
            // Precedence: the proxy decides if present, else the evaluator, else false.
            async = proxy?.async() ?: fluencyEvaluator?.async() ?: false
        }

        // client fun //

        override fun id(): Long = id

        override fun extra(key: String, value: Any?): FluencyObserver {
            oExtrasLazy.value.let {
                synchronized(it) {
                    it.put(key, value)
                }
            }
            return this
        }

        override fun extras(attr: Map<String, Any?>): FluencyObserver {
            oExtrasLazy.value.let {
                synchronized(it) {
                    it.putAll(attr)
                }
            }
            return this
        }

        /**
         * 开启周期，若前次周期未结束则返回前次周期
         */
        override fun begin(): Period? = beginInner()

        /**
         * 获取当前的Period
         */
        override fun currentPeriod(): Period? = currentPeriodInner()

        /**
         * [end]的取消版，该周期不会上报
         */
        override fun cancel(): Period? = endInner(true)

        /**
         * 结束当前周期
         */
        override fun end(): Period? = endInner()

        @UiThread
        private fun beginInner(): Period? {
            checkUiThread()
            if (!fluencyModule.isWorking()) {
                if (DEBUG) {
                    FluencyLog.d(TAG, "begin时发现框架未在工作状态")
                }
                return null
            }
            currPeriod?.let {
                if (DEBUG) {
                    FluencyLog.d(TAG, "前次周期[${it}]未end()，此次begin被忽略")
                }
                return it
            }
            val p = Period()
            p.beginMs = SystemClock.uptimeMillis()
            currPeriod = p
            if (DEBUG) {
                FluencyLog.d(TAG, "开启周期: [$p]")
            }
            if (standardMode) {
                startMonitorPeriod(p)
            } else {
                proxy!!.begin(p)
            }
            return p
        }

        @UiThread
        private fun currentPeriodInner(): Period? {
            checkUiThread()
            return currPeriod
        }

        @UiThread
        private fun endInner(drop: Boolean = false): Period? {
            checkUiThread()
            val p = currPeriod
            if (p != null) {
                currPeriod = null
            } else {
                if (DEBUG) {
                    FluencyLog.d(TAG, "当前无周期，可能是没有匹配的start()")
                }
                return null
            }
            if (!fluencyModule.isWorking()) {
                if (DEBUG) {
                    FluencyLog.d(TAG, "结束时发现框架未在工作状态，丢弃该周期：[$p]")
                }
                return null
            }

            if (DEBUG) {
                FluencyLog.d(TAG, "结束周期：[$p] (drop:$drop)")
            }
            p.endMs = SystemClock.uptimeMillis()
            if (standardMode) {
                stopMonitorPeriod(p, drop)
            } else {
                proxy!!.end(p, drop)
            }
            return p
        }

        @UiThread
        private fun startMonitorPeriod(p: Period) {
            fluencyModule.active(this)
            badFrameDetector?.reset()
            if (async) {
                asyncPeriods.offer(p)
            }
        }

        @UiThread
        private fun stopMonitorPeriod(p: Period, drop: Boolean) {
            // inactive runs before the drop check, so cancel still stops monitoring but skips
            // evaluation and reporting.
            fluencyModule.inactive(this)
            if (drop) {
                return
            }
            // 外部扩展属性准备
            val oe: HashMap<String, Any?>? = if (oExtrasLazy.isInitialized()) {
                oExtrasLazy.value
                    .takeIf { it.isNotEmpty() }
                    ?.let { h ->
                        synchronized(h) {
                            HashMap(h)
                        }
                    }
            } else {
                null
            }

            if (async) {
                // 排在已投递的异步帧之后再结束该周期
                fluencyModule.asyncFrameDispatcher().post asyncFrame@{
                    if (DEBUG) {
                        FluencyLog.d(TAG, "该周期的异步帧此前都已完成: $p")
                    }
                    // Only one period is current at a time and they are queued in begin order, so
                    // the head is expected to be p; a mismatch is only logged.
                    val pollPeriod = asyncPeriods.poll()
                    if (pollPeriod != p) {
                        FluencyLog.d(TAG, "异常！！$pollPeriod : $p")
                    }

                    finishPeriod(p, oe)
                }
            } else {
                finishPeriod(p, oe)
            }
        }

        /**
         * evaluateFinished runs on the calling thread, either the UI thread or the async
         * dispatcher. The report is then posted to the UI dispatcher and from there to the
         * configured executor.
         */
        private fun finishPeriod(p: Period, oe: HashMap<String, Any?>?) {
            fluencyEvaluator?.evaluateFinished(p)
            fluencyModule.uiThreadDispatcher().post evaluated@{
                FluencyModule.config().executor.execute {
                    p.finish(sampleRate, scene, oe)
                }
            }
        }

        /**
         * Compares the caller's looper with the one bound at build time.
         */
        private fun checkUiThread() {
            if (Looper.myLooper() != uiLooper) {
                throw IllegalAccessException("need call on target ui thread")
            }
        }

        // internal fun //

        @AnyThread
        internal override fun asyncPending(step: Int) {
            asyncPending.getAndAdd(step)
        }

        /**
         * 同步评估
         * @param refreshRate 此次帧率的刷新率
         */
        @UiThread
        internal override fun catchFrameSync(
                intendStartNs: Long,
                startNs: Long,
                uiThreadCostNs: Long,
                totalCostNs: Long,
                refreshRate: Float
        ) {
            // currPeriod is null between periods, and the evaluator receives that null. The proxy
            // gets only the intended start, start and total cost.
            if (standardMode) {
                fluencyEvaluator?.evaluateFrame(
                    currPeriod,
                    intendStartNs,
                    startNs,
                    uiThreadCostNs,
                    totalCostNs,
                    refreshRate,
                    badFrameDetector)
            } else {
                proxy!!.catchFrameSync(intendStartNs, startNs, totalCostNs)
            }
        }

        /**
         * 异步评估
         * @param refreshRate 此次帧率的刷新率
         */
        @AnyThread
        internal override fun catchFrameAsync(
                intendStartNs: Long,
                startNs: Long,
                uiThreadCostNs: Long,
                totalCostNs: Long,
                refreshRate: Float
        ) {
            if (standardMode) {
                // 队首即异步帧所属的周期
                val pollPeriod = asyncPeriods.peek()
                fluencyEvaluator?.evaluateFrame(
                    pollPeriod,
                    intendStartNs,
                    startNs,
                    uiThreadCostNs,
                    totalCostNs,
                    refreshRate,
                    badFrameDetector)
            } else {
                proxy!!.catchFrameAsync(intendStartNs, startNs, totalCostNs)
            }
        }
    }

    /**
     * 追加代理
     * 开启后Observer的检测活动全权由Proxy控制。
     */
    interface IProxy {
        /**
         * With a proxy, Impl skips module activation, detector reset and finishPeriod. The proxy's
         * begin and end are called after currPeriod is updated, and end also after endMs is set.
         */
        fun attach(host: FluencyObserver)
        fun async(): Boolean
        fun begin(period: Period)
        fun catchFrameSync(intendStartNs: Long, startNs: Long, totalCostNs: Long)
        fun catchFrameAsync(intendStartNs: Long, startNs: Long, totalCostNs: Long)
        fun end(period: Period, drop: Boolean)
    }

    class Builder {
        /**
         * Each call builds a new Impl with a new id.
         */
        fun build(): FluencyObserver {
            if (!FluencyModule.isInit()) {
                return Noop()
            }
            // Falls back to the caller's looper and throws when the calling thread has none.
            if (uiLooper == null) {
                uiLooper = Looper.myLooper()
                if (uiLooper == null) {
                    throw IllegalStateException("specify the observed ui thread")
                }
            }
            // Defaults are filled in only without a proxy; with one, detector and evaluator stay
            // as given.
            if (proxy == null) {
                if (badFrameDetector == null) {
                    badFrameDetector = JitterFrameDetector.INSTANCE
                }
                if (fluencyEvaluator == null) {
                    fluencyEvaluator = DefaultFluencyEvaluator.INSTANCE
                }
            }
            return Impl(this)
        }

        ///////////////////////////// ↓ ↓ ↓ 可选配置 ↓ ↓ ↓ /////////////////////////////

        // 如果为null，使用调用方线程的Looper
        internal var uiLooper: Looper? = null
        internal var proxy: IProxy? = null
        internal var badFrameDetector: IBadFrameDetector? = null
        internal var fluencyEvaluator: IFluencyEvaluator? = null
        internal var scene: String? = null
        /**
         * Forwarded to the reporter with every report from this observer.
         */
        internal var sampleRate = 1.0f

        fun uiLooper(looper: Looper): Builder {
            uiLooper = looper
            return this
        }

        fun proxy(proxy: IProxy): Builder {
            this.proxy = proxy
            return this
        }

        fun badFrameDetector(detector: IBadFrameDetector): Builder {
            badFrameDetector = detector
            return this
        }

        fun fluencyEvaluator(evaluator: IFluencyEvaluator): Builder {
            fluencyEvaluator = evaluator
            return this
        }

        fun sampleRate(rate: Float): Builder {
            sampleRate = rate
            return this
        }

        fun scene(scene: String): Builder {
            this.scene = scene
            return this
        }
    }

    /**
     * The internal members below are what FluencyModule-side code and Noop/Impl share.
     */
    internal abstract val fluencyModule: FluencyModule

    internal abstract val badFrameDetector: IBadFrameDetector?

    internal abstract val fluencyEvaluator: IFluencyEvaluator?

    internal abstract val async: Boolean

    /**
     * api-internal
     */
    @AnyThread
    internal abstract fun asyncPending(step: Int)

    /**
     * Called on the UI looper for each frame while the observer is active.
     */
    @UiThread
    internal abstract fun catchFrameSync(
            intendStartNs: Long,
            startNs: Long,
            uiThreadCostNs: Long,
            totalCostNs: Long,
            refreshRate: Float
    )

    /**
     * Frames from the async path; in standard mode they are attributed to the oldest queued
     * period.
     */
    @AnyThread
    internal abstract fun catchFrameAsync(
            intendStartNs: Long,
            startNs: Long,
            uiThreadCostNs: Long,
            totalCostNs: Long,
            refreshRate: Float
    )

    companion object {
        // Used by the Period and Impl log calls.
        private const val TAG: String = "FluencyObserver"
    }
}
