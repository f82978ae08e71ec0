/*
 * Horizontal progress bar that builds its own progress drawable: a transparent track under a
 * rounded, 30%-opaque fill clipped from the left. The fill takes either an explicit progressColor
 * or the skin's common widget colour. The drawable is built at construction and again on each
 * refresh, so a new colour or skin shows only after refresh.
 */
package com.zaltatro.common.skinpro.widget.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ProgressBar;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.utils.DisplayUtils;

public class SkinDownloadProgressBar extends ProgressBar {
    /**
     * -1 means use the skin colour; because -1 is also opaque white (0xFFFFFFFF), that colour
     * cannot be chosen explicitly.
     */
    private int progressColor = -1;

    public SkinDownloadProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public SkinDownloadProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SkinDownloadProgressBar(Context context) {
        super(context);
        init();
    }

    public int getProgressColor() {
        return progressColor;
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
    }

    private void init() {
        setProgressDrawable(getProgressBarBgDrawable());
    }

    public Drawable getProgressBarBgDrawable() {
        GradientDrawable bgDrawable = new GradientDrawable();
        bgDrawable.setColor(Color.TRANSPARENT);
        GradientDrawable progressDrawable = new GradientDrawable();
        if (progressColor != -1) {
            progressDrawable.setColor(progressColor);
        } else {
            progressDrawable.setColor(SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET));
        }
        progressDrawable.setCornerRadius(DisplayUtils.dip2px(getContext(), 4.0f));
        // ProgressBar sets this layer's level from the progress, so a HORIZONTAL clip anchored
        // LEFT reveals the fill left to right, e.g. 40% progress shows the left 40% of the bar.
        Drawable clipDrawable = new ClipDrawable(progressDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        // 77 of 255 is about 30% opacity.
        clipDrawable.setAlpha(77);
        LayerDrawable drawable = new LayerDrawable(new Drawable[]{bgDrawable, clipDrawable});
        // The ids let ProgressBar find the track layer and the fill layer it clips by progress.
        drawable.setId(0, android.R.id.background);
        drawable.setId(1, android.R.id.progress);
        return drawable;
    }

    public void refresh() {
        setProgressDrawable(getProgressBarBgDrawable());
    }
}
