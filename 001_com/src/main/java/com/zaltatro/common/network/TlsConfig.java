package com.zaltatro.common.network;

import java.util.Arrays;
import java.util.List;

import okhttp3.ConnectionSpec;

/**
 * The connection specs of the OkHttp clients of OkHttpClients: modern TLS for https, and plain
 * http.
 */
public class TlsConfig {

    private static final TlsConfig INSTANCE = new TlsConfig();

    public static TlsConfig getInstance() {
        return INSTANCE;
    }

    public List<ConnectionSpec> getSetting() {
        return Arrays.asList(ConnectionSpec.MODERN_TLS, ConnectionSpec.CLEARTEXT);
    }
}
