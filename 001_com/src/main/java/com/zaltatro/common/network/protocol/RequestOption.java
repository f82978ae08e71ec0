package com.zaltatro.common.network.protocol;

/** A request that says whether it may be sent now; BaseRequestClient refuses it when it may not. */
public interface RequestOption {

    boolean isEnabled();
}
