package com.zaltatro.common.swipeTab;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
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

		public int getIndex() {
			return index;
		}
	}

	protected LinearLayout tabContainer;
	private final View indicator;
	/** The thin line under the tab row. */
	private final View bottomLine;
	/** Set while the row's background follows the header that scrolls away above it. */
	private boolean autoSetBg = true;
	/** Tabs in a horizontally scrolling strip: each as wide as its title, with the strip's item layout. */
	private boolean hScrollTab = false;
	private final List<TabItem> tabs = new ArrayList<>();
	private TabSelectedListener tabSelectedListener;
	private int currentItem = -1;
	private int customWidth;
	private int tabItemColor;
	private TabViewProvider tabViewProvider;
	private Bitmap indicatorBitmap;
	private int tabTextColorRes;
	private int tabBackgroundRes;
	private int tabTextSize;
	private float tabItemSize;
	private float selectTabSize;
	/** A fixed indicator width; 0 makes the indicator as wide as its tab. */
	private int indicatorWidth;

	/** Selects the tab that was tapped (a direct child of tabContainer) and tells the listener. */
	protected final OnClickListener tabClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int index = tabContainer.indexOfChild(v);
			setCurrentItem(index);
			if (tabSelectedListener != null) {
				tabSelectedListener.onTabSelected(index);
			}
		}
	};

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
		bottomLine = new View(context);
		bottomLine.setBackgroundColor(0x1F000000);
		addView(bottomLine, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
		setupViews();
	}

	/** Runs once the tab row, indicator and bottom line exist, for subclasses to restyle them. */
	protected void setupViews() {
	}

	public void setOnTabSelectedListener(TabSelectedListener listener) {
		tabSelectedListener = listener;
	}

	public TabSelectedListener getOnTabSelectedListener() {
		return tabSelectedListener;
	}

	/** Tabs made from now on (and by refreshTabs) come from the provider. */
	public void setTabViewProvider(TabViewProvider provider) {
		tabViewProvider = provider;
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
			TabItem tab = new TabItem(i, titles.get(i));
			tabs.add(tab);
			addTab(tab);
		}
		adjustFirstTabMargin();
		setCurrentItem(Math.max(0, Math.min(currentItem, tabs.size() - 1)));
	}

	/** Makes the view of tab and adds it at the end of the row; a tap on it goes to tabClickListener. */
	protected void addTab(TabItem tab) {
		View item = createTabItemView(tab);
		item.setOnClickListener(tabClickListener);
		LayoutParams lp = customWidth != 0 ? new LayoutParams(customWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
				: hScrollTab ? new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
				: new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
		tabContainer.addView(item, lp);
	}

	private View createTabItemView(TabItem tab) {
		View item = tabViewProvider == null ? null : tabViewProvider.createTabView(tabContainer, tab);
		if (item == null) {
			item = getItemView();
			TextView title = (TextView) item.findViewById(ResourceIds.Id.tab_title);
			title.setText(tab.title);
			if (tabItemColor != 0) {
				title.setTextColor(tabItemColor);
			}
			applyTabStyle(item, title);
		}
		return item;
	}

	public void setTabTitle(int index, CharSequence title) {
		if (index >= 0 && index < tabs.size()) {
			tabs.get(index).title = title;
			TextView titleView = (TextView) tabContainer.getChildAt(index).findViewById(ResourceIds.Id.tab_title);
			if (titleView != null) {
				titleView.setText(title);
			} else {
				updateTabView(index);
			}
		}
	}

	/**
	 * Sets tab {@code index}'s title with icon drawn after it, drawablePadding pixels apart; a null
	 * icon shows the title alone.
	 */
	public void setTabTitle(int index, int drawablePadding, Drawable icon, CharSequence title) {
		setTabTitle(index, title);
		if (index >= 0 && index < tabs.size()) {
			TextView titleView = (TextView) tabContainer.getChildAt(index).findViewById(ResourceIds.Id.tab_title);
			if (titleView != null) {
				titleView.setCompoundDrawablePadding(drawablePadding);
				titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
			}
		}
	}

	/** Makes tab {@code index} again from its item, through the provider when one is set. */
	private void updateTabView(int index) {
		View old = tabContainer.getChildAt(index);
		View item = createTabItemView(tabs.get(index));
		tabContainer.removeViewAt(index);
		tabContainer.addView(item, index, old.getLayoutParams());
		item.setOnClickListener(tabClickListener);
		onTabSelected(currentItem);
	}

	/** Makes every tab again from its item, e.g. after a TabViewProvider was set. */
	public void updateTabViews() {
		for (int i = 0; i < tabs.size(); i++) {
			updateTabView(i);
		}
	}

	public void refreshTabs() {
		updateTabViews();
	}

	public View getTabView(int index) {
		return index >= 0 && index < tabContainer.getChildCount() ? tabContainer.getChildAt(index) : null;
	}

	/** Shows or hides a small red dot on tab {@code index}. */
	public void setTabDotVisible(int index, boolean visible) {
		View tab = getTabView(index);
		if (!(tab instanceof ViewGroup)) {
			return;
		}
		View dot = tab.findViewWithTag(DOT_TAG);
		if (dot == null && visible) {
			int size = Math.round(getResources().getDisplayMetrics().density * 6);
			dot = new View(getContext());
			dot.setTag(DOT_TAG);
			android.graphics.drawable.GradientDrawable shape = new android.graphics.drawable.GradientDrawable();
			shape.setShape(android.graphics.drawable.GradientDrawable.OVAL);
			shape.setColor(0xFFFF3B30);
			dot.setBackground(shape);
			((ViewGroup) tab).addView(dot, new ViewGroup.LayoutParams(size, size));
		}
		if (dot != null) {
			dot.setVisibility(visible ? VISIBLE : GONE);
		}
	}

	private static final String DOT_TAG = "swipe_tab_dot";

	/** Aligns the tab items inside their row, e.g. Gravity.BOTTOM. */
	public void setTabContainerGravity(int gravity) {
		tabContainer.setGravity(gravity);
	}

	/** Draws the indicator with this bitmap, at its own size, centred under the tab. */
	public void setIndicatorBitmap(Bitmap bitmap) {
		indicatorBitmap = bitmap;
		indicator.setBackground(new BitmapDrawable(getResources(), bitmap));
		LayoutParams lp = (LayoutParams) indicator.getLayoutParams();
		lp.height = bitmap.getHeight();
		indicator.setLayoutParams(lp);
		scrollIndicator(currentItem, 0f, 0);
	}

	public void setIndicatorPaddingBottom(int paddingBottom) {
		LayoutParams lp = (LayoutParams) indicator.getLayoutParams();
		lp.bottomMargin = paddingBottom;
		indicator.setLayoutParams(lp);
	}

	/** Title colours (a colour state list resource), tab background and title size in sp. */
	public void setTabStyle(int textColorRes, int backgroundRes, int textSizeSp) {
		tabTextColorRes = textColorRes;
		tabBackgroundRes = backgroundRes;
		tabTextSize = textSizeSp;
		for (int i = 0; i < tabContainer.getChildCount(); i++) {
			View item = tabContainer.getChildAt(i);
			applyTabStyle(item, (TextView) item.findViewById(ResourceIds.Id.tab_title));
		}
	}

	/** Title size in sp of the tabs that are not selected. */
	public void setTabItemSize(float textSize) {
		tabItemSize = textSize;
		onTabSelected(currentItem);
	}

	/** Title size in sp of the selected tab. */
	public void setSelectTabSize(float textSize) {
		selectTabSize = textSize;
		onTabSelected(currentItem);
	}

	/** Space left of the first tab and right of the last. */
	public void setCustomMarginLeftRight(int margin) {
		tabContainer.setPadding(margin, tabContainer.getPaddingTop(), margin, tabContainer.getPaddingBottom());
	}

	private void applyTabStyle(View item, TextView title) {
		if (title == null) {
			return;
		}
		if (tabTextColorRes != 0) {
			title.setTextColor(getResources().getColorStateList(tabTextColorRes));
		}
		if (tabBackgroundRes != 0) {
			item.setBackgroundResource(tabBackgroundRes);
		}
		if (tabTextSize > 0) {
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, tabTextSize);
		}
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
		onTabSelected(index);
		scrollIndicator(index, 0f, 0);
	}

	/** Places the indicator under tab {@code index}, moved by {@code offset} of the way to the next. */
	public void scrollIndicator(int index, float offset, int offsetPixels) {
		if (index < 0 || index >= tabContainer.getChildCount()) {
			return;
		}
		View tab = tabContainer.getChildAt(index);
		int width = tab.getWidth();
		int shownWidth = indicatorBitmap != null ? indicatorBitmap.getWidth() : indicatorWidth > 0 ? indicatorWidth : width;
		LayoutParams lp = (LayoutParams) indicator.getLayoutParams();
		lp.width = shownWidth;
		indicator.setLayoutParams(lp);
		indicator.setTranslationX(tab.getLeft() + (width - shownWidth) / 2f + width * offset);
	}

	public void setCustomWidth(int width) {
		customWidth = width;
	}

	public void setTabItemColor(int color) {
		tabItemColor = color;
		for (int i = 0; i < tabContainer.getChildCount(); i++) {
			TextView title = (TextView) tabContainer.getChildAt(i).findViewById(ResourceIds.Id.tab_title);
			if (title != null) {
				title.setTextColor(color);
			}
		}
	}

	/** Gives the indicator this width, centred under its tab, in place of the tab's width. */
	public void setIndicatorWidth(int width) {
		indicatorWidth = width;
		scrollIndicator(currentItem, 0f, 0);
	}

	/** Fills the indicator with this colour. */
	public void setTabIndicatorColor(int color) {
		indicator.setBackgroundColor(color);
	}

	public void setTabIndicatorVisible(boolean visible) {
		indicator.setVisibility(visible ? VISIBLE : INVISIBLE);
	}

	public void setBottomLineVisible(boolean visible) {
		bottomLine.setVisibility(visible ? VISIBLE : GONE);
	}

	/** Off, the row keeps the background that the page gives it. */
	public void setAutoSetBg(boolean autoSetBg) {
		this.autoSetBg = autoSetBg;
	}

	/**
	 * The header above the tabs has scrolled by offset of its threshold; once pinned the row stands
	 * alone at the top, so its background turns opaque as the header goes.
	 */
	public void onHeaderScrolled(int offset, int threshold, boolean pinned) {
		if (!autoSetBg) {
			return;
		}
		int alpha = pinned || threshold <= 0 ? 255 : Math.max(0, Math.min(255, offset * 255 / threshold));
		setBackgroundColor(Color.argb(alpha, 255, 255, 255));
	}

	/** Applies the selected look again, after a skin change. */
	public void updateSkin() {
		onTabSelected(currentItem);
	}

	/** Set before the tabs are added (setTabArray); the tabs already added keep their width. */
	public void setHScrollTab(boolean hScrollTab) {
		this.hScrollTab = hScrollTab;
	}

	protected View getItemView() {
		return LayoutInflater.from(getContext()).inflate(hScrollTab ? R.layout.common_program_swipe_tabview_item
				: R.layout.common_swipe_tabview_item, tabContainer, false);
	}

	protected void onTabSelected(int selectedTab) {
		for (int i = 0; i < tabContainer.getChildCount(); i++) {
			View title = tabContainer.getChildAt(i).findViewById(ResourceIds.Id.tab_title);
			(title != null ? title : tabContainer.getChildAt(i)).setSelected(i == selectedTab);
			float size = i == selectedTab && selectTabSize > 0 ? selectTabSize : tabItemSize;
			if (title instanceof TextView && size > 0) {
				((TextView) title).setTextSize(size);
			}
		}
	}

	public void adjustFirstTabMargin() {
	}
}
