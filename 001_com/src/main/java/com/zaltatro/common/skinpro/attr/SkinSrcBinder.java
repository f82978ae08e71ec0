package com.zaltatro.common.skinpro.attr;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;

import com.zaltatro.common.skinpro.attrs.base.SkinAttr;

/** An image view's "src": a drawable, or a colour drawn as a plain fill. */
public class SkinSrcBinder extends SkinAttr {
    @Override
    public void applySkin(View view) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(isColor() ? new ColorDrawable(skinColor()) : skinDrawable());
        }
    }

    @Override
    public void applyDarkSkin(View view) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(isColor() ? new ColorDrawable(appColor(view)) : appDrawable(view));
        }
    }
}
