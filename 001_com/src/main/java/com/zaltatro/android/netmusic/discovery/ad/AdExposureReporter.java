package com.zaltatro.android.netmusic.discovery.ad;

import com.zaltatro.android.netmusic.discovery.exposure.ExposureItem;
import com.zaltatro.android.netmusic.discovery.exposure.SongListAdExposureStore;

/**
 * Reports a playlist page's ad showing the way the song-list ads are reported: through
 * SongListAdExposureStore, which uploads it or counts it offline.
 */
public class AdExposureReporter {

    public void report(AdExposure exposure) {
        if (exposure == null) {
            return;
        }
        ExposureItem item = new ExposureItem();
        item.itemId = exposure.adId;
        item.title = exposure.title;
        new SongListAdExposureStore().recordExposure(item);
    }
}
