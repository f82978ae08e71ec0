package com.zaltatro.framework.musicfees.feesmgr.entity;

/**
 * Anything whose fee status can be looked up: the key is the hash_albumid that the fee caches
 * and the fee status table store it under.
 */
public interface FeeHashItem {

    String getKey();
}
