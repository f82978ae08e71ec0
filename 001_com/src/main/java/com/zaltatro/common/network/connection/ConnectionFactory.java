package com.zaltatro.common.network.connection;

/** Makes the ConnectionHolder for an address. */
public final class ConnectionFactory {

    private ConnectionFactory() {
    }

    public static ConnectionHolder create(String url) {
        return new ConnectionHolder(url);
    }
}
