package com.zaltatro.android.musiccircle.nearby;

/**
 * The page that the location presenter tells how hiding the user's location went (1 done, 0 failed).
 */
public interface IMusicZoneNearbyView {
    void onClearLocationResult(int result);
}
