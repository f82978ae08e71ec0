/*
 * Holds one key/value text pair plus an integer level, and only stores and returns them.
 */
package com.zaltatro.framework.lyric.entiy;

public class LyricTag {

    /**
     * key
     */
    private String key;

    /**
     * value
     */
    private String value;

    /**
     * level defaults to 0 until setLevel is called, and nothing here gives it a meaning.
     */
    private int level;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
