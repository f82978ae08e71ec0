package com.zaltatro.android.common.delegate;

/**
 * Listeners that the swipe delegates call on the fragment that hosts them.
 */
public class DelegateListener {

    /**
     * The page events of a swipe delegate's pager and the taps on its tabs; a host implements
     * only the events it uses.
     */
    public interface OnDelegateListener {
        default void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        default void onPageSelected(int position) {
        }

        default void onPageScrollStateChanged(int state) {
        }

        /** The pager has come to rest on the page at position after a change of page. */
        default void onPageSelectedAfterAnimation(int position) {
        }

        default void onTabSelected(int position) {
        }

        /** The tab of the page already shown is tapped again. */
        default void onTabReselected(int position) {
        }

        /** The pager has moved from the page at position to another one. */
        default void onTabLeave(int position) {
        }

        /** The pager has scrolled; pixelOffset is the shown page's offset in pixels. */
        default void onOffsetChanged(int pixelOffset) {
        }
    }

    /**
     * Told when the user swipes from one tab's page to another.
     */
    public interface OnTabSmoothListener {
        void onTabSmooth(int position);
    }
}
