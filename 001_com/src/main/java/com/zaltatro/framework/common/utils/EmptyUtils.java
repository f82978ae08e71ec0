/*
 * Null-safe emptiness checks that return true only for a non-null argument with at least one
 * element, entry or character. Overloads cover collections, arrays, maps, strings and character
 * sequences.
 */
package com.zaltatro.framework.common.utils;

import android.text.TextUtils;

import java.util.Collection;
import java.util.Map;

public class EmptyUtils {
    public static boolean isNotEmpty(Collection collection) {
        return (collection == null || collection.isEmpty()) ? false : true;
    }

    /**
     * Only the length is checked, so an array holding only null elements still counts as not
     * empty.
     */
    public static <T> boolean isNotEmpty(T[] objects) {
        if (objects == null) {
            return false;
        }
        if (objects.length == 0) {
            return false;
        }
        return true;
    }

    public static boolean isNotEmpty(Map map) {
        return (map == null || map.isEmpty()) ? false : true;
    }

    public static boolean isNotEmpty(String text) {
        return !TextUtils.isEmpty(text);
    }

    public static boolean isNotEmpty(CharSequence charSequence) {
        return !TextUtils.isEmpty(charSequence);
    }
}
