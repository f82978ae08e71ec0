package com.zaltatro.android.app.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinAware;

/**
 * A radio button in the current skin's colours: checked, its text and button take the skin's
 * widget colour; unchecked, the primary text colour. Screens call updateSkin on every button of
 * a group when the checked one changes.
 */
public class SkinRadioButton extends RadioButton implements SkinAware {

    public SkinRadioButton(Context context) {
        super(context);
        updateSkin();
    }

    public SkinRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateSkin();
    }

    public SkinRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        updateSkin();
    }

    /** Repaints text and button for the current checked state and skin. */
    public void updateSkin() {
        SkinEngine engine = SkinEngine.getInstance();
        int color = isChecked()
                ? engine.getColorByType(SkinColorType.COMMON_WIDGET)
                : engine.getColorByType(SkinColorType.PRIMARY_TEXT);
        setTextColor(color);
        setButtonTintList(ColorStateList.valueOf(color));
    }

    @Override
    public void applySkin() {
        updateSkin();
    }
}
