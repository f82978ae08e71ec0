/*
 * Detects the soft keyboard by listening for global layout changes on the activity's content view.
 * On each pass it compares the bottom of the window's visible frame with the root view height
 * minus the status bar. Only a change in that bottom edge leads to a show or hide callback to the
 * listener given through setListener; unchanged layouts report nothing. release drops the layout
 * listener registered in the constructor.
 */
package com.zaltatro.android.app.player.comment;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.zaltatro.android.common.delegate.BaseDelegate;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.ViewTreeObserverRegister;

public class KeyboardLayoutDelegate extends BaseDelegate {
    /**
     * Last visible-frame bottom seen. It starts at 0, so the first layout pass with a nonzero
     * bottom always reports either show or hide.
     */
    private int lastVisibleBottom;
    private View contentView;
    private KeyboardListener listener;
    private ViewTreeObserverRegister layoutRegister;

    public KeyboardLayoutDelegate(Activity activity) {
        super(activity);
        this.layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                checkKeyboard();
            }
        };
        // Takes the first child of the content frame, so the activity's layout must already be set
        // when this delegate is built.
        View content = ((FrameLayout) this.activity.findViewById(android.R.id.content)).getChildAt(0);
        this.contentView = content;
        layoutRegister = new ViewTreeObserverRegister();
        layoutRegister.register(content, layoutListener);
    }

    public void setListener(KeyboardListener keyboardListener) {
        this.listener = keyboardListener;
    }

    private void checkKeyboard() {
        int visibleBottom = visibleFrameBottom();
        // Example: a root height of 1920 and a status bar of 60 give 1860. A visible bottom of
        // 1000 leaves 860, which is above the 465 threshold, so onKeyboardShow(860) fires.
        if (visibleBottom != this.lastVisibleBottom) {
            int rootHeight = contentView.getRootView().getHeight() - getStatusBarHeight();
            // the part of the root view hidden below the visible frame is taken as the keyboard
            int kbHeight = rootHeight - visibleBottom;
            if (kbHeight > getKeyboardThreshold(rootHeight)) {
                if (listener != null) {
                    listener.onKeyboardShow(kbHeight);
                }
            } else if (listener != null) {
                listener.onKeyboardHide();
            }
            // Stored even when there is no listener, so a listener set later only hears about
            // later changes.
            this.lastVisibleBottom = visibleBottom;
        }
    }

    private int getStatusBarHeight() {
        return DisplayUtils.getStatusBarHeight(getActivity());
    }

    /** A keyboard covers more than a quarter of the root view; smaller gaps are bars or insets. */
    private int getKeyboardThreshold(int rootHeight) {
        return rootHeight / 4;
    }

    private int visibleFrameBottom() {
        Rect rect = new Rect();
        this.contentView.getWindowVisibleDisplayFrame(rect);
        return rect.bottom;
    }

    @Override
    public void release() {
        // Nulling the register makes a second release a no-op.
        if (layoutRegister != null) {
            layoutRegister.unregister();
            layoutRegister = null;
        }
    }
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    public interface KeyboardListener {
        void onKeyboardHide();

        void onKeyboardShow(int i);
    }
}
