/*
 * Checked exception that carries only a message, passed straight to Exception.
 */
package com.zaltatro.common.network;

public class NetworkException extends Exception {

    public NetworkException(String msg) {
        super(msg);
    }
}
