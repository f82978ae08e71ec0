/*
 * Sends fingerprint chunks to the second-stage track id endpoint, adding fpindex 1, request_type 1
 * and fptype 2 to the base queries.
 */
package com.zaltatro.framework.musichunter;

import android.content.Context;

import java.util.Map;

class TrackIdSecondProtocol extends BaseFingerPrintHttpProtocol {

    public TrackIdSecondProtocol(Context context, long processId) {
        super(context, processId);
    }

    class TrackIdSecondRequestPackage extends BaseRequestPackage {
        private boolean isLast;

        public TrackIdSecondRequestPackage(byte[] data, boolean isLast) {
            super("https://gateway.example/fingerprint.service/v3/music_trackid_second", data);
            this.isLast = isLast;
        }

        @Override
        protected void fillQueries(Map<String, Object> map) {
            super.fillQueries(map);
            map.put("fpindex", 1);
            map.put("request_type", 1);
            map.put("fptype", 2);
            // The last flag is sent only for the final chunk; other chunks omit the key rather
            // than sending 0.
            if (isLast)
                map.put("last", 1);
        }
    }

    @Override
    protected BaseRequestPackage createRequestPackage(RequestData requestData) {
        // Only data and isLast are taken from the RequestData.
        return new TrackIdSecondRequestPackage(requestData.data, requestData.isLast);
    }
}
