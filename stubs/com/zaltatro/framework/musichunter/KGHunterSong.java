// Stand-in for the music recognition SDK's song of a recognition reply: the fingerprint protocols
// build one for each song of the service's answer, with the offset of the recording into
// the song.
package com.zaltatro.framework.musichunter;

public class KGHunterSong {

    private final long timeOffset;

    public KGHunterSong(long timeOffset) {
        this.timeOffset = timeOffset;
    }

    /** Where in the song the recording starts. */
    public long getTimeOffset() {
        return timeOffset;
    }
}
