package com.zaltatro.common.module.deletate;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zaltatro.common.R;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.swipeTab.SwipeViewPage;

import java.util.ArrayList;
import java.util.List;

/**
 * Tabs over a pager of child fragments for a module page: its SwipeTabView (R.id.tab_view) and
 * SwipeViewPage (R.id.swipe_viewpage) are kept in step, and the listener hears which tab is left
 * and which is selected.
 */
public class ModuleSwipeDelegate {

	public interface OnTabChangeListener {
		void onTabSelected(int position);

		/** The tab at position is about to give way to another. */
		void onTabLeaving(int position);

		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		void onPageSelected(int position);
	}

	/** The pages: each a child fragment with its tab title and tag. */
	public static class TabAdapter {
		private final List<Fragment> fragments = new ArrayList<>();
		private final List<String> titles = new ArrayList<>();
		private final List<String> tags = new ArrayList<>();

		public void addTab(Fragment fragment, String title, String tag) {
			fragments.add(fragment);
			titles.add(title);
			tags.add(tag);
		}

		public List<Fragment> getFragments() {
			return fragments;
		}
	}

	private final ModuleDelegateFragment fragment;
	private final OnTabChangeListener listener;
	private SwipeTabView tabView;
	private SwipeViewPage viewPager;
	private TabAdapter tabs = new TabAdapter();
	/** The page shown last, which the listener hears is left when another is selected. */
	private int selected;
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
			// Pages stay added, so each keeps its input while off screen.
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return ((Fragment) object).getView() == view;
		}
	};

	public ModuleSwipeDelegate(ModuleDelegateFragment fragment, OnTabChangeListener listener) {
		this.fragment = fragment;
		this.listener = listener;
	}

	public void init() {
		tabView = fragment.findViewById(R.id.tab_view);
		viewPager = fragment.findViewById(R.id.swipe_viewpage);
		if (tabView != null) {
			tabView.setOnTabSelectedListener(new SwipeTabView.TabSelectedListener() {
				@Override
				public void onTabSelected(int index) {
					setCurrentItem(index, true);
				}
			});
		}
		if (viewPager != null) {
			viewPager.setAdapter(pagerAdapter);
			viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					if (listener != null) {
						listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
					}
				}

				@Override
				public void onPageSelected(int position) {
					int left = selected;
					selected = position;
					if (listener != null && left != position) {
						listener.onTabLeaving(left);
					}
					if (tabView != null) {
						tabView.setCurrentItem(position);
					}
					if (listener != null) {
						listener.onPageSelected(position);
						listener.onTabSelected(position);
					}
				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});
		}
	}

	public void setTabAdapter(TabAdapter adapter) {
		tabs = adapter;
		if (tabView != null) {
			tabView.setTabArray(adapter.titles);
		}
		pagerAdapter.notifyDataSetChanged();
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
}
