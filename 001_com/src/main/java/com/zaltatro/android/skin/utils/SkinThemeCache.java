/*
 * Holds a process-wide SparseArray of ThemeItems behind a lazily created singleton; containsTheme
 * looks entries up by theme id. The array is supplied through setThemeItems and may be null, which
 * every reader here checks before use.
 */
package com.zaltatro.android.skin.utils;

import android.util.SparseArray;

import com.zaltatro.android.skin.entity.ThemeItem;
import com.zaltatro.common.skinpro.entity.SkinVersion;

/**
 * 皮肤主题本地缓存（记录皮肤状态和版本信息）
 */
public class SkinThemeCache {

    private static SkinThemeCache instance;   //单例
    public SparseArray<ThemeItem> themeItems; //个性皮肤主题集合

    /**
     * Double-checked locking: the lock is taken only while no instance exists yet.
     */
    public static SkinThemeCache getInstance() {
        if (null == instance) {
            synchronized (SkinThemeCache.class) {
                if (null == instance) instance = new SkinThemeCache();
            }
        }
        return instance;
    }

    /**
     * 获取皮肤主题集合
     */
    public SparseArray<ThemeItem> getThemeItems() {
        return themeItems;
    }

    /**
     * 设置皮肤主题状态集合
     */
    public void setThemeItems(SparseArray<ThemeItem> themeItems) {
        this.themeItems = themeItems;
    }

    /**
     * 查找路径以 path 结尾且版本高于 skinVersion 的缓存主题
     */
    public ThemeItem findOutdatedTheme(String path, SkinVersion skinVersion) {
        // A missing or empty cache means there is no newer theme, so the method returns null.
        if (null == themeItems || themeItems.size() <= 0) return null;
        final int size = themeItems.size();
        ThemeItem item;
        for (int i = 0; i < size; i++) {
            item = themeItems.valueAt(i);
            if (null == item) continue;
            // Items are matched by path suffix, and the first newer match in index order wins.
            if (item.getThemeFilePath().endsWith(path)) {
                // Compares major, then minor, then patch: a cached 2.1.0 against 2.0.9 returns the
                // item, while equal versions never do.
                if (item.getSkinVersion().getMajor() > skinVersion.getMajor() ||
                        (item.getSkinVersion().getMajor() >= skinVersion.getMajor() &&
                        (item.getSkinVersion().getMinor() > skinVersion.getMinor() ||
                        (item.getSkinVersion().getMinor() >= skinVersion.getMinor() &&
                        item.getSkinVersion().getPatch() > skinVersion.getPatch())))) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * 清除单例对象
     */
    public void clearInstance() {
        // Later getInstance calls build a new cache whose array is null; callers still holding the
        // old object keep its data.
        if (null != instance) instance = null;
    }

    public boolean containsTheme(int themeId) {
        if (themeItems != null && themeItems.size() > 0) {
            boolean no = themeItems.get(themeId) != null;
            return no;
        }
        return false;
    }
}
