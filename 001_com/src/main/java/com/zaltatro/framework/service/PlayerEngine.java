package com.zaltatro.framework.service;

import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

/**
 * What the player manager asks of the playback service that owns it (KGPlayerManager.setListener):
 * state and song changes for the notification and the channel, messages to show, audio focus and
 * the file manager binding.
 */
public interface PlayerEngine {

    void onPlayStateChanged(int currentPlayState);

    /** Sends the state-change action (e.g. com.zaltatro.android.music.playstatechanged). */
    void notifyChange(String action);

    void showLongMessage(String message);

    /** Shows the message unless it is the one just shown. */
    void showNoRepeatMessage(String message);

    void onPlayComplete();

    void onPlayError(boolean success);

    void requestFocus();

    void resetPlayFlags();

    boolean isFocusGranted();

    void onMusicChanged(KGMusicWrapper wrapper);

    boolean isFileMgrBound();

    void setFileMgrBound(boolean bound);

    void onChannelChanged(Channel channel);

    /** The player that owns playback now (PlayerOwner). */
    int getPlayerOwner();

    /** Raises or clears the kuqun playback flag; an ordinary song that starts clears it. */
    void setActive(boolean active);

    /** A song switch in the guess-you-like FM: its next songs are fetched. */
    void onSwitchSong(boolean next);

    /** True when the current song's stream downloads at a low speed while unhealthy. */
    boolean isUnhealthSpeed();
}
