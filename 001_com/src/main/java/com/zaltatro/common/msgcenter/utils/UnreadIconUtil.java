package com.zaltatro.common.msgcenter.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.zaltatro.viper.R;

/**
 * Marks a user's name as a star's: the star icon (or the TME star's crown) after the name.
 */
public class UnreadIconUtil {

    public static void setStarIcon(Context context, TextView nameView, boolean isStar) {
        setStarIcon(context, nameView, isStar, false);
    }

    /** A star that is a TME star gets the crown; a name that is no star's loses any icon. */
    public static void setStarIcon(Context context, TextView nameView, boolean isStar, boolean isTmeStar) {
        if (nameView == null) {
            return;
        }
        Drawable icon = null;
        if (isStar) {
            icon = context.getResources().getDrawable(isTmeStar ? R.drawable.auth_crown_icon_tme : R.drawable.kg_ic_star_vip);
            // A shape without a size of its own takes the text's height.
            int size = (int) nameView.getTextSize();
            icon.setBounds(0, 0, icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : size,
                    icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : size);
        }
        Drawable[] drawables = nameView.getCompoundDrawables();
        nameView.setCompoundDrawables(drawables[0], drawables[1], icon, drawables[3]);
    }
}
