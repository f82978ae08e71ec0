/*
 * Mutable holder for a single int value, with no checks or synchronization.
 */
package com.zaltatro.android.app.player.domain.model;

public class PlayerStateHolder {

    public int value;

}
