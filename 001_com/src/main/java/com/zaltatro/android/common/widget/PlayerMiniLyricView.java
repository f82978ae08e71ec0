package com.zaltatro.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.framework.lyric2.BaseLyricView;

/**
 * The player's small lyric under the cover: one or two rows of the playing lyric, with the song's
 * load progress while the lyric is not ready.
 */
public class PlayerMiniLyricView extends BaseLyricView {

    private float loadProgress;
    private boolean ready = true;

    public PlayerMiniLyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** One row only, or the current row with the next. */
    public void setSingleLine(boolean singleLine) {
        setMaxRows(singleLine ? 1 : 2);
    }

    /** The space between rows, in pixels. */
    public void setRowMargin(float rowMargin) {
        setCellMargin(Math.round(rowMargin));
    }

    /** How far the song has loaded (0 to 1); while not ready the view redraws as it grows. */
    public void setProgress(float percent, boolean isReady) {
        loadProgress = Math.max(0F, Math.min(1F, percent));
        ready = isReady;
        invalidate();
    }
}
