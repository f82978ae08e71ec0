/*
 * Dims a LinearLayout to alpha 0.6 while it is pressed, focused or selected, and holds it at 0.9
 * otherwise, so it is never fully opaque.
 */
package com.zaltatro.android.musiccircle.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

public class MZSkinPlayLinearLayout extends LinearLayout {
    public MZSkinPlayLinearLayout(Context context) {
        super(context);
    }

    public MZSkinPlayLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MZSkinPlayLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Alpha applies to the whole view, its children included, not just to its background.
        boolean active = (isPressed() || isFocused() || isSelected());
        if (active) {
            setAlpha(0.6f);
        } else {
            setAlpha(0.9f);
        }
    }
}
