/*
 * Sends live fingerprint pieces through the shared fingerprint HTTP base. Each request carries its
 * piece index, the request type given at construction and a zero user id. The class also checks,
 * per record type, whether a type code is in a fixed supported list.
 */
package com.zaltatro.framework.musichunter;

import android.content.Context;

import java.util.Arrays;
import java.util.Map;

class LiveFingerPrintProtocol extends BaseFingerPrintHttpProtocol {

    private final int requestType;

    public LiveFingerPrintProtocol(Context context, long processId, int requestType) {
        super(context, processId);
        this.requestType = requestType;
    }

    private class LiveRequestPackage extends BaseRequestPackage {

        private final int pieceIndex;

        protected LiveRequestPackage(byte[] data, int pieceIndex) {
            super("https://gateway.example/fingerprint.service/v3/live", data);
            this.pieceIndex = pieceIndex;
        }

        @Override
        protected void fillQueries(Map<String, Object> map) {
            super.fillQueries(map);
            map.put("index", pieceIndex);
            map.put("request_type", requestType);
            map.put("userid", 0);
        }
    }

    @Override
    protected BaseRequestPackage createRequestPackage(RequestData requestData) {
        // Only data and pieceIndex are taken from the RequestData; isLast and index are unused.
        return new LiveRequestPackage(requestData.data, requestData.pieceIndex);
    }

    // sorted, searched with Arrays.binarySearch
    private static final int[] musichunterTypes = {10, 15};

    private static final int[] otherTypes = {8, 10, 12, 15};

    static boolean isTypeSupported(int recordType, int type) {
        return findTypeIndex(recordType, type) >= 0;
    }

    /**
     * Returns the array position when found, or a negative value otherwise. For example, type 12
     * gives index 2 for other record types but is negative under TYPE_MUSICHUNTER.
     */
    static int findTypeIndex(int recordType, int type) {
        int[] types = recordType == RecordType.TYPE_MUSICHUNTER ? musichunterTypes : otherTypes;
        return Arrays.binarySearch(types, type);
    }
}
