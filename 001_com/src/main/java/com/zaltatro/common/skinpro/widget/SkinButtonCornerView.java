/*
 * Button with a filled rounded-rectangle background in the skin's common widget color that dims to
 * 30% opacity while pressed, selected or focused. Each constructor sets the 5 dp default radius
 * before building the background. setCorner and applySkin rebuild the background with the current
 * radius and skin color.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.utils.DeviceUtils;

public class SkinButtonCornerView extends Button implements SkinAware {

    public SkinButtonCornerView(Context context) {
        super(context);
        initCornerRadius();
        updateBackground();
    }

    public SkinButtonCornerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCornerRadius();
        updateBackground();
    }

    public SkinButtonCornerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initCornerRadius();
        updateBackground();
    }

    /**
     * Radius in pixels used by updateBackground; it has no initializer, so the value set in the
     * constructors is kept.
     */
    private int cornerRadius;

    private void initCornerRadius() {
        cornerRadius = DeviceUtils.dpToPx(getContext(), 5.0f);
    }

    /**
     * The argument is used as the pixel radius as it is, without the dp conversion that the
     * default goes through.
     */
    public void setCorner(int dp) {
        cornerRadius = dp;
        updateBackground();
    }

    protected void updateAlpha() {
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

    private void updateBackground() {
    	// In the layout editor the method returns before calling the skin engine, which leaves the
    	// default button background.
    	if(isInEditMode()) return;
        int circle = cornerRadius;
        int colorNormal = SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET);

        GradientDrawable normal = new GradientDrawable();
        normal.setShape(GradientDrawable.RECTANGLE);
        normal.setCornerRadius(circle);
        normal.setColor(colorNormal);

        setBackgroundDrawable(normal);
    }

    @Override
    public void applySkin() {
        updateBackground();
    }

}
