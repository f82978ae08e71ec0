package com.zaltatro.ktv.android.common.delegate;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages and the events of a KTV page's swipe tabs (see SwipeTabDelegate, which shows them).
 */
public class KtvSwipeDelegate {

    /** Hears the pager's page events and the taps on the tabs. */
    public interface OnTabChangeListener {
        void onPageSelected(int position);

        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageScrollStateChanged(int state);

        /** A tab other than the shown one is tapped. */
        void onTabClicked(int position);

        /** The tab of the page already shown is tapped again. */
        void onTabReselected(int position);
    }

    /** The pages: each a child fragment with its tab title and tag. */
    public static class Tabs {
        final List<Fragment> fragments = new ArrayList<>();
        final List<String> titles = new ArrayList<>();
        final List<String> tags = new ArrayList<>();

        public void addTab(Fragment fragment, String title, String tag) {
            fragments.add(fragment);
            titles.add(title);
            tags.add(tag);
        }
    }
}
