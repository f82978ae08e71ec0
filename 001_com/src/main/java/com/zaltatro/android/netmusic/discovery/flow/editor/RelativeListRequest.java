/*
 * Downloads the tag-grouped user list and flattens it into a single list. fetchRelativeList sends
 * a GET with platform and version, and then the listener parses the stored body through
 * parseResponse. The result holds one RelativeListItemInfo header per tag, followed by one
 * RelativeListTaggedItem for each user of that tag. Each user points back to its header, and each
 * header records its own index. Failures are caught, so callers get an empty or partial list.
 */
package com.zaltatro.android.netmusic.discovery.flow.editor;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.netmusic.discovery.flow.presenter.item.bean.TopicExtra;
import com.zaltatro.android.netmusic.discovery.relativelist.entity.RelativeListItem;
import com.zaltatro.android.netmusic.discovery.relativelist.entity.RelativeListItemInfo;
import com.zaltatro.android.netmusic.discovery.relativelist.entity.RelativeListTaggedItem;
import com.zaltatro.android.netmusic.discovery.relativelist.entity.tag.RelativeTag;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 按标签分组的用户列表
 *
 */
public class RelativeListRequest {

    /**
     * 获取用户列表
     */
    public ArrayList<RelativeListItem> fetchRelativeList() {
        // Returned even when the request or parse throws, so it is never null.
        ArrayList<RelativeListItem> list = new ArrayList<>();
        RelativeListRequestPackage requestPackage = new RelativeListRequestPackage();
        RelativeListResponseListener responseListener = new RelativeListResponseListener();
        Hashtable<String, Object> params = new Hashtable<>(2);
        params.put("plat", DisplayUtils.getPlatform(KGCommonApplication.getContext()));
        params.put("version", DisplayUtils.getVersionName(KGCommonApplication.getContext()));
        requestPackage.setParams(params);

        try {
            RequestExecutor2 kugouExecutor = RequestExecutor2.create();
            kugouExecutor.execute(requestPackage, responseListener);
            // Parses right after execute returns, using the body the listener captured in
            // setContent.
            responseListener.getResponseData(list);
        } catch (Exception e) {
            if (DebugLog.isDebugMode()) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Requires status 1 and a data object with an info array. A JSONException ends parsing, and
     * the items added so far are kept.
     */
    private void parseResponse(ArrayList<RelativeListItem> itemList, String jsonString) {
        try {
            JSONObject root = new JSONObject(jsonString);
            int status = root.getInt("status");
            JSONArray array;
            int size;
            int listCount;
            JSONArray root_array;
            if (status == 1) {
                root = root.getJSONObject("data");
                if (root != null && root.has("info")) {
                    array = root.getJSONArray("info");
                    size = array.length();

                    if (size != 0) { // 保证它不是空数据
                        for (int i = 0; i < size; i++) { // 解析各个标签
                            // root is reused, first for the current tag object and then, inside
                            // the user loop, for each user object; the tag fields must be read
                            // before that loop overwrites it.
                            root = array.getJSONObject(i);
                            RelativeListItemInfo relativeListParent = new RelativeListItemInfo();
                            RelativeTag tag = new RelativeTag();
                            root_array = root.optJSONArray("list");
                            listCount = root_array == null ? 0 : root_array.length();
                            if (listCount == 0) { // 没有用户的标签跳过
                                continue;
                            }

                            tag.setName(root.optString("tag_name"));
                            tag.setId(root.optInt("tag_id"));
                            RelativeListTaggedItem relativeListTaggedItem;
                            TopicExtra topicExtra;
                            // A tag with an empty tag_name is also dropped together with all its
                            // users, even when its list has entries.
                            if (!TextUtils.isEmpty(tag.getName())) {
                                // Position is the header's index in the flat list, taken before it
                                // is added. For example, a first tag with two users puts its
                                // header at 0 and its users at 1 and 2, so the next header gets
                                // position 3.
                                tag.setPosition(itemList.size());
                                relativeListParent.setRelativeTag(tag);
                                itemList.add(relativeListParent);

                                for (int j = 0; j < listCount; j++) { // 解析标签下的各个用户
                                    root = root_array.getJSONObject(j);
                                    relativeListTaggedItem = new RelativeListTaggedItem();
                                    topicExtra = new TopicExtra();
                                    // User fields go into TopicExtra as written: avatar into url,
                                    // user_intro into imageUrl, and verified into sort, with -1
                                    // when it is absent.
                                    topicExtra.setId(root.optLong("user_id"));
                                    topicExtra.setName(root.optString("user_name"));
                                    topicExtra.setUrl(root.optString("avatar"));
                                    topicExtra.setImageUrl(root.optString("user_intro"));
                                    topicExtra.setSort(root.optInt("verified", -1));
                                    relativeListTaggedItem.setData(topicExtra);
                                    relativeListTaggedItem.setTagInfo(relativeListParent);
                                    itemList.add(relativeListTaggedItem);
                                }
                            }

                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * GET package for the user-list endpoint: URL from the LISTEN_KUHAO_USER_LIST config key, no
     * body, and FlowEditor as the module name.
     */
    public class RelativeListRequestPackage extends ProtocolRequest {

        @Override
        public ConfigKey getConfigKey() {
            return AppConfigKeys.LISTEN_KUHAO_USER_LIST;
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
            return "FlowEditor";
        }
    }

    /**
     * setContent stores the body decoded with the platform default charset, and getResponseData
     * parses it into the caller's list; the header and body callbacks do nothing.
     */
    public class RelativeListResponseListener implements ResponseCallback<ArrayList<RelativeListItem>> {
        private String responseString;

        @Override
        public void setContent(byte[] buffer) {
            if (buffer != null && buffer.length > 0) {
                responseString = new String(buffer);
            }
        }

        @Override
        public void getResponseData(ArrayList<RelativeListItem> itemList) {
            parseResponse(itemList, responseString);
        }

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            return ResponseTypeChecker.ResponseChecker.xmlChecker;
        }

        @Override
        public void onResponseHeaders(int statusCode, String responseBody, int errorCode, Header[] headers) {

        }

        @Override
        public void onResponseBody(int statusCode, String responseBody, int errorCode, byte[] respons) {

        }
    }
}
