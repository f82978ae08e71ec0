package com.zaltatro.common.network.netgate;

/**
 * The ack protocol settings that a host key maps to (NetgateManager.getProtocolEntity). Only
 * KGACKVariables hands one on, and nothing reads one yet.
 */
public class HostKeyProtocolEntity {
}
