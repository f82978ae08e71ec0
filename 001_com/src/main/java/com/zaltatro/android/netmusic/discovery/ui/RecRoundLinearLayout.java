/*
 * A LinearLayout whose background is a rectangle with rounded corners and a one-dip stroke in the
 * hw_rec_line_color resource. The drawable is built again on every drawable-state change and every
 * skin change, so the stroke color is read from resources each time.
 */
package com.zaltatro.android.netmusic.discovery.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.viper.R;

public class RecRoundLinearLayout extends LinearLayout implements SkinAware {
    public RecRoundLinearLayout(Context context) {
        super(context);
    }

    public RecRoundLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RecRoundLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        updateBackground();
    }

    private void updateBackground() {
        if (getResources() == null) return;
        int color = getResources().getColor(R.color.hw_rec_line_color);
        // Corner radius and stroke width are given in dips and converted to pixels with
        // DisplayUtils.dip2px before being set on the drawable.
        float cornerRadius = DisplayUtils.dip2px(getContext(), 13.0f);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(cornerRadius);
        gradientDrawable.setStroke(DisplayUtils.dip2px(getContext(), 1f), color);
        setBackgroundDrawable(gradientDrawable);

    }

    @Override
    public void applySkin() {
        updateBackground();
    }
}
