package com.zaltatro.android.app.fanxing.entity;

/**
 * A topic of the live list (read with Gson): where it sits in the list, its texts, picture and
 * animation, and the category or topics it opens.
 */
public class TopicUnionEntity {
    public int id;
    public int topicId;
    /** how many topics the entry opens: one opens its category, more open the topic page */
    public int topicSize;
    /** the place in the list, from 1 as sent (the list model moves it to 0-based) */
    public int position;
    public boolean isPkTopic;
    public String title;
    public String defaultTopicName;
    public String mainText;
    public String subText;
    public String innerText;
    public String imagePath;
    public String animationPath;
    public String kgAnimationPath;

    public String getAnimationPath() {
        return animationPath;
    }
}
