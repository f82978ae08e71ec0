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

    public MenuItem2(ScrollMenu.ItemViewProvider viewProvider) {
        this.viewProvider = viewProvider;
    }

    /** The page this item builds, as the menu handlers passed it in. */
    public ScrollMenu.ItemViewProvider getPage() {
        return viewProvider;
    }
}
