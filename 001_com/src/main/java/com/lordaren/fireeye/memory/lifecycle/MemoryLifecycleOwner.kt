package com.lordaren.fireeye.memory.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Watches every activity, and the fragments of each FragmentActivity, from the start of the process
 * (MemoryLifecycleProvider calls init), and passes the events on to the registered listeners.
 */
object MemoryLifecycleOwner {
    private val listeners = CopyOnWriteArrayList<MemoryLifecycleListener>()
    private var initialized = false

    private val fragmentCallbacks = object : FragmentManager.FragmentLifecycleCallbacks() {
        override fun onFragmentCreated(fm: FragmentManager, f: Fragment, savedInstanceState: Bundle?) {
            listeners.forEach { it.onFragmentCreated(fm, f, savedInstanceState) }
        }

        override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) {
            listeners.forEach { it.onFragmentViewCreated(fm, f, v, savedInstanceState) }
        }

        override fun onFragmentViewDestroyed(fm: FragmentManager, f: Fragment) {
            listeners.forEach { it.onFragmentViewDestroyed(fm, f) }
        }

        override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) {
            listeners.forEach { it.onFragmentDestroyed(fm, f) }
        }
    }

    @Synchronized
    fun init(application: Application) {
        if (initialized) {
            return
        }
        initialized = true
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                if (activity is FragmentActivity) {
                    activity.supportFragmentManager.registerFragmentLifecycleCallbacks(fragmentCallbacks, true)
                }
                listeners.forEach { it.onActivityCreated(activity, savedInstanceState) }
            }

            // The fragment callbacks stay with the activity's fragment manager: its fragments are
            // destroyed after this call.
            override fun onActivityDestroyed(activity: Activity) {
                listeners.forEach { it.onActivityDestroyed(activity) }
            }

            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        })
    }

    fun registerLifecycleListener(listener: MemoryLifecycleListener) {
        listeners.addIfAbsent(listener)
    }

    fun unregisterLifecycleListener(listener: MemoryLifecycleListener) {
        listeners.remove(listener)
    }
}
