package com.zaltatro.common.widget.overscroll;

import android.view.View;

/**
 * Puts the bounce (over-scroll) effect on a view: dragging past its top or bottom edge pulls the
 * view along, and it springs back on release.
 */
public class OverScrollDecoratorHelper {

    public static final int ORIENTATION_VERTICAL = 0;

    /**
     * The effect for view in the given orientation; only the vertical one (0) exists, and it is
     * returned as the view's touch listener (cast it to VerticalOverScrollBounceEffectDecorator).
     */
    public static View.OnTouchListener setUpOverScroll(View view, int orientation) {
        if (orientation != ORIENTATION_VERTICAL) {
            throw new IllegalArgumentException("only the vertical over-scroll is supported: " + orientation);
        }
        return new VerticalOverScrollBounceEffectDecorator(view);
    }
}
