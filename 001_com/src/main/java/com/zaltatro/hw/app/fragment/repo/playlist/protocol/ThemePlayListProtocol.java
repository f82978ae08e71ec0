/*
 * Fetches the theme playlist from the server and decodes it into a ViperThemePlayList.
 * getThemePlayList builds signed query parameters and hands a GET request and a callback to
 * RequestExecutor2. After execute returns, it asks the callback to parse the stored response into
 * a ThemePlayListResult. The callback accepts only status 1 and decodes data.value, a JSON string
 * nested inside the response, with Gson. Any network or parse failure leaves playList null, and
 * getThemePlayList then returns null.
 */
package com.zaltatro.hw.app.fragment.repo.playlist.protocol;

import com.google.gson.Gson;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.useraccount.utils.CodeUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.hw.app.fragment.repo.playlist.dao.ViperThemePlayList;

import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class ThemePlayListProtocol {

    /**
     * Fixed value sent as the keyword parameter on every request.
     */
    private static String KEYWORD = "f695241c-0758-464e-8378-7d77dd1c67d9";

    public ViperThemePlayList getThemePlayList() {
        ThemePlayListResult result = new ThemePlayListResult();
        ThemePlayListRequest request = new ThemePlayListRequest();
        ThemePlayListCallback callback = new ThemePlayListCallback();
        Hashtable<String, Object> params = new Hashtable<>(8);
        int appid = ConfigManager2.getInstance().getInt(ListenConfigKeys.listenUsersdkparamAppid);
        // Wall-clock milliseconds as a string. The same string goes into both the key hash and the
        // clienttime parameter, so the server can recompute the hash.
        String clienttime = System.currentTimeMillis() + "";
        int clientver = CodeUtils.getVersionCode(KGApplication.getContext());
        // The signature is the MD5 of appid, app key, clientver and clienttime concatenated in
        // that order with no separators. For example, appid 1000, clientver 200 and clienttime
        // "12345" hash "1000" + appkey + "200" + "12345". Changing the order or the types changes
        // the hash.
        String key = Md5Helper.getMd5(appid + ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppkey) + clientver + clienttime);
        params.put("appid", appid);
        params.put("clientver", clientver);
        params.put("clienttime", clienttime);
        params.put("keyword", KEYWORD);
        params.put("key", key);
        request.setParams(params);
        try {
            RequestExecutor2.create().execute(request, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Parsing runs only after execute returns. If execute threw, the exception is printed and
        // parsing still runs, leaving playList null unless a response string exists.
        callback.getResponseData(result);
        if (result.playList != null) {
            return result.playList;
        }
        return null;
    }

    /**
     * Holds the parsed response. status is private but written by the callback, which the
     * enclosing class's nesting allows.
     */
    public class ThemePlayListResult {
        private int status;
        public ViperThemePlayList playList;
    }

    public class ThemePlayListCallback extends AbsResponseCallback<ThemePlayListResult> {
        @Override
        public void getResponseData(ThemePlayListResult result) {
            String str = getResponseString();

            if (str != null) {
                if (DebugLog.isDebug)
                    DebugLog.debug("ThemePlayListProtocol", "result:" + str);
                try {
                    JSONObject json = new JSONObject(str);
                    // A missing status reads as 0. Only 1 is treated as success, and every other
                    // value just logs in debug builds.
                    result.status = json.optInt("status", 0);
                    if (result.status == 1) {
                        // If data is absent, optJSONObject returns null. The next line then throws
                        // a NullPointerException, which the catch below absorbs, leaving playList
                        // null.
                        JSONObject data = json.optJSONObject("data");
                        // value holds the playlist as a JSON string rather than an object, so it
                        // is parsed a second time with Gson.
                        String playList = data.optString("value");
                        Gson gson = new Gson();
                        result.playList = gson.fromJson(playList,
                                ViperThemePlayList.class);
                    } else {
                        if (DebugLog.isDebug)
                            DebugLog.error("ThemePlayListProtocol", "request error ");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (DebugLog.isDebug)
                        DebugLog.error("ThemePlayListProtocol", "json error ");
                }
            }
        }
    }

    /**
     * GET request with no body. The endpoint is named only through getConfigKey, since getUrl
     * returns null.
     */
    private class ThemePlayListRequest extends ProtocolRequest {

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }

        @Override
        public String getRequestType() {
            return "GET";
        }

        @Override
        public ConfigKey getConfigKey() {
            return AppConfigKeys.viperThemePlayListUrl;
        }

        @Override
        public String getUrl() {
            return null;
        }
    }

}
