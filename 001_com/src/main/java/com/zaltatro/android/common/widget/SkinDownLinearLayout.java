package com.zaltatro.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.config.SkinPrefs;
import com.zaltatro.common.skinpro.widget.SkinAware;

/**
 * A bar that lies on the lower part of the skin's wallpaper, as the bottom bars do. release drops
 * the wallpaper slice, for a list that recycles its rows; applySkin takes the slice of a new skin.
 */
public class SkinDownLinearLayout extends LinearLayout implements SkinAware {

    public SkinDownLinearLayout(Context context) {
        this(context, null);
    }

    public SkinDownLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            applySkin();
        }
    }

    @Override
    public void applySkin() {
        // Only a custom skin has a wallpaper to slice; the others give the bar their tab colour.
        if (!SkinPrefs.isCustomSkin()) {
            setBackgroundColor(SkinEngine.getInstance().getColorByType(SkinColorType.TAB));
            return;
        }
        setBackgroundDrawable(SkinEngine.getInstance().getBottomBitmapDrawable());
    }

    public void release() {
        setBackgroundDrawable(null);
    }
}
