package com.zaltatro.common.musicfees.mediastore.entity;

import java.io.Serializable;

/**
 * A goods entry's transfer info: flags is its bit set (bit 8 forbids the transfer).
 */
public class TransInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public int flags;
}
