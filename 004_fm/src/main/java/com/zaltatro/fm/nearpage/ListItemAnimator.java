/*
 * Static helpers that call ListItemAnimator2.startExpandAnimation with this module's child panel
 * id and more-button ids, with or without an animation listener.
 */
package com.zaltatro.fm.nearpage;

import android.view.animation.Animation;
import android.widget.ListView;

import com.zaltatro.modulefm.R;

public class ListItemAnimator {
	public static void animateItem(int expand, int collapse, ListView listView) {
		ListItemAnimator2.startExpandAnimation(expand, collapse,
				listView, true, getChildViewId(), getMoreButtonId(),
				getMoreButtonTargetId());
	}

	public static void animateItem(int expand, int collapse,
			ListView listView, Animation.AnimationListener listener) {
		ListItemAnimator2.startExpandAnimation(expand, collapse,
				listView, true, listener, getChildViewId(),
				getMoreButtonId(), getMoreButtonTargetId());

	}

	protected static int getChildViewId() {
		return R.id.fm_list_item_child_view;
	}

	protected static int getMoreButtonId() {
		return R.id.fm_near_more_btn_view;
	}

	/**
	 * Returns the same id as getMoreButtonId.
	 */
	protected static int getMoreButtonTargetId() {
		return R.id.fm_near_more_btn_view;
	}
}
