/*
 * Abstract settings that a host passes to FluencyModule.init. Executor, reporter and frame monitor
 * must be provided, while logger, debug flag and serial dispatcher have defaults.
 */
package com.lordaren.fireeye.fluency.framework

import com.lordaren.fireeye.fluency.dependence.IFluencyLog
import com.lordaren.fireeye.fluency.dependence.IFluencyReporter
import com.lordaren.fireeye.fluency.dependence.IPooledExecutor
import com.lordaren.fireeye.fluency.dependence.ISerialDispatcher
import com.lordaren.fireeye.fluency.impl.DefaultFluencyLogger
import com.lordaren.fireeye.fluency.impl.DefaultSerialDispatcher

abstract class FluencyConfiguration() {
    internal var debug = false

    private var logger: IFluencyLog? = null

    open fun getLogger(): IFluencyLog {
        // DefaultFluencyLogger is created on the first call and reused on later calls.
        if (null == logger) logger = DefaultFluencyLogger()
        return logger!!
    }

    abstract val executor: IPooledExecutor
    abstract val reporter: IFluencyReporter

    abstract val frameMonitor: IFrameMonitor

    open fun isDebug(isDebug: Boolean): FluencyConfiguration {
        debug = isDebug
        return this
    }

    open fun newSerialDispatcher(): ISerialDispatcher =
        DefaultSerialDispatcher { executor.execute(it) }
}
