package com.zaltatro.common.network.protocol.checker;

/**
 * Validates the bytes of a response body before a callback gets them; ResponseTypeChecker's
 * ResponseChecker delegates to one of these.
 */
public interface ResponseCheckerImpl {

    int TYPE_JSON = 1;

    int TYPE_XML = 2;

    int TYPE_BINARY = 3;

    int TYPE_TEXT = 4;

    boolean check(byte[] data);

    int getCheckType();
}
