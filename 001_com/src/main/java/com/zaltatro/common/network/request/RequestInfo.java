package com.zaltatro.common.network.request;

import com.zaltatro.common.network.protocol.NetworkRequest2;

/**
 * A request that describes itself (address, method, module name) through NetworkRequest2 only;
 * no caller asks it for more.
 */
public interface RequestInfo extends NetworkRequest2 {
}
