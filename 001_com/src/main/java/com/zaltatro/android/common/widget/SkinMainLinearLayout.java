package com.zaltatro.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zaltatro.common.skinpro.config.SkinPrefs;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinAware;

/**
 * A bar under the title that takes the title bar's skin background: the upper slice of the
 * wallpaper with a custom skin, the title colour otherwise. release drops the wallpaper slice.
 */
public class SkinMainLinearLayout extends LinearLayout implements SkinAware {

    public SkinMainLinearLayout(Context context) {
        this(context, null);
    }

    public SkinMainLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            applySkin();
        }
    }

    @Override
    public void applySkin() {
        if (SkinPrefs.isCustomSkin()) {
            setBackgroundDrawable(SkinEngine.getInstance().getTopBitmapDrawable());
        } else {
            setBackgroundColor(SkinEngine.getInstance().getColorByType(SkinColorType.TITLE));
        }
    }

    public void release() {
        setBackgroundDrawable(null);
    }
}
