package com.zaltatro.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A list that can be pulled down. OnListScrollStateListener is the callback for its scroll states
 * and positions, which the image loading listeners implement.
 */
public class PullDownListView extends ListView {

    public interface OnListScrollStateListener {
        void onPullDownScrollStateChanged(AbsListView view, int scrollState);

        void onPullDownScrolled(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    public PullDownListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
