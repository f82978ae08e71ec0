/*
 * Holds one singer row: the display name, the numeric singer id, and whether the row is enabled,
 * which decides if tapping it opens the detail page.
 */
package com.zaltatro.android.mv.dialog.singer.data;

public class SingerItem {
    private boolean enabled;
    private int singerId;
    private String name;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getSingerId() {
        return singerId;
    }

    public void setSingerId(int singerId) {
        this.singerId = singerId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
