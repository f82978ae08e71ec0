package com.zaltatro.framework.avatar.util;

import android.text.TextUtils;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Chooses which of an author's portraits (url, file hash) are kept: each image once, the ones
 * already stored in the author's folder first (they need no download), then the others in the
 * service's order, at most count of them.
 */
public class AvatarPairUtils {

    /** Hash-mode portraits: one image is one file hash (an image without hash counts by url). */
    public static List<Pair<String, String>> resolveByHash(List<Pair<String, String>> pairs, String dir, int count) {
        return resolve(pairs, dir, count, true);
    }

    /** Name-mode portraits: one image is one address. */
    public static List<Pair<String, String>> resolveByName(List<Pair<String, String>> pairs, String dir, int count) {
        return resolve(pairs, dir, count, false);
    }

    private static List<Pair<String, String>> resolve(List<Pair<String, String>> pairs, String dir, int count,
                                                      boolean byHash) {
        List<Pair<String, String>> stored = new ArrayList<>();
        List<Pair<String, String>> others = new ArrayList<>();
        if (pairs == null || count <= 0) {
            return stored;
        }
        Set<String> seen = new HashSet<>();
        for (Pair<String, String> pair : pairs) {
            if (pair == null || TextUtils.isEmpty(pair.first)) {
                continue;
            }
            String id = byHash && !TextUtils.isEmpty(pair.second) ? pair.second : pair.first;
            if (!seen.add(id)) {
                continue;
            }
            if (!TextUtils.isEmpty(dir)
                    && AvatarFileHelper.isAvatarExists(AvatarFileHelper.getFileNameFromUrl(pair.first), ".jpg", dir)) {
                stored.add(pair);
            } else {
                others.add(pair);
            }
        }
        List<Pair<String, String>> result = new ArrayList<>(Math.min(count, stored.size() + others.size()));
        for (Pair<String, String> pair : stored) {
            if (result.size() >= count) {
                return result;
            }
            result.add(pair);
        }
        for (Pair<String, String> pair : others) {
            if (result.size() >= count) {
                break;
            }
            result.add(pair);
        }
        return result;
    }
}
