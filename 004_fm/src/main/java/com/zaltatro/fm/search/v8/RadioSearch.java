/*
 * Runs a keyword search for radio channels and programs and turns the JSON reply into a list of
 * RadioEntry objects. search() trims and URL-encodes the keyword into the parameter list of a GET
 * protocol object, whose settings come from a config key. It hands that object and a
 * SearchResultHandler to RequestExecutor2. It then creates a fresh SearchResult and has the
 * handler fill it from the raw reply text. The handler keeps only the status, the error code and
 * the program entries, and it swallows JSON errors, so callers can get a partly filled or empty
 * result.
 */
package com.zaltatro.fm.search.v8;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.module.fm.model.RadioEntry;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.fm.app.FmConfigKeys;
import com.zaltatro.fm.common.FMBaseProtocol;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 电台搜索
 */
public class RadioSearch {

    /**
     * Filled by SearchResultHandler; status and errorCode stay 0 and programs stays empty unless
     * the reply's status is 1.
     */
    public class SearchResult {
        public ArrayList<RadioEntry> programs = new ArrayList<RadioEntry>();
        public int status;
        public int errorCode;
    }

    /**
     * Result of the latest search. search() replaces it with a new object on every call, so
     * entries from earlier calls do not carry over.
     */
    private SearchResult result = new SearchResult();

    /**
     * Reads the raw reply from responseString and adds to the SearchResult passed in; search()
     * calls it directly after the request.
     */
    class SearchResultHandler extends AbsResponseCallback<SearchResult> {
        @Override
        public void getResponseData(SearchResult content) {
            if (DebugLog.isDebug) {
                DebugLog.d("dev log 接收到的电台搜索结果-FM:" + responseString);
            }
            JSONObject json = null;
            try {
                json = new JSONObject(responseString);
                int code = json.optInt("status");
                if (code == 1) {
                    content.errorCode = json.optInt("error_code");
                    content.status = code;
                    // A missing or mistyped data or program_list throws here; the catch below then
                    // ends parsing and keeps any entries already added.
                    JSONObject data = json.getJSONObject("data");
                    JSONArray data_array = data.getJSONArray("program_list");
                    int length = data_array.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject data_entry = data_array.getJSONObject(i);

                        // Entries lacking any of these five keys are skipped; channel_hz and
                        // listener_count are optional.
                        if (data_entry.has("channel_key")
                                && data_entry.has("channel_name")
                                && data_entry.has("channel_image_url")
                                && data_entry.has("program_key")
                                && data_entry.has("program_name")) {
                            RadioEntry entry = new RadioEntry();
                            entry.setChannelKey((long) data_entry.optInt("channel_key"));
                            entry.setChannelName(data_entry.optString("channel_name"));
                            // Frequency is set only when channel_hz is not JSON null, not empty
                            // and not the text "null"; only the part before the first space is
                            // kept, so "98.5 MHz" gives "98.5".
                            if (!data_entry.isNull("channel_hz")) {
                                String freq = data_entry.getString("channel_hz");
                                if (!TextUtils.isEmpty(freq) && !freq.equals("null")) {
                                    entry.setChannelFrequency(freq.split(" ")[0]);
                                }
                            }
                            entry.setChannelImageUrl(data_entry.optString("channel_image_url"));
                            entry.setProgramKey(data_entry.optLong("program_key"));
                            entry.setProgramName(data_entry.optString("program_name"));
                            entry.setListenerCount(data_entry.optInt("listener_count"));

                            content.programs.add(entry);
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    class RadioSearchProtocol extends FMBaseProtocol {
        @Override
        public String getRequestModuleName() {
            return "RadioSearchFMProtocol";
        }

        @Override
        public String getRequestType() {
            return "GET";
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }

        @Override
        public ConfigKey getConfigKey() {
            return FmConfigKeys.channelSearchKey;
        }
    }

    private Context context;

    public RadioSearch(Context context) {
        this.context = context;
    }

    /**
     * 根据关键字搜索电台和节目
     *
     * @param keyword
     */
    public SearchResult search(String keyword) {


        com.zaltatro.fm.common.FMBaseProtocol protocol = new RadioSearchProtocol();

        ArrayList<String> list=new ArrayList<String>(1);

        try {
            //对搜索关键字进行过滤
            keyword = keyword == null ? "" : keyword.trim();
            // The "=" is encoded too: "abc" becomes "abc%3D", and spaces inside the keyword become
            // "+".
            list.add(URLEncoder.encode(keyword+"=", "utf-8"));

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        protocol.setParams(list);


        SearchResultHandler handler = new SearchResultHandler();

        try {
            // The handler's responseString is read after request() returns, so the reply must be
            // in place by then.
            RequestExecutor2.create().request(protocol, handler);
            result = new SearchResult();
            handler.getResponseData(result);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only when request() or parsing throws something other than JSONException, which
        // the handler catches itself.
        return null;
    }


}
