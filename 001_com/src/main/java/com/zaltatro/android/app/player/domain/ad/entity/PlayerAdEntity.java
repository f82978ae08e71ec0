package com.zaltatro.android.app.player.domain.ad.entity;

/**
 * The player page's ads. Stand-in: the ad service is not part of this build, so no ad is ever
 * loaded; the type only carries an ad the page could be handed.
 */
public class PlayerAdEntity {

    /** One ad: the cover-disc ad the player's round cover would show. */
    public static class ADBean {
        public String id;
        public String imageUrl;
        public String linkUrl;
    }
}
