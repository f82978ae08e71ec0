package com.zaltatro.android.app.player.domain.func.dialog;

/**
 * The playback requests the player's control row sends: previous, play/pause and next.
 * PlaybackSwitchController carries them to the playback service.
 */
public interface FuncPresenter {

    void playPrevious();

    void togglePlayPause();

    void playNext();
}
