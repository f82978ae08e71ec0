/*
 * Asks the server whether the logged-in user has collected a given playlist and turns the reply
 * into a FavStatusResult. requestFavStatus fills a GET FavStatusRequest with app, client, device
 * and list ids and runs it through RequestExecutor2. Afterwards it always lets
 * FavStatusResponseHandler parse whatever reply text it holds, even when the request threw.
 * Failures never propagate; they show up as status 0 with an error code or message.
 */
package com.zaltatro.android.userCenter.protocol;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.useraccount.utils.CodeUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class FavStatusRequester {
    
    public FavStatusResult requestFavStatus(long createUserId, int createListId, int source) {
        FavStatusResult result = new FavStatusResult();
        FavStatusRequest request = new FavStatusRequest();
        FavStatusResponseHandler responsehander = new FavStatusResponseHandler();
        final Hashtable<String, Object> params = new Hashtable<String, Object>(8);
        params.put("appid", ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppid));
        params.put("clientver", CodeUtils.getVersionCode(KGApplication.getContext()));
        params.put("mid", DisplayUtils.getMid(KGApplication.getContext()));
        params.put("userid", UserVipHelper.getLoginUserId());
        params.put("list_create_userid", createUserId);
        params.put("list_create_listid", createListId);
        params.put("source", source);
        request.setParams(params);
        try {
            RequestExecutor2.create().execute(request, (ResponseCallback) responsehander);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This runs outside the try, so a failed request still reaches the parser; with no reply
        // text the JSON constructor throws and the handler's catch records status 0 and the
        // exception text.
        responsehander.getResponseData(result);
        return result;
    }
    
    private class FavStatusRequest extends ProtocolRequest {
        @Override
        public ConfigKey getConfigKey() {
            return AppConfigKeys.LISTEN_CLOUDLISTMODULE_URL_GET_SONG_COLLECT_STATUS;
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
            return "GuestCloudMusicListFragment";
        }
    }
    
    private class FavStatusResponseHandler extends AbsResponseCallback<FavStatusResult> {
        @Override
        public void getResponseData(FavStatusResult result) {
            try {
                JSONObject responseObj = new JSONObject(responseString);
                int responseObjstatus  = responseObj.optInt("status");
                // A top-level status of 0 is a server refusal, and the result carries the server's
                // error_code. Every failure branch sets success to true; it stays false only when
                // the status is read from data.
                if (responseObjstatus == 0) {
                    result.status = 0;
                    result.errorCode = responseObj.optInt("error_code");
                    result.success = true;
                } else {
                    JSONObject reponsedata = responseObj.optJSONObject("data");
                    if (reponsedata != null) {
                        // total arrives as a string. If it is absent, optString gives an empty
                        // string, Long.valueOf throws NumberFormatException, and the catch below
                        // turns the whole result into a failure. For example, data
                        // {"is_collected":1} yields status 0 with collected false.
                        result.totalCount = Long.valueOf(reponsedata.optString("total"));
                        result.status = 1;
                        int status = reponsedata.optInt("is_collected");
                        // Only the exact value 1 counts as collected or closed; 0, an absent key
                        // or any other number gives false.
                        result.collected = (status == 1);
                        result.closed = reponsedata.optInt("is_closed") == 1;
                    } else {
                        result.status = 0;
                        result.errorMessage = "dataobject is null";
                        result.success = true;
                    }
                }
                
            } catch (Exception e) {
                result.status = 0;
                result.errorMessage = e.toString();
                result.success = true;
            }
            if (DebugLog.isDebug) {
                DebugLog.logDebug("devlog_fav_get", "favstatusentity1 : " + result.collected);
            }
        }
    }
    
    /**
     * An inner, non-static class, so it can only be created through a FavStatusRequester instance,
     * as requestFavStatus does.
     */
    public class FavStatusResult {
        //collectionstatus status: int 1为成功，0失败
        public int status;
        public int errorCode;//error code
        public String errorMessage;
        public boolean success;
        public long totalCount;
        public boolean collected;
        /** The list's owner closed its favourite count to others. */
        public boolean closed;
    }
}
