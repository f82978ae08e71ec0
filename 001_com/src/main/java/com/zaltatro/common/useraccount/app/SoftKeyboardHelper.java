package com.zaltatro.common.useraccount.app;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * Watches an activity's window for the soft keyboard. A keyboard counts as shown when it covers
 * more than a quarter of the window. attach also fits the activity's content to the part of the
 * window that the keyboard leaves free, for windows that do not resize by themselves.
 */
public class SoftKeyboardHelper {

    public interface OnKeyboardChangeListener {
        void onKeyboardShow(int keyboardHeight);

        void onKeyboardHide(int keyboardHeight);
    }

    private final ViewGroup content;
    private boolean resizeContent;
    private boolean shown;
    private int keyboardHeight;
    private OnKeyboardChangeListener listener;
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            onLayout();
        }
    };

    public static void attach(Activity activity) {
        new SoftKeyboardHelper(activity).resizeContent = true;
    }

    public SoftKeyboardHelper(Activity activity) {
        content = (ViewGroup) activity.findViewById(android.R.id.content);
        content.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public void setOnKeyboardChangeListener(OnKeyboardChangeListener listener) {
        this.listener = listener;
    }

    public boolean isKeyboardShown() {
        return shown;
    }

    /** Stops watching; no more callbacks come. */
    public void release() {
        content.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        listener = null;
    }

    private void onLayout() {
        Rect visible = new Rect();
        content.getWindowVisibleDisplayFrame(visible);
        int windowHeight = content.getRootView().getHeight();
        int covered = windowHeight - visible.bottom;
        boolean nowShown = covered > windowHeight / 4;
        if (nowShown == shown && (!nowShown || covered == keyboardHeight)) {
            return;
        }
        shown = nowShown;
        if (nowShown) {
            keyboardHeight = covered;
        }
        if (resizeContent && content.getChildCount() > 0) {
            View child = content.getChildAt(0);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            // While shown, the content ends where the keyboard begins.
            params.height = nowShown ? visible.bottom - getTopOnScreen() : ViewGroup.LayoutParams.MATCH_PARENT;
            child.requestLayout();
        }
        if (listener != null) {
            if (nowShown) {
                listener.onKeyboardShow(keyboardHeight);
            } else {
                listener.onKeyboardHide(keyboardHeight);
            }
        }
    }

    private int getTopOnScreen() {
        int[] location = new int[2];
        content.getLocationOnScreen(location);
        return location[1];
    }
}
