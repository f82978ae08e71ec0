package com.zaltatro.android.musiczone.util;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * A playlist's tags as one string, names separated by commas ("流行,摇滚"), back to the names.
 */
public class TagParser {

    /** The non-empty tag names in order; an empty or null string gives an empty list. */
    public static ArrayList<String> parseTags(String tags) {
        ArrayList<String> names = new ArrayList<String>();
        if (TextUtils.isEmpty(tags)) {
            return names;
        }
        for (String name : tags.split(",")) {
            String trimmed = name.trim();
            if (trimmed.length() > 0) {
                names.add(trimmed);
            }
        }
        return names;
    }
}
