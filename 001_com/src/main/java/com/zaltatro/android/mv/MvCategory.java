package com.zaltatro.android.mv;

import java.util.List;

/**
 * The MV category list, as MvCategoryRequest's parser fills it: the answer's status, and the
 * channels with their category items (the year channel last).
 */
public class MvCategory {
    public int status;
    public int errorCode;
    public String error;
    public int timestamp;
    public List<Channel> channels;

    public static class Channel {
        public int parentId;
        public String name;
        public List<Item> items;

        public static class Item {
            public int categoryId;
            public String name;
            /** The category ids to query, or the year of a year item. */
            public String ids;
            public String addTime;
        }
    }
}
