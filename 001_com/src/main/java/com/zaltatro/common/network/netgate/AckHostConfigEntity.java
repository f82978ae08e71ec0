package com.zaltatro.common.network.netgate;

/** The netgate's host configuration for ACK retries: the hosts to try for an address, by level. */
public class AckHostConfigEntity {

    /** One host to try for an address; only KGACKVariables lists them, and nothing reads one yet. */
    public static class UrlHostEntity {
    }
}
