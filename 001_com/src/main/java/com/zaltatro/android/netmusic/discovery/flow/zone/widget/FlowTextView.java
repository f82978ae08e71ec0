package com.zaltatro.android.netmusic.discovery.flow.zone.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

/** The text of a dynamic in the flow lists. */
public class FlowTextView extends TextView {

    public FlowTextView(Context context) {
        super(context);
    }

    public FlowTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
