package com.zaltatro.framework.mymusic.cloud.sync;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.protocol.NetworkRequest2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.mymusic.cloud.ListSyncData;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Asks the server which songs a list of file hashes are: the answer gives one entry per known
 * hash, the hash as its title and the song's audio name as its subtitle (the scan compares that
 * name with a downloaded file's name).
 */
public class ListSyncLoader {

    /** The address of the hash lookup. */
    static final ConfigKey LIST_SYNC_URL = new ConfigKey("listen.cloudmusic.url.list_sync_by_hash");

    private final Context context;

    public ListSyncLoader(Context context) {
        this.context = context;
    }

    /** The entries for the hashes; code 0 (not valid) when there is no address, no hash or no answer. */
    public ListSyncData loadSyncData(List<String> hashKeys, int type) {
        ListSyncData data = new ListSyncData();
        String url = ConfigManager2.getInstance().getString(LIST_SYNC_URL);
        if (TextUtils.isEmpty(url) || hashKeys == null || hashKeys.isEmpty()) {
            return data;
        }
        JsonCallback callback = new JsonCallback();
        try {
            RequestExecutor2.create().execute(new SyncRequest(url, hashKeys, type), callback);
        } catch (Exception e) {
            DebugLog.logException(e);
            return data;
        }
        String body = callback.getResponseString();
        if (TextUtils.isEmpty(body)) {
            return data;
        }
        try {
            JSONObject json = new JSONObject(body);
            data.code = json.optInt("status");
            JSONArray array = json.optJSONArray("data");
            data.list = new ArrayList<ListSyncData.PlaylistInfo>();
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    if (item == null) {
                        continue;
                    }
                    ListSyncData.PlaylistInfo info = new ListSyncData.PlaylistInfo();
                    info.setTitle(item.optString("hash"));
                    info.setSubtitle(item.optString("audio_name"));
                    data.list.add(info);
                }
            }
            data.total = data.list.size();
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        return data;
    }

    private static class SyncRequest implements NetworkRequest2 {
        private final String url;
        private final List<String> hashKeys;
        private final int type;

        SyncRequest(String url, List<String> hashKeys, int type) {
            this.url = url;
            this.hashKeys = hashKeys;
            this.type = type;
        }

        @Override
        public String getUrl() {
            return url;
        }

        /** {"type": type, "data": [{"hash": ...}, ...]} */
        @Override
        public HttpEntity getPostRequestEntity() {
            try {
                JSONArray array = new JSONArray();
                for (String hash : hashKeys) {
                    array.put(new JSONObject().put("hash", hash));
                }
                JSONObject body = new JSONObject();
                body.put("type", type);
                body.put("data", array);
                return new StringEntity(body.toString(), "UTF-8");
            } catch (Exception e) {
                DebugLog.logException(e);
                return null;
            }
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

        @Override
        public Header[] getHeaders() {
            return null;
        }

        @Override
        public String getRequestModuleName() {
            return "ListSync";
        }

        @Override
        public String getGetRequestParams() {
            return "";
        }
    }

    private static class JsonCallback extends AbsResponseCallback<Object> {
        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            return ResponseTypeChecker.ResponseChecker.jsonChecker;
        }

        @Override
        public void getResponseData(Object holder) {
        }
    }
}
