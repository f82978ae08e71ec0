package com.zaltatro.android.app.player.domain.menu;

/**
 * 菜单条目
 */
public class MenuItem2 {

    /**
     * Builds this item's page. If it is null, the adapter catches the resulting exception and the
     * page stays empty.
     */
    ScrollMenu.ItemViewProvider viewProvider;
}
