/*
 * Abstract base for backup list rows, holding a row type meant to take a BackupItem constant
 * (TYPE_ATTR, TYPE_TITLE, TYPE_PATH, TYPE_PLAYLIST) and display text that subclasses assign.
 */
package com.zaltatro.android.musiccloud.bean;

public abstract class BackupItemBean {

    protected @BackupItem
    int type;
    protected String text;

    public int getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public void setType(@BackupItem int type) {
        this.type = type;
    }

    public @interface BackupItem {
        int TYPE_ATTR = 1;
        int TYPE_TITLE = 2;
        int TYPE_PATH = 3;
        int TYPE_PLAYLIST = 4;
    }
}
