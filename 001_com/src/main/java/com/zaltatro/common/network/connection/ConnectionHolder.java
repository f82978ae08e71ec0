package com.zaltatro.common.network.connection;

/**
 * The connection that requests to one address share (AbsHttpVars.createConnection). It keeps the
 * address; no request opens it yet.
 */
public final class ConnectionHolder {

    final String url;

    ConnectionHolder(String url) {
        this.url = url;
    }
}
