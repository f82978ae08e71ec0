/*
 * Callbacks for live home header actions, raised by the category tabs and implemented by
 * HeadDataLoader.
 */
package com.zaltatro.android.app.fanxing.live.head;

public interface LiveHomeActionListener {
    /**
     * Parameters are key, id and title, which LiveCategoryTabs fills with type id, link and name.
     */
    void onCategoryClicked(int i, String str, String str2);

    void onDownloadClicked();

    void onGoodVoiceClicked();

    void onHourRankClicked(int i);

    void onMineClicked();

    void onNearbyClicked(boolean z);

    void onNovaClicked();

    void onRefreshRequested();

    void onSearchClicked(boolean z);

    void refreshCategory(int i, String str, boolean z);

    void setTabFlag(String str, boolean z);

    void updateCategory(int i, String str, boolean z);
}
