package com.zaltatro.android.common.widget;

import android.content.Context;
import android.view.View;
import android.widget.PopupMenu;

/**
 * A page's popup menu anchored to a view: the platform's PopupMenu.
 */
public class CommonPopupMenu extends PopupMenu {

    public CommonPopupMenu(Context context, View anchor) {
        super(context, anchor);
    }
}
