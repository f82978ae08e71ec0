/*
 * Tints the compound drawables of a TextView with a skin color. It also lowers their alpha and
 * changes the text color while the view is pressed, focusable or selected. The drawable array is
 * captured on the first drawable-state change, and applySkin does nothing until that has happened.
 * applySkinColors resolves the colors from SkinEngine with fallbacks, and updateCompoundState
 * applies whichever state color is current.
 */
package com.zaltatro.common.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.utils.ColorUtils;
import com.zaltatro.common.skinpro.widget.SkinAware;

public class SkinCompoundDrawableTextView extends TextView implements SkinAware {
    
    private ColorFilter colorFilter;
    /**
     * Captured once; compound drawables set after the first state change are not picked up.
     */
    private Drawable[] compoundDrawables;
    private float pressedAlphaFactor;
    private int normalColor;// resolved color
    private int normalColorDefault;
    private String normalColorName;
    private int pressedColor;
    private int skinColorDefault;
    private String skinColorName;

    public SkinCompoundDrawableTextView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkinCompoundDrawableTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    private void applySkinColors() {
        int skinColor = SkinEngine.getInstance().getColorWithFallback(skinColorName, skinColorDefault);
        normalColor = SkinEngine.getInstance().getColorWithFallback(normalColorName, normalColorDefault);
        // The pressed text color is the normal color passed through ColorUtils.withAlpha with
        // pressedAlphaFactor.
        pressedColor = ColorUtils.withAlpha(normalColor, pressedAlphaFactor);
        colorFilter = SkinEngine.getInstance().createTintFilter(skinColor);
        // getCompoundDrawables returns four slots (left, top, right, bottom), and unused slots are
        // null.
        for (Drawable drawable : compoundDrawables) {
            if (drawable != null) {
                drawable.mutate().setColorFilter(colorFilter);
            }
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        updateCompoundState();
    }

    private void updateCompoundState() {
        if (compoundDrawables == null) {
            compoundDrawables = getCompoundDrawables();
        }

        for (Drawable drawable : compoundDrawables) {
            if (drawable == null) {
                continue;
            }
            boolean pressed = isPressed() || isFocusable() || isSelected();
            drawable.mutate().setAlpha(pressed ? (int) (255 * pressedAlphaFactor) : 255);
            // Runs once for each non-null drawable with the same result. With no compound
            // drawables the text color is never set here.
            setTextColor(pressed ? pressedColor : normalColor);
        }
    }

    @Override
    public void applySkin() {
        if (compoundDrawables != null) {
            applySkinColors();
            updateCompoundState();
        }
    }

}
