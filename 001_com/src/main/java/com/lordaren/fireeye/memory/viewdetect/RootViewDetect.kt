/*
 * Watches activity and fragment lifecycles and attaches a global-layout listener to each
 * activity's decor view and each fragment's root view. Each listener is stored in
 * detectListenerMap under its view's hashCode so the matching destroy callback can detach it.
 * Layout changes are debounced onto the monitor thread. Once they settle, the page's view tree is
 * walked depth-first while the detectorList lock is held: every registered detector gets
 * beforeDetect, then detect for each visited view, then endDetect. Fragment root views are
 * remembered, so a walk from an enclosing page stops at them and leaves them to the fragment's own
 * listener.
 */
package com.lordaren.fireeye.memory.viewdetect

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.lordaren.fireeye.memory.lifecycle.MemoryLifecycleListener
import com.lordaren.fireeye.memory.lifecycle.MemoryLifecycleOwner
import com.lordaren.fireeye.memory.util.ClassUtil
import com.lordaren.fireeye.memory.util.MLog
import com.lordaren.fireeye.memory.util.monitorThread
import java.lang.ref.WeakReference

object RootViewDetect : MemoryLifecycleListener {

    private const val TAG = "RootViewDetect"
    private val detectorList = ArrayList<IDetector>()

    /**
     * Layout listeners keyed by the hashCode of the view they are attached to; a later put with
     * the same key replaces the earlier entry.
     */
    private val detectListenerMap = SparseArray<RootViewDetectListener>()

    fun init() {
        MemoryLifecycleOwner.registerLifecycleListener(this)
    }

    fun destroy() {
        MemoryLifecycleOwner.unregisterLifecycleListener(this)
    }

    /**
     * Duplicates are not checked, so adding the same detector twice makes it run twice per pass.
     */
    fun registerDetector(detector: IDetector) {
        synchronized(detectorList) {
            detectorList.add(detector)
        }
    }

