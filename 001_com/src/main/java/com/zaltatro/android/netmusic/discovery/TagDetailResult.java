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

    /** What a tag list row holds and a click hands on: a section or a tag. */
    public static class TagCell {
        public int id;
        public String name;
        /** 1 for a zone ("专区"), whose name is shown without that word. */
        public int zoneFlag;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String displayName() {
            if (zoneFlag == 1 && name != null) {
                return name.replace("专区", "");
            }
            return name;
        }
    }

    /** A top-level tag and the tags under it. */
    public static class TagSection extends TagCell {
        public int hasChild;
        public String icon;
        public ArrayList<TagItem> items;
    }

    /** A tag, with the ids of its song, playlist and album lists. */
    public static class TagItem extends TagCell {
        public String bannerUrl;
        public String imgUrl;
        public int songTagId;
        public int specialTagId;
        public int albumTagId;
        public int isNew;
        public int isHot;
        /** 1 when the tag opens its own sub-tags (or its jumpUrl) rather than a tag detail page. */
        public int hasChild;
        public String jumpUrl;
        /** The tag count of its section and its index there, set when a list lays it out. */
        public int sectionSize;
        public int position;

        public TagItem withPosition(int sectionSize, int position) {
            this.sectionSize = sectionSize;
            this.position = position;
            return this;
        }
    }
}
