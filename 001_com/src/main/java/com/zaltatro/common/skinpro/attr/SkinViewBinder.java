package com.zaltatro.common.skinpro.attr;

import android.view.View;

import com.zaltatro.common.skinpro.attrs.base.SkinAttr;

/** A view's "background": a colour or a drawable. */
public class SkinViewBinder extends SkinAttr {
    @Override
    public void applySkin(View view) {
        if (isColor()) {
            view.setBackgroundColor(skinColor());
        } else {
            view.setBackground(skinDrawable());
        }
    }

    @Override
    public void applyDarkSkin(View view) {
        if (isColor()) {
            view.setBackgroundColor(appColor(view));
        } else {
            view.setBackground(appDrawable(view));
        }
    }
}
