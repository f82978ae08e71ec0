/*
 * Button drawn as an outlined pill: a transparent rounded rectangle with a 1 dp stroke in the
 * skin's common widget color. It dims to 30% opacity while pressed, selected or focused. The
 * constructors build the background, and each applySkin rebuilds it from the current skin color.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.utils.DeviceUtils;

public class SkinButtonCircleStrokeView extends Button implements SkinAware {

    public SkinButtonCircleStrokeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupBackground();
    }

    public SkinButtonCircleStrokeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupBackground();
    }

    private void updateAlpha() {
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

    private void setupBackground() {
        // GradientDrawable limits the corner radius to half the shorter side, so a 50 dp radius
        // gives round ends to any button up to 100 dp tall.
        int circle = DeviceUtils.dpToPx(getContext(), 50.0f);
        int colorNormal = SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET);

        GradientDrawable normal = new GradientDrawable();
        normal.setShape(GradientDrawable.RECTANGLE);
        normal.setCornerRadius(circle);
        normal.setColor(getResources().getColor(ResourceIds.ColorIds.transparent));
        normal.setStroke(DeviceUtils.dpToPx(getContext(), 1.0f), colorNormal);

        // A new drawable replaces the old one, so nothing from the previous skin remains.
        setBackgroundDrawable(normal);
    }

    @Override
    public void applySkin() {
        setupBackground();
    }

}
