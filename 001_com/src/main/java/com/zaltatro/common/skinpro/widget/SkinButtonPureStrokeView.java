/*
 * Outlined button that inverts while pressed, selected or focused. Normally it is a transparent 4
 * dp rounded rectangle with a 1 dp common widget stroke and headline text color; in those states
 * it is filled with the stroke color and has white text. setup rebuilds both drawables from the
 * current skin on every call, and updateState picks the background and text color for the present
 * state.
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

public class SkinButtonPureStrokeView extends Button implements SkinAware {

	public SkinButtonPureStrokeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public SkinButtonPureStrokeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }
    
	public SkinButtonPureStrokeView(Context context) {
		super(context);
		setup();
	}

    /**
     * Shared between setup, which fills these fields, and updateState, which reads the two
     * drawables and textColor.
     */
    int cornerRadius;
    int strokeColor;
	GradientDrawable normalBackground;
    GradientDrawable selectedBackground;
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
		
    	cornerRadius = DeviceUtils.dpToPx(getContext(), 4.0f);
        strokeColor = SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET);
        textColor = SkinEngine.getInstance().getColorByType(SkinColorType.HEADLINE_TEXT);
		
	    // Fresh drawables are built on every call, so applySkin fully replaces the previous skin's
	    // colors.
	    normalBackground = new GradientDrawable();
        normalBackground.setShape(GradientDrawable.RECTANGLE);
        normalBackground.setCornerRadius(cornerRadius);
        normalBackground.setColor(getResources().getColor(ResourceIds.ColorIds.transparent));
        normalBackground
                .setStroke(DeviceUtils.dpToPx(getContext(), 1.0f), strokeColor);
		
	    selectedBackground = new GradientDrawable();
        selectedBackground.setShape(GradientDrawable.RECTANGLE);
        selectedBackground.setCornerRadius(cornerRadius);
        // The pressed fill reuses the stroke color, so the outline and the fill match under any
        // skin.
        selectedBackground.setColor(strokeColor);

        // Background and text color are both applied here for the current state.
        updateState();
    }

    @Override
    public void applySkin() {
        setup();
    }

}
