package com.zaltatro.android.mv;

import java.util.ArrayList;

/**
 * The category list of the music library: the response status, and each category with its child
 * categories, as DiscoverySpecialManager's parser fills them.
 */
public class SpecialCategoryEntity {
    public int status;
    public int errCode;
    public String error;
    public int timestamp;
    public ArrayList<Category> categories;

    public static class Category {
        public int id;
        public String name;
        public ArrayList<ChildCategory> children;

        public static class ChildCategory {
            public int id;
            public String name;
        }
    }
}
