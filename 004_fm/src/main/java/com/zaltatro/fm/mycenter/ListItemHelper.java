/*
 * Forwards expand and collapse requests for the station list to ListItemAnimator2, along with the
 * ids of each row's panel and arrow views. Either position may be -1 when only one row changes.
 */
package com.zaltatro.fm.mycenter;

import android.widget.ListView;

import com.zaltatro.fm.nearpage.ListItemAnimator2;
import com.zaltatro.modulefm.R;

public class ListItemHelper {

	/**
	 * 展开与收缩item效果
	 */
	public static void bindListItem(int listExpandPosition, int listCollapsePosition, ListView listView) {
		ListItemAnimator2.startExpandAnimation(listExpandPosition, listCollapsePosition, listView, true,
				getChildViewId(), getMoreButtonId(), getActionButtonId());
	}

	protected static int getChildViewId() {
		return R.id.fm_mine_item_child_view;
	}

	protected static int getMoreButtonId() {
		return R.id.fm_mine_more_btn_view;
	}

	protected static int getActionButtonId() {
		return R.id.fm_mine_more_btn_view;
	}

}
