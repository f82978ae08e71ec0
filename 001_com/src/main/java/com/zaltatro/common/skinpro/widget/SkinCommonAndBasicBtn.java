/*
 * Image button tinted with either the common or the basic widget color, chosen by two flags.
 * applyColor stores the flags and sets the tint, and applySkin replays the stored flags so that a
 * skin switch keeps the same choice.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.widget.KGTransImageButton;

public class SkinCommonAndBasicBtn extends KGTransImageButton implements SkinAware {

    private boolean commonFlag = false;
    private boolean basicFlag = false;

    public SkinCommonAndBasicBtn(Context context) {
        super(context);
    }

    public SkinCommonAndBasicBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkinCommonAndBasicBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    
    /**
     * 应用指定颜色
     */
    public void applyColor(boolean isCommonFlag,boolean isBasicFlag){
        int color = 0xFFFFFF;
    	commonFlag = isCommonFlag;
    	basicFlag = isBasicFlag;
    	// The common flag wins when both flags are true; when both are false, the initial color
    	// value is used as it is.
    	if(isCommonFlag){
    		color = SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET);
    	}else if(isBasicFlag){
    		color = SkinEngine.getInstance().getColorByType(SkinColorType.BASIC_WIDGET);
    	}
    	setColorFilter(SkinEngine.createTintFilter(color));
    }
    @Override
    public void applySkin() {
    	applyColor(commonFlag,basicFlag);
    }
}
