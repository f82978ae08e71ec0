package com.zaltatro.ktv.android.common.widget.listview;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.android.common.widget.KGGridListView;

/**
 * The list inside KtvPTRGridListView: the app's grid list, a row of several items per list row,
 * so that the KTV pages keep their list footers.
 */
public class KtvGridListView extends KGGridListView {

    public KtvGridListView(Context context) {
        super(context);
    }

    public KtvGridListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
