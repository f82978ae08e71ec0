package com.zaltatro.android.common.delegate;

/**
 * Listeners that the swipe delegates call on the fragment that hosts them.
 */
public class DelegateListener {

    /**
     * The page events of a swipe delegate's pager and the taps on its tabs.
     */
    public interface OnDelegateListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);

        void onTabSelected(int position);
    }

    /**
     * Told when the user swipes from one tab's page to another.
     */
    public interface OnTabSmoothListener {
        void onTabSmooth(int position);
    }
}
