/*
 * Requests the recommend-icon list with a GET whose URL comes from a config key, signed with an
 * MD5 key. fetch builds the parameters, runs the request through RequestExecutor2 with
 * IconResponseHandler as the callback, then has the handler parse the body into a RecommendResult.
 * Any exception, or a missing or empty list, makes fetch return null, so callers get either a
 * result holding at least one item or null.
 */
package com.zaltatro.android.mymusic.playlist.recommend;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.android.musiczone.playlist.ZoneConstants;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Helper;

import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the list of recommend icons.
 */

public class RecommendIconFetcher {
    private Context context;

    public RecommendIconFetcher(Context context) {
        this.context = context;
    }

    public RecommendResult fetch() {
        RecommendResult result = new RecommendResult();
        // key is the MD5 of pid, version code, mid and a fixed suffix joined in that order without
        // separators; the same three values also go out as separate parameters next to it.
        String sign = ZoneConstants.DEFAULT_TYPE + DisplayUtils.getVersionCode(KGApplication.getContext()) + DisplayUtils.getMid(KGApplication
                .getContext()) + "kgyzone";
        String key = new Md5Helper().getMd5(sign, "UTF-8");
        Hashtable<String, Object> params = new Hashtable<String, Object>();

        params.put("pid", ZoneConstants.DEFAULT_TYPE);
        params.put("ver", DisplayUtils.getVersionCode(KGApplication.getContext()));
        params.put("mid", DisplayUtils.getMid(KGApplication.getContext()));
        params.put("key", key);

        IconRequest request = new IconRequest();
        IconResponseHandler responseParser = new IconResponseHandler();
        request.setParams(params);
        try {
            RequestExecutor2.create().execute(request, (ResponseCallback) responseParser);
            responseParser.getResponseData(result);
        } catch (Exception e) {
            result.setList(null);
        }
        // A status-1 response whose list array is empty also returns null, the same as a failure.
        if (result.getList() == null || result.getList().size() <= 0) {
            return null;
        }
        return result;
    }

    private class IconResponseHandler extends
            AbsResponseCallback<RecommendResult> {

        /**
         * Expects a status and, for "1", a list of objects with recomid and icon; one
         * RecommendItem is built per entry and the list is set only after every entry parses. Any
         * other status sets success false. A missing field or a non-integer recomid throws and is
         * caught, leaving the list unset.
         */
        @Override
        public void getResponseData(RecommendResult result) {
            // responseString is the raw body held by the base callback. An empty body marks failure and
            // leaves the list unset.
            if (responseString == null || TextUtils.isEmpty(responseString)) {
                result.setSuccess(false);
                return;
            }
            try {
                JSONObject temp = new JSONObject(responseString);
                if (temp.getString("status") == null) {
                    return;
                }
                if ("1".equalsIgnoreCase(temp.getString("status"))) {
                    JSONArray jsonArray = temp.getJSONArray("list");
                    ArrayList<RecommendItem> items = new ArrayList<RecommendItem>();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        RecommendItem item = new RecommendItem();
                        JSONObject itemObj = jsonArray.getJSONObject(i);
                        int recomId = itemObj.getInt("recomid");
                        String icon = itemObj.getString("icon");
                        item.setRecomId(recomId);
                        item.setIcon(icon);

                        items.add(item);
                    }
                    result.setSuccess(true);
                    result.setList(items);
                } else if ("0".equalsIgnoreCase(temp.getString("status"))) {
                    result.setSuccess(false);
                } else {
                    result.setSuccess(false);
                }
            } catch (Exception e) {
                result.setSuccess(false);
            }
        }
    }

    /**
     * A GET with no body whose URL comes from the recommend-icon config key.
     */
    private class IconRequest extends ProtocolRequest {

        @Override
        public ConfigKey getConfigKey() {
            return AppConfigKeys.listenPlaylistmoduleUrlRecomicon;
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
            return "RecommendIcon";
        }
    }

}
