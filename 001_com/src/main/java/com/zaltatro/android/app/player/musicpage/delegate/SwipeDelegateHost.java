/*
 * Base for pager delegates. bind attaches a SwipeViewPage, asks the subclass for its adapter and
 * registers this object as the pager's page-change and edge listener. Pager callbacks are then
 * forwarded to the SwipeTabSource when one was given, and tab clicks move the pager. getPageCount
 * and onTabSelected use the adapter and pager without null checks, so they need bind to have run
 * first.
 */
package com.zaltatro.android.app.player.musicpage.delegate;

import androidx.viewpager.widget.PagerAdapter;

import com.zaltatro.common.base.ViewPager;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.swipeTab.SwipeViewPage;

public abstract class SwipeDelegateHost implements ViewPager.PageChangeListener, SwipeTabView.TabSelectedListener, SwipeViewPage.EdgeListener{
    private SwipeViewPage viewPager;
    private PagerAdapter adapter;
    private SwipeTabSource listener;
    /**
     * forceSwipe and swipeEnabled are private and set only here, so both stay false: canScrollNext
     * returns false and canScrollPrevious depends on the current page alone.
     */
    private boolean forceSwipe = false;
    private boolean swipeEnabled = false;//default value is false.

    /**
     * Whether tab clicks animate the pager; subclasses may turn it off.
     */
    protected boolean smoothScroll= true;

    public SwipeDelegateHost(SwipeTabSource listener) {
        this.listener = listener;
    }
    protected PagerAdapter getAdapter(){
        return adapter;
    }

    protected abstract PagerAdapter createAdapter();

    protected SwipeTabSource getListener(){
        return listener;
    }

    public void bind(SwipeViewPage swipeViewPage){
        this.viewPager = swipeViewPage;
        adapter = createAdapter();
        this.viewPager.setAnimationCacheEnabled(true);
        this.viewPager.setOnPageChangeListener(this);
        this.viewPager.setEdgeListener(this);
        this.viewPager.setAdapter(adapter);
        // Moves to page 0 last, once the adapter is in place.
        this.viewPager.setCurrentItem(0);
    }

    public int getCurrentPage(){
        // Returns 0 before bind.
        return viewPager != null ? viewPager.getCurrentItem() : 0;
    }

    public int getPageCount(){
        return adapter.getCount();
    }

    @Override
    public void onPageScrolled(int index, float offset, int pageWidth) {
        if (listener != null) {
            listener.onPageScrolled(index, offset, pageWidth);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageDragged(int index) {
        if (listener != null) {
            listener.onPageDragged(index);
        }
    }

    @Override
    public void onPageSelected(int index, boolean fromUser) {
        if (listener != null) {
            listener.onPageSelected(index);
        }
    }

    @Override
    public void onPageSelectedAfterAnimation(int index) {
        if (listener != null) {
            listener.onPageVisible(index);
        }
    }

    public SwipeViewPage getViewPager(){
        return viewPager;
    }

    @Override
    public boolean canScrollPrevious() {
        if(forceSwipe){
            return true;
        }
        // Before bind this answers true; afterwards only pages past the first can scroll back, so
        // page 0 reports false.
        return viewPager == null || getCurrentPage() > 0;
    }

    @Override
    public boolean canScrollNext() {
        return swipeEnabled;
    }

    @Override
    public void onTabSelected(int index) {
        if (getListener() != null) {
            // The listener hears onPageSettled before the pager starts moving to the tab's page.
            getListener().onPageSettled(index);
        }
        viewPager.setCurrentItem(index, smoothScroll);
    }

    public interface SwipeTabSource {
        void onPageSelected(int index);

        void onPageScrolled(int currentPage, float alpha, int dragOffset);

        void onPageScrollStateChanged(int state);

        /**
         * Empty default, so implementers need not handle drags.
         */
        default void onPageDragged(int index) {
        }

        /** The pager has settled on the page at index. */
        void onPageVisible(int index);

        void onPageSettled(int index);
    }
}
