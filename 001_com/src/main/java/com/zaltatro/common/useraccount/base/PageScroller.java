package com.zaltatro.common.useraccount.base;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/** A pager's scroller that moves a page in a set time, whatever the distance. */
public class PageScroller extends Scroller {

    private int scrollDuration = 250;

    public PageScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setScrollDuration(int duration) {
        this.scrollDuration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, scrollDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, scrollDuration);
    }
}
