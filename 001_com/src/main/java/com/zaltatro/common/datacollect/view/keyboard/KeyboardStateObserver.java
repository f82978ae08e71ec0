package com.zaltatro.common.datacollect.view.keyboard;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches an activity's window for the soft keyboard: after each layout it compares the visible
 * part of the window with the whole root view, and a gap of more than a quarter of the root's
 * height counts as the keyboard being shown. The listener hears only of changes.
 */
public class KeyboardStateObserver {

    public interface Listener {
        void onShown(int keyboardHeightInPx);

        void onHidden(int keyboardHeightInPx);
    }

    private final View rootView;
    private Listener listener;
    private boolean shown;
    private int lastHeight;

    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    check();
                }
            };

    public KeyboardStateObserver(Activity activity) {
        rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Stops watching; call it when the activity goes away. */
    public void release() {
        listener = null;
        ViewTreeObserver observer = rootView.getViewTreeObserver();
        if (observer.isAlive()) {
            observer.removeOnGlobalLayoutListener(layoutListener);
        }
    }

    private void check() {
        Rect visible = new Rect();
        rootView.getWindowVisibleDisplayFrame(visible);
        int rootHeight = rootView.getRootView().getHeight();
        if (rootHeight <= 0) {
            return;
        }
        int keyboardHeight = rootHeight - visible.bottom;
        boolean nowShown = keyboardHeight > rootHeight / 4;
        if (nowShown == shown) {
            return;
        }
        shown = nowShown;
        Listener l = listener;
        if (l == null) {
            return;
        }
        if (nowShown) {
            lastHeight = keyboardHeight;
            l.onShown(keyboardHeight);
        } else {
            l.onHidden(lastHeight);
        }
    }
}
