package com.zaltatro.android.app.player.domain.ad.entity;

/**
 * The player page's ads, as the page hands them to its views.
 */
public class PlayerAdEntity {

    /** One ad: the cover-disc ad that the player's round cover holds (ViewPagerItemLayout.setCDADEntity). */
    public static class ADBean {
    }
}
