package com.zaltatro.framework.lyric;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.framework.lyric.parser.LyricVersion;

import java.util.ArrayList;
import java.util.List;

/**
 * 一首歌的歌词: 每行的文字(按字拆开)、开始时间和持续时间, 以及翻译和音译。
 * Filled by LrcParser and KrcParser; handed between processes through VariableStore (key 41).
 */
public class LyricData implements Parcelable {

    /** 逐字歌词(krc) */
    public static final int TYPE_KRC = 0;
    /** 逐行歌词(lrc) */
    public static final int TYPE_LRC = 1;
    /** 没有时间的纯文本歌词 */
    public static final int TYPE_TEXT = 3;

    private String hash;
    private int lyricType;
    private String[][] words;
    private long[] rowBeginTime;
    private long[] rowDelayTime;
    private String[][] translationWords;
    private String[][] transliterationWords;
    private int currentRow;

    public LyricData(String hash, int lyricType, String[][] words, long[] rowBeginTime, long[] rowDelayTime) {
        this.hash = hash;
        this.lyricType = lyricType;
        this.words = words;
        this.rowBeginTime = rowBeginTime;
        this.rowDelayTime = rowDelayTime;
    }

    protected LyricData(Parcel in) {
        hash = in.readString();
        lyricType = in.readInt();
        words = readWords(in);
        rowBeginTime = in.createLongArray();
        rowDelayTime = in.createLongArray();
        translationWords = readWords(in);
        transliterationWords = readWords(in);
        currentRow = in.readInt();
    }

    public String getHash() {
        return hash;
    }

    public int getLyricType() {
        return lyricType;
    }

    /**
     * @return words[row][word]; a row of an lrc or text lyric is one word
     */
    public String[][] getWords() {
        return words;
    }

    /**
     * @return the text of each row, its words joined
     */
    public String[] getRows() {
        if (words == null) {
            return null;
        }
        String[] rows = new String[words.length];
        for (int i = 0; i < words.length; i++) {
            StringBuilder builder = new StringBuilder();
            for (String word : words[i]) {
                builder.append(word);
            }
            rows[i] = builder.toString();
        }
        return rows;
    }

    public long[] getRowBeginTime() {
        return rowBeginTime;
    }

    public long[] getRowDelayTime() {
        return rowDelayTime;
    }

    public String[][] getTranslationWords() {
        return translationWords;
    }

    public String[][] getTransliterationWords() {
        return transliterationWords;
    }

    public void setTranslationWords(String[][] translationWords) {
        this.translationWords = translationWords;
    }

    public void setTransliterationWords(String[][] transliterationWords) {
        this.transliterationWords = transliterationWords;
    }

    /**
     * @return the versions this lyric can show, the original first
     */
    public List<LyricVersion> getLanguageVersions() {
        List<LyricVersion> versions = new ArrayList<>();
        versions.add(LyricVersion.Origin);
        if (translationWords != null && translationWords.length > 0) {
            versions.add(LyricVersion.Translation);
        }
        if (transliterationWords != null && transliterationWords.length > 0) {
            versions.add(LyricVersion.Transliteration);
        }
        return versions;
    }

    /**
     * @return the row playing at the time LyricManager last synced, 0 before any sync
     */
    public int getCurrentRow() {
        return currentRow;
    }

    /**
     * Finds the row that plays at time (ms): the last row that has begun by then, -1 before the first.
     */
    int findRow(long time) {
        int row = -1;
        if (rowBeginTime != null) {
            for (int i = 0; i < rowBeginTime.length && rowBeginTime[i] <= time; i++) {
                row = i;
            }
        }
        return row;
    }

    void setCurrentRow(int currentRow) {
        this.currentRow = currentRow;
    }

    private static void writeWords(Parcel dest, String[][] rows) {
        dest.writeInt(rows == null ? -1 : rows.length);
        if (rows != null) {
            for (String[] row : rows) {
                dest.writeStringArray(row);
            }
        }
    }

    private static String[][] readWords(Parcel in) {
        int count = in.readInt();
        if (count < 0) {
            return null;
        }
        String[][] rows = new String[count][];
        for (int i = 0; i < count; i++) {
            rows[i] = in.createStringArray();
        }
        return rows;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(hash);
        dest.writeInt(lyricType);
        writeWords(dest, words);
        dest.writeLongArray(rowBeginTime);
        dest.writeLongArray(rowDelayTime);
        writeWords(dest, translationWords);
        writeWords(dest, transliterationWords);
        dest.writeInt(currentRow);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LyricData> CREATOR = new Creator<LyricData>() {
        @Override
        public LyricData createFromParcel(Parcel in) {
            return new LyricData(in);
        }

        @Override
        public LyricData[] newArray(int size) {
            return new LyricData[size];
        }
    };
}
