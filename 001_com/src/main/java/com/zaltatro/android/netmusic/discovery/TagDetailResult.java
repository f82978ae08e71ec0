package com.zaltatro.android.netmusic.discovery;

import java.util.ArrayList;

/**
 * The tag list of the music library, as DiscoveryTagApi reads it: sections of tags (one fixed
 * section for the recommended tags, one for each top-level tag of the whole list).
 */
public class TagDetailResult {
    public int status;
    public int errCode;
    public String errorMsg;
    public int timeStamp;
    public ArrayList<TagSection> sections;

    /** A top-level tag and the tags under it. */
    public static class TagSection {
        public int id;
        public String name;
        public int hasChild;
        public String icon;
        public ArrayList<TagItem> items;
    }

    /** A tag, with the ids of its song, playlist and album lists. */
    public static class TagItem {
        public int id;
        public String name;
        public String bannerUrl;
        public String imgUrl;
        public int songTagId;
        public int specialTagId;
        public int albumTagId;
        public int isNew;
        public int isHot;
        public int hasChild;
        public String jumpUrl;
    }
}
