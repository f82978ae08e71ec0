package com.zaltatro.android.userCenter.guesthead;

/**
 * One badge after a guest's name: its type (1 VIP, 2 medal, 3, 5 authentication, 6 gender,
 * 7 level), and either an icon (drawable id) or a text drawn in a rounded box.
 */
public class GuestTag {

    private final int type;
    private final int icon;
    private final String text;

    public GuestTag(int type, int icon) {
        this(type, icon, null);
    }

    public GuestTag(int type, int icon, String text) {
        this.type = type;
        this.icon = icon;
        this.text = text;
    }

    public int getType() {
        return type;
    }

    public int getIcon() {
        return icon;
    }

    public String getText() {
        return text;
    }
}
