/*
 * Intercepts taps on the pinned group header while it is shown. A press inside the header
 * rectangle is swallowed. A release there with little movement toggles the group under the header
 * instead of reaching the rows below. The toggle reads and writes that group's recorded state
 * through groupStateManager, so the expansion and the stored state change together. The list then
 * scrolls to that group.
 */
package com.zaltatro.android.mymusic.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ExpandableListView;

import com.zaltatro.android.common.widget.PinnedHeaderExpandableListView;

public class LocalMusicExpandableListView extends PinnedHeaderExpandableListView {
	
	/**
	 * Touch-down coordinates, kept so the matching ACTION_UP can measure how far the finger moved.
	 */
	private float downX;
	private float downY;

	public LocalMusicExpandableListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public LocalMusicExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (headerVisible) {
			boolean needSkip = false;
			switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downY = event.getY();
				// 按在分组位置时，不让点击有作用
				if (downX <= headerWidth && downY <= headerHeight) {
					needSkip = true;
				}
				break;
			case MotionEvent.ACTION_UP:
				float x = event.getX();
				float y = event.getY();
				// Drift from the down point: down at (10,10) and up at (25,12) gives 15 and 2,
				// both within the 20-pixel limit, so the header toggles.
				float ax = Math.abs(x - downX);
				float ay = Math.abs(y - downY);
				// 按在分组位置且没有拖动距离太大时，将第一项折叠或展开
				if (x <= headerWidth && y <= headerHeight && ax <= 20 && ay <= 20) {
					toggleFirstGroup();
					needSkip = true;
				}
				break;
			}
			if (needSkip) {
				return true;
			}
		}
		return super.onTouchEvent(event);
	}

	private void toggleFirstGroup() {
		// The first visible flat position maps to the group shown under the pinned header, whether
		// that row is a group or one of its children.
		long pos = getExpandableListPosition(getFirstVisiblePosition());
		int groupPos = ExpandableListView.getPackedPositionGroup(pos);
		int groupState = groupStateManager.getGroupState(groupPos);
		// 1 表示已展开，0 表示已折叠
		if (groupState == 1) {
			collapseGroup(groupPos);
			groupStateManager.setGroupState(groupPos, 0);
		} else {
			expandGroup(groupPos);
			groupStateManager.setGroupState(groupPos, 1);
		}
		// Brings the toggled group's header row to the top after the change in height.
		setSelectedGroup(groupPos);
	}
}
