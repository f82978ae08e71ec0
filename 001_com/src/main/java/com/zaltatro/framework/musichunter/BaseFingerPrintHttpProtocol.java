package com.zaltatro.framework.musichunter;

import android.content.Context;

import com.zaltatro.framework.libcommon.RequestManager;
import com.zaltatro.framework.libcommon.ResponseHandler;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base of the fingerprint protocols that post one piece of the recording of the session
 * processId: each subclass builds its request package from the piece's RequestData, naming its
 * address and adding its own queries to the ones set here.
 */
abstract class BaseFingerPrintHttpProtocol extends BaseProtocol {

    protected final long processId;

    public BaseFingerPrintHttpProtocol(Context context, long processId) {
        super(context);
        this.processId = processId;
    }

    protected abstract BaseRequestPackage createRequestPackage(RequestData requestData);

    /**
     * Posts the piece and reads the service's answer. A piece without data is not sent
     * (RecognizeResult.FAKE_INSTANCE); a request that fails, or an answer whose status is not 1,
     * gives a result that is no success. The answer's text is kept as the original content, and
     * each entry of its "data" list is one song, with the offset of the recording into it.
     */
    RecognizeResult recognize(RequestData requestData) {
        if (requestData == null || requestData.data == null) {
            return RecognizeResult.FAKE_INSTANCE;
        }
        boolean fromFC = this instanceof LiveFingerPrintProtocol;
        RecognizeHandler handler = new RecognizeHandler();
        try {
            RequestManager.getInstance(context).request(createRequestPackage(requestData), handler);
        } catch (Exception e) {
            e.printStackTrace();
            return new RecognizeResult(false, null, fromFC);
        }
        NetSongResponse response = new NetSongResponse();
        handler.parseResponse(response);
        return new RecognizeResult(handler.success, handler.success ? response : null, fromFC);
    }

    static class RecognizeHandler implements ResponseHandler<NetSongResponse> {

        private byte[] mData;
        boolean success;

        @Override
        public void setResponseData(byte[] data) {
            mData = data;
        }

        @Override
        public void parseResponse(NetSongResponse t) {
            if (t == null || mData == null || mData.length <= 0) {
                return;
            }
            try {
                String content = new String(mData, Charset.forName("UTF-8"));
                JSONObject json = new JSONObject(content);
                if (json.optInt("status") != 1) {
                    return;
                }
                ArrayList<KGHunterSong> songs = new ArrayList<KGHunterSong>();
                JSONArray data = json.optJSONArray("data");
                for (int i = 0; data != null && i < data.length(); i++) {
                    JSONObject item = data.optJSONObject(i);
                    if (item != null) {
                        songs.add(new KGHunterSong(item.optLong("offset")));
                    }
                }
                t.setOriginalContent(content);
                t.setSongs(songs);
                t.setRecordcount(songs.size());
                success = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * POSTs the piece's bytes to url. The query string holds what fillQueries puts in, then the
     * signature over them and the bytes.
     */
    class BaseRequestPackage extends BaseProtocol.BaseRequestPackage {

        private final byte[] data;

        public BaseRequestPackage(String url, byte[] data) {
            super(url);
            this.data = data;
        }

        /** The session's queries, as the stop request of the same service sends them. */
        protected void fillQueries(Map<String, Object> map) {
            map.put("fpid", processId);
            map.put("area_code", Global.areaCode);
            map.put("include_unpublish", 1);
            map.put("multi_result", 1);
            map.put("userid", 0);
            map.put("token", "");
            map.put("fptype", 2);
            map.put("sdk", 1);
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return data == null ? null : new ByteArrayEntity(data);
        }

        @Override
        public String getGetRequestParams() {
            HashMap<String, Object> params = new HashMap<String, Object>();
            fillQueries(params);
            appendSignature(params, data);
            return MusicHunterUtils.joinParams(params);
        }
    }
}
