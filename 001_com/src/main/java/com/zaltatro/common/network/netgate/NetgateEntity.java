package com.zaltatro.common.network.netgate;

/**
 * One netgate (backup gateway) entry of a request key, as the background service hands the
 * netgate list of a key to the network layer.
 */
public class NetgateEntity {
}
