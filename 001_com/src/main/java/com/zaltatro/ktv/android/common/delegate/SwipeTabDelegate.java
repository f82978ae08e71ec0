package com.zaltatro.ktv.android.common.delegate;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.base.ViewPager;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.swipeTab.SwipeViewPage;

/**
 * Shows a KTV page's Tabs: its SwipeTabView and SwipeViewPage (ids given to initViews) are kept in
 * step and their events go to the listener. The host adds the child fragments to the pager itself.
 */
public class SwipeTabDelegate {

    private final DelegateFragment fragment;
    private final KtvSwipeDelegate.OnTabChangeListener listener;
    private SwipeTabView tabView;
    private SwipeViewPage viewPager;
    private KtvSwipeDelegate.Tabs tabs = new KtvSwipeDelegate.Tabs();
    private final PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return tabs.fragments.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment page = tabs.fragments.get(position);
            if (!page.isAdded()) {
                fragment.getChildFragmentManager().beginTransaction()
                        .add(container.getId(), page, tabs.tags.get(position)).commitNowAllowingStateLoss();
            }
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages stay added, so each keeps its list while off screen.
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return ((Fragment) object).getView() == view;
        }
    };

    public SwipeTabDelegate(DelegateFragment fragment, KtvSwipeDelegate.OnTabChangeListener listener) {
        this.fragment = fragment;
        this.listener = listener;
    }

    public void initViews(int tabViewId, int viewPagerId) {
        tabView = (SwipeTabView) fragment.findViewById(tabViewId);
        viewPager = (SwipeViewPage) fragment.findViewById(viewPagerId);
        if (tabView != null) {
            tabView.setOnTabSelectedListener(new SwipeTabView.TabSelectedListener() {
                @Override
                public void onTabSelected(int index) {
                    boolean reselected = viewPager != null && index == viewPager.getCurrentItem();
                    setCurrentItem(index, true);
                    if (listener != null) {
                        if (reselected) {
                            listener.onTabReselected(index);
                        } else {
                            listener.onTabClicked(index);
                        }
                    }
                }
            });
        }
        if (viewPager != null) {
            viewPager.setAdapter(pagerAdapter);
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    if (tabView != null) {
                        tabView.scrollIndicator(position, positionOffset, positionOffsetPixels);
                    }
                    if (listener != null) {
                        listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                    }
                }

                @Override
                public void onPageSelected(int position) {
                    if (tabView != null) {
                        tabView.setCurrentItem(position);
                    }
                    if (listener != null) {
                        listener.onPageSelected(position);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    if (listener != null) {
                        listener.onPageScrollStateChanged(state);
                    }
                }
            });
        }
    }

    /** Every tab's page stays alive beside the shown one. */
    public void setTabCount(int count) {
        if (viewPager != null) {
            viewPager.setOffscreenPageLimit(Math.max(1, count - 1));
        }
    }

    public void setTabs(KtvSwipeDelegate.Tabs tabs) {
        this.tabs = tabs;
        if (tabView != null) {
            tabView.setTabArray(tabs.titles);
        }
        pagerAdapter.notifyDataSetChanged();
    }

    public void setCurrentItem(int position, boolean smoothScroll) {
        if (viewPager != null) {
            viewPager.setCurrentItem(position, smoothScroll);
        }
        if (tabView != null) {
            tabView.setCurrentItem(position);
        }
    }

    /** The pager takes swipes only while its page is the active one. */
    public void setActive(boolean active) {
        if (viewPager == null) {
            return;
        }
        if (active) {
            viewPager.unlockSwipe();
        } else {
            viewPager.lockSwipe();
        }
    }
}
