package com.zaltatro.android.app.startguide.recommend;

/**
 * One recommended app from the app recommend list: its download url, images and the priority
 * level the guide picks by.
 */
public class RecommendItem {

    public int id;
    public String name;
    /** Download url of the app package. */
    public String url;
    /** Image shown in the guide. */
    public String imgUrl;
    public String packageName;
    /** Priority: the guide shows the items of the lowest level first. */
    public int level;
    public int defaultChecked;
    /** Icon shown in the download notification. */
    public String iconUrl;
}
