/*
 * Holds one ad's id, position, link, title, offline and online statuses, a raw extra JSON object
 * and an optional AdInfo with its display data, and serves them as an AdItemData. getKey takes the
 * ad's key from the AdInfo, so the AdInfo must be set before the key is read; toString gives a
 * short form for logs.
 */
package com.zaltatro.android.common.entity;

import android.text.TextUtils;

import com.zaltatro.common.ad.entity.AdItemData;

import org.json.JSONObject;

public class AdEntity extends AdItemData {
    private int adId;
    private int position;
    private String url;
    private String title;
    /**
     * Optional. getKey reads its adKey and falls back to a fixed key when this is null.
     */
    private AdInfo adInfo;
    /**
     * Stored as given; no method in this class reads or parses it.
     */
    private JSONObject extraJson;

    private int offlineStatus;
    private int onlineStatus;

    public int getAdId() {
        return adId;
    }

    public void setAdId(int adId) {
        this.adId = adId;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public AdInfo getAdInfo() {
        return adInfo;
    }

    public void setAdInfo(AdInfo adInfo) {
        this.adInfo = adInfo;
    }

    public JSONObject getExtraJson() {
        return extraJson;
    }

    public void setExtraJson(JSONObject extraJson) {
        this.extraJson = extraJson;
    }

    public int getOfflineStatus() {
        return offlineStatus;
    }

    public void setOfflineStatus(int offlineStatus) {
        this.offlineStatus = offlineStatus;
    }

    public int getOnlineStatus() {
        return onlineStatus;
    }

    public void setOnlineStatus(int onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    @Override
    public String toString() {
        // Prints only the id, title and the two statuses, e.g.
        // "[ID:7,TITLE:Hi,OFFLINE:0,ONLINE:1]"; url, position and the AdInfo are left out.
        return "[ID:" + adId + ",TITLE:" + title + ",OFFLINE:" + offlineStatus + ",ONLINE:" + onlineStatus + "]";
    }

    @Override
    public String getKey() {
        // Uses the AdInfo key only when the AdInfo exists and its key is neither null nor empty.
        // Otherwise every such ad gets the same key "ad", so two ads without keys match.
        if (adInfo != null && !TextUtils.isEmpty(adInfo.getAdKey())) {
            return adInfo.getAdKey();
        }
        return "ad";
    }
}
