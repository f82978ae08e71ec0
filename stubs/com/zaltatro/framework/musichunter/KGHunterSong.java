// Stand-in for the music recognition SDK's song of a recognition reply: the stand-in engine never
// gets a reply, so none is made here; the SDK builds one with the offset of the recording into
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
