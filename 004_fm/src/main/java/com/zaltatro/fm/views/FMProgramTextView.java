/*
 * Colours the text by selection state: the headline skin colour when selected, the primary text
 * colour otherwise.
 */
package com.zaltatro.fm.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.modulefm.R;

/**
 * 根据选中状态处理文字变色效果
 */
public class FMProgramTextView extends TextView {

    public FMProgramTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FMProgramTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        //根据选中状态修改文字颜色
        if (isSelected()) {
            // Colours are read from SkinEngine on every state change, so a skin switch takes
            // effect at the next one.
            setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.HEADLINE_TEXT));
        } else {
            setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_TEXT));
        }
    }
}
