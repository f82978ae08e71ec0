/*
 * Turns splash ads into numeric validity windows and writes a list of them as the url-encoded
 * "own_ads" value that SplashAdRequester sends. fromAds maps each SearchAd through fromAd, and
 * buildOwnAdsParam builds JSON keyed by ad id from the resulting list.
 */
package com.zaltatro.android.netmusic.search.splash;

import com.zaltatro.android.netmusic.search.ad.AdSource;
import com.zaltatro.common.utils.UrlEncodeUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AdTimeWindow implements AdSource {

    private int adId;
    private long startTime;
    private long endTime;

    public int getAdId() {
        return adId;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    /**
     * Parses the ad's start and end strings with DATE_FORMAT into epoch milliseconds. A string
     * that fails to parse is logged and leaves that time at 0, and the window is still returned.
     */
    public static AdTimeWindow fromAd(SearchAd ad) {
        AdTimeWindow window = new AdTimeWindow();
        window.adId = ad.getId();
        try {
            window.startTime = DATE_FORMAT.parse(ad.getStartTime()).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            window.endTime = DATE_FORMAT.parse(ad.getEndTime()).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return window;
    }

    public static List<AdTimeWindow> fromAds(List<SearchAd> ads) {
        // Null or empty input returns an immutable empty list, so callers must not add to the
        // result.
        if (ads == null || ads.isEmpty())
            return Collections.emptyList();
        List<AdTimeWindow> windows = new ArrayList<>();
        for (SearchAd ad : ads) {
            windows.add(AdTimeWindow.fromAd(ad));
        }
        return windows;
    }

    /**
     * Builds the url-encoded "own_ads" JSON: ad id mapped to its start and end time in seconds.
     */
    public static String buildOwnAdsParam(List<AdTimeWindow> windows) {
        JSONObject root = new JSONObject();
        for (AdTimeWindow window : windows) {
            JSONObject object = new JSONObject();
            try {
                // Integer division truncates to whole seconds, so 90500 ms becomes 90.
                object.put("start_time", window.getStartTime()/1000);
                object.put("end_time", window.getEndTime()/1000);
                // Ids are the keys, so a repeated id overwrites the earlier entry, and an empty
                // list encodes as "{}".
                root.put(String.valueOf(window.getAdId()), object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return UrlEncodeUtils.urlEncode(root.toString());
    }
}
