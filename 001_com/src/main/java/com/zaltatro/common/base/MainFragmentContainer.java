package com.zaltatro.common.base;

import androidx.fragment.app.Fragment;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.SwipeDelegate;

/**
 * The main page, the first in the page stack: it holds the main tabs in its swipe delegate.
 * Its current fragment is the page of the tab that shows.
 */
public abstract class MainFragmentContainer extends DelegateFragment {

    /** Shows the tab at the index. */
    public abstract void selectTab(int tab);

    /** The page of the tab that holds the user's own music. */
    public abstract AbsFrameworkFragment getTingFragment();

    /** The index of the tab that shows. */
    public int getTab() {
        SwipeDelegate swipe = getSwipeDelegate();
        return swipe == null ? 0 : swipe.getCurrentItem();
    }

    /**
     * Shows the sub tab at the index inside the page of the tab that shows, when that page has
     * swipe tabs of its own.
     */
    public void switchSubTab(int subTab) {
        AbsFrameworkFragment page = getCurrentFragment();
        if (page instanceof DelegateFragment) {
            SwipeDelegate swipe = ((DelegateFragment) page).getSwipeDelegate();
            if (swipe != null && subTab >= 0 && subTab < swipe.getCount()) {
                swipe.selectTab(subTab, false);
            }
        }
    }

    /** The page of the tab that shows. */
    @Override
    public AbsFrameworkFragment getCurrentFragment() {
        SwipeDelegate swipe = getSwipeDelegate();
        Fragment page = swipe == null ? null : swipe.getCurrentFragment();
        return page instanceof AbsFrameworkFragment ? (AbsFrameworkFragment) page : null;
    }
}
