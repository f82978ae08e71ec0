/*
 * Fetches the category list with a blocking GET and reports failures through LibraryErrorReporter.
 * loadClassficationList runs ClassficationRequest through RequestExecutor2 with the reporter's
 * listener attached, then hands the raw reply bytes and an empty list to ClassficationStore.save.
 * A request exception is reported with an error code and the exception text, and the method
 * returns null. A reply whose status is not "1" is reported with the raw JSON, but the list is
 * still returned.
 */
package com.zaltatro.android.netmusic.bills.classfication.protocol;

import android.content.Context;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.netmusic.bills.classfication.ClassficationStore;
import com.zaltatro.android.netmusic.bills.classfication.entity.ClassficationItem;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.BaseRequestClient;
import com.zaltatro.common.network.ErrorReporter;
import com.zaltatro.common.network.NetworkResponse;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.statistics.report.ErrorEventIds;
import com.zaltatro.framework.statistics.report.LibraryErrorReporter;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class BillClassficationLoader {

    private Context context = null;

    /**
     * Set from the executor after each successful request.
     */
    private NetworkResponse response;

    public BillClassficationLoader(Context context) {
        this.context = context;
    }

    public ArrayList<ClassficationItem> loadClassficationList() {

        ArrayList<ClassficationItem> list = new ArrayList<ClassficationItem>();

        ClassficationRequest classficationRequest = new ClassficationRequest();

        ClassficationResponseParser responseParser = new ClassficationResponseParser();


        LibraryErrorReporter httpReporter = new LibraryErrorReporter(context);

        try {
            RequestExecutor2 core = RequestExecutor2.create();
            // The reporter's listener is attached before execute, and both error reports below
            // take their URL from that listener.
            core.setListener(httpReporter.getListener());
            core.execute(classficationRequest, responseParser);
            if (DebugLog.isDebug) {
                DebugLog.d("libtrace", "手机示例乐库");
            }
            response = core.getResponse();
        } catch (Exception e) {
            // 请求异常时上报错误码和异常内容
            httpReporter.setEventId(ErrorEventIds.altErrorEid);
            JSONObject jsonObject = new JSONObject();
            try {
                // ExpCode comes from ErrorReporter.getErrorCode for the caught exception. A
                // JSONException here only loses the payload, and the report still goes out.
                int stateCode = ErrorReporter.getErrorCode(e);
                jsonObject.put("ExpCode", stateCode);
                jsonObject.put("ExpContent", e.toString());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            httpReporter.setContent(jsonObject.toString());

            String url = httpReporter.getListener().getResponse(null);
            httpReporter.setUrl(url);
            httpReporter.report();

            return null;
        }


        // This runs outside the try, so an exception from ClassficationStore.save propagates to
        // the caller.
        responseParser.getResponseData(list);

        //判断服务器返回数据状态是否正常
        if (!responseParser.isStatusOk()) {
            // A bad status is reported, but the list is still returned, so callers receive
            // whatever save produced rather than null.
            httpReporter.setEventId(ErrorEventIds.mainErrorEid);
            httpReporter.setContent(responseParser.getJsonText());
            String url = httpReporter.getListener().getResponse(null);
            httpReporter.setUrl(url);
            httpReporter.report();

        }

        return list;
    }

    public class ClassficationResponseParser implements ResponseCallback<ArrayList<ClassficationItem>> {

        /**
         * buffer holds the raw reply, and json caches its UTF-8 text so that getJsonText and
         * isStatusOk decode it at most once.
         */
        private byte[] buffer;
        private String json;

        /**
         * Returns "" when no body arrived or decoding fails, so the error report always has a
         * string.
         */
        public String getJsonText() {
            try {
                if(buffer ==null){
                    return "";
                }
                if (json == null) {
                    json = new String(buffer, "UTF-8");
                }
                return json;
            } catch (UnsupportedEncodingException e) {
                return "";
            }
        }

        /**
         * Only an exact, case-sensitive status of "1" counts as ok. A null buffer, invalid JSON or
         * a missing status all throw inside and give false.
         */
        public boolean isStatusOk() {
            try {
                if (json == null) {
                    json = new String(buffer, "UTF-8");
                }
                JSONObject object =  new JSONObject(json);
                if(object.getString("status").equals("1")){
                    return true;
                }
            } catch (Exception e) {
                return false;
            }
            return false;
        }
        
        @Override
        public void setContent(byte[] data) {

            buffer = data;
        }

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {

            return ResponseTypeChecker.ResponseChecker.xmlChecker;
        }

        @Override
        public void getResponseData(ArrayList<ClassficationItem> obj) {

            // The list and the raw bytes go to ClassficationStore.save with true as its third
            // argument; the parser itself does no JSON work here.
            ClassficationStore.save(obj, buffer, true);


        }

        @Override
        public void onResponseBody(int statusCode, String statusMessage, int contentLength, byte[] responseBody) {
        }

        @Override
        public void onResponseHeaders(int statusCode, String statusMessage, int contentLength, Header[] headers) {

        }

    }

    /**
     * Supplies the config key, the GET method and the module name, and returns no POST entity
     * because the request is a GET.
     */
    private class ClassficationRequest extends ProtocolRequest implements BaseRequestClient.RequestPackage {

        @Override
        public ConfigKey getConfigKey() {

            return AppConfigKeys.listenCategorymoduleUrlList;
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

            return "BillsClassfication";
        }
    }

}
