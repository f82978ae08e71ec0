/*
 * Progress bar whose progress drawable is built in code from the current skin's common widget
 * color instead of a theme drawable. Every constructor installs it: a transparent background layer
 * under a horizontally clipped colored layer, which the ProgressBar clips according to its
 * progress.
 */
package com.zaltatro.android.mediatransfer.aptransfer.fragment;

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

public class SkinTransferProgressBar extends ProgressBar {

    public SkinTransferProgressBar(Context context) {
        super(context);
        applyProgressDrawable();
    }

    public SkinTransferProgressBar(Context context, AttributeSet attr) {
        super(context, attr);
        applyProgressDrawable();
    }

    public SkinTransferProgressBar(Context context, AttributeSet attr, int style) {
        super(context, attr, style);
        applyProgressDrawable();
    }

    private void applyProgressDrawable() {
        setProgressDrawable(getProgressBarBgDrawable());
    }

    public Drawable getProgressBarBgDrawable() {
        Drawable progressDrawable = null;

        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.TRANSPARENT);

        GradientDrawable p = new GradientDrawable();
        // The color is read once, when the drawable is built; a later skin change does not recolor
        // this bar.
        p.setColor(SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET));

        // Clipped from the left, so the filled width grows with the level the ProgressBar sets;
        // alpha 77 of 255 makes the fill about 30% opaque.
        ClipDrawable clipDrawable = new ClipDrawable(p, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        clipDrawable.setAlpha(77);

        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{
                bg, clipDrawable});
        // These ids tell ProgressBar which layer is the track and which one to clip by progress.
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.progress);

        progressDrawable = layerDrawable;

        return progressDrawable;
    }
}
