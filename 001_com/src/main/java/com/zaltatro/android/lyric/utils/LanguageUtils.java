package com.zaltatro.android.lyric.utils;

import com.zaltatro.framework.lyric.parser.LyricVersion;

import java.util.List;

/** Choices among the lyric versions (original, translation, transliteration) that a lyric offers. */
public class LanguageUtils {

    public static boolean contains(List<LyricVersion> versions, LyricVersion version) {
        return versions != null && versions.contains(version);
    }

    /** The version after current in the list, going round to the first; Origin for an empty list. */
    public static LyricVersion next(List<LyricVersion> versions, LyricVersion current) {
        if (versions == null || versions.isEmpty()) {
            return LyricVersion.Origin;
        }
        int index = versions.indexOf(current);
        return versions.get((index + 1) % versions.size());
    }

    /** The wanted version if the lyric offers it, else the original. */
    public static LyricVersion pickLanguage(List<LyricVersion> versions, LyricVersion wanted) {
        return contains(versions, wanted) ? wanted : LyricVersion.Origin;
    }
}
