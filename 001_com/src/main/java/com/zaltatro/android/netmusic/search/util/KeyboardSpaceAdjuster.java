/*
 * Sizes a footer spacer view to the soft keyboard's height. The constructor takes the fragment's
 * activity, and initViews registers a LayoutListener on the activity's content root. Each global
 * layout then calls adjustFooterSpace while enabled is true. On a change in the visible frame's
 * bottom, that method sets the spacer to the keyboard height minus what the content root has
 * already shrunk, or to 0 when the keyboard is judged hidden.
 */
package com.zaltatro.android.netmusic.search.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.zaltatro.android.netmusic.search.SearchMainFragment;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.ViewTreeObserverRegister;
import com.zaltatro.viper.R;

import java.lang.ref.WeakReference;

public class KeyboardSpaceAdjuster {

    private SearchMainFragment fragment;
    private Activity activity;
    /**
     * The fragment must already have an activity, and parentView must contain
     * footer_keyboard_space; initViews dereferences both.
     */
    public KeyboardSpaceAdjuster(SearchMainFragment frag, View parentView) {
        this.fragment = frag;
        this.rootView = parentView;
        activity = fragment.getActivity();
        initViews();
    }

    private View rootView;
    private View contentRoot;
    private View footerSpace;
    private ViewGroup.LayoutParams footerParams;
    private int spaceHeight = 0;
    private int fullHeight = 0;
    private int visibleHeight = 0;
    public boolean enabled = true;
    private LayoutListener layoutListener;
    private ViewTreeObserverRegister layoutRegister;
    private int screenHeight;
    private int navBarHeight;
    private int lastVisibleBottom;
    private byte[] lock = new byte[0];
    public boolean keyboardVisible;

    private void initViews() {
        layoutListener = new LayoutListener(this);
        // screenHeight takes the navigation bar height and navBarHeight the status bar height;
        // only screenHeight is used below, subtracted from the root view height.
        screenHeight = DisplayUtils.getNavigationBarHeight(activity);
        navBarHeight = DeviceUtils.getStatusBarHeight(activity);
        footerSpace = rootView.findViewById(R.id.footer_keyboard_space);
        footerParams = footerSpace.getLayoutParams();
        contentRoot = ((FrameLayout) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Read once here; before the content root is laid out, getHeight returns 0, and
        // computeSpaceHeight then clamps to 0.
        fullHeight = contentRoot.getHeight();
        layoutRegister = new ViewTreeObserverRegister();
        layoutRegister.register(contentRoot, layoutListener);
    }

    /**
     * Example: a fullHeight of 1800 and a visibleHeight of 1100 give 700; a fullHeight of 0 gives
     * -1100, clamped to 0.
     */
    private int computeSpaceHeight() {
        spaceHeight = fullHeight - visibleHeight;
        if (spaceHeight < 0) {
            spaceHeight = 0;
        }
        return spaceHeight;
    }

    private boolean keyboardOpen;
    private void adjustFooterSpace() {
        int newVisibleBottom = getVisibleBottom();
        // A layout pass with the same visible bottom does nothing, so the requestLayout calls
        // below do not resize the spacer again on the layouts they trigger.
        if (newVisibleBottom != lastVisibleBottom) {
            int rootInvisibleHeight = contentRoot.getRootView().getHeight() - screenHeight;
            // Example: a root height of 2000 minus a screenHeight of 100 gives 1900, and a visible
            // bottom of 1100 gives 800, which is above 380. The spacer is then 800 minus 700, or
            // 100, if the content root shrank from 1800 to 1100.
            int keyboardHeight = rootInvisibleHeight - newVisibleBottom;
            // the keyboard counts as shown once it covers more than a fifth of the height
            if (keyboardHeight > rootInvisibleHeight / 5) {
                keyboardOpen = true;
                visibleHeight = contentRoot.getHeight();
                footerParams.height = keyboardHeight - computeSpaceHeight();
            } else {
                keyboardOpen = false;
                footerParams.height = 0;
            }

            if (DebugLog.isDebug) {
                DebugLog.log("asmith", "mFooterKeyboardSpaceParams.height:" + footerParams.height);
            }

            contentRoot.requestLayout();
            footerSpace.requestLayout();

            lastVisibleBottom = newVisibleBottom;
            // Below SDK 19, each handled change clears layoutPending and wakes any thread waiting
            // on lock.
            if(DisplayUtils.getSdkVersion()<19){
                layoutPending = false;
                wakeWaiters();
            }
        }
    }

    public void wakeWaiters() {
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    private int getVisibleBottom() {
        Rect r = new Rect();
        contentRoot.getWindowVisibleDisplayFrame(r);
        if (DebugLog.isDebug) {
            DebugLog.log("asmith", "r.bottom:" + r.bottom + ";r.top:" + r.top);
        }
        return r.bottom;
    }

    private boolean layoutPending;
    /**
     * Holds the adjuster only weakly, so the view tree's registration does not keep it reachable;
     * once it is collected, callbacks return at once.
     */
    private static class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        public final WeakReference<KeyboardSpaceAdjuster> owner;

        public LayoutListener(KeyboardSpaceAdjuster o){
            owner = new WeakReference<KeyboardSpaceAdjuster>(o);
        }
        @Override
        public void onGlobalLayout() {
            KeyboardSpaceAdjuster adjuster = owner.get();
            if(adjuster==null)return;
            if (adjuster.enabled) adjuster.adjustFooterSpace();
        }
    }

    /**
     * A second call does nothing because layoutRegister is set to null, and nothing here registers
     * the listener again.
     */
    public void unregister() {
        if (layoutRegister != null) {
            layoutRegister.unregister();
            layoutRegister = null;
        }
    }

    public void resume() {

    }

    /**
     * Keyboard show that the fragment does 200 ms after its next resume.
     */
    public boolean pendingShow;

    /**
     * The fragment hid the keyboard: drop a deferred show and the spacer it covered.
     */
    public void onHideSoftInput() {
        pendingShow = false;
        keyboardOpen = false;
        footerParams.height = 0;
        footerSpace.requestLayout();
    }

}
