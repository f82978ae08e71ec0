package com.zaltatro.android.app.player.domain.ad;

/**
 * The ad that a lyric line may carry on the player page, as the page's lyric ad events drive it:
 * before a new lyric message shows, the ad on the lyric view is taken off and forgotten; a seek
 * takes a shown ad off, as its line has passed.
 */
public class LyricAdController {

    private boolean shown;

    /** Takes the lyric ad off the lyric view. */
    public void hide() {
        shown = false;
    }

    /** Forgets the lyric ad of the song before. */
    public void reset() {
        shown = false;
    }

    /** The lyric was sought: a shown ad is taken off, as its line passed. */
    public void seek() {
        if (shown) {
            hide();
        }
    }
}
