/*
 * Holds the display fields of one list cell, an icon URL, a name and a subtitle, with the source
 * entity kept alongside. Its two factories map a recommendation, which gets no subtitle, and a
 * selected topic, whose publish time becomes the subtitle.
 */
package com.zaltatro.android.netmusic.discovery.adapter.card;

import com.zaltatro.android.netmusic.bills.selectedtopics.TopicItem;
import com.zaltatro.android.netmusic.discovery.recommend.RecommendInfo;

public class ItemBean {
    public String iconUrl;
    public String name;
    public String subName;
    /**
     * The source object is kept so that click handling can still reach it.
     */
    public Object entity;

    @Override
    public String toString() {
        return "ItemBean [iconUrl=" + iconUrl + ", name=" + name
                + ", subName=" + subName + ", entity=" + entity + "]";
    }

    public ItemBean(String iconUrl, String name, String subName, Object entity) {
        this.iconUrl = iconUrl;
        this.name = name;
        this.subName = subName;
        this.entity = entity;
    }

    public static ItemBean fromRecommend(RecommendInfo recommend) {
        return new ItemBean(recommend.imgUrl, recommend.specialName, null, recommend);
    }

    public static ItemBean fromSelectedTopic(TopicItem topic) {
        return new ItemBean(topic.getImgUrl(), topic.getTitle(), topic.getPublishTime(), topic);
    }
}
