package com.zaltatro.android.netmusic.bills.singer.detail.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.ktv.android.common.widget.KtvScrollableLayout;

/**
 * The scrolling container of the singer page (and the playlist pages that reuse it): a header
 * that scrolls away up to maxY before the inner list takes over. The behaviour, the helper and
 * the listeners are KtvScrollableLayout's; the layouts name the widget under this class.
 */
public class SingerScrollableLayout extends KtvScrollableLayout {

    public SingerScrollableLayout(Context context) {
        super(context);
    }

    public SingerScrollableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SingerScrollableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
