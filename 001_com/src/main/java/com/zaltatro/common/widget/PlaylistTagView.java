package com.zaltatro.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

/**
 * The row of tags beside a playlist's cover in a playlist list item.
 */
public class PlaylistTagView extends LinearLayout {

    public PlaylistTagView(Context context) {
        super(context);
    }

    public PlaylistTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Lays the tags out in one row, centred vertically. */
    public void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }
}
