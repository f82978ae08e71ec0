package com.zaltatro.android.app.player.event;

/**
 * Posted when the sound effect tips are to be hidden; has no fields.
 */
public class ViperTipsHideEvent {
}
