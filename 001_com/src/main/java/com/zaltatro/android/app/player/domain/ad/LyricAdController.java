package com.zaltatro.android.app.player.domain.ad;

/**
 * The ad that a lyric line may carry on the player page. Stand-in: the ad service is not part of
 * this build, so no lyric ad is ever loaded and nothing shows; hide, reset and seek keep the
 * controller's state in step with the page.
 */
public class LyricAdController {

    private boolean shown;
    private long shownAt;

    /** Takes the lyric ad off the lyric view. */
    public void hide() {
        shown = false;
    }

    /** Forgets the lyric ad of the song before. */
    public void reset() {
        shown = false;
        shownAt = 0L;
    }

    /** The lyric was sought: a shown ad is taken off, as its line passed. */
    public void seek() {
        if (shown) {
            hide();
        }
    }
}
