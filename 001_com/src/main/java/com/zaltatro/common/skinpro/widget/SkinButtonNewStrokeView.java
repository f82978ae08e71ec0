/*
 * Outlined button that inverts while pressed, selected or focused. Normally it is a transparent 3
 * dp rounded rectangle with a 1 dp stroke and text in the common widget color; in those states it
 * is a rectangle filled with that color, with white text. setup reads the color and builds both
 * backgrounds. updateState swaps the background and text color on every drawable state change.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.utils.DeviceUtils;

public class SkinButtonNewStrokeView extends Button implements SkinAware {

    public SkinButtonNewStrokeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public SkinButtonNewStrokeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    public SkinButtonNewStrokeView(Context context) {
		super(context);
		setup();
	}

	GradientDrawable normalBackground;
    GradientDrawable selectedBackground;
    /**
     * Text color for the normal state; the same value is also used as the stroke and fill color of
     * the backgrounds.
     */
    int textColor;

    private void updateState() {
        if (isPressed() || isSelected() || isFocused()) {
            setBackgroundDrawable(selectedBackground);
            setTextColor(Color.WHITE);
        } else {
            setBackgroundDrawable(normalBackground);
            setTextColor(textColor);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        updateState();
    }

    private void setup() {
        int circle = DeviceUtils.dpToPx(getContext(), 3.0f);
        int stroke = textColor = SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET);

        // createNormalBackground must run first, because createSelectedBackground also
        // dereferences normalBackground. Each method builds its drawable only while the field is
        // null, so on later setup calls only textColor follows the new skin.
        createNormalBackground(circle, stroke);
        createSelectedBackground(circle, stroke);

        // Applies the normal look directly, whatever the current state, until the next drawable
        // state change calls updateState.
        setBackgroundDrawable(normalBackground);
        setTextColor(textColor);
    }

	private void createSelectedBackground(int circle, int stroke) {
		if(selectedBackground == null){
		    selectedBackground = new GradientDrawable();
            normalBackground.setShape(GradientDrawable.RECTANGLE);
            selectedBackground.setCornerRadius(circle);
            selectedBackground.setColor(stroke);
		}
	}

	private void createNormalBackground(int circle, int stroke) {
		if(normalBackground == null){
		    normalBackground = new GradientDrawable();
            normalBackground.setShape(GradientDrawable.RECTANGLE);
            normalBackground.setCornerRadius(circle);
            normalBackground.setColor(getResources().getColor(ResourceIds.ColorIds.transparent));
            normalBackground.setStroke(DeviceUtils.dpToPx(getContext(), 1.0f), stroke);
		}
	}

    @Override
    public void applySkin() {
        setup();
    }
}
