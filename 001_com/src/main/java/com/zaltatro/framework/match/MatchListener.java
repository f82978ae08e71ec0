package com.zaltatro.framework.match;

/**
 * Hears the progress of the one-key match of the local songs (MatchManager), on the main thread:
 * how many songs are done of all of them, and the state of the last one done (MatchTask's state,
 * 0 when no song was just done).
 */
public interface MatchListener {

    void onMatchProgress(int doneCount, int totalCount, int result);
}
