/*
 * Wraps a possibly null InetAddress so that its string form is the host name, falling back to the
 * textual address. A null address, a thrown exception or a null result all give the literal
 * "null".
 */
package com.zaltatro.framework.hack.trace;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.net.InetAddress;

public class InetAddressWrapper {
    private final InetAddress address;

    public InetAddressWrapper(@Nullable InetAddress address) {
        this.address = address;
    }

    @NonNull
    @Override
    public String toString() {
        if (address == null) {
            return "null";
        }

        String url = null;
        try {
            url = address.getHostName();
            if (url == null) {
                url = address.getHostAddress();
            }
        } catch (Throwable ignored) {
        }

        return url == null ? "null" : url;
    }
}
