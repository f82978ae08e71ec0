package com.lordaren.fireeye.lib.base.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.lordaren.fireeye.lib.base.lifecycle.listeners.IAppForeground
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Whether the process shows any activity, and which one is in front; tells the listeners when the
 * process comes to the foreground or goes to the background.
 */
object ProcessUILifecycleOwner {
    private val listeners = CopyOnWriteArrayList<IAppForeground>()
    private var startedCount = 0
    private var visibleScene = ""
    private var initialized = false

    @Synchronized
    fun init(application: Application) {
        if (initialized) {
            return
        }
        initialized = true
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityStarted(activity: Activity) {
                startedCount++
                if (startedCount == 1) {
                    listeners.forEach { it.onForeground(true) }
                }
            }

            override fun onActivityResumed(activity: Activity) {
                visibleScene = activity.javaClass.name
            }

            override fun onActivityStopped(activity: Activity) {
                startedCount--
                if (startedCount == 0) {
                    listeners.forEach { it.onForeground(false) }
                }
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    fun addListener(listener: IAppForeground) {
        listeners.addIfAbsent(listener)
    }

    fun isProcessForeground(): Boolean = startedCount > 0

    /** The class name of the activity last in front. */
    fun getVisibleScene(): String = visibleScene
}
