/*
 * LinearLayout that fades itself while pressed, selected or focused: on each drawable-state change
 * it switches its alpha between pressedAlpha and idleAlpha.
 */
package com.zaltatro.android.netmusic.bills.special.superior.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

/**
 * 带透明度的LinearLayout
 */
public class AlphaLinearLayout extends LinearLayout {

    public AlphaLinearLayout(Context context) {
        super(context);
    }

    public AlphaLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AlphaLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected float pressedAlpha = 0.3f;
    protected float idleAlpha = 1.0f;

    public void setPressedAlpha(boolean isVideoSpecial) {
        // Sets idleAlpha, not pressedAlpha. With true, both states use 0.3, so pressing no longer
        // changes the look. With false, the idle value returns to 1.0.
        this.idleAlpha = isVideoSpecial ? 0.3f : 1.0f;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        setAlpha((this.isPressed() || this.isSelected() || this.isFocused()) ? this.pressedAlpha : this.idleAlpha);
    }
}
