package com.zaltatro.common.skinpro.attrs.base;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.zaltatro.common.skinpro.attr.SkinColorRes;
import com.zaltatro.common.skinpro.manager.SkinEngine;

/**
 * One skinnable attribute of a view (its layout attribute name, and the resource's entry name,
 * type and id): applySkin sets it from the current skin, falling back to the app's resource;
 * applyDarkSkin sets it from the app's own resource.
 */
public abstract class SkinAttr extends SkinColorRes {
    public String attributeName;
    /** The resource's type name, "color" or "drawable". */
    public String resType;

    public abstract void applySkin(View view);

    public abstract void applyDarkSkin(View view);

    protected boolean isColor() {
        return "color".equals(resType);
    }

    protected int skinColor() {
        return SkinEngine.getInstance().getColorByItem(this);
    }

    protected Drawable skinDrawable() {
        return SkinEngine.getInstance().getDrawableByItem(this);
    }

    /**
     * A colour resource as a colour state list, from the skin or, failing that, the app. A colour
     * keeps the app's states unless the skin gives it another value.
     */
    protected ColorStateList skinColorStateList() {
        if (isColor()) {
            ColorStateList states = SkinEngine.getInstance().getColorStateListByItem(this);
            return states != null && states.getDefaultColor() == skinColor() ? states : ColorStateList.valueOf(skinColor());
        }
        return SkinEngine.getInstance().getColorStateListByItem(this);
    }

    protected int appColor(View view) {
        return view.getResources().getColor(resId);
    }

    protected Drawable appDrawable(View view) {
        return view.getResources().getDrawable(resId);
    }

    protected ColorStateList appColorStateList(View view) {
        return view.getResources().getColorStateList(resId);
    }
}
