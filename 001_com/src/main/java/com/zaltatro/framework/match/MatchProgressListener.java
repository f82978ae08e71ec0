package com.zaltatro.framework.match;

/**
 * The match progress under the hook name that the main page's listener declares.
 */
public interface MatchProgressListener extends MatchListener {

    void onProgress(int doneCount, int totalCount, int state);

    @Override
    default void onMatchProgress(int doneCount, int totalCount, int result) {
        onProgress(doneCount, totalCount, result);
    }
}
