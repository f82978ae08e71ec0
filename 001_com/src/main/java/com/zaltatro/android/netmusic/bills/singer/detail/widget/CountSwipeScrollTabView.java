package com.zaltatro.android.netmusic.bills.singer.detail.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.common.swipeTab.SwipeTabView;

/** The singer page's scrolling tab strip, holding a {@link CountSwipeTabView}. */
public class CountSwipeScrollTabView extends SwipeScrollTabView {

    public CountSwipeScrollTabView(Context context) {
        super(context);
    }

    public CountSwipeScrollTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountSwipeScrollTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected SwipeTabView createSwipeTabView(Context context) {
        return new CountSwipeTabView(context);
    }
}
