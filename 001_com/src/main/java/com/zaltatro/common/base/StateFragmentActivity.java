/*
 * Base FragmentActivity that registers itself with ActivityTracker from onCreate to onDestroy,
 * reports lifecycle and touch codes to MonitorManager, and tells DataCollector when it is shown,
 * hidden and touched. It keeps weak references to every fragment attached to it, so the getter
 * methods can list live fragments by state without keeping them alive. It also keeps the bundle
 * passed to onCreate and an app-exiting flag for callers. getResources runs a one-time plugin
 * resource check, and some exceptions from touch dispatch and back handling are swallowed.
 */
package com.zaltatro.common.base;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zaltatro.common.app.monitor.MonitorManager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.lifecycle.ActivityTracker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public abstract class StateFragmentActivity extends FragmentActivity {

    /**
     * Weak references in attach order. Cleared entries stay until trimFragmentRefs sweeps them,
     * and every getter skips them.
     */
    private ArrayList<WeakReference<Fragment>> fragmentRefs = new ArrayList<WeakReference<Fragment>>();


    /**
     * Set by notifyAppExiting and never cleared in this class.
     */
    private boolean appExiting = false;

    protected Bundle savedState = null;

    private void initMonitor() {
        // Does nothing unless MonitorManager is connected. The report is posted to the main
        // looper, so when called from onCreate it runs only after onCreate has returned.
        if (!MonitorManager.getInstance().isConnected()) {
            return;
        }
        MonitorManager.getInstance().reportObjectCount(this, 0x1);
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                MonitorManager.getInstance().reportObject(StateFragmentActivity.this, true, 0x40000001);
            }
        });

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        MonitorManager.getInstance().reportObjectCount(this, 0x2);
    }

    @Override
    public void onDetachedFromWindow() {
        MonitorManager.getInstance().reportObjectCount(this, 0x40000002);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onStart() {
        super.onStart();
        MonitorManager.getInstance().reportObjectCount(this, 3);
    }

    @Override
    protected void onStop() {
        super.onStop();
        MonitorManager.getInstance().reportObjectCount(this, 0x40000003);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Stored before super.onCreate, so code run during the superclass's onCreate can already
        // read it through getSavedInstanceState. It is null on a fresh start.
        savedState = savedInstanceState;
        super.onCreate(savedInstanceState);
        ActivityTracker.getInstance().register(this);
        initMonitor();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters only after the superclass teardown, so the activity is still tracked while
        // its fragments are destroyed.
        ActivityTracker.getInstance().unregister(this);
        MonitorManager.getInstance().reportObjectEvent(this);
        MonitorManager.getInstance().reportFlag(false, this);
    }

    /**
     * 通知应用即将退出
     */
    public void notifyAppExiting() {
        appExiting = true;
    }

    /**
     * 是否即将退出应用
     */
    public boolean isAppExiting() {
        return appExiting;
    }

    /**
     * 获取SavedInstanceState
     */
    public Bundle getSavedInstanceState() {
        return savedState;
    }

    @Override
    public void onAttachFragment(Fragment frag) {
        // Each attach adds a new entry, even for a fragment already in the list, so a fragment
        // attached twice appears twice in the getters.
        fragmentRefs.add(new WeakReference<Fragment>(frag));
        trimFragmentRefs();

    }


    /**
     * Sweeps only once the list holds more than 10 entries, and then removes just the cleared
     * references. With 11 entries of which 3 are cleared, 8 remain; if all are live, none are
     * removed and the check repeats on the next attach. Cleared entries are gathered first and
     * removed afterwards, because removing inside the for-each loop would throw
     * ConcurrentModificationException.
     */
    void trimFragmentRefs() {
        int len = fragmentRefs.size();

        if (len > 10) {
            ArrayList<WeakReference<Fragment>> delFragmentRefs = new ArrayList<WeakReference<Fragment>>();
            for (WeakReference<Fragment> frag : fragmentRefs) {
                if (frag.get() == null) {
                    delFragmentRefs.add(frag);
                }
            }

            for (WeakReference<Fragment> frag : delFragmentRefs) {
                fragmentRefs.remove(frag);
            }
        }
    }

    @Override
    protected void onResume() {
        // Show is reported before super.onResume and hide after super.onPause, so the collector's
        // visible span encloses the activity's resumed span.
        DataCollector.asFore().onActivityShow(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        DataCollector.asFore().onActivityHide(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The collector sees every event, including any that the dispatch below then fails on.
        DataCollector.getForeCollector().onTouch(this.getWindow().getDecorView(), event);
        // Only down and up or cancel report a monitor code; moves and other actions report
        // nothing.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                MonitorManager.getInstance().reportObjectCount(this, 16);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                MonitorManager.getInstance().reportObjectCount(this, 0x40000000 + 16);
                break;
        }

        // An IllegalArgumentException thrown during dispatch is caught and the event is reported
        // as not handled, so the activity does not crash.
        try {
            return super.dispatchTouchEvent(event);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * Set by the first getResources call and never reset.
     */
    boolean resourcesReady = false;

    @Override
    public Resources getResources() {
        // Only the first call reaches the net.jaltador.small PluginChecker checks. Both branches set the flag, so
        // later calls return super.getResources() directly.
        if (resourcesReady) {
            return super.getResources();
        }

        if (net.jaltador.small.PluginChecker.checkResources(super.getResources())) {
            resourcesReady = true;
            return super.getResources();
        } else {
            net.jaltador.small.PluginChecker.injectAssets(super.getResources());
            resourcesReady = true;
            return super.getResources();
        }
    }


    /**
     * Each getter builds a fresh list from the references still alive, in attach order, filtered
     * by one Fragment state. The list is a snapshot, and cleared references are skipped rather
     * than removed.
     */
    public ArrayList<Fragment> getAllFragments() {
        ArrayList<Fragment> fragments = new ArrayList<>();
        for (WeakReference<Fragment> frag : fragmentRefs) {
            Fragment fragment = frag.get();
            if (fragment != null) {
                fragments.add(fragment);
            }
        }

        return fragments;
    }


    public ArrayList<Fragment> getAddedFragments() {
        ArrayList<Fragment> fragments = new ArrayList<>();
        for (WeakReference<Fragment> frag : fragmentRefs) {
            Fragment fragment = frag.get();
            if (fragment != null && fragment.isAdded()) {
                fragments.add(fragment);
            }
        }

        return fragments;
    }


    public ArrayList<Fragment> getDetachedFragments() {
        ArrayList<Fragment> fragments = new ArrayList<>();
        for (WeakReference<Fragment> frag : fragmentRefs) {
            Fragment fragment = frag.get();
            if (fragment != null && fragment.isDetached()) {
                fragments.add(fragment);
            }
        }

        return fragments;

    }


    public ArrayList<Fragment> getHiddenFragments() {
        ArrayList<Fragment> fragments = new ArrayList<>();
        for (WeakReference<Fragment> frag : fragmentRefs) {
            Fragment fragment = frag.get();
            if (fragment != null && fragment.isHidden()) {
                fragments.add(fragment);
            }
        }

        return fragments;
    }


    public ArrayList<Fragment> getInLayoutFragments() {
        ArrayList<Fragment> fragments = new ArrayList<>();
        for (WeakReference<Fragment> frag : fragmentRefs) {
            Fragment fragment = frag.get();
            if (fragment != null && fragment.isInLayout()) {
                fragments.add(fragment);
            }
        }

        return fragments;
    }


    public ArrayList<Fragment> getRemovingFragments() {
        ArrayList<Fragment> fragments = new ArrayList<>();
        for (WeakReference<Fragment> frag : fragmentRefs) {
            Fragment fragment = frag.get();
            if (fragment != null && fragment.isRemoving()) {
                fragments.add(fragment);
            }
        }

        return fragments;

    }


    public ArrayList<Fragment> getResumedFragments() {
        ArrayList<Fragment> fragments = new ArrayList<>();
        for (WeakReference<Fragment> frag : fragmentRefs) {
            Fragment fragment = frag.get();
            if (fragment != null && fragment.isResumed()) {
                fragments.add(fragment);
            }
        }

        return fragments;

    }


    /**
     * Fragment.isVisible requires the fragment to be added and not hidden, and its view to be
     * attached to a window with VISIBLE visibility.
     */
    public ArrayList<Fragment> getVisibleFragments() {
        ArrayList<Fragment> fragments = new ArrayList<>();
        for (WeakReference<Fragment> frag : fragmentRefs) {
            Fragment fragment = frag.get();
            if (fragment != null && fragment.isVisible()) {
                fragments.add(fragment);
            }
        }

        return fragments;

    }

    @Override
    public void onBackPressed() {
        try {
            // An IllegalStateException from back handling, which FragmentManager throws for
            // instance once state has been saved, is printed and the back press is dropped.
            super.onBackPressed();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

}
