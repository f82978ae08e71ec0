/*
 * Static front for skin queries. Colour, filter and drawable lookups are forwarded to
 * SkinDrawables, SkinEngine or SkinPrefs, while text colours come from a SkinTheme. Methods that
 * use the stored context need setContext to have been called first.
 */
package com.zaltatro.common.skin;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.skinpro.config.SkinPrefs;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;

public class SkinUtils {
    /**
     * Set only in the static block and changed by no method here, so getCurrentTheme and
     * getTextColor always use TEXT_COLOR_LOW.
     */
    private static SkinTheme currentTheme;
    private static Context appContext;

    static {
        currentTheme = SkinTheme.TEXT_COLOR_LOW;
    }

    public static void setContext(Context context) {
        appContext = context;
    }

    public static int getPrimaryColor() {
        return SkinDrawables.primaryColor(appContext);
    }


    public static ColorFilter getColorFilter() {
        return SkinDrawables.colorFilter(appContext);
    }

    /**
     * 获取当前主题的 min_text_color 颜色值
     */
    public static int getTextColor() {
        // Resolves the theme's colour id through the stored context. Before setContext, appContext
        // is null and this throws NullPointerException.
        return appContext.getResources().getColor(currentTheme.getMinTextColor());
    }

    public static int getPrimaryColorFor(Context context) {
        return SkinDrawables.primaryColor(context);
    }

    /** The current skin's primary text colour. */
    public static int getPrimaryTextColor() {
        return SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_TEXT);
    }

    /** Whether the skin in force is the user's own picture. */
    public static boolean isCustomSkin() {
        return SkinPrefs.isCustomSkin();
    }

    /** The alpha of the custom skin's picture, as the skin settings store it. */
    public static String getSkinAlpha() {
        return SkinPrefs.getCustomSkinAlpha();
    }

    /** Whether a skin other than the default one is in force. */
    public static boolean isSkinApplied() {
        return !SkinPrefs.isDefaultSkin();
    }

    public static SkinTheme getCurrentTheme() {
        return currentTheme;
    }

    public static Drawable getBackgroundDrawable() {
        return SkinDrawables.backgroundDrawable(appContext);
    }

    public static void applyColor(int colorIndex) {
        SkinDrawables.applyColor(appContext, colorIndex);
    }

    /**
     * @see SkinDrawables#colorOptions
     */
    public static void setColorIndex(int index) {
        // An index equal to or past the end of colorOptions is replaced by 0 before anything is
        // stored.
        if (index >= SkinDrawables.colorOptions.length)
        {
            index = 0;
        }
        // Order: store the index, apply it, pass it to UserVipHelper, then overwrite the saved
        // online background colour and the background path with empty strings.
        SkinDrawables.PrefsHolder.get().putInt(ResourceIds.StringRes2.st_color_index_key, index);
        applyColor(index);
        UserVipHelper.setServiceInt(index);
        SkinDrawables.PrefsHolder.get().putString(ResourceIds.StringRes2.skin_online_bg_color_string_key, "");
        SkinDrawables.applyBackgroundPath(appContext, "");
    }
}
