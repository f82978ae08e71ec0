package com.zaltatro.common.skin;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.ColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.skinpro.config.SkinPalette;
import com.zaltatro.common.skinpro.config.SkinPrefs;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.utils.DeviceUtils;

import java.io.File;

/**
 * The colour theme that SkinUtils serves: a colour index into colorOptions (the palette that
 * ImageUtil.getColorIndex matches skin images against), stored in the default preferences under
 * st_color_index_key, gives the primary colour, its tint filter and the background; and the stroke
 * backgrounds of the skin layouts, drawn in the current skin's colours.
 */
public class SkinDrawables {

    /** The theme colours that a colour index picks. */
    public static final int[] colorOptions = SkinPalette.ARGB_COLORS;

    private static final String BACKGROUND_PATH_KEY = "skin_background_path";
    private static final String PENDING_SKIN_PATH_KEY = "skin_pending_path";
    private static final String HAS_PENDING_SKIN_KEY = "skin_has_pending";
    private static final String SKIN_APPLIED_KEY = "skin_applied";

    /** The skin file names the app ships; only the default skin (SkinPrefs' "defalut_skin"). */
    public static final String[] BUILT_IN_SKIN_NAMES = {"defalut_skin"};

    /** The index that applyColor put in force in this process; -1 until then. */
    private static volatile int appliedIndex = -1;

    /** The colour of the index in force: the applied one, else the stored one (0 when none). */
    public static int primaryColor(Context context) {
        int index = appliedIndex;
        if (index < 0) {
            index = PrefsHolder.get().getInt(com.zaltatro.common.ResourceIds.StringRes2.st_color_index_key, 0);
        }
        if (index < 0 || index >= colorOptions.length) {
            index = 0;
        }
        return colorOptions[index];
    }

    /**
     * The skin's primary colour once a colour has been chosen (applied in this process or stored
     * under st_color_index_key), else the given colour.
     */
    public static int resolveColor(Context context, int defaultColor) {
        if (appliedIndex >= 0 || PrefsHolder.get().getInt(com.zaltatro.common.ResourceIds.StringRes2.st_color_index_key, -1) >= 0) {
            return primaryColor(context);
        }
        return defaultColor;
    }

    /**
     * The kind of the skin in use, by its name: 0 the default skin or the sky-blue one, else the
     * skin's place among SkinPalette.SKIN_NAMES (1 the ruby one), -1 for any other skin.
     */
    public static int getSkinType() {
        String name = SkinPrefs.getSkinName();
        if (SkinPrefs.isDefaultSkin()) {
            return 0;
        }
        for (int i = 0; i < SkinPalette.SKIN_NAMES.length; i++) {
            if (name != null && name.contains(SkinPalette.SKIN_NAMES[i])) {
                return i;
            }
        }
        return -1;
    }

    /** The primary colour as an ARGB hex string, e.g. "#FF72AAD6". */
    public static String getSkinColorValue(Context context) {
        return String.format("#%08X", primaryColor(context));
    }

    /** Tints a drawable in the primary colour. */
    public static ColorFilter colorFilter(Context context) {
        return SkinEngine.createTintFilter(primaryColor(context));
    }

    /** The background image set by applyBackgroundPath, else the primary colour. */
    public static Drawable backgroundDrawable(Context context) {
        String path = PrefsHolder.get().preferences().getString(BACKGROUND_PATH_KEY, "");
        if (!TextUtils.isEmpty(path) && new File(path).isFile()) {
            return new BitmapDrawable(context.getResources(), BitmapFactory.decodeFile(path));
        }
        return new ColorDrawable(primaryColor(context));
    }

    /** Puts the colour index in force in this process (SkinUtils stores it first). */
    public static void applyColor(Context context, int colorIndex) {
        appliedIndex = colorIndex;
    }

    /** The image that backgroundDrawable shows; an empty path goes back to the primary colour. */
    public static void applyBackgroundPath(Context context, String path) {
        PrefsHolder.get().preferences().edit().putString(BACKGROUND_PATH_KEY, path == null ? "" : path).apply();
    }

    /** True while a skin waits to be applied and its file is there. */
    public static boolean hasPendingSkinFile(Context context) {
        String path = getPendingSkinPath(context);
        return PrefsHolder.get().preferences().getBoolean(HAS_PENDING_SKIN_KEY, false)
                && !TextUtils.isEmpty(path) && new File(path).isFile();
    }

    public static String getPendingSkinPath(Context context) {
        return PrefsHolder.get().preferences().getString(PENDING_SKIN_PATH_KEY, "");
    }

    public static void setPendingSkinPath(Context context, String path) {
        PrefsHolder.get().preferences().edit().putString(PENDING_SKIN_PATH_KEY, path == null ? "" : path).apply();
    }

    public static void setHasPendingSkin(Context context, boolean pending) {
        PrefsHolder.get().preferences().edit().putBoolean(HAS_PENDING_SKIN_KEY, pending).apply();
    }

    /** The applied skin's image becomes the background that backgroundDrawable shows. */
    public static void setSkinPath(Context context, String path) {
        applyBackgroundPath(context, path);
    }

    public static void setSkinApplied(Context context, boolean applied) {
        PrefsHolder.get().preferences().edit().putBoolean(SKIN_APPLIED_KEY, applied).apply();
    }

    /** A transparent box with a 1dp outline in the skin's line colour. */
    public static Drawable getLineStrokeDrawable() {
        return strokeDrawable(SkinEngine.getInstance().getColorByType(SkinColorType.LINE));
    }

    /** A transparent box with a 1dp outline in the skin's primary text colour at 30%. */
    public static Drawable getNt30StrokeDrawable() {
        return strokeDrawable(SkinEngine.getInstance().getAlphaColor(SkinColorType.PRIMARY_TEXT, 0.3f));
    }

    private static Drawable strokeDrawable(int color) {
        Context context = KGCommonApplication.getContext();
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(DeviceUtils.dpToPx(context, 3.0f));
        drawable.setColor(0);
        drawable.setStroke(DeviceUtils.dpToPx(context, 1.0f), color);
        return drawable;
    }

    /** The default preferences, keyed by the names of string resources. */
    public static class PrefsHolder {

        private static final PrefsHolder instance = new PrefsHolder();

        public static PrefsHolder get() {
            return instance;
        }

        SharedPreferences preferences() {
            return PreferenceManager.getDefaultSharedPreferences(KGCommonApplication.getContext());
        }

        private String key(int keyRes) {
            return KGCommonApplication.getContext().getString(keyRes);
        }

        public int getInt(int keyRes, int defaultValue) {
            return preferences().getInt(key(keyRes), defaultValue);
        }

        public void putInt(int keyRes, int value) {
            preferences().edit().putInt(key(keyRes), value).apply();
        }

        public void putString(int keyRes, String value) {
            preferences().edit().putString(key(keyRes), value).apply();
        }
    }
}
