package com.zaltatro.common.network.protocol;

/** A request that says whether its query must carry a signature. */
public interface RequestSpec {

    boolean isSignRequired();
}
