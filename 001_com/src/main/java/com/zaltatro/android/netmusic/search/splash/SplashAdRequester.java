/*
 * Fetches the search splash ads for a query and turns the JSON reply into a TaskResult holding a
 * SplashResult. querySplash builds SplashQueryRequest from the query and the caller's own ad
 * windows, runs it through RequestExecutor2 with a SplashResponseHandler, and then has that
 * handler fill the result. The handler keeps the decoded body from setContent until
 * getResponseData, so each handler serves one request. The handler also writes the network task
 * info into the outer requestHandle field, which all requests on the same requester share.
 */
package com.zaltatro.android.netmusic.search.splash;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.TaskResult;
import com.zaltatro.android.useraccount.UserVipManager;
import com.zaltatro.common.apm.auto.ApmListener;
import com.zaltatro.common.apm.auto.net.NetTaskInfo;
import com.zaltatro.common.business.unicom.UnicomProxyHelper;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.BaseProtocol;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.PassRecommendArgsUtil;
import com.zaltatro.common.utils.UrlEncodeUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashAdRequester {

    /**
     * Non-static inner class, so setNetTaskInfo can write the enclosing requester's requestHandle.
     */
    class SplashResponseHandler extends ApmListener<TaskResult<SplashResult>> {

        private String responseBody;

        @Override
        public void setNetTaskInfo(NetTaskInfo netTaskInfo) {
            requestHandle = netTaskInfo;
        }

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            return ResponseTypeChecker.ResponseChecker.xmlChecker;
        }

        @Override
        public void setContent(byte[] bytes) {
            // Null or empty bytes leave responseBody untouched, so a response with no body reaches
            // getResponseData with a null string.
            if (bytes != null && bytes.length > 0) {
                try {
                    responseBody = new String(bytes, "UTF-8");
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }

        /**
         * Left empty, like onResponseBody below; the body is taken only from setContent.
         */
        @Override
        public void onResponseHeaders(int code, String message, int subCode, Header[] headers) {

        }

        @Override
        public void onResponseBody(int code, String message, int subCode, byte[] bytes) {

        }

        /**
         * Maps the envelope onto result. Status 1 marks success and parses data; status 0 records
         * error_code and also marks success when that code is 0; any other status sets nothing. A
         * JSONException is logged, not rethrown, so fields already set stay set.
         */
        @Override
        public void getResponseData(TaskResult<SplashResult> result) {
            JSONObject root;
            try {
                root = new JSONObject(responseBody);
                int status = root.optInt("status");
                if (status == 1) {
                    result.setStatus(1);
                    if (root.has("data") && !root.isNull("data")) {
                        JSONObject dataObject = root.getJSONObject("data");
                        SplashResult splashResult = new SplashResult();
                        splashResult.setTimestamp(dataObject.optLong("timestamp"));
                        // The result is attached before its lists are parsed. If a later value is
                        // malformed, for example a non-integer in "discard" that makes getInt
                        // throw, the caller still gets status 1 and a partly filled SplashResult.
                        result.setData(splashResult);
                        if (dataObject.has("discard") && !dataObject.isNull("discard")) {
                            JSONArray discardArray = dataObject.getJSONArray("discard");
                            List<Integer> discardList = new ArrayList<>();
                            for (int i = 0; i < discardArray.length(); i++) {
                                discardList.add(discardArray.getInt(i));
                            }
                            splashResult.setDiscardIds(discardList);
                        }
                        // "least_id" is stored as leastIds. An absent or null key leaves the empty
                        // list SplashResult starts with.
                        if (dataObject.has("least_id") && !dataObject.isNull("least_id")) {
                            JSONArray caredArray = dataObject.getJSONArray("least_id");
                            List<Integer> caredList = new ArrayList<>();
                            for (int i = 0; i < caredArray.length(); i++) {
                                caredList.add(caredArray.getInt(i));
                            }
                            splashResult.setLeastIds(caredList);
                        }
                        if (dataObject.has("realtime") && !dataObject.isNull("realtime")) {
                            JSONArray adsArray = dataObject.getJSONArray("realtime");
                            // Missing keys in an entry give defaults, but a non-object element
                            // makes getJSONObject throw. setAds runs only after the loop, so that
                            // drops every ad parsed before it.
                            List<SearchAd> ads = new ArrayList<>(adsArray.length());
                            for (int i = 0; i < adsArray.length(); i++) {
                                JSONObject adObject = adsArray.getJSONObject(i);
                                SearchAd bean = new SearchAd();
                                bean.setId(adObject.optInt("id"));
                                bean.setTitle(adObject.optString("title"));
                                bean.setCoverUrl(adObject.optString("img600"));
                                bean.setShowTimes(adObject.optInt("show_times"));
                                bean.setShowMechanism(adObject.optInt("show_mechanism"));
                                bean.setAdmaster(adObject.optString("admaster"));
                                bean.setStartTime(adObject.optString("start_time"));
                                bean.setEndTime(adObject.optString("end_time"));
                                bean.setRedirectType(adObject.optInt("redirect_type"));
                                bean.setRedirectUrl(adObject.optString("redirect_url"));
                                bean.setListenId(adObject.optInt("listen_id"));
                                bean.setListenType(adObject.optInt("listen_type"));
                                bean.setListenName(adObject.optString("listen_name"));
                                bean.setListenSingerId(adObject.optInt("listen_singer_id"));
                                bean.setListenSingerName(adObject.optString("listen_singer_name"));
                                bean.setListenListId(adObject.optInt("listen_list_id"));
                                bean.setListenListUid(adObject.optInt("listen_list_uid"));
                                bean.setListenListDesc(adObject.optString("listen_list_desc"));
                                // Stamped with the device clock while parsing, so entries from one
                                // reply get nearly equal stamps.
                                bean.setLoadTimestamp(System.currentTimeMillis());
                                ads.add(bean);
                            }
                            splashResult.setAds(ads);
                        }

                    }
                }
                else if (status == 0) {
                    // getInt throws if error_code is missing; the catch below swallows this and
                    // the status stays unset. Example: {"status":0,"error_code":0} yields status 1
                    // and error code 0.
                    int errorCode = root.getInt("error_code");
                    result.setErrorCode(errorCode);
                    // an error_code of 0 still counts as success
                    if (errorCode == 0)
                        result.setStatus(1);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Public, and written by each handler's setNetTaskInfo, so it holds the info of the latest
     * request; it is null until a handler sets it.
     */
    public NetTaskInfo requestHandle;

    /**
     * The request object is built outside the try, so anything its constructor throws, such as for
     * a null ownAds, reaches the caller. Only failures during the request or the parsing become
     * status 0.
     */
    public TaskResult<SplashResult> querySplash(SplashQuery query, List<AdTimeWindow> ownAds) {
        TaskResult<SplashResult> result = new TaskResult<>();
        SplashQueryRequest protocol = new SplashQueryRequest(query, ownAds);
        ResponseCallback responseCallback = new SplashResponseHandler();
        try {
            RequestExecutor2.create().request(protocol, responseCallback);
            responseCallback.getResponseData(result);
        } catch (Exception e) {
            result.setStatus(0);
        }
        return result;
    }

    class SplashQueryRequest extends BaseProtocol {

        SplashQueryRequest(SplashQuery query, List<AdTimeWindow> ownAds) {
            // Hashtable rejects null values, so each put needs a non-null value; for that reason a
            // null query falls back to "" and an encoded "{}".
            this.params = new Hashtable<>();
            this.params.put("plat", DisplayUtils.getPlatform(KGApplication.getContext()));
            this.params.put("version", DisplayUtils.getVersionCode(KGApplication.getContext()));
            this.params.put("channel", DisplayUtils.getChannelId(KGApplication.getContext()));
            this.params.put("operator", DisplayUtils.getOperator());
            this.params.put("networktype", DisplayUtils.getNetworkType(KGApplication.getContext()));
            // Encoded here, whereas keyword, song and own_ads arrive already encoded from
            // SplashQuery and AdTimeWindow.
            this.params.put("phonebrand", UrlEncodeUtils.urlEncode(DisplayUtils.getPhoneBrand()));
            this.params.put("ismonthly", (UnicomProxyHelper.isUnicomProxyOn()) ? 1 : 0);
            this.params.put("isvip", (UserVipManager.isVip()) ? 1 : 0);
            // Index 0 is used as the width and index 1 as the height.
            int[] wh = DisplayUtils.getScreenSize(KGApplication.getContext());
            int width = wh[0];
            int height = wh[1];
            this.params.put("width", width);
            this.params.put("height", height);
            this.params.put("imei", DisplayUtils.getDeviceId(KGApplication.getContext()));
            this.params.put("keyword", query == null ? "" : query.getKeyword());
            this.params.put("song", query == null ? UrlEncodeUtils.urlEncode("{}") : query.getSongJson());
            this.params.put("own_ads", AdTimeWindow.buildOwnAdsParam(ownAds));
            PassRecommendArgsUtil.putCommonArgs(this.params);
        }

        @Override
        public String getUrl() {
            // The endpoint is read from config on every call rather than fixed.
            return ConfigManager2.getInstance().getString(AppConfigKeys.listenAdmoduleUrlSearchPopup);
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }

        @Override
        public String getMethod() {
            return "GET";
        }

        @Override
        public String getRequestModuleName() {
            return "new splash query";
        }
    }
}
