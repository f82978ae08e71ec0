package com.zaltatro.common.network.netgate;

/**
 * The state of the ACK (backup address) list update, as the background service hands it to the
 * network layer.
 */
public class AckUpdateStatEntity {
}
