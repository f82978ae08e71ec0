package com.zaltatro.common.skinpro.attr;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.zaltatro.common.skinpro.attrs.base.SkinAttr;
import com.zaltatro.common.skinpro.manager.SkinEngine;

/** "skin_color_background": the view's background drawable tinted with a skin colour. */
public class SkinColorBgBinder extends SkinAttr {
    @Override
    public void applySkin(View view) {
        tint(view, skinColor());
    }

    @Override
    public void applyDarkSkin(View view) {
        tint(view, appColor(view));
    }

    private void tint(View view, int color) {
        Drawable background = view.getBackground();
        if (background != null) {
            background.mutate().setColorFilter(SkinEngine.createTintFilter(color));
        }
    }
}
