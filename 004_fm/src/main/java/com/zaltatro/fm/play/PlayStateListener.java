package com.zaltatro.fm.play;

/** Hears the play page's play state change (the state as the play button shows it; 2 while playing). */
public interface PlayStateListener {

    void onStateChanged(int state);
}
