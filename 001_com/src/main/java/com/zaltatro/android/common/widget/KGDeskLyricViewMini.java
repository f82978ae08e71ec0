package com.zaltatro.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.framework.lyric.DeskLyricView;
import com.zaltatro.framework.lyric.LyricData;

/**
 * The playing bar's one-line lyric. Its background color is the color of the unsung text, as the
 * bar's skin sets it, not the view's background.
 */
public class KGDeskLyricViewMini extends DeskLyricView {

    public KGDeskLyricViewMini(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KGDeskLyricViewMini(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    @Override
    public void setBackgroundColor(int color) {
        backgroundColor = color;
        refresh();
    }

    public void setRowMargin(float rowMargin) {
        this.rowMargin = rowMargin;
        requestLayout();
        refresh();
    }

    /** Whether a lyric with rows is set, rather than the default message. */
    public boolean hasLyric() {
        LyricData data = getLyricData();
        return data != null && data.getRows() != null && data.getRows().length > 0;
    }
}
