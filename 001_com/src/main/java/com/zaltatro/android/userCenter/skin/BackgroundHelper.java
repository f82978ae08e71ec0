package com.zaltatro.android.userCenter.skin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.utils.DisplayUtils;

/**
 * Round-cornered button backgrounds in the current skin's colours, built anew on each call so a
 * row that is bound again follows a skin change: a filled one (follow, agree) and an outlined one
 * (followed, edit, delete).
 */
public class BackgroundHelper {

    /** An outline in the skin's widget colour. */
    public static Drawable getBackground(Context context) {
        return getBackground(context, SkinColorType.COMMON_WIDGET, false);
    }

    /** Filled with the colour of the given skin type. */
    public static Drawable getBackground(Context context, SkinColorType type) {
        return getBackground(context, type, true);
    }

    public static Drawable getBackground(Context context, SkinColorType type, boolean filled) {
        int color = SkinEngine.getInstance().getColorByType(type);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(DisplayUtils.dip2px(context, 3.0f));
        if (filled) {
            drawable.setColor(color);
        } else {
            drawable.setColor(0);
            drawable.setStroke(DisplayUtils.dip2px(context, 1.0f), color);
        }
        return drawable;
    }
}
