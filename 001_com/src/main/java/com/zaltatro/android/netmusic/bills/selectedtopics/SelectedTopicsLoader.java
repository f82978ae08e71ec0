package com.zaltatro.android.netmusic.bills.selectedtopics;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.android.netmusic.discovery.banner.RecDetailLoader;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.BaseRequestClient;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.utils.DisplayUtils;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Loads one page of the selected-topics list synchronously on the calling thread. The reply has
 * the house shape {status, data: {total, info: [topic]}}, and each topic is read the way the
 * recommend page reads its topics.
 */
public class SelectedTopicsLoader {
    private final Context context;
    private int totalCount;

    public SelectedTopicsLoader(Context context) {
        this.context = context;
    }

    /** The page's topics; null when the request fails, empty when the reply holds none. */
    public ArrayList<TopicItem> loadTopics(int page, int pageSize) {
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("page", page);
        params.put("pagesize", pageSize);
        params.put("plat", DisplayUtils.getPlatform(context));
        params.put("version", DisplayUtils.getVersionCode(context));
        TopicsRequest request = new TopicsRequest();
        request.setParams(params);
        TopicsCallback callback = new TopicsCallback();
        ArrayList<TopicItem> topics = new ArrayList<TopicItem>();
        try {
            RequestExecutor2.create().execute(request, callback);
        } catch (Exception e) {
            return null;
        }
        callback.getResponseData(topics);
        return topics;
    }

    /** The total the last successful reply gave; 0 before any. */
    public int getTotalCount() {
        return totalCount;
    }

    private class TopicsCallback extends AbsResponseCallback<ArrayList<TopicItem>> {
        @Override
        public void getResponseData(ArrayList<TopicItem> topics) {
            if (TextUtils.isEmpty(responseString)) {
                return;
            }
            try {
                JSONObject json = new JSONObject(responseString);
                if (json.optInt("status") != 1) {
                    return;
                }
                JSONObject data = json.optJSONObject("data");
                if (data == null) {
                    return;
                }
                totalCount = data.optInt("total");
                JSONArray info = data.optJSONArray("info");
                if (info == null) {
                    return;
                }
                for (int i = 0; i < info.length(); i++) {
                    JSONObject item = info.optJSONObject(i);
                    if (item != null) {
                        topics.add(RecDetailLoader.JsonParser2.parseTopicItem(item));
                    }
                }
            } catch (JSONException e) {
                // Topics read before the bad entry stay in the list.
            }
        }
    }

    private static class TopicsRequest extends ProtocolRequest implements BaseRequestClient.RequestPackage {
        @Override
        public ConfigKey getConfigKey() {
            return AppConfigKeys.listenTopicmoduleUrlIndex;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }

        @Override
        public String getRequestType() {
            return "GET";
        }

        @Override
        public String getRequestModuleName() {
            return "SelectedTopics";
        }
    }
}
