/*
 * Fetches a price list with a GET request to the URL held under the music store price-list config
 * key and turns the JSON reply into a map of maps of strings. fetchFeeMap builds a FeeMapRequest
 * and a FeeMapCallback, runs them through RequestExecutor2, then asks the callback to parse the
 * text its setContent kept. A failed request is only printed, so the caller gets an empty map
 * rather than an exception.
 */
package com.zaltatro.framework.useraccount.requests;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DebugLog;

import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class FeeMapFetcher {

    /**
     * Returns a new map, never null; it stays empty when the request throws, no body was stored or
     * the JSON did not parse.
     */
    public HashMap<String, HashMap<String, String>> fetchFeeMap() {
        HashMap<String, HashMap<String, String>> map = new HashMap<String, HashMap<String, String>>();

        FeeMapRequest request = new FeeMapRequest();
        ResponseCallback callback = new FeeMapCallback();
        RequestExecutor2 executor= RequestExecutor2.create();
        try {
            executor.execute(request, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even after an exception, so parsing uses whatever text setContent stored before
        // this point, if any.
        callback.getResponseData(map);

        return map;
    }

    class FeeMapRequest extends ProtocolRequest{
        @Override
        public String getRequestType() {
            return "GET";
        }

        @Override
        public String getRequestModuleName() {
            return null;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }

        @Override
        public ConfigKey getConfigKey() {
            return AppConfigKeys.LISTEN_MUSICSTORE_URL_PRICELIST;
        }
    }

    public static class FeeMapCallback implements ResponseCallback<HashMap<String, HashMap<String, String>>> {

        /**
         * Null until setContent receives a non-empty body that decodes as UTF-8; empty or null
         * data leaves it as it was.
         */
        private String responseText;

        @Override
        public void setContent(byte[] data) {
            if (data != null && data.length > 0) {
                try {
                    responseText = new String(data, "UTF-8");
                    if(DebugLog.isDebug){
                        DebugLog.print("musicfees", responseText);
                    }
                } catch (Exception e) {
                }
            }
        }

        @Override
        public void onResponseBody(int result, String response, int contentLength,
                      byte[] realDwonloadPathbyte) {

        }

        @Override
        public void onResponseHeaders(int responseCode, String str,
                      int contentLength, Header[] headers) {

        }

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            return ResponseTypeChecker.ResponseChecker.xmlChecker;
        }

        @Override
        public void getResponseData(HashMap<String, HashMap<String, String>> result) {
            // 两层 JSON 对象转换为两层 map，值统一转为字符串
            if(result == null || TextUtils.isEmpty(responseText)){
                return;
            }

            // Example: {"a":{"x":1,"y":"z"}} yields a → {x="1", y="z"}. A top-level value that is
            // not an object makes getJSONObject throw, which ends the loop; groups already put
            // stay in result.
            try {
                JSONObject data = new JSONObject(responseText);
                Iterator<String> it = data.keys();
                while(it.hasNext()){
                    String curKey = it.next();
                    JSONObject curValue = data.getJSONObject(curKey);
                    Iterator<String> it2 = curValue.keys();
                    HashMap<String, String> map = new HashMap<String, String>();
                    while(it2.hasNext()){
                        String key = it2.next();
                        // toString turns numbers, booleans and nested arrays or objects into their
                        // text form.
                        String value = curValue.get(""+key).toString();
                        map.put(key, value);
                    }
                    result.put(curKey, map);
                }

            }catch (Exception e) {
                e.printStackTrace();
            }

        }
    }



}
