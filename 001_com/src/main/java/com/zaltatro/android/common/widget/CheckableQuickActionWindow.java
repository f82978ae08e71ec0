/*
 * Extends the titled quick-action popup with left gravity, an optional fixed width and a single
 * checked item. When checked mode is on, the item whose id equals checkedItemId shows the check
 * drawable and every other item shows a transparent one.
 */
package com.zaltatro.android.common.widget;

import android.content.Context;
import android.view.Gravity;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.widget.TitleQuickActionWindow;

public class CheckableQuickActionWindow extends TitleQuickActionWindow {
    /**
     * Stays -1 until setCheckedItem is called, so no item is marked unless one has id -1.
     */
    private int checkedItemId = -1;
    private boolean checkedMode = false;
    private int customWidth = 0;
    private boolean autoWidth = true;

    public CheckableQuickActionWindow(Context context, TitleMenuItemClickListener listener) {
        super(context, listener);
        setGravity(Gravity.LEFT);
    }

    @Override
    public boolean shouldWrapWidth() {
        return autoWidth;
    }

    @Override
    public int getPopupHeight() {
        return customWidth != 0 ? customWidth : super.getPopupHeight();
    }

    public void setCustomWidth(int width) {
        // Zero is ignored, and nothing here sets autoWidth back to true, so a fixed width stays
        // once set.
        if (width != 0) {
            autoWidth = false;
            customWidth = width;
            setWidth(customWidth);
        }
    }

    public void setCheckedItem(int itemId) {
        checkedItemId = itemId;
    }

    @Override
    protected int getIndicatorRes(int ItemId) {
        return checkedItemId == ItemId ? ResourceIds.DrawableRes2.ic_title_menu_on_checked :
                android.R.color.transparent;
    }

    @Override
    protected int getSelectedIndex() {
        return checkedItemId;
    }

    @Override
    protected boolean hasIndicator() {
        return checkedMode;
    }

    public void setCheckedMode(boolean checkedMode) {
        this.checkedMode = checkedMode;
    }
}
