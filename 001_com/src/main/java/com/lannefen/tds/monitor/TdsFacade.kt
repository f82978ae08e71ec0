/*
 * Exposes TdsCore operations as JVM static calls, so Java callers can initialise it, query its
 * state, report exceptions and activities, and disable components. Each method forwards straight
 * to TdsCore or its configured exception handler, and the facade keeps no state of its own.
 */
package com.lannefen.tds.monitor

import android.app.Activity
import android.app.Application
import com.lannefen.tds.fg.core.TdsConfig
import com.lannefen.tds.fg.core.TdsCore
import com.lannefen.tds.fg.core.TdsState

/**
 * 对 TdsCore 调用的静态封装.
 *
 */
object TdsFacade {

    @JvmStatic
    fun init(application: Application, config: TdsConfig) {
        TdsCore.init(application, config)
    }

    @JvmStatic
    val isReady: Boolean
        get() = TdsCore.getState(false).code != 2


    @JvmStatic
    fun getStatus(): TdsState {
        return TdsCore.getState()
    }

    @JvmStatic
    fun reportException(message: String, throwable: Throwable) {
        // The safe call makes this a no-op when no exceptionHandler is configured.
        TdsCore.config.exceptionHandler?.onException(message, throwable)
    }

    @JvmStatic
    fun disableComponent(componentName: String) {
        TdsCore.disableComponent(componentName)
    }

    @JvmStatic
    fun reportActivity(activity: Activity?, res: Int) {
        TdsCore.reportActivity(activity, res)
    }
}
