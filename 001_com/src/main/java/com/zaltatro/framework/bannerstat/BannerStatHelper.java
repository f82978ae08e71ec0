package com.zaltatro.framework.bannerstat;

/**
 * Counts what the user does with a page's banners: each banner shown, selected and clicked, by its
 * position, title, online flag and id.
 */
public interface BannerStatHelper {

    void onBannerShown(int position, String title, int online, int bannerId);

    void onBannerSelected(int position, String title, int online, int bannerId, String extra);

    void onBannerClicked(int position, String title, int online, int bannerId);

    /** A click on one of the entries under the banner, by the entry's id. */
    void onSubBannerClicked(int entryId);
}
