package com.zaltatro.common.musicfees.mediastore.entity;

import java.io.Serializable;

/**
 * A sub-goods entry's extra part: the id (number) of the album, singer, song, cover or lyric that
 * the entry's value names.
 */
public class FeeExtra implements Serializable {

    private static final long serialVersionUID = 1L;

    private long number;

    public FeeExtra(long number) {
        this.number = number;
    }

    public long getNumber() {
        return number;
    }
}
