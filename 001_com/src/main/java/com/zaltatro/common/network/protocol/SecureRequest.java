package com.zaltatro.common.network.protocol;

/** A request that says whether it carries the user's secured account data. */
public interface SecureRequest {

    boolean isSecure();
}
