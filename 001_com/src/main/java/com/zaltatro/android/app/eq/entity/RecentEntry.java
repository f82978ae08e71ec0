package com.zaltatro.android.app.eq.entity;

import org.json.JSONException;
import org.json.JSONObject;

/** An effect of the recently used list, with the time it was last used. */
public class RecentEntry {

    private final ViperItem item;
    private long timestamp;

    public RecentEntry(ViperItem item, long timestamp) {
        this.item = item;
        this.timestamp = timestamp;
    }

    public static RecentEntry fromJson(JSONObject json) throws JSONException {
        ViperItem item = ViperItem.fromJson(json.getJSONObject("item"));
        if (item == null) {
            throw new JSONException("recent entry without an effect");
        }
        return new RecentEntry(item, json.optLong("timestamp"));
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("item", item.toJson());
            json.put("timestamp", timestamp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /** Marks the entry as used now. */
    public void touch() {
        timestamp = System.currentTimeMillis();
    }

    public ViperItem getItem() {
        return item;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
