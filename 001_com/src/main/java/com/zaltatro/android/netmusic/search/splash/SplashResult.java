/*
 * Carries the parsed splash reply: discarded ids, least ids, ads and the server timestamp. The
 * lists start empty, so keys missing from the reply leave empty lists rather than null. The
 * setters replace the list reference instead of copying it.
 */
package com.zaltatro.android.netmusic.search.splash;

import java.util.ArrayList;
import java.util.List;

public class SplashResult {

    private List<Integer> discardIds = new ArrayList<>();
    private List<Integer> leastIds = new ArrayList<>();
    private List<SearchAd> ads = new ArrayList<>();
    private long timestamp;

    public List<SearchAd> getAds() {
        return ads;
    }

    public void setAds(List<SearchAd> ads) {
        this.ads = ads;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public List<Integer> getDiscardIds() {
        return discardIds;
    }

    public void setDiscardIds(List<Integer> discardIds) {
        this.discardIds = discardIds;
    }

    public List<Integer> getLeastIds() {
        return leastIds;
    }

    public void setLeastIds(List<Integer> leastIds) {
        this.leastIds = leastIds;
    }
}
