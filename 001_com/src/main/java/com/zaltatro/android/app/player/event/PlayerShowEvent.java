package com.zaltatro.android.app.player.event;

/**
 * Posted when the player page is shown; has no fields, so subscribers react only to the class.
 */
public class PlayerShowEvent {
}
