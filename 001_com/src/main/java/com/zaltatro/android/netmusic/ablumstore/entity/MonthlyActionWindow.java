/*
 * A titled quick-action popup with its own item layout, a width of 145 dp, and a check indicator
 * on one selected position. When columns is above 1, showActionItems lets the base window build
 * its rows and then moves the item views into horizontal rows of equal-weight cells. setColumns
 * and setSelectedIndex only store values; they take effect on the next showActionItems call or
 * indicator lookup.
 */
package com.zaltatro.android.netmusic.ablumstore.entity;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.ActionItem;
import com.zaltatro.common.widget.TitleQuickActionWindow;
import com.zaltatro.viper.R;

import java.util.ArrayList;

public class MonthlyActionWindow extends TitleQuickActionWindow {
	/**
	 * -1 matches no list position, so no check mark shows until setSelectedIndex stores a real
	 * one.
	 */
	private int selectedIndex = -1;
	private boolean checkable = true;
	private boolean enabledFlag = false;
	private Context context;
	/** Items per row; 1 keeps the plain list of rows. */
	private int columns = 1;
	
	public MonthlyActionWindow(Context context,
			TitleMenuItemClickListener menuItemClickListener) {
		super(context, menuItemClickListener);
		// context must be assigned before the setWidth call below, because getPopupHeight converts
		// dp with it.
		this.context = context;
		setItemLayoutRes(R.layout.kg_album_store_monthly_action_item);
		setWidth(getPopupHeight());
	}

	public void setColumns(int columns) {
		// Zero or negative values become 1, which keeps the base window's plain list of rows.
		this.columns = Math.max(1, columns);
	}

	/**
	 * The items are laid out as the menu lays them out, then regrouped columns to a row, each
	 * item an equal share of the row; the dividers between rows are left out.
	 */
	@Override
	protected void showActionItems(ArrayList<ActionItem> actionItems) {
		super.showActionItems(actionItems);
		ViewGroup container = (ViewGroup) findViewById(ResourceIds.Id.content);
		if (columns <= 1 || container == null) {
			return;
		}
		ArrayList<View> cells = new ArrayList<View>();
		for (int i = 0; i < container.getChildCount(); i++) {
			View child = container.getChildAt(i);
			// Only views tagged with a MenuItem become cells. For example, with 5 cells and 3
			// columns, cells 0 and 3 each open a new row.
			if (child.getTag() instanceof MenuItem) {
				cells.add(child);
			}
		}
		// The cells are detached here because a view still inside container cannot be added to a
		// row.
		container.removeAllViews();
		LinearLayout row = null;
		for (int i = 0; i < cells.size(); i++) {
			if (i % columns == 0) {
				row = new LinearLayout(context);
				row.setOrientation(LinearLayout.HORIZONTAL);
				container.addView(row, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			View cell = cells.get(i);
			// Each cell keeps its old height, or wraps its content if it had no layout params. A
			// width of 0 with weight 1 gives every cell an equal share of the row.
			int height = cell.getLayoutParams() != null ? cell.getLayoutParams().height : ViewGroup.LayoutParams.WRAP_CONTENT;
			row.addView(cell, new LinearLayout.LayoutParams(0, height, 1f));
		}
		// The last row keeps the other rows' cell width.
		int missing = cells.isEmpty() ? 0 : (columns - cells.size() % columns) % columns;
		// Filler count examples: 5 cells in 3 columns gives (3 - 2) % 3 = 1 blank view, and 6
		// cells gives 0. With no cells no row was created and no filler is added.
		for (int i = 0; i < missing; i++) {
			row.addView(new View(context), new LinearLayout.LayoutParams(0, 0, 1f));
		}
	}

	public void setSelectedIndex(int index){
		this.selectedIndex = index;
	}
	
	@Override
	protected int getIndicatorRes(int position) {
		// Only the stored position gets the check drawable; every other position gets a
		// transparent color.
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
		// The constructor also uses this as the popup width.
		return DisplayUtils.dipToPx(context,145.0F);
	}
	
	@Override
	protected boolean hasIndicator() {
		// checkable is never changed from true, so indicators are always enabled.
		return checkable;
	}

}
