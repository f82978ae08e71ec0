package com.zaltatro.common.network.request;

import com.zaltatro.common.network.protocol.NetworkRequest2;

/**
 * A request that IpCheckManager checks against the region restriction before it is sent. When
 * the check fails the user is told, unless the request suppresses the tip.
 */
public interface IpCheckedRequest extends NetworkRequest2 {

    /** True: a failed region check is not shown to the user. */
    default boolean isForbiddenTipsSuppressed() {
        return false;
    }
}
