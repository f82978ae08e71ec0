package com.zaltatro.common.network.ipcheck;

/**
 * Posted on the event bus when the IP check has settled whether the network may be used, so
 * that pages showing online content reload or show their offline state.
 */
public class NetworkChangeEvent {
}
