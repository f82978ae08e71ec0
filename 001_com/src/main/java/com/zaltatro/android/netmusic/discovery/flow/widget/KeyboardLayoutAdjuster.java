/*
 * Resizes a fragment's content view as the soft keyboard appears or disappears, and adjusts a
 * WebView's bottom margin to match. A global layout listener on the fragment's root view calls
 * adjustForKeyboard on each layout pass. That method compares the window's visible frame with the
 * content view's height. If the view shrinks by more than a quarter, the content is sized to the
 * visible height plus the navigation bar and the WebView margin is cleared. Otherwise it gets back
 * the height captured at construction, and the margin goes back to the playing bar height when
 * that bar is visible.
 */
package com.zaltatro.android.netmusic.discovery.flow.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.ViewTreeObserverRegister;
import com.zaltatro.viper.R;
import com.tencent.smtt.sdk.WebView;

public class KeyboardLayoutAdjuster {
    private DelegateFragment fragment;
    private View contentView;
    private ViewGroup.LayoutParams contentLayoutParams;
    /**
     * A layout height, which can be a negative constant such as MATCH_PARENT (-1) rather than
     * pixels; restoreHeight writes it back only when it is positive.
     */
    private int originalHeight;
    /**
     * Starts at 0, so the first layout pass with a nonzero visible frame always runs the
     * adjustment.
     */
    private int lastVisibleHeight;
    private WebView webView;
    /**
     * Pixel height from a dimension resource, used as the WebView bottom margin while the playing
     * bar is visible.
     */
    private int playingBarHeight;

    public KeyboardLayoutAdjuster(DelegateFragment fragment,View contentView,WebView webView) {
        this.fragment = fragment;
        this.webView = webView;
        this.contentView=contentView;
            // Needs the fragment's view to exist already; the listener fires on later layout
            // passes.
            new ViewTreeObserverRegister().register(this.fragment.getView(),
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            adjustForKeyboard();
                        }
                    });
            // The same LayoutParams object is changed later, and requestLayout makes each change
            // take effect.
            contentLayoutParams = this.contentView.getLayoutParams();
            if (contentLayoutParams != null) {
                originalHeight = contentLayoutParams.height;
            }
            playingBarHeight=(int) this.fragment.getResources().getDimension(R.dimen.kg_playing_bar_min_height);
    }

    private void adjustForKeyboard() {

        if (contentLayoutParams == null)
            return;

        int visibleHeight = getVisibleFrameHeight();

        // Global layout fires on every pass, including passes caused by the requestLayout below,
        // so nothing is done unless the visible height has changed.
        if (visibleHeight != lastVisibleHeight) {

            int coreHeight = contentView.getHeight();

            // a shrink of more than a quarter of the view means the soft keyboard is showing
            if (coreHeight - visibleHeight > coreHeight / 4) {
                // For example, with a 2000 px view and a 1200 px visible frame, 800 > 500 selects
                // this branch, and the height becomes the navigation bar height plus 1200.
                contentLayoutParams.height = getNavigationBarHeight(fragment.getContext()) + visibleHeight;
                applyBottomMargin(false);
                onKeyboardStateChanged(true);
            } else {
                contentLayoutParams.height = originalHeight;
                applyBottomMargin(true);
                onKeyboardStateChanged(false);
            }
            contentView.requestLayout();
            lastVisibleHeight = visibleHeight;
        }

    }

    private void applyBottomMargin(boolean dismiss) {
        try {
            // A failed cast or null params is caught and printed, and the margin is left
            // unchanged.
            FrameLayout.LayoutParams layoutParams=(FrameLayout.LayoutParams) webView.getLayoutParams();
            // dismiss false means the keyboard is showing, so the margin is 0. dismiss true
            // restores playingBarHeight, but only when the delegate reports the playing bar as
            // visible.
            if (!dismiss){
                layoutParams.bottomMargin=0;
            }else{
                if (fragment.getDelegate().isPlayingBarVisible()){
                    layoutParams.bottomMargin=playingBarHeight;
                }else{
                    layoutParams.bottomMargin=0;
                }
            }
            webView.requestLayout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called after each detected change with the new keyboard state; it does nothing here, and a
     * subclass can override it.
     */
    public void onKeyboardStateChanged(boolean show) {

    }


    private int getVisibleFrameHeight() {
        Rect r = new Rect();
        // The visible display frame leaves out areas covered by system windows such as the
        // keyboard, so its height shrinks while the keyboard is up.
        contentView.getWindowVisibleDisplayFrame(r);
        return (r.bottom - r.top);
    }

    /**
     * The height is restored only when the original was a positive pixel value, but the WebView
     * margin is always reset to the keyboard-hidden layout.
     */
    public void restoreHeight() {
        try {
            if (contentLayoutParams != null && originalHeight > 0) {
                contentLayoutParams.height = originalHeight;
                contentView.requestLayout();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        applyBottomMargin(true);
    }

    public static int getNavigationBarHeight(Context context) {
        int result = 0;
        // Returns 0 below API level 19.
        if (Build.VERSION.SDK_INT >= 19) {

            result = DisplayUtils
                    .getNavigationBarHeight(context);
        }

        return result;
    }
}
