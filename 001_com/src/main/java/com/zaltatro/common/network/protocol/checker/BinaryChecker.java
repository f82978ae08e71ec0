package com.zaltatro.common.network.protocol.checker;

/**
 * Accepts any non-empty body.
 */
public class BinaryChecker implements ResponseCheckerImpl {

    @Override
    public boolean check(byte[] data) {
        return data != null && data.length > 0;
    }

    @Override
    public int getCheckType() {
        return TYPE_BINARY;
    }
}
