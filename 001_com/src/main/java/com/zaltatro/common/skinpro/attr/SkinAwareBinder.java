package com.zaltatro.common.skinpro.attr;

import android.view.View;

import com.zaltatro.common.skinpro.attrs.base.SkinAttr;
import com.zaltatro.common.skinpro.widget.SkinAware;

/** A SkinAware view, which redraws itself in the current skin. */
public class SkinAwareBinder extends SkinAttr {
    @Override
    public void applySkin(View view) {
        if (view instanceof SkinAware) {
            ((SkinAware) view).applySkin();
        }
    }

    @Override
    public void applyDarkSkin(View view) {
        applySkin(view);
    }
}
