package com.zaltatro.common.skinpro.attr;

import android.view.View;
import android.widget.TextView;

import com.zaltatro.common.skinpro.attrs.base.SkinAttr;

/** A text view's "textColorHint". */
public class SkinTextColorHintBinder extends SkinAttr {
    @Override
    public void applySkin(View view) {
        if (view instanceof TextView) {
            ((TextView) view).setHintTextColor(skinColorStateList());
        }
    }

    @Override
    public void applyDarkSkin(View view) {
        if (view instanceof TextView) {
            ((TextView) view).setHintTextColor(appColorStateList(view));
        }
    }
}
