/*
 * Returns a name in lower case, first cutting it to its first non-empty segment when it contains
 * the 、 separator; e.g. 、Ab、Cd gives ab. A name made only of separators stays as it is apart from
 * case.
 */
package com.zaltatro.android.mymusic.localmusic;

import android.text.TextUtils;

public class ArtistNameNormalizer {
    public static String normalize(String originalName) {
        if (!TextUtils.isEmpty(originalName) && originalName.contains("、")) {
            String[] array = originalName.split("、");
            if (array != null && array.length > 0) {
                for (int i = 0; i < array.length; ++i) {
                    if (!TextUtils.isEmpty(array[i])) {
                        originalName = array[i];
                        break;
                    }
                }
            }
        }
        return originalName.toLowerCase();
    }
}
