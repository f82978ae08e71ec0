package com.lordaren.fireeye.memory.lifecycle

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/** Activity and fragment lifecycle events that MemoryLifecycleOwner passes on; each defaults to nothing. */
interface MemoryLifecycleListener {
    fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    fun onActivityDestroyed(activity: Activity) {}
    fun onFragmentCreated(fm: FragmentManager, fragment: Fragment, savedInstanceState: Bundle?) {}
    fun onFragmentViewCreated(fm: FragmentManager, fragment: Fragment, view: View, savedInstanceState: Bundle?) {}
    fun onFragmentViewDestroyed(fm: FragmentManager, fragment: Fragment) {}
    fun onFragmentDestroyed(fm: FragmentManager, fragment: Fragment) {}
}
