/*
 * Outlined button with a transparent 3 dp rounded rectangle and a 1 dp stroke in the skin's common
 * widget color, dimmed to 30% opacity while pressed, selected or focused. setup builds the
 * background in each constructor and again on every applySkin, replacing the previous drawable.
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

public class SkinButtonStrokeView extends Button implements SkinAware {

    public SkinButtonStrokeView(Context context) {
        super(context);
        setup();
    }

    public SkinButtonStrokeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public SkinButtonStrokeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    /**
     * Alpha fades the whole view, text and outline together, instead of swapping the background.
     */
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

    private void setup() {

        int circle = DeviceUtils.dpToPx(getContext(), 3.0f);
        int colorNormal = SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET);

        GradientDrawable normal = new GradientDrawable();
        normal.setShape(GradientDrawable.RECTANGLE);
        normal.setCornerRadius(circle);
        // Transparent fill, so only the stroke is visible.
        normal.setColor(getResources().getColor(ResourceIds.ColorIds.transparent));
        normal.setStroke(DeviceUtils.dpToPx(getContext(), 1.0f), colorNormal);

        setBackgroundDrawable(normal);
    }

    @Override
    public void applySkin() {
        setup();
    }

}
