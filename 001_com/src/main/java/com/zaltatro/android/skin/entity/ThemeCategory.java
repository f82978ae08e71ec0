/*
 * Pairs a SkinCategory with its theme ids; groupThemeItems reads both.
 */
package com.zaltatro.android.skin.entity;

import com.zaltatro.android.skin.SkinCategory;

/**
 * 包含了各个SkinCategory下的主题
 */
public class ThemeCategory {
    public SkinCategory category;
    public int[] themeIds;
}
