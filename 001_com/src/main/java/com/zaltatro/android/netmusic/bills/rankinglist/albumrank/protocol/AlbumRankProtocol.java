/*
 * Fetches an album sales ranking. loadRank fills a parameter table and hands it to an
 * AlbumRankPackage, which picks the config key for the rank type. It then passes the package and
 * an AlbumRankResponse to RequestExecutor2. The response object keeps the body handed to
 * setContent, and loadRank reads it back through getResult, which turns the JSON into an
 * AlbumRankResult. An exception during the request or the parse, or an empty body, gives a null
 * result.
 */
package com.zaltatro.android.netmusic.bills.rankinglist.albumrank.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zaltatro.android.netmusic.bills.rankinglist.albumrank.entity.AlbumRankResult;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.network.NetworkListener;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * description:专辑榜排行请求
 */

public class AlbumRankProtocol {

    /**
     * Callers must handle null, which comes back when the request throws, the body is empty or the
     * JSON does not parse. The appid is read from config as a decimal string.
     */
    public static AlbumRankResult loadRank(Context context, @AlbumRankType int type) {
        AlbumRankResult result = null;
        Hashtable<String, Object> params = new Hashtable<>(0);
        long appid;
        try {
            appid = Long.valueOf(ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppid));
        } catch (Exception e) {
            if (DebugLog.isDebug) {
                DebugLog.e("AbsUserInfoRequestPackage", "get appid error");
            }
            // Fallback used whenever the config value cannot be parsed as a long, for example when
            // it is null or empty.
            appid = 2590;
        }
        params.put("appid", appid);
        params.put("version", DisplayUtils.getVersionCode(context));
        params.put("channel", DisplayUtils.getChannelId(context));
        AlbumRankPackage albumRankPackage = new AlbumRankPackage(type);
        albumRankPackage.setParams(params);
        AlbumRankResponse response = new AlbumRankResponse();
        try {
            // The result is read straight after request returns. This relies on the executor
            // having called setContent on this same response object by then; if it has not,
            // getResult sees no body and yields null.
            RequestExecutor2.create().request(albumRankPackage, (ResponseCallback) response);
            result = response.getResult();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Collects the raw body for loadRank. Only setContent and getResponseType do anything; the
     * progress hooks, header and body listeners and the parsed getResponseData callback are all
     * left empty.
     */
    static class AlbumRankResponse implements NetworkListener, ResponseCallback<AlbumRankResult> {

        /**
         * UTF-8 text of the body; null until setContent runs.
         */
        private String responseBody;

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            return ResponseTypeChecker.ResponseChecker.xmlChecker;
        }

        @Override
        public void onResponseBody(int errorCode, String errorMsg, int serverErrorCode, byte[] ResponseBodyBytes) {

        }

        @Override
        public void onResponseHeaders(int statusCode, String statusLine, int serverErrorCode, Header[] headers) {

        }

        /**
         * Builds a new Gson on each call. A null or empty body gives null, and malformed JSON
         * throws, which the try block in loadRank catches.
         */
        public AlbumRankResult getResult() {
            if (TextUtils.isEmpty(responseBody)) {
                return null;
            }
            Gson gson = new Gson();
            return gson.fromJson(responseBody, AlbumRankResult.class);

        }

        @Override
        public void setContent(byte[] ResponseBodyBytes) {
            try {
                // Always decodes as UTF-8 and ignores any charset in the response headers. If
                // decoding fails, the field keeps its previous value.
                responseBody = new String(ResponseBodyBytes, "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }

        }

        @Override
        public void getResponseData(AlbumRankResult result) {

        }

        @Override
        public void onResponseCode(int ver) {

        }

        @Override
        public void onRequestStart() {

        }

        @Override
        public void onConnectSuccess() {

        }

        @Override
        public void onReadStart() {

        }

        @Override
        public void onRequestEnd() {

        }
    }

    /**
     * Describes a GET request with a fixed module name and no POST body. The only per-instance
     * input is the rank type, which decides the config key.
     */
    static class AlbumRankPackage extends ProtocolRequest {

        private int rankType;

        AlbumRankPackage(@AlbumRankType int type) {
            this.rankType = type;
        }

        @Override
        public String getRequestType() {
            return "GET";
        }

        @Override
        public String getRequestModuleName() {
            return "RankingAlbumList";
        }

        @Override
        public ConfigKey getConfigKey() {
            ConfigKey configKey;
            // Example: SEVENDAYS_RANK (2) maps to the seven-day key. Any value outside 0..2, such
            // as 5, falls back to the one-day key, just as ONEDAY_RANK does.
            switch (rankType) {
                case AlbumRankType.ALL_RANK:
                    configKey = ListenConfigKeys.listenAlbummoduleSaleAll;
                    break;
                case AlbumRankType.ONEDAY_RANK:
                    configKey = ListenConfigKeys.listenAlbummoduleSaleOneDay;
                    break;
                case AlbumRankType.SEVENDAYS_RANK:
                    configKey = ListenConfigKeys.listenAlbummoduleSaleSevenDays;
                    break;
                default:
                    configKey = ListenConfigKeys.listenAlbummoduleSaleOneDay;
                    break;
            }
            return configKey;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }
    }
}
