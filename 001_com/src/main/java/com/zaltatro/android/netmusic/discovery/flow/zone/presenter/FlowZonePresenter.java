package com.zaltatro.android.netmusic.discovery.flow.zone.presenter;

/**
 * Loads the followed users' dynamics into a {@link com.zaltatro.android.netmusic.discovery.flow.zone.ui.ZonePreviewView}.
 */
public interface FlowZonePresenter {
    /** First load: the loading panel, then the content, empty or refresh panel. */
    void loadZones();

    /** The list reached its end: appends the next page below a loading footer. */
    void refresh();

    /** Pull-down: loads the first page again and reports how many dynamics are new. */
    void loadMore();

    /** Drops the dynamic with this local id from the list and from the pending posts. */
    void deleteZone(long zoneId);

    /** Toggles the like of a dynamic on the server; the list has already changed its count. */
    void likeZone(long zoneId, long userId, String msgInfo);

    void cancelRequests();
}
