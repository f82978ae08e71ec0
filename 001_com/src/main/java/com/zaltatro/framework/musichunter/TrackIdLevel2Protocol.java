/*
 * Sends a fingerprint chunk to the level-2 track id endpoint, always as one final request. fptype
 * 2, request_type 0 and last 1 are added to the base queries.
 */
package com.zaltatro.framework.musichunter;

import android.content.Context;

import java.util.Map;

class TrackIdLevel2Protocol extends BaseFingerPrintHttpProtocol {

    public TrackIdLevel2Protocol(Context context, long processId) {
        super(context, processId);
    }

    private class TrackIdLevel2RequestPackage extends BaseRequestPackage {

        public TrackIdLevel2RequestPackage(byte[] data) {
            super("https://gateway.example/fingerprint.service/v2/music_trackid_level2", data);
        }

        @Override
        protected void fillQueries(Map<String, Object> map) {
            super.fillQueries(map);
            map.put("fptype", 2);
            map.put("request_type", 0);
            map.put("last", 1);
        }
    }

    @Override
    protected BaseRequestPackage createRequestPackage(RequestData requestData) {
        // Only the data is used; isLast and the indices of the RequestData are ignored.
        return new TrackIdLevel2RequestPackage(requestData.data);
    }
}
