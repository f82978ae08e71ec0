/*
 * Resolves colors, color state lists, drawables and booleans for theming by looking each name up
 * in a loaded skin Resources first and falling back to the app's default Resources by id, and
 * builds cached page backgrounds. One lazily created instance holds both Resources objects, a
 * display rectangle and soft references to cached backgrounds and wallpaper slices.
 * setSkinResources and setBgRect clear those caches, so the next request rebuilds from the new
 * skin or size. getPageBackground picks a source per page, swaps missing or non-bitmap drawables
 * for a gray bitmap, and sizes the result to bgRect, defaulting it to the real screen size.
 */
package com.zaltatro.common.skinpro.manager;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;

import androidx.annotation.FloatRange;
import androidx.annotation.Nullable;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.BitmapBlur;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.skinpro.attr.SkinColorRes;
import com.zaltatro.common.skinpro.background.SkinBackground;
import com.zaltatro.common.skinpro.config.SkinPrefs;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.entity.SkinPage;
import com.zaltatro.common.skinpro.entity.SwitchType;
import com.zaltatro.common.skinpro.utils.ColorUtils;
import com.zaltatro.common.skinpro.utils.DeviceUtils;
import com.zaltatro.common.utils.BitmapUtils3;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ErrorReporter;
import com.zaltatro.common.ResourceIds;

import java.lang.ref.SoftReference;
import java.util.EmptyStackException;

/*
 * SkinEngine 负责皮肤引擎的启动 以及缓存内容的更新
 */
public class SkinEngine {
    /**
     * App resources used when no skin is loaded or the skin lacks a name. They may stay null until
     * setDefaultResources runs, because only the color paths call ensureDefaultResources.
     * Drawable, bool and state-list lookups on null resources end in the Safe helpers catching
     * NullPointerException.
     */
    private Resources defaultResources;
    /**
     * Null means no skin is active. When it is set, every lookup first resolves the name against
     * this object.
     */
    private Resources skinResources; // resources
    /**
     * Soft references let the garbage collector drop cached images under memory pressure, so every
     * reader checks get() for null and rebuilds. Starting each one as a reference to null keeps
     * get() from failing before the first build.
     */
    private SoftReference<SkinBackground> mainBgRef = new SoftReference<>(null);
    private SoftReference<SkinBackground> menuBgRef = new SoftReference<>(null);
    private SoftReference<SkinBackground> playerBgRef = new SoftReference<>(null);
    private SoftReference<SkinBackground> dialogBgRef = new SoftReference<>(null);
    /**
     * Top and bottom slices cut from wallpaperBitmap at the ratio of top bar to bottom bar
     * heights.
     */
    private SoftReference<Bitmap> topBitmap = new SoftReference<>(null);
    private SoftReference<Bitmap> bottomBitmap = new SoftReference<>(null);
    private SoftReference<Bitmap> wallpaperBitmap = new SoftReference<>(null);
    /**
     * Stays null until setBgRect runs; getPageBackground fills it with the screen size on first
     * use and hands it to each background through setDisplayRect.
     */
    private Rect bgRect;

    private SkinEngine() {
    }

    /**
     * 用于内部类实现
     */
    private static class SingletonHolder {
        /**
         * Built once, when getInstance first touches this holder class, under the JVM's
         * class-initialization rules.
         */
        private final static SkinEngine INSTANCE = new SkinEngine();
    }

    /**
     * 获取SkinEngine实例
     */
    public static SkinEngine getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Unlike setSkinResources, this does not clear cached backgrounds, so images built from the
     * previous default set stay until something else clears them.
     */
    public void setDefaultResources(Resources res) {
        defaultResources = res;
    }

    /**
     * 皮肤管理类通过此函数设置皮肤资源
     *
     * @param resources 皮肤资源
     */
    public void setSkinResources(Resources resources) {
        // The cache is cleared first so backgrounds and wallpaper slices built from the old skin
        // are not handed out after the switch.
        clearCache();
        skinResources = resources;
    }

    /**
     * 获取默认皮肤资源Item
     *
     * @param item 皮肤资源Item
     */
    public int getColorByItem(SkinColorRes item) {
        // resName is searched in the skin package and resId is the fallback id in the default
        // resources; the result is 0 if both fail.
        return getColorWithFallback(item.resName, item.resId);
    }

    /**
     * 获取默认皮肤资源Item
     *
     * @param item 皮肤资源Item
     */
    public Drawable getDrawableByItem(SkinColorRes item) {
        return getDrawable(item.resName, item.resId);
    }

