package com.zaltatro.android.app.eq.entity;

import org.json.JSONObject;

/** A banner of the effect page: the effect it shows, its picture and the address it opens. */
public class ViperDownloadInfo {

    private int id;
    private String title;
    private String imageUrl;
    private String url;

    /** Null for an entry without an id. */
    public static ViperDownloadInfo fromJson(JSONObject json) {
        if (json == null || json.optInt("id") <= 0) {
            return null;
        }
        ViperDownloadInfo info = new ViperDownloadInfo();
        info.id = json.optInt("id");
        info.title = json.optString("title");
        info.imageUrl = json.optString("image_url");
        info.url = json.optString("url");
        return info;
    }

    @Override
    public String toString() {
        return "ViperDownloadInfo{id=" + id + ", title=" + title + ", imageUrl=" + imageUrl + ", url=" + url + "}";
    }
}
