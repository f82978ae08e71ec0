package com.zaltatro.fanxing.banner;

import android.widget.ViewSwitcher;

/**
 * A card that a banner slot plays its gif cycle in: the slot lays its switcher over the card's
 * cover, sized like the cover, and stops when the card no longer shows.
 */
public interface BannerHost {

    boolean isInvisible();

    void addSwitcher(ViewSwitcher switcher);

    void removeSwitcher(ViewSwitcher switcher);

    /** The cover's size in pixels; 0 before the card was laid out. */
    int getImageWidth();

    int getImageHeight();

    /** The switcher's first image is in place. */
    void onImageLoaded();
}
