package com.zaltatro.common.widget.overscroll;

import android.view.MotionEvent;
import android.view.View;

/**
 * The vertical bounce of one view: while the view cannot scroll further in the drag's direction,
 * the drag moves the view by a third of the finger's way; on release it springs back. Switched off
 * with setOverScrollEnabled(false), the view's touches pass through untouched.
 */
public class VerticalOverScrollBounceEffectDecorator implements View.OnTouchListener {

    private static final float DRAG_RATIO = 1f / 3f;
    private static final long BOUNCE_BACK_MS = 200;

    private final View view;
    private boolean enabled = true;
    private boolean dragging;
    private float startY;

    public VerticalOverScrollBounceEffectDecorator(View view) {
        this.view = view;
        view.setOverScrollMode(View.OVER_SCROLL_NEVER);
        view.setOnTouchListener(this);
    }

    public void setOverScrollEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            dragging = false;
            view.animate().cancel();
            view.setTranslationY(0);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!enabled) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = event.getRawY();
                dragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                float y = event.getRawY();
                float dy = y - startY;
                // Pulling down at the top (dy > 0) or up at the bottom (dy < 0).
                if (dy != 0 && !v.canScrollVertically(dy > 0 ? -1 : 1)) {
                    dragging = true;
                    v.setTranslationY(dy * DRAG_RATIO);
                    return true;
                }
                // Still scrolling normally: the pull is measured from where the edge is reached.
                startY = y;
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    v.animate().translationY(0).setDuration(BOUNCE_BACK_MS).start();
                    return true;
                }
                return false;
            default:
                return false;
        }
    }
}
