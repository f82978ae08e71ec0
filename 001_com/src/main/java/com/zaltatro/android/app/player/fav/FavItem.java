/*
 * Pairs a long id and a name with a checked flag that starts false; setChecked returns this so
 * calls chain, e.g. new FavItem(7, name).setChecked(true).
 */
package com.zaltatro.android.app.player.fav;

public class FavItem {
    private boolean checked = false;
    private long mixId;
    private String name;

    public FavItem(long id, String name) {
        mixId = id;
        this.name = name;
    }

    public boolean isChecked() {
        return checked;
    }

    public FavItem setChecked(boolean isChecked) {
        checked = isChecked;
        return this;
    }

    public String getName() {
        return name;
    }

    public long getMixId(){
        return mixId;
    }
}
