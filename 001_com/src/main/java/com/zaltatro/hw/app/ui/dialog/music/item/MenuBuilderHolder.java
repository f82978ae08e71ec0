/*
 * Static slot shared by all callers that holds one MusicMenuBuilder. Each setBuilder call replaces
 * the previous value, and getBuilder returns null until one is set.
 */
package com.zaltatro.hw.app.ui.dialog.music.item;

import com.zaltatro.hw.app.ui.dialog.music.MusicMenuDialog;

public class MenuBuilderHolder {

    private static MusicMenuDialog.MusicMenuBuilder builder;

    public MenuBuilderHolder() { }

    public static void setBuilder(MusicMenuDialog.MusicMenuBuilder builder) {
        MenuBuilderHolder.builder = builder;
    }

    public static MusicMenuDialog.MusicMenuBuilder getBuilder() {
        return builder;
    }
}
