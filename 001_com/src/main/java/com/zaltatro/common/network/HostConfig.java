package com.zaltatro.common.network;

import okhttp3.Dns;

/**
 * How the OkHttp clients of OkHttpClients look up hosts: through the system resolver.
 */
public class HostConfig {

    private static final HostConfig INSTANCE = new HostConfig();

    public static HostConfig getInstance() {
        return INSTANCE;
    }

    public Dns getSetting() {
        return Dns.SYSTEM;
    }
}
