/*
 * Tab bar button whose image is filtered with the skin's TAB color each time applySkin is called;
 * the constructors apply nothing, so the color appears only after the first applySkin.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.widget.KGTransImageButton;

/**
 * Tab 栏按钮
 */
public class SkinBasicTabBtn extends KGTransImageButton implements SkinAware {

    public SkinBasicTabBtn(Context context) {
        super(context);
    }

    public SkinBasicTabBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkinBasicTabBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    
    @Override
    public void applySkin() {
    	// The color is read from the engine again on each call, so a skin switch takes effect
    	// here.
    	int color = SkinEngine.getInstance().getColorByType(SkinColorType.TAB);
        setColorFilter(color);
    }
}
