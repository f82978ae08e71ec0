/*
 * Fetches the detail of one MV special by its vid and turns the JSON reply into an MvDetail.
 * requestMvDetail builds a GET request whose URL comes from a config key and hands it, with a
 * Callback, to RequestExecutor2. It then asks the same Callback to parse the reply text it holds
 * into a fresh MvDetail. The Callback's network-listener hooks do nothing, and parsing happens
 * only in getResponseData, which the fetcher calls itself after execute returns.
 */
package com.zaltatro.android.netmusic.mv.protocol;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.android.netmusic.mv.entity.MvDetail;
import com.zaltatro.android.netmusic.mv.entity.MvItem;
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

public class MvDetailFetcher {
    /**
     * Always returns a new MvDetail, never null. When the request fails or the reply is empty,
     * none of its setters are called, so callers should check getStatus() for 1 before using the
     * data.
     */
    public MvDetail requestMvDetail(int vid) {
        Hashtable<String, Object> params = new Hashtable();
        params.put("vid", Integer.valueOf(vid));
        MvDetailRequest request = new MvDetailRequest();
        Callback callback = new Callback();
        MvDetail result = new MvDetail();
        RequestExecutor2 requestExecutor = RequestExecutor2.create();
        request.setParams(params);
        try {
            // A thrown exception is only printed, so execution still reaches the parse step below
            // with whatever reply text the callback holds at that point.
            requestExecutor.execute(request, (ResponseCallback) callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        callback.getResponseData(result);
        return result;
    }

    static class Callback extends AbsResponseCallback<MvDetail> implements NetworkListener {
        Callback() {
        }

        @Override
        public void getResponseData(MvDetail result) {
            // Nothing is parsed when no reply text arrived, and result is left untouched.
            if (!TextUtils.isEmpty(responseString)) {
                try {
                    JSONObject json = new JSONObject(responseString);
                    // status, error and errcode are read from the top level of every JSON reply.
                    // optInt and optString yield 0 and an empty string for missing keys, so a
                    // reply without a status reads as a failure.
                    result.setStatus(json.optInt("status"));
                    result.setError(json.optString("error"));
                    result.setErrorCode(json.optInt("errcode"));
                    // Only status 1 leads into the data block. The getJSONObject and getJSONArray
                    // calls below throw when data, info or mvlist is missing, and the catch then
                    // stops parsing. The fields already set are kept, e.g. a title with no MV
                    // list.
                    if (result.getStatus() == 1) {
                        JSONObject data = json.getJSONObject("data");
                        result.setTimestamp(data.optLong("timestamp"));
                        JSONObject infoObject = data.getJSONObject("info");
                        result.setCategory(infoObject.optString("cate"));
                        result.setVid(infoObject.optInt("vid"));
                        result.setMobileBanner(infoObject.optString("mobile_banner"));
                        result.setMvBanner(infoObject.optString("mvbanner"));
                        result.setHotNum(infoObject.optInt("hot_num"));
                        result.setTitle(infoObject.optString("title"));
                        result.setDescription(infoObject.optString("des"));
                        result.setPublishTime(infoObject.optString("public_time"));
                        // Each entry of info.mvlist becomes one MvItem, in reply order; an empty
                        // array gives an empty list rather than no list.
                        ArrayList<MvItem> mvlist2 = new ArrayList();
                        JSONArray listJsonArray = infoObject.getJSONArray("mvlist");
                        int listLen = listJsonArray.length();
                        for (int i = 0; i < listLen; i++) {
                            MvItem item = new MvItem();
                            JSONObject itemJsonObject = listJsonArray.getJSONObject(i);
                            item.setName(itemJsonObject.optString("name"));
                            item.setPicUrl(itemJsonObject.optString("pic_best"));
                            // 没有高清图时退回普通图
                            if (TextUtils.isEmpty(item.getPicUrl())) {
                                item.setPicUrl(itemJsonObject.optString("pic"));
                            }
                            item.setSinger(itemJsonObject.optString("singer"));
                            item.setMvHash(itemJsonObject.optString("mv_hash"));
                            item.setDescription(itemJsonObject.optString("description"));
                            item.setSize(itemJsonObject.optLong("size"));
                            mvlist2.add(item);
                        }
                        result.setMvList(mvlist2);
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
     * Describes the detail endpoint: a GET with no body, with its URL looked up through the config
     * key and carrying the params set in requestMvDetail.
     */
    static class MvDetailRequest extends ProtocolRequest {
        MvDetailRequest() {
        }

        @Override
        public ConfigKey getConfigKey() {
            return AppConfigKeys.LISTEN_MVMODULE_URL_VSPECIALDETAIL;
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
            return "Discovery_MVDetail";
        }
    }
}
