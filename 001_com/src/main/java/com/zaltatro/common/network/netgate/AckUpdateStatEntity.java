package com.zaltatro.common.network.netgate;

/**
 * The state of the ACK (backup address) list update, as the background service hands it to the
 * network layer.
 */
public class AckUpdateStatEntity {

    /** When the ACK list was last updated (NetgateIpManager.ackUpdate). */
    public final long updateTime;

    public AckUpdateStatEntity(long updateTime) {
        this.updateTime = updateTime;
    }
}
