package com.zaltatro.fm.views;

import androidx.viewpager.widget.ViewPager;

/**
 * An indicator that follows a ViewPager: it is bound to the pager once, then told each scroll.
 */
public interface PageScrollListener {

    void setViewFlow(ViewPager view);

    /**
     * Same arguments as View.onScrollChanged: new x, new y, old x, old y.
     */
    void onScrolled(int h, int v, int oldh, int oldv);
}
