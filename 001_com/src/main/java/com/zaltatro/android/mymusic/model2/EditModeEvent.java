package com.zaltatro.android.mymusic.model2;

/**
 * Posted when the local music edit mode changed (its type tells how).
 */
public class EditModeEvent {

    public final int type;

    public EditModeEvent(int type) {
        this.type = type;
    }
}
