package com.zaltatro.android.netmusic.bills.singer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The follow button of a singer row in the discovery singer list. It holds the "+ 关注" / "已关注"
 * text; setFocus marks the followed state through the selected state, so a selector background
 * (and children with duplicateParentState) switch between the two looks.
 */
public class DiscoverySingerFocusLayout extends LinearLayout {

    public DiscoverySingerFocusLayout(Context context) {
        super(context);
    }

    public DiscoverySingerFocusLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DiscoverySingerFocusLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** True once the row's singer is followed. */
    public void setFocus(boolean focus) {
        setSelected(focus);
    }
}
