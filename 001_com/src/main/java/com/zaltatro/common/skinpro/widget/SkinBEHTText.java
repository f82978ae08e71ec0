/*
 * Colors its text with the skin's HEADLINE_TEXT color while pressed, selected or focused and with
 * BASIC_WIDGET otherwise, recomputing on each drawable state change; applySkin reloads both colors
 * before reapplying.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;

public class SkinBEHTText extends TextView implements SkinAware {
    /**
     * -1 marks a color as not loaded; it is also opaque white, so a white skin color is re-read on
     * every state change.
     */
    private int basicColor=-1;
    private int headlineColor=-1;

    public SkinBEHTText(Context context) {
        super(context);
    }
    public SkinBEHTText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkinBEHTText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void loadColors(){
        basicColor=SkinEngine.getInstance().getColorByType(SkinColorType.BASIC_WIDGET);
        headlineColor =SkinEngine.getInstance().getColorByType(SkinColorType.HEADLINE_TEXT);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        applyTextColor();
    }

    private void applyTextColor() {
        //颜色尚未加载时先加载
        if (basicColor==-1){
            basicColor=SkinEngine.getInstance().getColorByType(SkinColorType.BASIC_WIDGET);
        }
        if (headlineColor==-1){
            headlineColor=SkinEngine.getInstance().getColorByType(SkinColorType.HEADLINE_TEXT);
        }
        boolean pressedOrSelected = isPressed() || isSelected()||isFocused();
        int finalColor = pressedOrSelected ? headlineColor : basicColor;
        setTextColor(finalColor);
    }

    @Override
    public void applySkin() {
        // Reloading unconditionally here lets a skin switch replace colors already cached.
        loadColors();
        applyTextColor();
    }
}
