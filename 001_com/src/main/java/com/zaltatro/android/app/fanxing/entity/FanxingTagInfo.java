/*
 * Describes one tag: name, icon URL, sort order, a type code, a public label and weight, a live
 * extras map and a CommentFormatter. withLabel sets the label and returns this so calls can be
 * chained. getTagName hands the formatter, null until setSortable is called, to
 * CommentFormatter.tagOf.
 */
package com.zaltatro.android.app.fanxing.entity;

import com.zaltatro.android.app.fanxing.spv.cache.CommentFormatter;

import java.util.HashMap;
import java.util.Map;

public class FanxingTagInfo {
    private String name;

    private String iconUrl;

    private int sortOrder;

    /** What the tag opens: 1 an MV, 2 a live room, 3 a concert, 4 a short video. */
    private int type;

    public String label = null;
    public int weight;

    /**
     * Created once and returned live by getExtras, with no setter, so callers add entries to this
     * same map in place.
     */
    private Map<String, String> extras = new HashMap<>();

    private CommentFormatter sortable = null;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public FanxingTagInfo withLabel(String label) {
        this.label = label;
        return this;
    }

    public Map<String, String> getExtras() {
        return extras;
    }

    public String getTagName() {
        return CommentFormatter.tagOf(sortable);
    }

    public String getLabel() {
        return label;
    }

    public void setSortable(CommentFormatter sortable) {
        this.sortable = sortable;
    }
}
