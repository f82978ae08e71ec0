/*
 * Reads and writes the skin settings. Flags come from the active skin through SkinEngine, while
 * the chosen skin name, custom skin path, alpha, blur, info text and album entries are stored
 * through CacheManager in cache files under the app's files dir. Each accessor builds its own
 * FileHelper2 for the cache file it needs, so this class holds no state. Text getters other than
 * the album one fill in a default when the stored value is empty, so callers never see an empty
 * skin name, alpha or blur.
 */
package com.zaltatro.common.skinpro.config;

import android.text.TextUtils;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.skinpro.entity.SkinVersion;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.utils.CacheManager;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.common.utils.FileUtils;

public class SkinPrefs {
    public static boolean isSkinDeep() {
        // Each flag passes SkinEngine both a key name and the matching bool resource id of the
        // app.
        return SkinEngine.getInstance().getBoolean("skin_deep_flag", ResourceIds.BoolIds.skin_deep_flag);
    }

    public static boolean isCustomSkin() {
        return SkinEngine.getInstance().getBoolean("skin_is_custom", ResourceIds.BoolIds.skin_is_custom);
    }

    public static boolean isDefaultSkin() {
        String skinPath = getSkinName();
        // getSkinName already turns an empty stored name into "defalut_skin", so this is also true
        // when no skin was ever saved.
        if (!TextUtils.isEmpty(skinPath) && skinPath.equals("defalut_skin")) {
            return true;
        }
        return false;
    }

    /**
     * Whether the main and menu page backgrounds are read ahead when a skin loads: for every skin
     * but the default one, whose backgrounds come with the app.
     */
    public static boolean isPreloadEnabled() {
        return !isDefaultSkin();
    }

    /**
     * The theme id of the default and local skins. They are not online themes, whose ids are above
     * 0, so they all carry 0.
     */
    public static int getDefaultThemeId() {
        return 0;
    }

    public static boolean isVipSkin() {
        return SkinEngine.getInstance().getBoolean("skin_vip_flag", ResourceIds.BoolIds.skin_vip_flag);
    }

    public static boolean isMusicSkin() {
        return SkinEngine.getInstance().getBoolean("skin_music_flag", ResourceIds.BoolIds.skin_music_flag);
    }

    public static String getCurrentSkinPath() {
        return SkinEngine.getInstance().getSkinVersion();
    }

    /**
     * 获取皮肤版本号, 版本为零时返回"1.0"
     */
    public static String getSkinVersion() {
        // getCurrentSkinPath returns SkinEngine's skin version string, which SkinVersion parses
        // here.
        SkinVersion v = new SkinVersion(getCurrentSkinPath());
        if (v.isZero()) {
            return "1.0";
        }
        return v.getMajorMinor();
    }

    /**
     * 根据皮肤名称获取编号：自定义皮肤为-1，默认皮肤为0，其他皮肤取文件值，取不到时为0
     */
    public static String resolveSkinCode(String name) {
        // The custom check runs first, so a name such as ".backup/.custom/a" gives "-1" even if a
        // file exists there; name must not be null, since contains would throw.
        if (name.contains(".custom/")) {
            return String.valueOf(-1);
        } else if ("defalut_skin".equals(name)) {
            return String.valueOf(0);
        } else {
            // For any other name the MD5 of the file at that path is the code, and a missing
            // digest falls back to "0", the same code as the default skin.
            String md5 = FileUtils.getFileMd5(name);
            if (TextUtils.isEmpty(md5)) {
                return String.valueOf(0);
            }
            return md5;
        }
    }

    public static String getCustomSkinPath() {
        // Only a RuntimeException from the cache is caught here, turning it into an empty path;
        // the setter below lets such errors reach its caller.
        try {
            // SkinInfoCache holds the custom path, alpha and blur; the skin name lives in
            // SkinNameCache, the info text in SkinInfoDetail and album entries in SkinAlbum.
            return CacheManager.get(
                    new FileHelper2(KGCommonApplication.getContext().getFilesDir(), "SkinInfoCache")
            ).getAsString("custom_skin_path");
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void setCustomSkinPath(String path) {
        CacheManager.get(
                new FileHelper2(KGCommonApplication.getContext().getFilesDir(), "SkinInfoCache")
        ).put("custom_skin_path", path);
    }

    public static String getSkinName() {
        String name = CacheManager.get(
                new FileHelper2(KGCommonApplication.getContext().getFilesDir(), "SkinNameCache")
        ).getAsString("skin_path");

        // An empty stored name means the default skin, so "defalut_skin" is returned and callers
        // never get an empty name.
        if (TextUtils.isEmpty(name)) {
            name = "defalut_skin";
        }
        return name;
    }

    public static void setSkinName(String name) {
        CacheManager.get(
                new FileHelper2(KGCommonApplication.getContext().getFilesDir(), "SkinNameCache")
        ).put("skin_path", name);
    }

    public static String getCustomSkinAlpha() {
        String alpha = CacheManager.get(
                new FileHelper2(KGCommonApplication.getContext().getFilesDir(), "SkinInfoCache")
        ).getAsString("custom_skin_alpha");
        // Alpha and blur are kept as strings and read back as "0" when not set.
        if (TextUtils.isEmpty(alpha)) {
            alpha = "0";
        }
        return alpha;
    }

    public static void setCustomSkinAlpha(String alpha) {
        CacheManager.get(
                new FileHelper2(KGCommonApplication.getContext().getFilesDir(), "SkinInfoCache")
        ).put("custom_skin_alpha", alpha);
    }

    public static String getCustomSkinInfo() {
        String info = CacheManager.get(
                new FileHelper2(KGCommonApplication.getContext().getFilesDir(), "SkinInfoDetail")
        ).getAsString("custom_skin_info");

        // A null read also counts as empty here, so callers get "" and never null.
        if (TextUtils.isEmpty(info)) {
            info = "";
        }
        return info;
    }

    public static void setCustomSkinBlur(String blur) {
        CacheManager.get(
                new FileHelper2(KGCommonApplication.getContext().getFilesDir(), "SkinInfoCache")
        ).put("custom_skin_blur", blur);
    }

    public static String getCustomSkinBlur() {
        String blur = CacheManager.get(
                new FileHelper2(KGCommonApplication.getContext().getFilesDir(), "SkinInfoCache")
        ).getAsString("custom_skin_blur");
        if (TextUtils.isEmpty(blur)) {
            blur = "0";
        }
        return blur;
    }

    public static void setCustomSkinInfo(String info) {
        CacheManager.get(
                new FileHelper2(KGCommonApplication.getContext().getFilesDir(), "SkinInfoDetail")
        ).put("custom_skin_info", info);
    }

    /**
     * Album entries are keyed by the path string itself; getAlbumEntry reads them back by the same
     * key.
     */
    public static void saveAlbumEntry(String path, String album) {
        CacheManager.get(
                new FileHelper2(KGCommonApplication.getContext().getFilesDir(), "SkinAlbum")
        ).put(path, album);
    }

    public static String getAlbumEntry(String path) {
        // No default is applied, unlike the other getters, so the raw cache result is returned.
        return CacheManager.get(
                new FileHelper2(KGCommonApplication.getContext().getFilesDir(), "SkinAlbum")
        ).getAsString(path);
    }
}
