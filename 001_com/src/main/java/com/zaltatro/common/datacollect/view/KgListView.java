package com.zaltatro.common.datacollect.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that reports its visible rows to DataCollector when scrolling comes to rest (and
 * once for the first screen); the scroll listener that callers set still hears every callback.
 */
public class KgListView extends ListView {

    public KgListView(Context context) {
        super(context);
        setOnScrollListener(null);
    }

    public KgListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(null);
    }

    public KgListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnScrollListener(null);
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        super.setOnScrollListener(listener instanceof ListScrollTracker ? listener : new ListScrollTracker(listener));
    }
}
