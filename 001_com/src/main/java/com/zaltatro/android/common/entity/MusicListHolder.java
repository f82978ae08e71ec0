package com.zaltatro.android.common.entity;

import android.text.TextUtils;

import com.zaltatro.common.utils.TextConvertUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A list of local songs (LocalMusic) or of their groups (SongEntity) as a list screen shows it,
 * with the index of its letter bar: for each letter ("a" to "z", else "#") of the names the list
 * is sorted by, the position of its first row. Each new list raises the version, so a screen can
 * tell whether the list it shows is still the current one.
 */
public class MusicListHolder<T> {

    /** Index by song name (LocalMusic). */
    public static final int INDEX_SONG_NAME = 1;
    /** Index by singer (SongEntity groups, or plain singer names). */
    public static final int INDEX_SINGER = 2;
    /** Index by album name (SongEntity). */
    public static final int INDEX_ALBUM = 3;
    /** Index by singer name (LocalMusic). */
    public static final int INDEX_SONG_SINGER = 4;
    /** Index by an album's artist (SongEntity). */
    public static final int INDEX_ALBUM_ARTIST = 5;

    private static int versionCounter = 0;

    private ArrayList<T> list = new ArrayList<>();
    private HashMap<String, Integer> letterPositions = new HashMap<>();
    private int version;

    public ArrayList<T> getList() {
        return list;
    }

    /** Takes the list as it is, with no letter index. */
    public void setList(List<T> items) {
        list = items == null ? new ArrayList<T>() : new ArrayList<>(items);
        letterPositions = new HashMap<>();
        version = nextVersion();
    }

    /** Takes the list (already sorted by the indexed names) and builds its letter index. */
    public void setIndexedList(List<T> items, int indexMode) {
        setList(items);
        letterPositions = countCategories(list, indexMode);
    }

    public HashMap<String, Integer> getLetterPositions() {
        return letterPositions;
    }

    public int getVersion() {
        return version;
    }

    private static synchronized int nextVersion() {
        return ++versionCounter;
    }

    /** For each letter, the position of the first item whose indexed name starts with it. */
    public static HashMap<String, Integer> countCategories(List<?> items, int indexMode) {
        HashMap<String, Integer> positions = new HashMap<>();
        if (items == null) {
            return positions;
        }
        for (int i = 0; i < items.size(); i++) {
            String letter = letterOf(nameOf(items.get(i), indexMode));
            if (!positions.containsKey(letter)) {
                positions.put(letter, i);
            }
        }
        return positions;
    }

    /** The letter index of plain names, as of a list of singer groups. */
    public static HashMap<String, Integer> buildCounts(List<String> names, int indexMode) {
        return countCategories(names, indexMode);
    }

    private static String nameOf(Object item, int indexMode) {
        if (item instanceof String) {
            return (String) item;
        }
        if (item instanceof KGMusic) {
            KGMusic music = (KGMusic) item;
            return indexMode == INDEX_SONG_SINGER ? music.getSingerName() : music.getSongName();
        }
        if (item instanceof SongEntity) {
            SongEntity entity = (SongEntity) item;
            switch (indexMode) {
                case INDEX_ALBUM:
                    return entity.getAlbumName();
                case INDEX_SINGER:
                case INDEX_ALBUM_ARTIST:
                    return entity.getSingerName();
                default:
                    return entity.getName();
            }
        }
        return item == null ? null : item.toString();
    }

    /** "a" to "z" by the name's first letter in pinyin; "#" for anything else. */
    private static String letterOf(String name) {
        String trimmed = name == null ? "" : name.trim();
        if (trimmed.isEmpty()) {
            return "#";
        }
        String pinyin = TextConvertUtils.toPinyin(trimmed);
        char first = TextUtils.isEmpty(pinyin) ? trimmed.charAt(0) : pinyin.charAt(0);
        first = Character.toLowerCase(first);
        return first >= 'a' && first <= 'z' ? String.valueOf(first) : "#";
    }
}
