package com.zaltatro.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A list whose head picture stretches while the list is pulled down at its top; PullDownListener
 * is told the top of the first item and how far the list has been pulled.
 */
public class PullDownHeadListView extends ListView {

    public interface PullDownListener {
        void onPullDown(int itemTop, int moveLength);
    }

    public PullDownHeadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
