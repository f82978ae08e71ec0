/*
 * Base for upload requests that must carry an authorization value. A subclass passes the value to
 * the constructor, and getHeaders turns it into a single Authorization header using the small
 * name/value Header implementation nested here.
 */
package com.zaltatro.android.musiccloud.procotol.upload;

import com.zaltatro.common.network.protocol.BaseProtocol;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.ParseException;

public abstract class AuthorizedRequest extends BaseProtocol {
    protected String authorization;

    public AuthorizedRequest(String authorization) {
        this.authorization = authorization;
    }

    @Override
    public Header[] getHeaders() {
        // Each call builds a fresh one-element array, so the header always reflects the current
        // authorization field.
        ArrayList headers = new ArrayList<>();
        headers.add(new AuthorizationHeader("Authorization", this.authorization));
        return (Header[]) headers.toArray(new Header[headers.size()]);
    }

    public static class AuthorizationHeader implements Header {
        private String name;
        private String value;

        @Override
        public HeaderElement[] getElements() throws ParseException {
            return null;
        }

        public AuthorizationHeader(String name, String value) {
            this.name = name;
            this.value = value;
        }

        @Override
        public String getName() {
            return this.name;
        }

        @Override
        public String getValue() {
            return this.value;
        }
    }
}
