/*
 * Fetches one page of MV specials and parses the JSON reply into an MvListResult. requestMvList
 * puts the type, sort and optional paging values into a parameter table and runs an MvListRequest
 * through RequestExecutor2 with a Callback. It then has the Callback parse the reply text it holds
 * into a new result, which is tagged with the requested sort type. The Callback's listener hooks
 * are empty; the fetcher calls the parse step itself after execute returns.
 */
package com.zaltatro.android.netmusic.mv.protocol;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.android.netmusic.mv.entity.MvListItem;
import com.zaltatro.android.netmusic.mv.entity.MvListResult;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.NetworkListener;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;

import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class MvListFetcher {
    /**
     * page and pagesize are sent only when above zero, so 0 or a negative value leaves them out of
     * the request. For example, (1, 2, 0, 20) sends type, sorttype and pagesize but no page.
     */
    public MvListResult requestMvList(int type, int sortType, int page, int pagesize) {
        Hashtable<String, Object> params = new Hashtable();
        params.put("type", Integer.valueOf(type));
        params.put("sorttype", Integer.valueOf(sortType));
        if (page > 0) {
            params.put("page", Integer.valueOf(page));
        }
        if (pagesize > 0) {
            params.put("pagesize", Integer.valueOf(pagesize));
        }
        MvListRequest request = new MvListRequest();
        request.setParams(params);
        Callback callback = new Callback();
        MvListResult result = new MvListResult();
        RequestExecutor2 requestExecutor = RequestExecutor2.create();
        try {
            // Failures here are only printed; the parse below still runs, and with no reply text
            // it leaves the result unparsed.
            requestExecutor.execute(request, (ResponseCallback) callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        callback.getResponseData(result);
        // Set after parsing and on every path, so even a failed result reports which sort it was
        // asked for.
        result.setSortType(sortType);
        return result;
    }

    static class Callback extends AbsResponseCallback<MvListResult> implements NetworkListener {
        Callback() {
        }

        @Override
        public void getResponseData(MvListResult result) {
            // Empty reply text means no field is set. For any JSON reply, the top-level status,
            // error and errcode are read, defaulting to 0 and an empty string when absent.
            if (!TextUtils.isEmpty(responseString)) {
                try {
                    JSONObject json = new JSONObject(responseString);
                    result.setStatus(json.optInt("status"));
                    result.setError(json.optString("error"));
                    result.setErrorCode(json.optInt("errcode"));
                    if (result.getStatus() == 1) {
                        // Only status 1 goes on. A missing data object or info array throws and is
                        // caught below, so total and timestamp may already be set while the list
                        // is not.
                        JSONObject data = json.getJSONObject("data");
                        result.setTotal(data.optInt("total"));
                        result.setTimestamp(data.optLong("timestamp"));
                        JSONArray array = data.getJSONArray("info");
                        int infoArrayLength2 = array.length();
                        ArrayList<MvListItem> mvlist2 = new ArrayList();
                        // Each info entry becomes one MvListItem, in reply order; missing keys
                        // fall back to 0 or an empty string.
                        for (int i = 0; i < infoArrayLength2; i++) {
                            MvListItem item = new MvListItem();
                            JSONObject infoObject = array.getJSONObject(i);
                            item.setDescription(infoObject.optString("des"));
                            item.setPublishTime(infoObject.optString("public_time"));
                            item.setTitle(infoObject.optString("title"));
                            item.setMvCount(infoObject.optInt("mvcount"));
                            item.setVid(infoObject.optInt("vid"));
                            item.setMobileBanner(infoObject.optString("mobile_banner"));
                            item.setMvBanner(infoObject.optString("mvbanner"));
                            item.setHotNum(infoObject.optInt("hot_num"));
                            mvlist2.add(item);
                        }
                        result.setList(mvlist2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onRequestStart() {
        }

        @Override
        public void onConnectSuccess() {
        }

        @Override
        public void onResponseCode(int progress) {
        }

        @Override
        public void onReadStart() {
        }

        @Override
        public void onRequestEnd() {
        }
    }

    /**
     * A GET request with no body, whose URL is taken from the config key for the list endpoint; it
     * returns a fixed module name string.
     */
    static class MvListRequest extends ProtocolRequest {
        MvListRequest() {
        }

        @Override
        public ConfigKey getConfigKey() {
            return AppConfigKeys.LISTEN_MVMODULE_URL_VSPECIAL;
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
            return "Discovery_MVList";
        }
    }
}
