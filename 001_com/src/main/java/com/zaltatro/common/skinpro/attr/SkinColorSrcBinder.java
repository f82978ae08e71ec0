package com.zaltatro.common.skinpro.attr;

import android.view.View;
import android.widget.ImageView;

import com.zaltatro.common.skinpro.attrs.base.SkinAttr;
import com.zaltatro.common.skinpro.manager.SkinEngine;

/** "skin_color_src": an image view's picture tinted with a skin colour. */
public class SkinColorSrcBinder extends SkinAttr {
    @Override
    public void applySkin(View view) {
        if (view instanceof ImageView) {
            ((ImageView) view).setColorFilter(SkinEngine.createTintFilter(skinColor()));
        }
    }

    @Override
    public void applyDarkSkin(View view) {
        if (view instanceof ImageView) {
            ((ImageView) view).setColorFilter(SkinEngine.createTintFilter(appColor(view)));
        }
    }
}
