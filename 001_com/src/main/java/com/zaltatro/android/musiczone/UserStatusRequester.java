/*
 * Runs a GET request for a user status report and returns the parsed reply. requestStatus builds a
 * QueryRequest from the caller's parameters, executes it with a StatusResponseHandler, and then
 * has the handler fill the requester's single StatusResult. The same result object is returned on
 * every call, so a reply that fails to parse leaves the values from an earlier call in place.
 */
package com.zaltatro.android.musiczone;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.NetworkRequest2;
import com.zaltatro.common.utils.UrlEncodeUtils;

import java.util.Hashtable;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class UserStatusRequester {

    /**
     * Created once in the constructor, then reused and returned by each requestStatus call; a
     * caller holding a previous result sees it change.
     */
    private StatusResult result;
    
    public UserStatusRequester() {
        result = new StatusResult();
    }
    
    public StatusResult requestStatus(Hashtable<String, String> params) throws Exception{
        QueryRequest request = new QueryRequest(params);
        StatusResponseHandler handler = new StatusResponseHandler();
        
        // Exceptions from execution propagate to the caller, and in that case the result is not
        // touched.
        RequestExecutor2.create().execute(request, handler);
         
        handler.getResponseData(result);
        
        return result;
         
    }
    
    public class StatusResult {
        public int status;
        public String error;
        public String msg;
    }
    
    class QueryRequest implements NetworkRequest2 {

        private Hashtable<String, String> params;

        public QueryRequest(Hashtable<String, String> params) {
            this.params = params;
        }

        @Override
        public String getGetRequestParams() {
            // Builds ?k1=v1&k2=v2 from the map, URL-encoding values in UTF-8 but not keys, and
            // drops the trailing &. For {uid=5} the result is ?uid=5, and an empty map yields an
            // empty string. Hashtable gives no fixed key order.
            String query = "";
            if(params.size() > 0){
                StringBuilder sb = new StringBuilder();
                sb.append("?");
                for (String key : params.keySet()) {
                    sb.append(key);
                    sb.append("=");
                    sb.append(UrlEncodeUtils.urlEncodeWithCharset(params.get(key),"UTF-8"));
                    sb.append("&");
                }
                sb.deleteCharAt(sb.length()-1);
                query = sb.toString();
            }
            return query;
        }

        @Override
        public String getUrl() {
            return ConfigManager2.getInstance().getString(AppConfigKeys.listenYzoneUrlReport);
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
            return "User";
        }

        @Override
        public Header[] getHeaders() {
            return null;
        }
        
    }
    
    class StatusResponseHandler extends AbsResponseCallback<StatusResult> {
        
        @Override
        public void getResponseData(StatusResult result) {
            if (result != null) {
                // Fields are set one at a time, so a missing key throws after the earlier fields
                // were written and leaves a partly updated result.
                if (!TextUtils.isEmpty(responseString)) {
                    try {
                        JSONObject jn = new JSONObject(responseString);
                        result.status = jn.getInt("status");
                        result.error = jn.getString("error");
                        result.msg = jn.getString("msg");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        
    }
}
