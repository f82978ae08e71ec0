package com.zaltatro.ringtone.model;

/**
 * A colour ring back tone as listed by the ringtone server. Its colour status is 1 once the
 * user's number owns it (ordered), 0 otherwise; the list shows "use" for an owned one and
 * "subscribe" for the others.
 */
public class ColorRingtone extends ImageRingtone {
    private int colorStatus;

    public int getColorStatus() {
        return colorStatus;
    }

    public void setColorStatus(int colorStatus) {
        this.colorStatus = colorStatus;
    }
}
