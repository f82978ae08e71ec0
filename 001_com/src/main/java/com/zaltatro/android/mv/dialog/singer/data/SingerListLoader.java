/*
 * Fetches the singers of one MV by its hash and turns the reply into a SingerListResult.
 * loadSingers runs the request on the calling thread, then has the callback parse responseString
 * into the loader's single result object. Failures are reported through public flags: hasError and
 * error for exceptions from the request or callback, and parseFailed for malformed JSON.
 * Publishing singers are listed before the others.
 */
package com.zaltatro.android.mv.dialog.singer.data;

import android.content.Context;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SingerListLoader {

    /**
     * Reset at the start of every loadSingers call, so they describe only the latest load.
     */
    public boolean hasError;
    public Exception error;
    public boolean parseFailed;
    private Context context;
    /**
     * One result object is reused across calls. mvHash is overwritten every time, while status,
     * errorCode, hasPublished and singers change only when a reply with status 1 is parsed.
     */
    private SingerListResult result;

    public SingerListLoader(Context context) {
        this.context = context;
        result = new SingerListResult();
    }

    public SingerListResult loadSingers(String mvHash) {
        SingerRequest request = new SingerRequest();
        Hashtable<String, Object> table = new Hashtable<>(1);
        table.put("mvhash", mvHash);
        request.setParams(table);
        SingerResponseCallback callback = new SingerResponseCallback();
        result.mvHash = mvHash;
        hasError = false;
        error = null;
        parseFailed = false;
        try {
            // The callback parses its inherited responseString only after execute returns. Any
            // exception from either call is caught below, and the result is still returned.
            RequestExecutor2.create().execute(request, callback);
            callback.getResponseData(result);
        } catch (Exception e) {
            e.printStackTrace();
            error = e;
            hasError = true;
        }
        return result;
    }


    private class SingerResponseCallback extends AbsResponseCallback<SingerListResult> {
        @Override
        public void getResponseData(SingerListResult socket) {
            if (DebugLog.isDebugEnabled) {
                DebugLog.d("dev log 接收到的MV歌手请求结果:" + responseString);
            }
            if (DebugLog.isDebugEnabled) {
                DebugLog.logWithTag("devtag", "接收到的MV歌手请求结果:" + responseString);
            }
            try {
                JSONObject jSONObject = new JSONObject(responseString);
                int status = jSONObject.optInt("status");
                // A reply whose status is not 1 leaves the result as it was, apart from mvHash.
                if (status == 1) {
                    socket.errorCode = jSONObject.optInt("error");
                    socket.status = status;
                    // The list is replaced before data is read, so a missing data or info field
                    // leaves an empty list and sets parseFailed.
                    socket.singers = new ArrayList<>();
                    socket.hasPublished = false;

                    JSONObject dataJsob = jSONObject.getJSONObject("data");
                    JSONArray dataJob = dataJsob.getJSONArray("info");

                    int length = dataJob.length();
                    ArrayList<SingerItem> singerItems = new ArrayList<>();
                    ArrayList<SingerItem> notPublisherList = new ArrayList<>();
                    for (int i = 0; i < length; i++) {

                        JSONObject jsonObject = dataJob.getJSONObject(i);
                        String authorName = jsonObject.optString("author_name", "");
                        int authorId = jsonObject.optInt("author_id", 0);
                        // Rows with an empty author_name are dropped and go into neither list.
                        if (StringUtils.isEmpty(authorName)) {
                            // 歌手名为空的，不在显示范围内
                            continue;
                        }
                        SingerItem singerItem = new SingerItem();
                        singerItem.setSingerId(jsonObject.optInt("author_id"));
                        singerItem.setName(jsonObject.optString("author_name"));
                        // An author counts as a publisher only with is_publish equal to 1 and a
                        // positive id. For rows A (is_publish 1, id 5), B (is_publish 1, id 0) and
                        // C (is_publish 0, id 7), the result is A, B, C with only A enabled, and
                        // hasPublished is true.
                        boolean isPublisher = jsonObject.optInt("is_publish") == 1 && authorId > 0;
                        singerItem.setEnabled(isPublisher);
                        if (isPublisher) {
                            socket.hasPublished = true;
                            singerItems.add(singerItem);
                        } else {
                            notPublisherList.add(singerItem);
                        }
                    }
                    // Publishers are added first, then the rest, and each group keeps the reply's
                    // order.
                    if (singerItems.size() > 0) {
                        for (int i = 0; i < singerItems.size(); i++) {
                            socket.singers.add(singerItems.get(i));
                        }
                    }
                    if (notPublisherList.size() > 0) {
                        for (int i = 0; i < notPublisherList.size(); i++) {
                            socket.singers.add(notPublisherList.get(i));
                        }
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
                parseFailed = true;
            }
        }
    }


    public class SingerListResult {
        public int status;
        public int errorCode;
        public boolean hasPublished;
        public String mvHash;
        public ArrayList<SingerItem> singers = new ArrayList<>();
    }

    /**
     * A GET request with no body. Its only parameter is the mvhash set in loadSingers, and it uses
     * the config key returned below.
     */
    private class SingerRequest extends ProtocolRequest {
        @Override
        public ConfigKey getConfigKey() {
            return AppConfigKeys.LISTEN_MVMODULE_VIDEO_AUTHORS;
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
            return "MVSingerProtocol";
        }
    }
}
