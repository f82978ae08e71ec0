package com.zaltatro.common.swipeTab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of titled tabs over a pager. A tap selects a tab and tells the listener; the pager's
 * scrolling moves the indicator, which sits under the selected tab.
 */
public class SwipeTabView extends LinearLayout {

	public interface TabSelectedListener {
		void onTabSelected(int index);
	}

	public static class TabItem {
		public final int index;
		public CharSequence title;

		public TabItem(int index, CharSequence title) {
			this.index = index;
			this.title = title;
		}
	}

	protected LinearLayout tabContainer;
	private final View indicator;
	private final List<TabItem> tabs = new ArrayList<>();
	private TabSelectedListener tabSelectedListener;
	private int currentItem = -1;
	private int customWidth;
	private int tabItemColor;

	public SwipeTabView(Context context) {
		this(context, null);
	}

	public SwipeTabView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SwipeTabView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOrientation(VERTICAL);
		tabContainer = new LinearLayout(context);
		tabContainer.setOrientation(HORIZONTAL);
		addView(tabContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		indicator = new View(context);
		indicator.setBackgroundColor(getResources().getColor(android.R.color.holo_blue_light));
		addView(indicator, new LayoutParams(0, Math.round(getResources().getDisplayMetrics().density * 2)));
	}

	public void setOnTabSelectedListener(TabSelectedListener listener) {
		tabSelectedListener = listener;
	}

	public void setTabArrays(int... titleIds) {
		List<CharSequence> titles = new ArrayList<>();
		for (int id : titleIds) {
			titles.add(getResources().getString(id));
		}
		setTabArray(titles);
	}

	public void setTabArrays(ArrayList<Integer> titleIds) {
		int[] ids = new int[titleIds.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = titleIds.get(i);
		}
		setTabArrays(ids);
	}

	public void setTabArray(List<? extends CharSequence> titles) {
		tabs.clear();
		tabContainer.removeAllViews();
		for (int i = 0; i < titles.size(); i++) {
			final int index = i;
			tabs.add(new TabItem(i, titles.get(i)));
			View item = getItemView();
			TextView title = (TextView) item.findViewById(ResourceIds.Id.tab_title);
			title.setText(titles.get(i));
			if (tabItemColor != 0) {
				title.setTextColor(tabItemColor);
			}
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setCurrentItem(index);
					if (tabSelectedListener != null) {
						tabSelectedListener.onTabSelected(index);
					}
				}
			});
			LayoutParams lp = customWidth > 0 ? new LayoutParams(customWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
					: new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
			tabContainer.addView(item, lp);
		}
		adjustFirstTabMargin();
		setCurrentItem(Math.max(0, Math.min(currentItem, tabs.size() - 1)));
	}

	public void setTabTitle(int index, CharSequence title) {
		if (index >= 0 && index < tabs.size()) {
			tabs.get(index).title = title;
			((TextView) tabContainer.getChildAt(index).findViewById(ResourceIds.Id.tab_title)).setText(title);
		}
	}

	public TabItem getTabItem(int index) {
		return tabs.get(index);
	}

	public int getItemCount() {
		return tabs.size();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		if (index < 0 || index >= tabs.size()) {
			return;
		}
		currentItem = index;
		updateTabSelection(index);
		scrollIndicator(index, 0f, 0);
	}

	/** Places the indicator under tab {@code index}, moved by {@code offset} of the way to the next. */
	public void scrollIndicator(int index, float offset, int offsetPixels) {
		if (index < 0 || index >= tabContainer.getChildCount()) {
			return;
		}
		View tab = tabContainer.getChildAt(index);
		int width = tab.getWidth();
		LayoutParams lp = (LayoutParams) indicator.getLayoutParams();
		lp.width = width;
		indicator.setLayoutParams(lp);
		indicator.setTranslationX(tab.getLeft() + width * offset);
	}

	public void setCustomWidth(int width) {
		customWidth = width;
	}

	public void setTabItemColor(int color) {
		tabItemColor = color;
		for (int i = 0; i < tabContainer.getChildCount(); i++) {
			((TextView) tabContainer.getChildAt(i).findViewById(ResourceIds.Id.tab_title)).setTextColor(color);
		}
	}

	public void setTabIndicatorVisible(boolean visible) {
		indicator.setVisibility(visible ? VISIBLE : INVISIBLE);
	}

	/** Applies the selected look again, after a skin change. */
	public void refreshSkin() {
		updateTabSelection(currentItem);
	}

	protected View getItemView() {
		return LayoutInflater.from(getContext()).inflate(R.layout.common_swipe_tabview_item, tabContainer, false);
	}

	protected void updateTabSelection(int selectedTab) {
		for (int i = 0; i < tabContainer.getChildCount(); i++) {
			tabContainer.getChildAt(i).findViewById(ResourceIds.Id.tab_title).setSelected(i == selectedTab);
		}
	}

	public void adjustFirstTabMargin() {
	}
}
