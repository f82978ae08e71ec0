/*
 * Transparent-style button drawn on a rounded background in the common-widget color. Each
 * constructor builds that background after the superclass constructor has run, so any background
 * given in layout attributes is replaced straight away.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.utils.DeviceUtils;

public class SkinCornerImageButton extends SkinBasicTransBtn implements SkinAware {

    public SkinCornerImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initBackground();
    }

    public SkinCornerImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBackground();
    }

    public SkinCornerImageButton(Context context) {
        super(context);
        initBackground();
    }

    /**
     * Builds a new rounded rectangle with a 4 dp radius, filled with the current common-widget
     * color. Each applySkin replaces any background set elsewhere.
     */
    private void initBackground() {
        int cor = DeviceUtils.dpToPx(getContext(), 4.0f);
        // The color is read when the shape is built and stored as a plain fill, not a filter, so
        // only a rebuild picks up a new skin.
        int bgcolor = SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET);
        GradientDrawable shapeDrawable = new GradientDrawable();
        shapeDrawable.setShape(GradientDrawable.RECTANGLE);
        shapeDrawable.setCornerRadius(cor);
        shapeDrawable.setColor(bgcolor);
        this.setBackgroundDrawable(shapeDrawable);
    }

    @Override
    public void applySkin() {
        initBackground();
    }
}
