package com.zaltatro.common.swipeTab;

import android.view.ViewParent;

/**
 * Makes the view of each tab of a SwipeTabView in place of its default title item; a null view
 * keeps the default item.
 */
public interface TabViewProvider {
	TabView createTabView(ViewParent parent, SwipeTabView.TabItem tab);
}
