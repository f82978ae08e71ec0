/*
 * Fetches master users grouped by tag with one POST and flattens the answer into a single list,
 * where each tag header is followed by its users. loadMasters runs the request through
 * RequestExecutor2, and the callback keeps the raw body in responseBody. getResponseData then
 * parses that body into the caller's list, so parsing depends on execute having delivered the body
 * first. Any exception, including a mismatch between the tag and user counts, is caught in
 * loadMasters, which still returns the list with whatever was added.
 */
package com.zaltatro.android.netmusic.discovery.special.master.protocol;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.netmusic.bills.format.NumberFormatUtils;
import com.zaltatro.android.netmusic.discovery.relativelist.entity.RelativeListItem;
import com.zaltatro.android.netmusic.discovery.relativelist.entity.RelativeListItemInfo;
import com.zaltatro.android.netmusic.discovery.relativelist.entity.RelativeListTaggedItem;
import com.zaltatro.android.netmusic.discovery.relativelist.entity.tag.RelativeTag;
import com.zaltatro.android.netmusic.discovery.special.master.bean.SpecialMasterInfo;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.common.utils.StringUtils;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecialMasterProtocol {
    /**
     * Never returns null. On failure the list is either empty or holds the items parsed before the
     * error.
     */
    public ArrayList<RelativeListItem> loadMasters() {
        ArrayList<RelativeListItem> masterList = new ArrayList<>();
        MasterListRequest listRequest = new MasterListRequest();
        ResultCallback callback = new ResultCallback();
        try {
            RequestExecutor2.create().execute(listRequest, callback);
            callback.getResponseData(masterList); // 协议处理任务消耗在callback实现中
        } catch (Exception e) {
            e.printStackTrace();
        }
        return masterList;
    }

    /**
     * Expects status 1 and a data object holding two parallel arrays: tag_list[i] describes a tag,
     * and talent_list[i] is the array of that tag's users. Any other status leaves the list
     * untouched.
     */
    private void parseMasters(ArrayList<RelativeListItem> list, String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            int status = jsonObject.getInt("status");
            if (status == 1) {
                jsonObject = jsonObject.getJSONObject("data");
                JSONArray tagArray = jsonObject.getJSONArray("tag_list");
                JSONArray masterArray = jsonObject.getJSONArray("talent_list");
                int tagArrayLength = tagArray == null ? 0 : tagArray.length();
                int masterArrayLength = masterArray == null ? 0: masterArray.length();
                // The counts must match unless there are no tags. With 3 tags and 2 user arrays,
                // the RuntimeException message names both counts. It is not a JSONException, so it
                // escapes to loadMasters before anything has been added.
                if (tagArrayLength == 0 || tagArrayLength == masterArrayLength) {
                    for (int i = 0; i < tagArray.length(); i++) {
                        JSONObject tagItem = tagArray.getJSONObject(i);
                        JSONArray masters = null;
                        try {
                            // A talent_list entry that is not an array is logged in debug builds,
                            // and its tag is skipped, the same as a missing or empty entry.
                            masters = masterArray.getJSONArray(i);
                        } catch (JSONException e) {
                            if (DebugLog.isDebug()) {
                                e.printStackTrace();
                            }
                        }
                        if (masters == null || masters.length() == 0) {
                            continue;
                        }

                        RelativeListItemInfo info = new RelativeListItemInfo();
                        RelativeTag relativeTag = new RelativeTag();
                        relativeTag.setName(tagItem.optString("tag_name"));
                        // A tag without a name is skipped along with its users; this check runs
                        // after the users check above.
                        if (TextUtils.isEmpty(relativeTag.getName())) {
                            continue;
                        }
                        relativeTag.setId(tagItem.optInt("tag_id"));
                        // The position is the header's own index in the flat list. For example, a
                        // first tag with two users sits at 0 with its users at 1 and 2, and the
                        // next tag's header gets position 3.
                        relativeTag.setPosition(list.size());
                        info.setRelativeTag(relativeTag);
                        list.add(info);
                        for (int j = 0; j < masters.length(); j++) {
                            JSONObject masterItem = masters.getJSONObject(j);
                            RelativeListTaggedItem item = new RelativeListTaggedItem();
                            SpecialMasterInfo masterInfo = new SpecialMasterInfo();
                            masterInfo.setUserId(masterItem.optLong("user_id"));
                            masterInfo.setNickname(masterItem.optString("user_name"));
                            masterInfo.setAvatarUrl(masterItem.optString("user_avatar"));
                            // Both counts are formatted by NumberFormatUtils and given fixed
                            // suffixes; a missing field counts as 0.
                            masterInfo.setPlayText(NumberFormatUtils.formatCount( masterItem.optLong("collection_heat_total")) + "播放");
                            masterInfo.setCollectText(NumberFormatUtils.formatCount(masterItem.optLong("collection_collect_total")) + "收藏");
                            masterInfo.setCollectionTotal(masterItem.optInt("collection_total"));
                            masterInfo.setUserType(masterItem.optInt("user_type"));
                            String signature = masterItem.optString("user_signature");
                            String authInfo = masterItem.optString("user_auth_info");
                            masterInfo.setAuthInfo(authInfo);
                            // For user type 3, non-empty auth info replaces the displayed
                            // signature; authInfo itself is stored either way.
                            if (masterInfo.getUserType() == 3 && !TextUtils.isEmpty(authInfo)) {
                                signature = authInfo;
                            }
                            masterInfo.setSignature(signature);
                            // Each user item links back to its tag header info.
                            item.setTagInfo(info);
                            item.setData(masterInfo);
                            list.add(item);
                        }
                    }
                } else {
                    throw new RuntimeException("SpecialMasterProtocol data exception: tagArrayLength:" + tagArrayLength + " masterArrayLength:" + masterArrayLength);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the POST body. key is the MD5 of appid, appkey, clientver and clienttime,
     * concatenated in that order, and appkey itself is not put in the body. clienttime is in Unix
     * seconds, and mid is derived from the device id.
     */
    public class MasterListRequest extends ProtocolRequest {
        @Override
        public HttpEntity getPostRequestEntity() {
            String appid = ConfigManager2.getInstance().getString(AppConfigKeys.listenUsersdkparamAppid);
            String appkey = ConfigManager2.getInstance().getString(AppConfigKeys.listenUsersdkparamAppkey);
            String clientver = String.valueOf(DisplayUtils.getVersionCode(KGCommonApplication.getContext()));
            String mid = StringUtils.toMid(DisplayUtils.getDeviceId(KGCommonApplication.getContext()));
            String clienttime = String.valueOf(System.currentTimeMillis() / 1000);
            String keyStr = appid + appkey + clientver + clienttime;
            String key = new Md5Helper().getMd5(keyStr);
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("appid", appid);
                jsonObject.put("clientver", clientver);
                jsonObject.put("mid", mid);
                jsonObject.put("clienttime", clienttime);
                jsonObject.put("key", key);
                // Sent as the string "300".
                jsonObject.put("pagesize", Integer.toString(MAX_COUNT));
                StringEntity entity = new StringEntity(jsonObject.toString(), HTTP.UTF_8);
                return entity;
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * The request URL comes from this config key.
         */
        @Override
        public ConfigKey getConfigKey() {
            return AppConfigKeys.LISTEN_SPECIALMODULE_URL_UGC_TALENT_TAG;
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

        @Override
        public String getRequestModuleName() {
            return "SpecialMasterItem";
        }
    }

    /**
     * The page size requested from the server.
     */
    private static final int MAX_COUNT = 300;
    /**
     * Holds the raw body between execute and getResponseData; each instance serves one request.
     */
    public class ResultCallback implements ResponseCallback<ArrayList<RelativeListItem>> {
        private String responseBody;

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            return ResponseTypeChecker.ResponseChecker.xmlChecker;
        }

        /**
         * Null or empty data leaves responseBody unchanged, so parsing then receives null.
         */
        @Override
        public void setContent(byte[] data) {
            if (data != null && data.length > 0) {
                responseBody = new String(data);
            }
        }

        @Override
        public void onResponseHeaders(int statusCode, String msg, int errCode, Header[] headers) {
        }

        @Override
        public void onResponseBody(int statusCode, String msg, int errCode, byte[] data) {
        }

        /**
         * Parses into the list it is given instead of returning a new one.
         */
        @Override
        public void getResponseData(ArrayList<RelativeListItem> list) {
            parseMasters(list, responseBody);
        }
    }
}
