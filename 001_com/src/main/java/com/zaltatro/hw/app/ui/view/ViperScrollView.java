/*
 * ScrollView that reports every change of its vertical scroll offset to an optional
 * ScrollListener.
 */
package com.zaltatro.hw.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ViperScrollView extends ScrollView {
    private ScrollListener scrollListener;

    public ViperScrollView(Context context) {
        super(context);
    }

    public ViperScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViperScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected int computeVerticalScrollRange() {
        return super.computeVerticalScrollRange();
    }

    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (scrollListener != null) {
            // t is the new top scroll offset in pixels; horizontal and previous offsets are not
            // passed on. This runs after super, so the view has already updated.
            scrollListener.onScrolled(t);
        }
    }

    public void setOnScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public interface ScrollListener {
        public void onScrolled(int scrollTop);
    }
}