    /**
     * 获取默认皮肤资源Item
     *
     * @param item 皮肤资源Item
     */
    public ColorStateList getColorStateListByItem(SkinColorRes item) {
        return getColorStateList(item.resName, item.resId);
    }

    /**
     * 获取皮肤资源文件某个资源的ID
     *
     * @param name 资源名称
     * @param type 资源类型,"string","drawable","color""dimen"
     */
    private int getSkinResId(String name, String type) {
        // getIdentifier returns 0 when the name is absent; each caller treats 0 as the signal to
        // use the default resources, except getColor. The package name scopes the lookup to the
        // skin package.
        return skinResources.getIdentifier(name, type, "com.zaltatro.android.skin"); // 获取皮肤资源包中由皮肤包名标识的资源
    }

    /**
     * 获取皮肤版本号
     *
     * @return 皮肤版本号
     */
    public String getSkinVersion() {
        // Returns an empty string rather than calling ensureDefaultResources when no default
        // resources were set.
        if (defaultResources != null) {
            return defaultResources.getString(ResourceIds.StringRes2.skin_version);
        } else {
            return "";
        }
    }

    /**
     * Returns false both when the id is not found and when resources is null, so a missing bool
     * reads the same as a false one.
     */
    private boolean getBooleanSafe(Resources resources, int id) {
        try {
            return resources.getBoolean(id);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            if (DebugLog.DEBUG) {
                DebugLog.e("SkinEngine", "SkinEngine getBoolean Resources.NotFoundException!!!");
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            if (DebugLog.DEBUG) {
                DebugLog.e("SkinEngine", "SkinEngine getBoolean NullPointerException!!!");
            }
        }
        return false;
    }

    /**
     * Returns 0, an ARGB value that is fully transparent, on a missing id or null resources. Stack
     * traces are printed only when debug logging is on.
     */
    private int getColorSafe(Resources resources, int id) {
        try {
            return resources.getColor(id);
        } catch (Resources.NotFoundException e) {
            if (DebugLog.isDebugEnabled()) {
                e.printStackTrace();
                if (DebugLog.DEBUG) {
                    DebugLog.e("SkinEngine", "SkinEngine getColor Resources.NotFoundException!!!");
                }
            }
        } catch (NullPointerException e) {
            if (DebugLog.isDebugEnabled()) {
                e.printStackTrace();
                if (DebugLog.DEBUG) {
                    DebugLog.e("SkinEngine", "SkinEngine getColor Resources.NullPointerException!!!");
                }
            }
        }
        return 0;
    }

    /**
     * 获取ColorStateList,会捕捉异常，当资源找不到时返回null
     */
    private ColorStateList getColorStateListSafe(Resources resources, int id) {
        try {
            return resources.getColorStateList(id);
        } catch (Resources.NotFoundException e) {
            if (DebugLog.isDebugEnabled())
                DebugLog.e("SkinEngine", "SkinEngine getColorStateList Resources.NotFoundException!!!");
        } catch (ArrayIndexOutOfBoundsException e) {
            if (DebugLog.isDebugEnabled())
                DebugLog.e("SkinEngine", "SkinEngine getColorStateList ArrayIndexOutOfBoundsException!!!");
        } catch (NullPointerException e) {
            e.printStackTrace();
            DebugLog.e("SkinEngine", "SkinEngine getColorStateList NullPointerException!!!");
        }
        return null;
    }

    /**
     * 获取Drawable,会捕捉异常，当资源找不到时返回null
     */
    private Drawable getDrawableSafe(Resources resources, int id) {
        // Catches OutOfMemoryError and EmptyStackException as well as lookup failures, so decoding
        // a large or broken skin image yields null instead of crashing the caller.
        try {
            return resources.getDrawable(id);

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            if (DebugLog.DEBUG) {
                DebugLog.e("SkinEngine", "SkinEngine getDrawable Resources.NotFoundException!!!");
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            if (DebugLog.DEBUG) {
                DebugLog.e("SkinEngine", "SkinEngine getDrawable OutOfMemoryError!!!");
            }
        } catch (NullPointerException e) {
            if (DebugLog.DEBUG) {
                DebugLog.e("SkinEngine", "SkinEngine getDrawable NullPointerException!!!");
            }
        } catch (EmptyStackException e) {
            if (DebugLog.DEBUG) {
                DebugLog.e("SkinEngine", "SkinEngine getDrawable EmptyStackException!!!");
            }
        }
        return null;
    }

    public Drawable getListSelectorDrawable() {
        // Resolves the selector through the skin-then-default path and wraps it in a ripple on API
        // 21 and above.
        return wrapWithRipple(getDrawable("skin_list_selector", ResourceIds.DrawableRes2.skin_list_selector), false);
    }

    public Drawable wrapWithRipple(Drawable drawable) {
        return wrapWithRipple(drawable, false);
    }

    /**
     * The ripple uses skin_list_selected at 0.2 alpha. When noPreHc is false, an opaque white
     * ColorDrawable is the mask layer and bounds the ripple to the view. When true, no mask is
     * passed. The drawable may be null, and it is returned unchanged below API 21.
     */
    public Drawable wrapWithRipple(Drawable drawable, boolean noPreHc) {
        if (Build.VERSION.SDK_INT >= 21) {
            ColorStateList colorStateList = ColorStateList.valueOf(ColorUtils
                    .withAlpha(getColorWithFallback("skin_list_selected", ResourceIds.ColorIds.skin_list_selected), 0.2f));

            Drawable drawableCompat = noPreHc ? null : new ColorDrawable(Color.WHITE);
            return new RippleDrawable(colorStateList, drawable, drawableCompat);
        } else {
            return drawable;
        }
    }

    /**
     * 获取皮肤colorStateList,此处为不容易出错的地方，这里先检查皮肤colorsateList是否存在，如果存在则返回皮肤colorStatelist，
     * 否则返回主套版色值,如果都无则返回null
     *
     * @param resId 主套版colorsStateList的资源id
     * @return ColorStateList
     */
    @Nullable
    public ColorStateList getColorStateList(String name, int resId) {
        // Without a skin, only the default id is tried; a null result means neither a state list
        // nor a skin override exists.
        if (skinResources == null) {
            return getColorStateListSafe(defaultResources, resId);
        } else {
            // The name is resolved in the skin package under the "drawable" type, not "color", so
            // a skin must publish state lists under that type to override them.
            int currentId = getSkinResId(name, "drawable");
            if (currentId == 0) {
                return getColorStateListSafe(defaultResources, resId);
            } else {
                return getColorStateListSafe(skinResources, currentId);
            }
        }
    }

    /**
     * 获取皮肤图片,此处为不容易出错的地方，这里先检查皮肤图片是否存在，如果存在则返回皮肤图片，
     * 否则返回主套版色值,如果都无则返回null
     *
     * @param resId 主套版图片的资源id
     * @return Drawable
     */
    @Nullable
    public Drawable getDrawable(String name, int resId) {
        // Same three-way choice as getColorStateList: default by id, default when the skin lacks
        // the name, otherwise the skin's own drawable.
        if (skinResources == null) {
            return getDrawableSafe(defaultResources, resId);
        } else {
            int currentId = getSkinResId(name, "drawable");
            if (currentId == 0) {
                return getDrawableSafe(defaultResources, resId);
            } else {
                return getDrawableSafe(skinResources, currentId);
            }
        }
    }

    /**
     * 获取皮肤色值,获取不到结果会得到0
     *
     * @param resId 皮肤色值的资源id
     * @return int color
     */
    public int getColor(String name, int resId) {
        // With a skin loaded, a missing name gives id 0, getColor throws NotFoundException, and
        // getColorSafe returns 0. The skin can therefore blank a color it does not define.
        if (skinResources == null) {
            ensureDefaultResources();
            return getColorSafe(defaultResources, resId);
        } else {
            int currentId = getSkinResId(name, "color");

            // 此种情况 不再回调用主套版颜色
            return getColorSafe(skinResources, currentId);
        }
    }

    /**
     * 获取皮肤色值,此处为不容易出错的地方，这里先检查皮肤值是否存在，如果存在则返回皮肤色值，
     * 否则返回主套版色值,如果都无则返回0
     *
     * @param resId 主套版色值的资源id
     * @return int color
     */
    public int getColorWithFallback(String name, int resId) {
        // Differs from getColor only in the skin branch: an id of 0 falls back to the default
        // resources, so a partial skin still shows default colors.
        if (skinResources == null) {
            ensureDefaultResources();
            return getColorSafe(defaultResources, resId);
        } else {
            // 取不到的话，取一遍默认的
            int currentId = getSkinResId(name, "color");
            if (currentId == 0) {
                return getColorSafe(defaultResources, resId);
            } else {
                return getColorSafe(skinResources, currentId);
            }
        }
    }

    /**
     * 获取带有透明度的的皮肤色值
     *
     * @param type  皮肤色值类型
     * @param alpha 透明度
     * @return int color
     */
    public int getAlphaColor(SkinColorType type, @FloatRange(from = 0f, to = 1f) float alpha) {
        // The base color comes through getColorByType, so a type without a case there starts from
        // 0 before alpha is applied.
        return ColorUtils.withAlpha(getColorByType(type), alpha);
    }

    /**
     * 获取皮肤bool
     *
     * @param resId 皮肤bool值的资源id
     * @return boolean
     */
    public Boolean getBoolean(String name, int resId) {
        // Returns a boxed Boolean built from the primitive result, so it is never null. A missing
        // bool in both sources reads as false.
        if (skinResources == null) {
            return getBooleanSafe(defaultResources, resId);
        } else {
            int currentId = getSkinResId(name, "bool");
            if (currentId == 0) {
                return getBooleanSafe(defaultResources, resId);
            } else {
                return getBooleanSafe(skinResources, currentId);
            }
        }
    }

    /**
     * 判断皮肤资源情况 并设置默认皮肤色值参考
     */
    private void ensureDefaultResources() {
        if (defaultResources == null) {
            // Filled lazily from the application context, so color lookups work even if
            // setDefaultResources was never called.
            defaultResources = KGCommonApplication.getContext().getResources();
        }
    }

    /**
     * 按照传入color建立tint图片effect
     */
    public static ColorFilter createTintFilter(int color) {
        // 整数除法，偏移量落在0..255范围内
        float r = (0xff0000 & color) / 65535;
        float g = (0xff00 & color) / 255;
        float b = 0xff & color;

        // The first four columns of each color row are zero, so every output pixel takes the
        // constant r, g, b offsets regardless of its source color. The last row copies source
        // alpha, so transparency is kept while the color is flattened to one tint.
        return new ColorMatrixColorFilter(
                new float[]{
                        0, 0, 0, 0, r,
                        0, 0, 0, 0, g,
                        0, 0, 0, 0, b,
                        0, 0, 0, 1, 0
                });
    }

    /**
     * 获取皮肤色值,此处为不容易出错的地方，这里先检查皮肤色值是否存在，如果存在则返回皮肤色值，否则返回主套版色值,如果都无则返回0
     *
     * @return int
     */
    public int getColorByType(SkinColorType type) {
        // Each case pairs a skin resource name with its default color id and resolves it through
        // getColorWithFallback. A type without a case here returns 0.
        switch (type) {
            case COMMON_WIDGET:
                return getColorWithFallback("skin_common_widget", ResourceIds.ColorIds.skin_common_widget);
            case PRIMARY_TEXT:
                return getColorWithFallback("skin_primary_text", ResourceIds.ColorIds.skin_primary_text);
            case SECONDARY_TEXT:
                return getColorWithFallback("skin_secondary_text", ResourceIds.ColorIds.skin_secondary_text);
            case HEADLINE_TEXT:
                return getColorWithFallback("skin_headline_text", ResourceIds.ColorIds.skin_headline_text);
            case PRIMARY_DISABLE_TEXT:
                return getColorWithFallback("skin_primary_disable_text", ResourceIds.ColorIds.skin_primary_disable_text);
            case HEADLINE_PRESSED_TEXT:
                return getColorWithFallback("skin_headline_pressed_text", ResourceIds.ColorIds.skin_headline_pressed_text);
            case LOCAL_TEXT:
                return getColorWithFallback("skin_local_text", ResourceIds.ColorIds.skin_local_text);
            case BASIC_WIDGET:
                return getColorWithFallback("skin_basic_widget", ResourceIds.ColorIds.skin_basic_widget);
            case TAB:
                return getColorWithFallback("skin_tab", ResourceIds.ColorIds.skin_tab);
            case LINE:
                return getColorWithFallback("skin_line", ResourceIds.ColorIds.skin_line);
            case BOLD_LINE:
                return getColorWithFallback("skin_bold_line", ResourceIds.ColorIds.skin_bold_line);
            case TITLE:
                return getColorWithFallback("skin_title", ResourceIds.ColorIds.skin_title);
            case PLAYINGBAR_PROGRESS:
                return getColorWithFallback("skin_playing_bar_progress", ResourceIds.ColorIds.skin_playing_bar_progress);
            case PLAYINGBAR_PRIMARY_TEXT:
                return getColorWithFallback("skin_playerbar_primary_text", ResourceIds.ColorIds.skin_playerbar_primary_text);
            case MSG_BOX:
                return getColorWithFallback("skin_msg_box", ResourceIds.ColorIds.skin_msg_box);
            case LABEL:
                return getColorWithFallback("skin_label", ResourceIds.ColorIds.skin_label);
            case MSG_LABEL_SHADOW:
                return getColorWithFallback("skin_mb_lb_shadow", ResourceIds.ColorIds.skin_mb_lb_shadow);
            case PLAYERPAGE_CONTROL:
                return getColorWithFallback("skin_playerpage_control", ResourceIds.ColorIds.skin_playerpage_control);
            case DATE_TEXT:
                return getColorWithFallback("skin_date_text", ResourceIds.ColorIds.skin_date_text);
            case DATE_PRESSED_TEXT:
                return getColorWithFallback("skin_date_pressed_text", ResourceIds.ColorIds.skin_date_pressed_text);
            case USER_RANK:
                return getColorWithFallback("skin_user_rank", ResourceIds.ColorIds.skin_user_rank);
            case COMMENT_NAME:
                return getColorWithFallback("skin_comment_name", ResourceIds.ColorIds.skin_comment_name);
            case BASIC_WIDGET_DISABLE:
                return getColorWithFallback("skin_basic_disable_widget", ResourceIds.ColorIds.skin_basic_disable_widget);
        }
        return 0;
    }

    /**
     * 获取皮肤colorStateList,此处为不容易出错的地方，这里先检查皮肤colorsateList是否存在，如果存在则返回皮肤colorStatelist，
     * 否则返回主套版色值,如果都无则返回null
     *
     * @return ColorStateList
     */
    @Nullable
    public ColorStateList getColorStateListByType(SkinColorType type) {
        // Only the three text types have state lists. Any other type returns null, so callers need
        // a plain-color path for the rest.
        switch (type) {
            case PRIMARY_TEXT:
                return getColorStateList("skin_primary_text", ResourceIds.DrawableRes2.skin_primary_text);
            case SECONDARY_TEXT:
                return getColorStateList("skin_secondary_text", ResourceIds.DrawableRes2.skin_secondary_text);
            case HEADLINE_TEXT:
                return getColorStateList("skin_headline_text", ResourceIds.DrawableRes2.skin_headline_text);
        }
        return null;
    }

    /**
     * The switch types 0 to 3 map to four bool resources. Any other value returns false, and the
     * boxed result from getBoolean is unboxed on return.
     */
    public boolean getSwitchState(@SwitchType int switchType) {
        switch (switchType) {
            case 0:
                return getBoolean("skin_switch_a", ResourceIds.BoolRes.skin_switch_a);
            case 1:
                return getBoolean("skin_switch_b", ResourceIds.BoolRes.skin_switch_b);
            case 2:
                return getBoolean("skin_switch_c", ResourceIds.BoolRes.skin_switch_c);
            case 3:
                return getBoolean("skin_switch_loading", ResourceIds.BoolRes.skin_switch_loading);
        }
        return false;
    }

    /**
     * 清理缓存数据
     */
    public void clearCache() {
        // References are cleared, not replaced, and the bitmaps are not recycled here. Views still
        // holding a cached background keep using it, and the next getter call rebuilds its own
        // copy.
        clearBackgroundRef(mainBgRef);
        clearBackgroundRef(menuBgRef);
        clearBackgroundRef(playerBgRef);
        clearBackgroundRef(dialogBgRef);
        if (topBitmap != null) {
            topBitmap.clear();
        }
        if (bottomBitmap != null) {
            bottomBitmap.clear();
        }
        if (wallpaperBitmap != null) {
            wallpaperBitmap.clear();
        }
    }

    private void clearBackgroundRef(SoftReference<SkinBackground> softRef) {
        if (softRef != null) {
            softRef.clear();
        }
    }

    /**
     * 保存背景大小，并清理缓存
     *
     * @param left   左边界
     * @param top    上边界
     * @param right  右边界
     * @param bottom 下边界
     */
    public void setBgRect(int left, int top, int right, int bottom) {
        // The Rect is created once and then updated in place with new bounds.
        if (bgRect == null) {
            bgRect = new Rect();
        }
        bgRect.set(left, top, right, bottom);

        if (DebugLog.DEBUG) {
            DebugLog.e("SkinEngine", "storeBgRect@" + bgRect.toString());
        }

        // Clearing the cache after a size change forces backgrounds to be rebuilt and given the
        // new rectangle on the next request.
        clearCache();
    }

    /**
     * 获取壁纸上半部分
     */
    public BitmapDrawable getTopBitmapDrawable() {
        // Builds the slice only when the soft reference is empty. Its height is the wallpaper
        // height times top/(top+bottom) bar height. For example, bars of 150 and 50 give 0.75, so
        // an 800-pixel wallpaper yields 600 rows. Math.max keeps width and height at least 1,
        // because createBitmap rejects zero sizes. The matrix is an identity scale.
        if (topBitmap.get() == null) {
            final Bitmap bitmap = loadWallpaper();
            final float topScale = DisplayUtils.getTopBarHeight() * 1f / (DisplayUtils.getBottomBarHeight() + DisplayUtils.getTopBarHeight());
            final int topHeight = (int) (bitmap.getHeight() * topScale);
            Matrix m = new Matrix();
            m.setScale(1f, 1f);
            Bitmap topBitmap1 = Bitmap.createBitmap(bitmap, 0, 0,
                    Math.max(bitmap.getWidth(), 1),
                    Math.max(topHeight, 1), m, true);
            topBitmap = new SoftReference<>(topBitmap1);
        }

        // Each call wraps the cached bitmap in a fresh BitmapDrawable, so callers do not share
        // drawable state such as bounds or alpha.
        return new BitmapDrawable(topBitmap.get());
    }

    public Drawable getBottomBitmapDrawable() {
        // Rebuilds when the cached slice is missing or recycled. The slice starts where the top
        // slice ends and runs to the bottom; with the 600-of-800 example it covers the last 200
        // rows.
        if (bottomBitmap.get() == null || bottomBitmap.get().isRecycled()) {
            final Bitmap bitmap = loadWallpaper();
            final float topScale = DisplayUtils.getTopBarHeight() * 1f / (DisplayUtils.getBottomBarHeight() + DisplayUtils.getTopBarHeight());
            final int bottomStart = (int) (bitmap.getHeight() * topScale);
            final int bottomHeight = bitmap.getHeight() - bottomStart;
            Matrix m = new Matrix();
            m.setScale(1f, 1f);
            Bitmap bottomBitmap1 = Bitmap
                    .createBitmap(bitmap, 0, bottomStart, Math.max(bitmap.getWidth(), 1),
                            Math.max(bottomHeight, 1), m, true);
            bottomBitmap = new SoftReference<>(bottomBitmap1);
        }

        return new BitmapDrawable(bottomBitmap.get());
    }

    /**
     * Builds the strip that sits behind the top and bottom bars from the custom main background
     * file, then caches it. An unparsable alpha preference leaves alpha at 0, which skips the dark
     * overlay. The decode call passes 4 instead of 1 when blur is enabled.
     */
    private Bitmap loadWallpaper() {
        if (wallpaperBitmap.get() == null || wallpaperBitmap.get().isRecycled()) {
            int alpha = 0;
            try {
                alpha = Integer.parseInt(SkinPrefs.getCustomSkinAlpha());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            String filePath = KGCommonApplication.getContext().getFilesDir() + "/skin/main_bg.jpg";
            Bitmap bitmap;
            if (CommonSettingPrefs.getInstance().isCustomSkinBlur()) {
                bitmap = BitmapUtils3.decodeFile(filePath, 4);
            } else {
                bitmap = BitmapUtils3.decodeFile(filePath, 1);
            }
            // The first crop keeps the fraction of the image below any status bar, which is the
            // full height on API 19+ since statusBarHeight is 0 there. The second keeps
            // barRatio/imageRatio of that. For example, a 1920 screen with bars of 200 and 100
            // keeps 300/1920 of the height: 300 rows of a 1920-row image.
            final int screenHeight = DisplayUtils.getScreenSize(KGCommonApplication.getContext())[1];
            final int statusBarHeight = Build.VERSION.SDK_INT >= 19 ? 0 : DisplayUtils.getStatusBarHeight(KGCommonApplication.getContext());
            final float barRatio = (DisplayUtils.getBottomBarHeight() + DisplayUtils.getTopBarHeight()) * 1f;
            float imageRatio = 1f * (screenHeight - statusBarHeight);
            Matrix m = new Matrix();
            m.setScale(1f, 1f);
            Bitmap temp = bitmap == null ? null : Bitmap
                    .createBitmap(bitmap, 0, 0, Math.max(bitmap.getWidth(), 1),
                            Math.max((int) (imageRatio / screenHeight * bitmap.getHeight()), 1), m, true);
            temp = temp == null ? null : Bitmap.createBitmap(temp, 0, 0, Math.max(temp.getWidth(), 1), Math.max((int) (temp.getHeight() * (barRatio / imageRatio)), 1));
            // The decoded source is recycled once the crops are made, and only the cropped strip
            // stays cached.
            if (bitmap != null) {
                BitmapUtils3.recycle(bitmap);
            }
            // A gray bitmap replaces a failed decode or a recycled crop, so the slice getters
            // always have a bitmap to cut.
            if (temp == null || temp.isRecycled()) {
                temp = BitmapUtils3.createColorBitmap(Color.GRAY);
            }
            // A positive alpha lays black at that alpha over the strip. For example, a preference
            // of "76" overlays Color.argb(76, 0, 0, 0), and 0 leaves the strip unchanged.
            if (alpha > 0) {
                Bitmap overLay = BitmapUtils3.overlayColor(temp, Color.argb(alpha, 0, 0, 0));
                temp = overLay;
            }
            // Blur halves the strip first, so the radius-25 blur runs on a quarter of the pixels.
            // A light color overlay is then added, the result is scaled back up by two, and
            // adjustColor is applied.
            if (CommonSettingPrefs.getInstance().isCustomSkinBlur()) {
                temp = Bitmap.createScaledBitmap(temp, Math.max(temp.getWidth() / 2, 1), Math.max(temp.getHeight() / 2, 1), true);
                Bitmap blurBitmap = BitmapUtils3.overlayColor(BitmapBlur.blurOrNull(KGCommonApplication.getContext(), temp, 25), Color.parseColor("#19ffffff"));
                temp = Bitmap.createScaledBitmap(blurBitmap, Math.max(blurBitmap.getWidth() * 2, 1), Math.max(blurBitmap.getHeight() * 2, 1), true);
                temp = BitmapUtils3.adjustColor(temp, 0.0f, 0.8f, 1f);
            }
            // Cached softly; a later call rebuilds it if the collector clears it or it is
            // recycled.
            wallpaperBitmap = new SoftReference<>(temp);
        }

        return wallpaperBitmap.get();
    }


    // 获取页面背景
    public SkinBackground getPageBackground(SkinPage page) {
        // Outside the foreground process the problem is only reported, and the background is still
        // built and returned.
        if (!KGCommonApplication.isForeProcess()) {
            ErrorReporter.report("not fore process");
        }
        SkinBackground bg = null;
        switch (page) {
            case MAIN:
                // Built skins take skin_main_bg through the skin-then-default path, while custom
                // skins decode main_bg.jpg from app storage. The second SkinBackground argument is
                // true only for a deep, non-custom skin.
                if (mainBgRef.get() == null) {
                    Drawable drawable = null;
                    if (!SkinPrefs.isCustomSkin()) {
                        drawable = getDrawable("skin_main_bg", ResourceIds.DrawableRes2.skin_main_bg);
                    } else {
                        String filePath = KGCommonApplication.getContext().getFilesDir() + "/skin/main_bg.jpg";
                        Bitmap decoded = BitmapUtils3.decodeFile(filePath, 1);
                        drawable = decoded == null ? null : new BitmapDrawable(decoded);
                    }
                    Drawable mainBgDrawable = drawable;
                    if (mainBgDrawable == null) {
                        mainBgDrawable = new BitmapDrawable(BitmapUtils3.createColorBitmap(Color.GRAY));
                    } else {
                        // Any drawable that is not a BitmapDrawable, such as a color or shape
                        // drawable, is replaced with the gray bitmap as well.
                        if (!(mainBgDrawable instanceof BitmapDrawable)) {
                            mainBgDrawable = new BitmapDrawable(BitmapUtils3.createColorBitmap(Color.GRAY));
                        }
                    }
                    mainBgRef = new SoftReference<>(new SkinBackground(mainBgDrawable, SkinPrefs.isSkinDeep() && !SkinPrefs.isCustomSkin()));
                }
                bg = mainBgRef.get();
                // The mask alpha is reapplied on every call, including cache hits, so a changed
                // alpha preference takes effect without a rebuild. Custom skins use the parsed
                // value, and other skins use 0.
                int alpha = 0;
                try {
                    alpha = Integer.parseInt(SkinPrefs.getCustomSkinAlpha());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                if (bg != null) {
                    bg.setMaskAlpha(SkinPrefs.isCustomSkin() ? alpha : 0);
                }
                break;
            case MENU:
                // Same pattern as MAIN, but custom skins read menu_bg.jpg, and the second
                // SkinBackground argument is always false.
                if (menuBgRef.get() == null) {
                    Drawable menuBgDrawable = null;
                    if (!SkinPrefs.isCustomSkin()) {
                        menuBgDrawable = getDrawable("skin_menu_bg", ResourceIds.DrawableRes2.skin_menu_bg);
                    } else {
                        String path = KGCommonApplication.getContext().getFilesDir() + "/skin/menu_bg.jpg";
                        Bitmap decoded = BitmapUtils3.decodeFile(path, 1);
                        menuBgDrawable = decoded == null ? null : new BitmapDrawable(decoded);
                    }

                    if (menuBgDrawable == null) {
                        menuBgDrawable = new BitmapDrawable(BitmapUtils3.createColorBitmap(Color.GRAY));
                    } else {
                        if (!(menuBgDrawable instanceof BitmapDrawable)) {
                            menuBgDrawable = new BitmapDrawable(BitmapUtils3.createColorBitmap(Color.GRAY));
                        }
                    }

                    menuBgRef = new SoftReference<>(new SkinBackground(menuBgDrawable,
                            false));

                }
                bg = menuBgRef.get();
                int menuBgAlpha = 0;
                try {
                    menuBgAlpha = Integer.parseInt(SkinPrefs.getCustomSkinAlpha());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                if (bg != null) {
                    if (SkinPrefs.isCustomSkin()) {
                        // Custom skins darken the menu 26 more than the main page; a preference of
                        // "50" gives a mask alpha of 76. Built skins get no mask.
                        menuBgAlpha += 26;
                    } else {
                        menuBgAlpha = 0;
                    }
                    bg.setMaskAlpha(menuBgAlpha);
                }
                break;
            case PLAYER:
                // Deep skins reuse the main background for the player page, including its mask
                // alpha, so no separate player image is loaded or cached.
                if (SkinPrefs.isSkinDeep()) {
                    return getPageBackground(SkinPage.MAIN);
                }
                if (playerBgRef.get() == null) {
                    Drawable playerBgDrawable = getDrawable("skin_player_bg", ResourceIds.DrawableRes2.skin_player_bg);
                    if (playerBgDrawable == null) {
                        playerBgDrawable = new BitmapDrawable(BitmapUtils3.createColorBitmap(Color.GRAY));
                    } else {
                        if (!(playerBgDrawable instanceof BitmapDrawable)) {
                            playerBgDrawable = new BitmapDrawable(BitmapUtils3.createColorBitmap(Color.GRAY));
                        }
                    }
                    // The second SkinBackground argument comes from a device check in DeviceUtils
                    // rather than from skin preferences.
                    playerBgRef = new SoftReference<>(new SkinBackground(playerBgDrawable,
                            DeviceUtils.isNotOppoR9km()));
                }
                bg = playerBgRef.get();
                break;
            case DIALOG:
                // Dialog backgrounds follow the same gray-fallback rules, with no mask and no
                // custom-skin source.
                if (dialogBgRef.get() == null) {
                    Drawable dialogBgDrawable = getDrawable("skin_dialog_bg", ResourceIds.DrawableRes2.skin_dialog_bg);
                    if (dialogBgDrawable == null) {
                        dialogBgDrawable = new BitmapDrawable(BitmapUtils3.createColorBitmap(Color.GRAY));
                    } else {
                        if (!(dialogBgDrawable instanceof BitmapDrawable)) {
                            dialogBgDrawable = new BitmapDrawable(BitmapUtils3.createColorBitmap(Color.GRAY));
                        }
                    }
                    dialogBgRef = new SoftReference<SkinBackground>(new SkinBackground(dialogBgDrawable, false));
                }
                bg = dialogBgRef.get();
                break;
        }
        if (bg != null) {
            // setBgRect also clears every cache, including the one bg came from. The local bg
            // stays valid and is returned, but the next call for this page builds a new one. For
            // example, a 1080×1920 screen on API 19+ gives a rectangle of (0, 0, 1080, 1920).
            if (bgRect == null) { //没有设置背景大小,则设置为全屏幕大小
                int[] sctHMax = DisplayUtils.getRealScreenSize(KGCommonApplication.getContext());
                int statusBarHeight = 0;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    try {
                        statusBarHeight = DisplayUtils.getStatusBarHeight(KGCommonApplication.getContext());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                setBgRect(0, 0, sctHMax[0], sctHMax[1] - statusBarHeight);
            }
            bg.setDisplayRect(bgRect);
        }
        return bg;
    }

    /**
     * 获取页面背景使用的bitmap
     */
    public Bitmap getPageBitmap(SkinPage page) {
        // Delegates to getPageBackground, so the same caching, fallback and sizing rules apply.
        // Null is returned only when that call returns null.
        SkinBackground skinBackground = getPageBackground(page);
        if (skinBackground != null) {
            return skinBackground.getBitmap();
        }
        return null;
    }

}
