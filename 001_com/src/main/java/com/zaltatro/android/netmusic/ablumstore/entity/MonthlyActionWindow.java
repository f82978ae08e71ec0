package com.zaltatro.android.netmusic.ablumstore.entity;

import android.content.Context;

import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.TitleQuickActionWindow;
import com.zaltatro.viper.R;

public class MonthlyActionWindow extends TitleQuickActionWindow {
	/**
	 * -1 means no row is selected, so no row shows the check indicator.
	 */
	private int selectedIndex = -1;
	private boolean checkable = true;
	private boolean enabledFlag = false;
	private Context context;
	
	public MonthlyActionWindow(Context context,
			TitleMenuItemClickListener menuItemClickListener) {
		super(context, menuItemClickListener);
		this.context = context;
		setItemLayoutRes(R.layout.kg_album_store_monthly_action_item);
		// The window is square, 145dp on each side. context must be assigned before this call,
		// because getPopupHeight reads it.
		setWidth(getPopupHeight());
	}

	public void setSelectedIndex(int index){
		this.selectedIndex = index;
	}
	
	@Override
	protected int getIndicatorRes(int position) {
		if(this.selectedIndex == position) {
			return R.drawable.ic_title_menu_on_checked;
		} else {
			return android.R.color.transparent;
		}
	}

	@Override
	protected int getSelectedIndex() {
		return this.selectedIndex;
	}
	
	@Override
	public int getPopupHeight() {
		return DisplayUtils.dipToPx(context,145.0F);
	}
	
	@Override
	protected boolean hasIndicator() {
		// checkable is never changed, so the indicator is always enabled.
		return checkable;
	}

}
