package com.zaltatro.android.common.delegate;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.ViewPager;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.swipeTab.SwipeViewPage;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Tabs over a pager of child fragments: the host's SwipeTabView (R.id.tab_view) and
 * SwipeViewPage (R.id.swipe_viewpage) are kept in step and their events go to the listener. The
 * host is a page (its pages are child fragments) or an activity (its own fragments).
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

		public List<Fragment> getFragments() {
			return fragments;
		}

		public List<String> getTitles() {
			return titles;
		}

		public List<String> getTags() {
			return tags;
		}
	}

	private final DelegateFragment fragment;
	private final DelegateActivity activity;
	private final DelegateListener.OnDelegateListener listener;
	private SwipeTabView tabView;
	private SwipeViewPage viewPager;
	private SwipeTabBuilder tabs = new SwipeTabBuilder();
	private DelegateListener.OnTabSmoothListener tabSmoothListener;
	/** Set while the user drags the pager, so that the page it settles on counts as swiped to. */
	private boolean dragging;
	/** Set when the pager selects another page, until it comes to rest there. */
	private boolean pageChanged;
	private int scrollState = androidx.viewpager.widget.ViewPager.SCROLL_STATE_IDLE;
	/** The page the pager shows, so that the listener hears which tab is left for another. */
	private int shownPage;
	private final PagerAdapter pagerAdapter = new PagerAdapter() {
		@Override
		public int getCount() {
			return tabs.fragments.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment page = tabs.fragments.get(position);
			if (!page.isAdded()) {
				getPageManager().beginTransaction()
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

		@Override
		public int getItemPosition(Object object) {
			int index = tabs.fragments.indexOf(object);
			return index >= 0 ? index : POSITION_NONE;
		}
	};

	public SwipeDelegate(DelegateFragment fragment, DelegateListener.OnDelegateListener listener) {
		this.fragment = fragment;
		this.activity = null;
		this.listener = listener;
	}

	public SwipeDelegate(DelegateActivity activity, DelegateListener.OnDelegateListener listener) {
		this.fragment = null;
		this.activity = activity;
		this.listener = listener;
	}

	/** The manager that holds the pages: the page's child fragments, or the activity's own. */
	private FragmentManager getPageManager() {
		return fragment != null ? fragment.getChildFragmentManager() : activity.getSupportFragmentManager();
	}

	private View findHostView(int id) {
		return fragment != null ? fragment.findViewById(id) : activity.findViewById(id);
	}

	public void init() {
		tabView = (SwipeTabView) findHostView(R.id.tab_view);
		viewPager = (SwipeViewPage) findHostView(R.id.swipe_viewpage);
		if (tabView != null) {
			tabView.setOnTabSelectedListener(new SwipeTabView.TabSelectedListener() {
				@Override
				public void onTabSelected(int index) {
					boolean reselected = index == getCurrentItem();
					setCurrentItem(index, true);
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
						listener.onOffsetChanged(positionOffsetPixels);
					}
				}

				@Override
				public void onPageSelected(int position) {
					if (listener != null && shownPage != position) {
						listener.onTabLeave(shownPage);
					}
					shownPage = position;
					onItemSelected(position);
					if (scrollState == androidx.viewpager.widget.ViewPager.SCROLL_STATE_IDLE) {
						if (listener != null) {
							listener.onPageSelectedAfterAnimation(position);
						}
					} else {
						pageChanged = true;
					}
					if (dragging && tabSmoothListener != null) {
						tabSmoothListener.onTabSmooth(position);
					}
				}

				@Override
				public void onPageScrollStateChanged(int state) {
					scrollState = state;
					if (state == androidx.viewpager.widget.ViewPager.SCROLL_STATE_DRAGGING) {
						dragging = true;
					} else if (state == androidx.viewpager.widget.ViewPager.SCROLL_STATE_IDLE) {
						dragging = false;
					}
					if (listener != null) {
						listener.onPageScrollStateChanged(state);
						if (state == androidx.viewpager.widget.ViewPager.SCROLL_STATE_IDLE && pageChanged) {
							pageChanged = false;
							listener.onPageSelectedAfterAnimation(getCurrentItem());
						}
					}
				}
			});
		}
	}

	/** Shows the builder's pages and their tab titles. */
	public void setTabs(SwipeTabBuilder builder) {
		// The pages are added at once: hosts use their tab pages right after setTabs, and find
		// them again by tag after a restore. The pager then only places them (the adapter takes
		// the new pages after they are added, so a layout pass meanwhile sees the old count).
		if (viewPager != null && !builder.fragments.isEmpty()) {
			FragmentTransaction transaction = getPageManager().beginTransaction();
			for (int i = 0; i < builder.fragments.size(); i++) {
				if (!builder.fragments.get(i).isAdded()) {
					transaction.add(viewPager.getId(), builder.fragments.get(i), builder.tags.get(i));
				}
			}
			transaction.commitNowAllowingStateLoss();
		}
		setPages(builder);
	}

	/** Shows the builder's pages and their tab titles; the pager adds each page when it places it. */
	public void setPages(SwipeTabBuilder builder) {
		tabs = builder;
		if (tabView != null) {
			tabView.setTabArray(builder.titles);
		}
		pagerAdapter.notifyDataSetChanged();
		if (fragment != null && fragment.isFragmentFirstStartInvoked()) {
			onFragmentFirstStart();
		}
	}

	/** Shows the builder's pages and opens the page at current without scrolling to it. */
	public void setTabs(SwipeTabBuilder builder, int current) {
		setTabs(builder);
		setCurrentItem(current, false);
	}

	/** Takes the pages of earlier tabs off the host, so that a new set of tabs can be shown. */
	public void resetTabs() {
		if (!tabs.fragments.isEmpty() && !getPageManager().isStateSaved()) {
			FragmentTransaction transaction = getPageManager().beginTransaction();
			for (Fragment page : tabs.fragments) {
				if (page.isAdded()) {
					transaction.remove(page);
				}
			}
			transaction.commitNowAllowingStateLoss();
		}
		setTabs(new SwipeTabBuilder());
	}

	/** Tabs take their own width, for a tab row that scrolls, instead of sharing the row. */
	public void setTabScrollable(boolean scrollable) {
		if (tabView != null) {
			tabView.setCustomWidth(scrollable ? ViewGroup.LayoutParams.WRAP_CONTENT : 0);
		}
	}

	/** The tab row's colour, with the given drawable over it. */
	public void setActionBarStyle(int colorRes, int drawableRes) {
		if (tabView != null) {
			Drawable bar = tabView.getResources().getDrawable(drawableRes);
			tabView.setBackground(new LayerDrawable(new Drawable[] {
					new ColorDrawable(tabView.getResources().getColor(colorRes)), bar }));
		}
	}

	/** While disabled, the tabs take no taps. */
	public void setTabsEnabled(boolean enabled) {
		if (tabView == null) {
			return;
		}
		tabView.setEnabled(enabled);
		for (int i = 0; i < tabView.getItemCount(); i++) {
			View tab = tabView.getTabView(i);
			if (tab != null) {
				tab.setEnabled(enabled);
			}
		}
	}

	/** Told when the user swipes to another tab's page (not when a tab is tapped). */
	public void setOnTabSmoothListener(DelegateListener.OnTabSmoothListener listener) {
		tabSmoothListener = listener;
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

	/**
	 * The host's first start reaches each page, whose loads wait for their own (a page added later
	 * gets it in setPages); the page shown first is marked visible.
	 */
	public void onFragmentFirstStart() {
		for (Fragment page : tabs.fragments) {
			if (page instanceof AbsFrameworkFragment && !((AbsFrameworkFragment) page).isFragmentFirstStartInvoked()) {
				((AbsFrameworkFragment) page).onFragmentFirstStart();
			}
		}
		Fragment current = getCurrentFragment();
		if (current != null && (fragment == null || fragment.getUserVisibleHint())) {
			current.setUserVisibleHint(true);
		}
	}

	public Fragment getCurrentFragment() {
		int position = getCurrentItem();
		return position < tabs.fragments.size() ? tabs.fragments.get(position) : null;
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
