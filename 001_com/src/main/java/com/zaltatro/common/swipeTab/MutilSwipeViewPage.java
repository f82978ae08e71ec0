/*
 * A SwipeViewPage for nesting inside another scroll container. Whatever a child requests, it tells
 * its own parent to stay out exactly while it is dragging.
 */
package com.zaltatro.common.swipeTab;

import android.content.Context;
import android.util.AttributeSet;

public class MutilSwipeViewPage extends SwipeViewPage {
    public MutilSwipeViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
        getParent().requestDisallowInterceptTouchEvent(this.dragging);
    }
}
