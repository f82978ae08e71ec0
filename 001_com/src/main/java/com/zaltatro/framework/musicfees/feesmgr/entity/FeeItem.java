package com.zaltatro.framework.musicfees.feesmgr.entity;

/**
 * A song whose fee status can be asked of the server: its hash and album id.
 */
public interface FeeItem extends FeeHashItem {

    String getHash();

    String getAlbumId();

    /** The name shown in the fee logs; the hash where the song has no name. */
    default String getDisplayName() {
        return getHash();
    }
}
