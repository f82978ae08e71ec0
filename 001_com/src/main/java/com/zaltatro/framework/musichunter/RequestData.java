/*
 * Mutable holder for an audio data chunk plus an optional last flag and indices. Static factories
 * each set only some of these fields.
 */
package com.zaltatro.framework.musichunter;

class RequestData {

    public boolean isLast;
    public int index;
    public int pieceIndex;
    public byte[] data;

    /**
     * Fields a factory does not set keep Java defaults: isLast is false, and index and pieceIndex
     * are 0.
     */
    static RequestData ofDataLast(byte[] data, boolean isLast) {
        RequestData requestData = new RequestData();
        requestData.data = data;
        requestData.isLast = isLast;

        return requestData;
    }

    static RequestData ofDataLastIndex(byte[] data, boolean isLast, int index) {
        RequestData requestData = new RequestData();
        requestData.data = data;
        requestData.isLast = isLast;
        requestData.index = index;
        return requestData;
    }

    /**
     * Sets pieceIndex, not index; the live protocol reads pieceIndex.
     */
    static RequestData ofDataIndex(byte[] data, int pieceIndex) {
        RequestData requestData = new RequestData();
        requestData.data = data;
        requestData.pieceIndex = pieceIndex;

        return requestData;
    }

    static RequestData ofData(byte[] data) {
        RequestData requestData = new RequestData();
        requestData.data = data;

        return requestData;
    }
}
