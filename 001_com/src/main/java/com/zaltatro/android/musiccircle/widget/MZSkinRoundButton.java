/*
 * An ImageButton drawn on an oval filled with the skin's common widget colour. While it is
 * pressed, focused or selected, a second oval of translucent black (alpha 50) is stacked over the
 * first. The background is rebuilt from the current skin colour on every state change and whenever
 * the skin is applied.
 */
package com.zaltatro.android.musiccircle.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinAware;

public class MZSkinRoundButton extends ImageButton implements SkinAware {

    public MZSkinRoundButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MZSkinRoundButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        boolean active = (isPressed() || isFocused() || isSelected());
        updateBackground(active);
    }

    private void updateBackground(boolean active) {
        int color = SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET);
        GradientDrawable mask = new GradientDrawable();
        mask.setShape(GradientDrawable.OVAL);
        // GradientDrawable uses the corner radius only for rectangles, so with the OVAL shape the
        // drawable's bounds set the curve, not this value.
        mask.setCornerRadius(getWidth() / 2);
        mask.setColor(color);

        // The idle state skips the LayerDrawable and uses the plain oval.
        if (!active) {
            setBackgroundDrawable(mask);
        } else {
            GradientDrawable front = new GradientDrawable();
            front.setShape(GradientDrawable.OVAL);
            front.setCornerRadius(getWidth() / 2);
            front.setColor(Color.argb(50, 0, 0, 0));
            LayerDrawable draw = new LayerDrawable(new Drawable[]{mask, front});
            setBackgroundDrawable(draw);
        }
    }

    @Override
    public void applySkin() {
        updateBackground(false);
    }
}
