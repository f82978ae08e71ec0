package com.zaltatro.android.ugc.task;

/**
 * The kinds of upload a UGC history page lists: single songs, song lists and albums. The service
 * receives the kind as its int value.
 */
public enum UgcTaskType {
    SingleMusic(0),
    SongList(1),
    Album(2);

    private final int value;

    UgcTaskType(int value) {
        this.value = value;
    }

    /** The kind with the given value; an unknown value throws IllegalArgumentException. */
    public static UgcTaskType fromValue(int value) {
        for (UgcTaskType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        throw new IllegalArgumentException("unknown ugc task type " + value);
    }
}
