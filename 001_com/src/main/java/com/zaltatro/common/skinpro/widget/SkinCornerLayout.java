/*
 * Linear layout with a rounded background in the skin's common-widget color that fades to 0.3
 * alpha while pressed, selected or focused. Each constructor builds the background, replacing any
 * background from layout attributes, and applySkin rebuilds it whole. The alpha follows
 * drawable-state changes and does not depend on the skin.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.utils.DeviceUtils;

public class SkinCornerLayout extends LinearLayout implements SkinAware {

    public SkinCornerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initBackground();
    }

    public SkinCornerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBackground();
    }

    public SkinCornerLayout(Context context) {
        super(context);
        initBackground();
    }

    private void updateAlpha() {
        // setAlpha dims the whole layout, children included, not just the background.
        if (isPressed() || isSelected() || isFocused()) {
            setAlpha(0.3f);
        } else {
            setAlpha(1.0f);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        updateAlpha();
    }

    private void initBackground() {
        // A new drawable is made each time, so nothing from an earlier skin carries over.
        int cor = DeviceUtils.dpToPx(getContext(), 3.0f);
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
