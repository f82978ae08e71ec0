package com.zaltatro.common.network.mode;

/**
 * Posted when the network mode (such as offline mode) changed.
 */
public class NetworkModeChangeEvent {
}
