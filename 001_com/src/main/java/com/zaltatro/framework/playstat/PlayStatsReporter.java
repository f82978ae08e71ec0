package com.zaltatro.framework.playstat;

/**
 * Play statistics of one player: the source got ready, and playback completed (healthy: the
 * request passed its checks).
 */
public interface PlayStatsReporter {

    void reportPrepared(String name);

    void reportCompletion(boolean healthy);
}
