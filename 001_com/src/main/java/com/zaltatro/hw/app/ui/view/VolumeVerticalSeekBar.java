/*
 * Vertical seek bar whose progress drawable layers the volume background under a foreground
 * clipped from the bottom, so the fill grows upward with progress. Each constructor loads the
 * background before building that drawable.
 */
package com.zaltatro.hw.app.ui.view;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;

import com.zaltatro.android.common.widget.VerticalSeekBar;
import com.zaltatro.viper.R;

public class VolumeVerticalSeekBar extends VerticalSeekBar {
    private Drawable backgroundDrawable;

    public VolumeVerticalSeekBar(final Context context) {
        super(context);
        // initDrawables must run first, because getProgressDrawable puts backgroundDrawable into
        // the layer list.
        initDrawables();
        refreshProgressDrawable();
    }

    public VolumeVerticalSeekBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initDrawables();
        refreshProgressDrawable();
    }

    public VolumeVerticalSeekBar(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initDrawables();
        refreshProgressDrawable();
    }


    private void initDrawables() {
        backgroundDrawable = getResources().getDrawable(R.drawable.hw_volume_seekbar_progress_bg);
        setCanSeekOnSide(true);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    public void refreshProgressDrawable() {
        Drawable drawable = getProgressDrawable();
        setProgressDrawable(drawable);
    }

    /**
     * Overrides ProgressBar.getProgressDrawable, so every call builds and returns a new
     * LayerDrawable rather than the installed one.
     */
    public Drawable getProgressDrawable() {
        Drawable progressline = (Drawable) getResources().getDrawable(R.drawable.hw_volume_seekbar_progress_fg);
        ClipDrawable clipProg = new ClipDrawable(progressline, Gravity.BOTTOM, ClipDrawable.VERTICAL);
        LayerDrawable d = new LayerDrawable(new Drawable[]{backgroundDrawable, clipProg});
        // ProgressBar finds the layers by these ids and sets the level on the
        // android.R.id.progress layer, and that level drives how much of the ClipDrawable is
        // shown.
        d.setId(0, android.R.id.background);
        d.setId(1, android.R.id.progress);
        return d;
    }
}
