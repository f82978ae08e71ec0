/*
 * An ImageView with a rounded, skin-colored background and a skin-colored tint, kept square by
 * measuring with the width spec for both sides. Both constructors paint it, and applySkin paints
 * it again when the skin engine calls back.
 */
package com.zaltatro.android.userCenter.photo.photowall;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DeviceUtils;

public class SkinCornerImageView extends ImageView implements SkinAware {

    public SkinCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyBackground();
    }

    public SkinCornerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyBackground();
    }

    private void applyBackground() {
        // The 4dp corner radius is converted to pixels, so the rounding looks the same across
        // screen densities.
        int radius = DeviceUtils.dpToPx(getContext(), 4.0f);
        int color = SkinEngine.getInstance().getColorByType(SkinColorType.BOLD_LINE);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(radius);
        drawable.setColor(color);
        setBackgroundDrawable(drawable);
        
        int color2 = SkinEngine.getInstance().getColorByType(SkinColorType.BASIC_WIDGET);
        // The image itself is tinted with a second skin color, separate from the background fill.
        setColorFilter(SkinEngine.getInstance().createTintFilter(color2));
    }

    @Override
    public void applySkin() {
        // Builds a new drawable and filter each time, so they pick up the current skin's colors.
        applyBackground();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getMeasuredWidth();
        setMeasuredDimension(width, width);
        // The width spec is used for both dimensions to keep the view square
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
