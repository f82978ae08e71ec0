/*
 * Looks up a campus card call number for a user id through a signed GET request and turns the JSON
 * reply into a CampusCardResult. queryCallNumber builds a CallNumberRequest, runs it synchronously
 * through RequestExecutor2 with a CallNumberCallback, then asks the callback to fill a fresh
 * result. The request carries the card id, the user id, the SIM number when known and a signature,
 * and the callback maps the returnCode into flags on the result.
 */
package com.zaltatro.common.useraccount.login;

import android.text.TextUtils;

import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.business.unicom.config.PeriodUtils;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.statistics.cscc.util.SignUtils;
import com.zaltatro.common.useraccount.entity.CampusCardResult;
import com.zaltatro.common.utils.DebugLog;

import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class CallNumberQuery {

    /**
     * Log tag; also read by the inner callback when it warns about a bad reply.
     */
    String tag = CallNumberQuery.class.getSimpleName();
    
    /**
     * Returns null when execute or parsing throws; otherwise a new result, which keeps its
     * defaults when the reply body is empty. Example: a reply with returnCode 090602 yields a
     * result whose alreadyBound flag is set and whose success flag is not.
     */
    public CampusCardResult queryCallNumber(String cardid,long kugouid) {
        CampusCardResult result = null;
        
        CallNumberRequest request = new CallNumberRequest(cardid,kugouid);
        CallNumberCallback callback = new CallNumberCallback();
        RequestExecutor2 executor = RequestExecutor2.create();
        try {
            executor.execute(request, callback);
            result = new CampusCardResult();
            callback.getResponseData(result);
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }
    class CallNumberRequest extends ProtocolRequest {

        CallNumberRequest(String cardid,long kugouid) {
            params = new Hashtable<String, Object>();
            String simNo = PeriodUtils.getSim();
            // The signature covers the card id, the user id as decimal text, the SIM number and a
            // fixed suffix, concatenated in that order, so the server side must rebuild it in the
            // same order; it is computed even when simno itself is left out of params below.
            String signature = SignUtils.sign((cardid + String.valueOf(kugouid) + simNo + "unicampus").getBytes());
            params.put("callNumber", cardid);
            params.put("kugouid", kugouid);
            if (simNo != null) {
                params.put("simno", simNo);
            }
            if (signature != null) {
                params.put("m", signature);
            }

        }

        @Override
        public ConfigKey getConfigKey() {
            return ListenConfigKeys.listenUnicommoduleUrlQrycampusfuser;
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
        public HttpEntity getPostRequestEntity() {
            return null;
        }
        
    }
    public class CallNumberCallback extends AbsResponseCallback<CampusCardResult> {

        @Override
        public void getResponseData(CampusCardResult tn) {
            if (tn == null)
                return;
            // responseString is inherited from AbsResponseCallback; an empty reply returns early
            // and leaves tn untouched.
            if (TextUtils.isEmpty(responseString))
                return;
            try {
                JSONObject object = new JSONObject(responseString);
                if (object.optString("returnCode") == null){
                    if (DebugLog.enabled){
                        DebugLog.warn(tag, "服务器返回数据出错");
                    }
                    return;
                }
                String returnCode = object.optString("returnCode");
                String description = object.optString("description");
                if (!TextUtils.isEmpty(returnCode)) {
                    tn.setReturnCode(object.optString("returnCode"));
                    // Only three codes set a flag; any other code is kept just as the returnCode
                    // text.
                    if (returnCode.equals("000000")) {
                        tn.setSuccess(true);
                    } else if (returnCode.equals("090602")) {
                        tn.setAlreadyBound(true);
                    } else if (returnCode.equals("090610")) {
                        tn.setNotBound(true);
                    } else if (returnCode.equals("090611")) {
                    }
                }
                if (!TextUtils.isEmpty(description)) {
                    tn.setDescription(description);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