    fun unregisterDetector(detector: IDetector) {
        synchronized(detectorList) {
            // Only the first matching entry is removed; a detector that is absent is ignored.
            if (detectorList.contains(detector)) {
                detectorList.remove(detector)
            }
        }
    }


    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        val actName = ClassUtil.getClassName(activity)
        val decorView = activity.window.decorView
        MLog.i(TAG, "[onActivityCreated] actName:$actName, decorView:$decorView")
        val viewTreeObserver = decorView.viewTreeObserver
        val layoutListener = RootViewDetectListener(actName, decorView)
        viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
        detectListenerMap.put(decorView.hashCode(), layoutListener)
    }

    override fun onActivityDestroyed(activity: Activity) {
        val actName = ClassUtil.getClassName(activity)
        MLog.i(TAG, "[onActivityDestroyed] actName:$actName")
        val decorView = activity.window.decorView
        val viewTreeObserver = decorView.viewTreeObserver
        // The listener must be the exact instance added in onActivityCreated, so it is looked up
        // in the map before the entry is dropped.
        detectListenerMap[decorView.hashCode()]?.let {
            viewTreeObserver.removeOnGlobalLayoutListener(it)
        }
        detectListenerMap.remove(decorView.hashCode())
    }


    override fun onFragmentCreated(fm: FragmentManager, fragment: Fragment, savedInstanceState: Bundle?) {
        val fragmentName = ClassUtil.getClassName(fragment)
        MLog.i(TAG, "[onFragmentCreated] fragmentName:$fragmentName")
    }

    class RootViewDetectListener(private val pageName: String, rootView: View) :
        ViewTreeObserver.OnGlobalLayoutListener {

        /**
         * Each listener has its own handler, so this id only cancels this page's own pending pass.
         */
        private var MSG_GLOBAL_LAYOUT_CHANGED = 0
        private var rootViewRef: WeakReference<View?>? = WeakReference(rootView)
        private var recursionIndex = 0
        private val DETECT_DELAY = 1000

        private val handler: Handler =
            object : Handler(monitorThread.looper) {
                override fun handleMessage(msg: Message) {
                    // The root is held weakly; if it has been collected or is not a ViewGroup, the
                    // pass is skipped.
                    val view = rootViewRef?.get()
                    if (view != null && view is ViewGroup) {
                        MLog.i(TAG, "onGlobalLayout:$view")
                        // Resetting to zero makes the root of each pass count as depth zero, so it
                        // is scanned even when it is itself a registered fragment root.
                        recursionIndex = 0
                        synchronized(detectorList) {
                            detectorList.forEach {
                                it.beforeDetect()
                            }

                            detectView(ClassUtil.getClassName(view), view)

                            detectorList.forEach {
                                it.endDetect()
                            }
                        }
                    }
                }
            }

        override fun onGlobalLayout() {
            // Every layout cancels the pending pass and schedules a new one. Layouts arriving 200
            // ms apart therefore yield a single pass, 1000 ms after the last of them.
            handler.removeMessages(MSG_GLOBAL_LAYOUT_CHANGED)
            handler.sendEmptyMessageDelayed(MSG_GLOBAL_LAYOUT_CHANGED, DETECT_DELAY.toLong())
        }

        //检测视图树结构
        private fun detectView(viewChain: String, view: View?) {
            if (view == null) {
                return
            }

            //如果是fragment的根view，直接return，因为上面已经检测了fragment的根view
            if (recursionIndex != 0) {
                synchronized(fragmentViews) {
                    for (aimView in fragmentViews) {
                        if (aimView.get() == view) {
                            MLog.i(TAG, "[detectView]find fragment view, just return.")
                            return
                        }
                    }
                }
            }
            // Counts the views visited in this pass; only the value zero is tested, and it marks
            // the root.
            recursionIndex++
            detectorList.forEach {
                it.detect(pageName, viewChain, view)
            }
            if (view is ViewGroup) {
                val viewGroup = view
                if (viewGroup.childCount > 0) {
                    val childCount = viewGroup.childCount
                    for (i in 0 until childCount) {
                        val childView = viewGroup.getChildAt(i)
                        if (childView != null) {
                            // Each child's chain is the parent's chain, a " \n " separator and
                            // ClassUtil.getClassName(childView, i), so the string records the path
                            // from the root down to that child.
                            detectView(viewChain + " \n " + ClassUtil.getClassName(childView, i), childView)
                        }
                    }
                }
            }
        }
    }

    /**
     * Weak references to fragment root views. detectView reads them on the monitor thread and the
     * fragment view callbacks change them, so both take this list's lock.
     */
    private val fragmentViews = ArrayList<WeakReference<View>>()

    override fun onFragmentViewCreated(
        fm: FragmentManager,
        fragment: Fragment,
        view: View,
        savedInstanceState: Bundle?
    ) {
        val fragmentName = ClassUtil.getClassName(fragment)
        MLog.i(TAG, "[onFragmentViewCreated] fragmentName:$fragmentName, view:$view")
        val decorView = view
        val viewTreeObserver = decorView.viewTreeObserver
        val layoutListener = RootViewDetectListener(fragmentName, decorView)
        viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
        // The fragment root gets its own listener under the fragment's class name, so its subtree
        // is checked as a separate page.
        detectListenerMap.put(decorView.hashCode(), layoutListener)
        synchronized(fragmentViews) {
            fragmentViews.add(WeakReference(decorView))
        }
    }

    override fun onFragmentViewDestroyed(fm: FragmentManager, fragment: Fragment) {
        val fragmentName = ClassUtil.getClassName(fragment)
        MLog.i(TAG, "[onFragmentViewDestroyed] fragmentName:$fragmentName")
        // fragment.view can be null here, and then nothing is detached.
        val decorView = fragment.view
        decorView?.let {
            val viewTreeObserver = decorView.viewTreeObserver
            detectListenerMap[decorView.hashCode()]?.let { layoutListener ->
                viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
            }
            detectListenerMap.remove(decorView.hashCode())
            synchronized(fragmentViews) {
                var targetV: WeakReference<View>? = null
                // References are matched by equality of their referent; if several point to the
                // same view, only the last match is removed.
                fragmentViews.forEach {
                    if (it.get() == decorView) {
                        targetV = it
                    }
                }
                targetV?.let {
                    fragmentViews.remove(it)
                }
            }
        }
    }

    override fun onFragmentDestroyed(fm: FragmentManager, fragment: Fragment) {
        val fragmentName = fragment.javaClass.simpleName
        MLog.i(TAG, "[onFragmentDestroyed] fragmentName:$fragmentName")
    }



}
