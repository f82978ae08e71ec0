package com.zaltatro.android.app.player.climax.data;

/**
 * The climax (chorus) of the song that is playing now, shared by the player views: the seek bar
 * marks climaxPercentage and jumps to climaxPosition, the front lyric shows a hint while playback
 * is between climaxStart and climaxEnd. All values are 0 while the song has no known climax.
 */
public class ClimaxPointData {

    /** Start of the climax as a fraction of the song, 0 to 1; 0 when unknown. */
    public static volatile float climaxPercentage;

    /** Where a jump to the climax seeks to, in ms. */
    public static volatile long climaxPosition;

    /** Climax range in ms from the start of the song. */
    public static volatile long climaxStart;
    public static volatile long climaxEnd;

    private ClimaxPointData() {
    }

    public static void clear() {
        climaxPercentage = 0;
        climaxPosition = 0;
        climaxStart = 0;
        climaxEnd = 0;
    }
}
