/*
 * Holds one category entry: an int category id, a tag list, a name, a start time and display
 * texts. The fluent with* setters return the same object, so calls can be chained.
 * FanxingNavigator reads the category id, start time, name, subtitle and footer to decide where an
 * entry leads. Tag id, tag name, key and more have setters but no getters in this class.
 */
package com.zaltatro.android.app.fanxing.entity;

import android.text.TextUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

public class FanxingCategory {
    private int categoryId;
    private List<FanxingTagInfo> tags = new ArrayList<>();
    private String name;
    /**
     * FanxingNavigator treats a value below 1 as no start time, and otherwise uses it as the id of
     * the channel or classify it opens.
     */
    private long startTime;

    private String title;
    private String subtitle;
    private String footer;
    /** The block's tag as the recommend reply gives it: its id, name, key and "more" link. */
    private long tagId;
    private String tagName;
    private String key;
    private String more;

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<FanxingTagInfo> getTags() {
        return tags;
    }

    public FanxingCategory withStartTime(long time) {
        this.startTime = time;
        return this;
    }

    public FanxingCategory withTitle(String val) {
        // A null, empty or whitespace-only title is replaced with the app's ku_rec_more string
        // resource. For example, withTitle("  ") stores that resource text. This step needs the
        // application context to be available.
        if (TextUtils.isEmpty(val) || val.trim().length() < 1) {
            val = KGApplication.getContext().getResources().getString(R.string.ku_rec_more);
        }
        title = val;
        return this;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public String getTitle() {
        return this.title;
    }

    public FanxingCategory withSubtitle(String val) {
        this.subtitle = val;
        return this;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public FanxingCategory withFooter(String val) {
        this.footer = val;
        return this;
    }

    public String getFooter() {
        return footer;
    }

    public void setTagId(long tagId) {
        this.tagId = tagId;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setMore(String more) {
        this.more = more;
    }

    /**
     * Public and mutable, defaulting to 1 and false; nothing in this class reads them.
     */
    public int flag = 1;
    public boolean expanded = false;
}
