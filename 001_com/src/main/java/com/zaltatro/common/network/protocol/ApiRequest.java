package com.zaltatro.common.network.protocol;

/**
 * A request that names the key the client's HTTP cache files its answer under.
 */
public interface ApiRequest {

    String getRequestKey();
}
