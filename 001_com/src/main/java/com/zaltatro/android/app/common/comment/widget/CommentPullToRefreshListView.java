/*
 * Wraps a comment list in the pull-to-refresh base and supplies a list that pulls vertically. The
 * list's overscroll events are forwarded to OverscrollHelper, so the base sees pulls past the list
 * edges. createRefreshableView hands the base its inner list by delegating to createListView,
 * which subclasses may override. Touch events go first to an optional LayoutTouchListener that can
 * be set at any time; if it consumes an event, nothing below sees it. The inner list sends
 * setEmptyView calls to this outer view, while setEmptyViewInternal reaches the list's own
 * handling.
 */
package com.zaltatro.android.app.common.comment.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.ViewCompat;

import com.zaltatro.common.widget.listview.extra.EmptyViewMethodAccessor;
import com.zaltatro.common.widget.listview.extra.OverscrollHelper;
import com.zaltatro.common.widget.listview.extra.PullToRefreshAdapterViewBase;
import com.zaltatro.common.widget.listview.extra.PullToRefreshBase;
import com.zaltatro.viper.R;

public class CommentPullToRefreshListView extends PullToRefreshAdapterViewBase<CommentListView> {
    /**
     * Optional interceptor consulted before normal touch dispatch; null means every event is
     * dispatched normally.
     */
    private LayoutTouchListener touchInterceptor;

    @Override
    protected CommentListView createRefreshableView(Context context, AttributeSet attributeSet) {
        return createListView(context, attributeSet);
    }

    public CommentPullToRefreshListView(Context context) {
        super(context);
        this.touchInterceptor = null;
    }

    public CommentPullToRefreshListView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.touchInterceptor = null;
    }

    public CommentPullToRefreshListView(Context context, PullToRefreshBase.Mode mode) {
        super(context, mode);
        this.touchInterceptor = null;
    }

    public CommentPullToRefreshListView(Context context, PullToRefreshBase.Mode mode,
            PullToRefreshBase.AnimationStyle animationStyle) {
        super(context, mode, animationStyle);
        this.touchInterceptor = null;
    }

    @Override
    public final PullToRefreshBase.Orientation getPullToRefreshScrollDirection() {
        return PullToRefreshBase.Orientation.VERTICAL;
    }

    protected CommentListView createListView(Context context, AttributeSet attributeSet) {
        CommentListView overscrollListView = new OverscrollListView(context, attributeSet);
        overscrollListView.setId(android.R.id.list);
        // Mode 2 is View.OVER_SCROLL_NEVER, which turns off the list's own overscroll effect.
        ViewCompat.setOverScrollMode(overscrollListView, 2);
        overscrollListView.setSelector(R.drawable.transparent);
        return overscrollListView;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // With no listener, or when it returns false, dispatch proceeds as usual; a true result
        // marks the event handled without passing it to the base or its children.
        if (this.touchInterceptor == null || !this.touchInterceptor.onLayoutTouch(motionEvent)) {
            return super.dispatchTouchEvent(motionEvent);
        }
        return true;
    }

    public void setOnLayoutTouchListener(LayoutTouchListener layoutTouchListener) {
        this.touchInterceptor = layoutTouchListener;
    }

    @TargetApi(9)
    final class OverscrollListView extends EmptyViewListView {
        public OverscrollListView(Context context, AttributeSet attributeSet) {
            super(context, attributeSet);
        }

        @Override
        protected boolean overScrollBy(int i, int i2, int i3, int i4, int i5, int i6, int i7, int i8, boolean z) {
            boolean overScrollBy = super.overScrollBy(i, i2, i3, i4, i5, i6, i7, i8, z);
            // The base's scroll result is returned unchanged; the helper gets deltaX, scrollX,
            // deltaY, scrollY and the touch flag, in that order, taken from the standard
            // overScrollBy parameters.
            OverscrollHelper.overScrollBy(CommentPullToRefreshListView.this, i, i3, i2, i4, z);
            return overScrollBy;
        }
    }

    class EmptyViewListView extends CommentListView implements EmptyViewMethodAccessor {
        public EmptyViewListView(Context context, AttributeSet attributeSet) {
            super(context, attributeSet);
        }

        @Override
        public void setEmptyView(View view) {
            // Redirected to the outer view so it controls the empty view; it can call
            // setEmptyViewInternal to reach the list's own behavior without coming back through
            // this override.
            CommentPullToRefreshListView.this.setEmptyView(view);
        }

        @Override
        public void setEmptyViewInternal(View view) {
            super.setEmptyView(view);
        }
    }

    /**
     * Return true to consume the event before the pull-to-refresh view handles it.
     */
    public interface LayoutTouchListener {
        boolean onLayoutTouch(MotionEvent motionEvent);
    }
}
