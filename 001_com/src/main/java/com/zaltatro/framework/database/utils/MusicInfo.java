package com.zaltatro.framework.database.utils;

/**
 * Key of a song in a playlist: its hash and mix id. Two keys are equal when their hashes match
 * (ignoring case) and, where both carry a mix id, the mix ids match too.
 */
public class MusicInfo {

    private long mixId;
    private String hashValue;

    public long getMixId() {
        return mixId;
    }

    public void setMixId(long mixId) {
        this.mixId = mixId;
    }

    public void setHashValue(String hashValue) {
        this.hashValue = hashValue;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MusicInfo)) return false;
        MusicInfo other = (MusicInfo) o;
        if (mixId > 0 && other.mixId > 0 && mixId != other.mixId) return false;
        return hashValue == null ? other.hashValue == null : hashValue.equalsIgnoreCase(other.hashValue);
    }

    @Override
    public int hashCode() {
        return hashValue == null ? 0 : hashValue.toLowerCase().hashCode();
    }
}
