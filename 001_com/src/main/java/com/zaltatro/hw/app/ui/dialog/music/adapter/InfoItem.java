/*
 * Immutable pair of display strings for one info row, set once in the constructor and read by
 * InfoHolder.
 */
package com.zaltatro.hw.app.ui.dialog.music.adapter;

public class InfoItem {
    private final String info;
    private final String infoName;

    public InfoItem(String info, String infoName) {
        this.info     = info;
        this.infoName = infoName;
    }

    public String getInfo() {
        return info;
    }

    public String getInfoName() {
        return infoName;
    }
}
