package com.zaltatro.fanxing.pro.http;

/**
 * Where a failed request went wrong: no network, the server, the reply's protocol, the business
 * rules of the reply, the client itself, or a cancel by the user.
 */
public enum ErrorResponse {
    network, server, protocol, business, client, usercancel
}
