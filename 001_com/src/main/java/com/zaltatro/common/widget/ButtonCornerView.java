package com.zaltatro.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.zaltatro.common.utils.DeviceUtils;

/**
 * Button with rounded corners (5dp) in a colour the caller chooses: filled with it (setNormalColor)
 * or outlined by it, with the text in the same colour (setColorStyle). It gives press feedback
 * through 30% alpha.
 */
public class ButtonCornerView extends Button {

    private int cornerRadius;

    public ButtonCornerView(Context context) {
        super(context);
        cornerRadius = DeviceUtils.dpToPx(context, 5.0f);
    }

    public ButtonCornerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cornerRadius = DeviceUtils.dpToPx(context, 5.0f);
    }

    public ButtonCornerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        cornerRadius = DeviceUtils.dpToPx(context, 5.0f);
    }

    /** Fills the button with the colour. */
    public void setNormalColor(int color) {
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        background.setCornerRadius(cornerRadius);
        background.setColor(color);
        setBackgroundDrawable(background);
    }

    /**
     * Outlines the button with a stroke of strokeWidthDp in the colour and writes the text in it;
     * without outline the button is filled with the colour instead.
     */
    public void setColorStyle(int color, int strokeWidthDp, boolean outline) {
        if (!outline) {
            setNormalColor(color);
            return;
        }
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        background.setCornerRadius(cornerRadius);
        background.setColor(Color.TRANSPARENT);
        background.setStroke(DeviceUtils.dpToPx(getContext(), strokeWidthDp), color);
        setBackgroundDrawable(background);
        setTextColor(color);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        setAlpha(isPressed() || isSelected() || isFocused() ? 0.3f : 1.0f);
    }
}
