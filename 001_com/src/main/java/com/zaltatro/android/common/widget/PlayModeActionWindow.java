/*
 * Sets up a title quick-action popup for play-mode items: it marks the row matching checkedItem
 * with a check icon and takes its width from getPopupHeight.
 */
package com.zaltatro.android.common.widget;

import android.content.Context;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.utils.CommonUtils;
import com.zaltatro.common.widget.TitleQuickActionWindow;

public class PlayModeActionWindow extends TitleQuickActionWindow {

	/**
	 * Stays -1 until setCheckedItem is called; getIndicatorRes gives the check icon only to the
	 * row whose index equals it, and a transparent color to every other row.
	 */
	private int checkedItem = -1;
	private boolean checkEnabled = false;
	private boolean sideMarginEnabled = false;
	private Context context;

	public PlayModeActionWindow(Context context,
			TitleQuickActionWindow.TitleMenuItemClickListener listener) {
		super(context, listener);
		this.context = context;
		this.setItemLayoutRes(ResourceIds.Layout2.playmode_action_item);
		this.setWidth(getPopupHeight());
	}

	public void setCheckedItem(int item) {
		this.checkedItem = item;
	}

	@Override
	protected int getIndicatorRes(int index) {
		if (checkedItem == index)
			return ResourceIds.DrawableRes2.ic_title_menu_on_checked;
		else
			return android.R.color.transparent;
	}

	@Override
	protected int getSelectedIndex() {
		return checkedItem;
	}

	@Override
	public int getPopupHeight() {
		if (sideMarginEnabled) {
			return super.getPopupHeight() - CommonUtils.dpToPx(getContext(), 60f);
		} else {
			return super.getPopupHeight();
		}
	}

	@Override
	protected boolean hasIndicator() {
		return checkEnabled;
	}

	public void setSideMarginEnabled(boolean enabled) {
		this.sideMarginEnabled = enabled;
		// The width is applied again because getPopupHeight depends on this flag: when enabled it
		// is the base value minus 60dp, and when disabled it is the base value.
		this.setWidth(getPopupHeight());
	}

	@Override
	protected boolean usePrimaryTextColor() {
		return true;
	}
}
