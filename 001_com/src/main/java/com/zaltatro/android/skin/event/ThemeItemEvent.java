/*
 * Event object that carries one ThemeItem, fixed at construction.
 */
package com.zaltatro.android.skin.event;

import com.zaltatro.android.skin.entity.ThemeItem;

/**
 * 主题item事件
 */
public class ThemeItemEvent {
    private ThemeItem themeItem;

    public ThemeItemEvent(ThemeItem themeItem) {
        this.themeItem = themeItem;
    }

    public ThemeItem getThemeItem() {
        return themeItem;
    }
}
