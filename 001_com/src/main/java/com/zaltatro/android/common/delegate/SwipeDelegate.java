package com.zaltatro.android.common.delegate;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;

import com.zaltatro.common.base.ViewPager;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.swipeTab.SwipeViewPage;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Tabs over a pager of child fragments: the fragment's SwipeTabView (R.id.tab_view) and
 * SwipeViewPage (R.id.swipe_viewpage) are kept in step and their events go to the listener.
 */
public class SwipeDelegate {

	/** The pages of a swipe delegate: each a child fragment with its tab title and tag. */
	public static class SwipeTabBuilder {
		final List<Fragment> fragments = new ArrayList<>();
		final List<String> titles = new ArrayList<>();
		final List<String> tags = new ArrayList<>();

		public SwipeTabBuilder addTab(Fragment fragment, String title, String tag) {
			fragments.add(fragment);
			titles.add(title);
			tags.add(tag);
			return this;
		}
	}

	private final DelegateFragment fragment;
	private final DelegateListener.OnDelegateListener listener;
	private SwipeTabView tabView;
	private SwipeViewPage viewPager;
	private SwipeTabBuilder tabs = new SwipeTabBuilder();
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
			// Pages stay added, so each keeps its state while off screen.
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return ((Fragment) object).getView() == view;
		}
	};

	public SwipeDelegate(DelegateFragment fragment, DelegateListener.OnDelegateListener listener) {
		this.fragment = fragment;
		this.listener = listener;
	}

	public void init() {
		tabView = (SwipeTabView) fragment.findViewById(R.id.tab_view);
		viewPager = (SwipeViewPage) fragment.findViewById(R.id.swipe_viewpage);
		if (tabView != null) {
			tabView.setOnTabSelectedListener(new SwipeTabView.TabSelectedListener() {
				@Override
				public void onTabSelected(int index) {
					setCurrentItem(index, true);
					if (listener != null) {
						listener.onTabSelected(index);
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
					onItemSelected(position);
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

	/** Shows the builder's pages and their tab titles. */
	public void setTabs(SwipeTabBuilder builder) {
		tabs = builder;
		if (tabView != null) {
			tabView.setTabArray(builder.titles);
		}
		pagerAdapter.notifyDataSetChanged();
	}

	/** Shows the builder's pages and opens the page at current without scrolling to it. */
	public void setTabs(SwipeTabBuilder builder, int current) {
		setTabs(builder);
		setCurrentItem(current, false);
	}

	public void setTabTitles(List<String> titles) {
		if (tabView != null) {
			tabView.setTabArray(titles);
		}
	}

	public SwipeTabView getTabView() {
		return tabView;
	}

	public SwipeTabView getSwipeTabView() {
		return tabView;
	}

	public SwipeViewPage getViewPager() {
		return viewPager;
	}

	public int getCount() {
		return pagerAdapter.getCount();
	}

	public int getCurrentItem() {
		return viewPager == null ? 0 : viewPager.getCurrentItem();
	}

	public void setCurrentItem(int position, boolean smoothScroll) {
		if (viewPager != null) {
			viewPager.setCurrentItem(position, smoothScroll);
		}
		if (tabView != null) {
			tabView.setCurrentItem(position);
		}
	}

	public void selectTab(int position, boolean smoothScroll) {
		setCurrentItem(position, smoothScroll);
	}

	public void setOffscreenPageLimit(int limit) {
		if (viewPager != null) {
			viewPager.setOffscreenPageLimit(limit);
		}
	}

	public void setSwipeEnabled(boolean enabled) {
		if (viewPager == null) {
			return;
		}
		if (enabled) {
			viewPager.unlockSwipe();
		} else {
			viewPager.lockSwipe();
		}
	}

	/** Marks the page as the current tab and tells the listener. */
	public void onItemSelected(int position) {
		if (tabView != null) {
			tabView.setCurrentItem(position);
		}
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	/** The shown page follows the host's visibility. */
	public void setUserVisibleHint(boolean isVisibleToUser) {
		Fragment current = getCurrentFragment();
		if (current != null) {
			current.setUserVisibleHint(isVisibleToUser);
		}
	}

	/** The page shown first is marked visible once the host first starts. */
	public void onFragmentFirstStart() {
		Fragment current = getCurrentFragment();
		if (current != null && fragment.getUserVisibleHint()) {
			current.setUserVisibleHint(true);
		}
	}

	private Fragment getCurrentFragment() {
		int position = getCurrentItem();
		return position < tabs.fragments.size() ? tabs.fragments.get(position) : null;
	}

	public void onDestroyView() {
		if (viewPager != null) {
			viewPager.setOnPageChangeListener(null);
		}
		if (tabView != null) {
			tabView.setOnTabSelectedListener(null);
		}
	}
}
