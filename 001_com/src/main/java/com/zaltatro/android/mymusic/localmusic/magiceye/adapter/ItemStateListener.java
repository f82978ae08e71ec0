/*
 * Callback reporting an item's id together with its selected and playing flags.
 */
package com.zaltatro.android.mymusic.localmusic.magiceye.adapter;

public interface ItemStateListener {

    void onItemStateChanged(long id, boolean selected, boolean isPlaying);

}
