package com.zaltatro.ktv.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zaltatro.common.widget.listview.extra.PullToRefreshBase;

/**
 * Pull-to-refresh around a KtvScrollableLayout: a pull down refreshes once the header is fully
 * shown and the list under it is at its top.
 */
public class PullToRefreshScrollableLayout extends PullToRefreshBase<KtvScrollableLayout> {
    private boolean scrollingWhileRefreshingEnabled;

    public PullToRefreshScrollableLayout(Context context) {
        super(context);
    }

    public PullToRefreshScrollableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected KtvScrollableLayout createRefreshableView(Context context, AttributeSet attrs) {
        return new KtvScrollableLayout(context, attrs);
    }

    @Override
    public Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    @Override
    protected boolean isReadyForPullStart() {
        KtvScrollableLayout layout = getRefreshableView();
        return layout.getScrollY() <= 0 && layout.getHelper().isTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        return false;
    }

    /** Whether the layout may still be scrolled while a refresh runs. */
    public void setScrollingWhileRefreshingEnabled(boolean enabled) {
        this.scrollingWhileRefreshingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (isRefreshing() && !scrollingWhileRefreshingEnabled) {
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }
}
