package com.zaltatro.common.network.protocol;

/** A request that says whether it is flagged for the user's relation service. */
public interface FlaggedRequest {

    boolean isFlagged();
}
