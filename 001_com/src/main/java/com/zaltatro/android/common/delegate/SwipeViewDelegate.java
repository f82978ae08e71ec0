package com.zaltatro.android.common.delegate;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.zaltatro.common.base.ViewPager;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.swipeTab.SwipeViewPage;
import com.zaltatro.viper.R;

/**
 * Tabs over a pager of the page's own views (where SwipeDelegate pages child fragments): the
 * fragment's SwipeTabView (R.id.tab_view) and SwipeViewPage (R.id.swipe_viewpage) are kept in step
 * and their events go to the listener.
 */
public class SwipeViewDelegate {

	private final DelegateFragment fragment;
	private final DelegateListener.OnDelegateListener listener;
	private SwipeTabView tabView;
	private SwipeViewPage viewPager;
	private View[] tabViews = new View[0];
	/** Set when the pager selects another page, until it comes to rest there. */
	private boolean pageChanged;
	private int scrollState = androidx.viewpager.widget.ViewPager.SCROLL_STATE_IDLE;
	private final PagerAdapter pagerAdapter = new PagerAdapter() {
		@Override
		public int getCount() {
			return tabViews.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = tabViews[position];
			if (page.getParent() == null) {
				container.addView(page);
			}
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			for (int i = 0; i < tabViews.length; i++) {
				if (tabViews[i] == object) {
					return i;
				}
			}
			return POSITION_NONE;
		}
	};

	public SwipeViewDelegate(DelegateFragment fragment, DelegateListener.OnDelegateListener listener) {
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
					boolean reselected = index == getCurrentTab();
					setCurrentTab(index, true);
					if (listener != null) {
						listener.onTabSelected(index);
						if (reselected) {
							listener.onTabReselected(index);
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
						if (scrollState == androidx.viewpager.widget.ViewPager.SCROLL_STATE_IDLE) {
							listener.onPageSelectedAfterAnimation(position);
						} else {
							pageChanged = true;
						}
					}
				}

				@Override
				public void onPageScrollStateChanged(int state) {
					scrollState = state;
					if (listener != null) {
						listener.onPageScrollStateChanged(state);
						if (state == androidx.viewpager.widget.ViewPager.SCROLL_STATE_IDLE && pageChanged) {
							pageChanged = false;
							listener.onPageSelectedAfterAnimation(getCurrentTab());
						}
					}
				}
			});
		}
	}

	/** The pages, one view a tab; a view must not have a parent yet. */
	public void setTabViews(View[] views) {
		tabViews = views == null ? new View[0] : views;
		pagerAdapter.notifyDataSetChanged();
	}

	public SwipeTabView getTabView() {
		return tabView;
	}

	public SwipeViewPage getPagerView() {
		return viewPager;
	}

	public int getCurrentTab() {
		return viewPager == null ? 0 : viewPager.getCurrentItem();
	}

	public void setCurrentTab(int tab, boolean smoothScroll) {
		if (viewPager != null) {
			viewPager.setCurrentItem(tab, smoothScroll);
		}
		if (tabView != null) {
			tabView.setCurrentItem(tab);
		}
	}

	public void hideTabs() {
		if (tabView != null) {
			tabView.setVisibility(View.GONE);
		}
	}

	public void onDestroyView() {
		if (viewPager != null) {
			viewPager.setOnPageChangeListener((ViewPager.OnPageChangeListener) null);
		}
		if (tabView != null) {
			tabView.setOnTabSelectedListener(null);
		}
	}
}
