package com.zaltatro.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The "more" button of a list row that opens the row's quick menu, as laid out in a row's XML.
 */
public class BtnToggleMenu extends SongItemToggleBtn {

    public BtnToggleMenu(Context context) {
        super(context);
    }

    public BtnToggleMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
