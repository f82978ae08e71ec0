/*
 * Gives a LinearLayout a two-layer rounded background: a near-opaque white base under a
 * translucent black overlay. The background is rebuilt on each drawable state change and when the
 * skin is applied, and the overlay is darker while the view is pressed, focused or selected.
 */
package com.zaltatro.android.musiccircle.widget;

import com.zaltatro.common.utils.DisplayUtils;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.zaltatro.common.skinpro.widget.SkinAware;

public class MZSkinMsgLinearLayout extends LinearLayout implements SkinAware {
    public MZSkinMsgLinearLayout(Context context) {
        super(context);
    }

    public MZSkinMsgLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MZSkinMsgLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        boolean active = isPressed() || isFocused() || isSelected();
        updateBackground(active);
    }

    private void updateBackground(boolean active) {


        // The base and the overlay share the 14dp radius, so the overlay never shows past the
        // base's corners.
        GradientDrawable mask = new GradientDrawable();
        mask.setCornerRadius(DisplayUtils.dpToPx(getContext() , 14f));
        mask.setColor(0xE6FFFFFF);

        GradientDrawable front = new GradientDrawable();
        front.setCornerRadius(DisplayUtils.dpToPx(getContext() , 14f));
        if (active) {
            // 255 * 0.5f is 127.5, which the cast truncates to 127; the idle overlay uses 63
            // instead.
            front.setColor(Color.argb((int) (255 * 0.5f), 0, 0, 0));
        } else {
            front.setColor(Color.argb(63, 0, 0, 0));
        }

        LayerDrawable draw = new LayerDrawable(new Drawable[]{mask, front});
        setBackgroundDrawable(draw);
    }

    @Override
    public void applySkin() {
        // No colour here comes from the skin engine, so applying a skin only restores the idle
        // look.
        updateBackground(false);
    }
}
