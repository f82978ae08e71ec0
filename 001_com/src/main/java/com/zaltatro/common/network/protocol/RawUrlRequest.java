package com.zaltatro.common.network.protocol;

/** A request that says whether its address is used as given, with no common parameters added. */
public interface RawUrlRequest {

    boolean isRawUrl();
}
