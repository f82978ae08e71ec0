package com.zaltatro.android.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

/**
 * A VerticalSeekBar that can show a flag, a short text drawn on the thumb's level (the text set
 * with setFlagText, or the progress when none is set), for example while the user drags it. The
 * flag is hidden until setFlagVisibility(View.VISIBLE).
 */
public class FlagVerticalSeekBar extends VerticalSeekBar {

    /** Told of progress changes and of the start and end of a drag, with this bar as source. */
    public interface ProgressListener {
        void onProgressChanged(FlagVerticalSeekBar seekBar, int progress, boolean fromUser);

        void onStartTouch(FlagVerticalSeekBar seekBar);

        void onStopTouch(FlagVerticalSeekBar seekBar);
    }

    private final Paint flagPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean flagVisible;
    private String flagText;

    public FlagVerticalSeekBar(Context context) {
        super(context);
        init();
    }

    public FlagVerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FlagVerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        flagPaint.setColor(Color.WHITE);
        flagPaint.setTextAlign(Paint.Align.CENTER);
        flagPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnSeekBarChangeListener(final ProgressListener listener) {
        setOnSeekBarChangeListener(listener == null ? null : new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                listener.onProgressChanged(FlagVerticalSeekBar.this, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                listener.onStartTouch(FlagVerticalSeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.onStopTouch(FlagVerticalSeekBar.this);
            }
        });
    }

    /** View.VISIBLE shows the flag; any other value hides it. */
    public void setFlagVisibility(int visibility) {
        boolean visible = visibility == View.VISIBLE;
        if (visible != flagVisible) {
            flagVisible = visible;
            invalidate();
        }
    }

    /** The flag's text; null shows the progress. */
    public void setFlagText(String text) {
        flagText = text;
        if (flagVisible) {
            invalidate();
        }
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        int save = canvas.save();
        super.onDraw(canvas);
        canvas.restoreToCount(save);
        if (!flagVisible || getMax() <= 0) {
            return;
        }
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        float thumbY = getHeight() - getPaddingBottom() - height * (float) getProgress() / getMax();
        float textY = thumbY - (flagPaint.ascent() + flagPaint.descent()) / 2f;
        String text = flagText != null ? flagText : String.valueOf(getProgress());
        canvas.drawText(text, getWidth() / 2f, textY, flagPaint);
    }
}
