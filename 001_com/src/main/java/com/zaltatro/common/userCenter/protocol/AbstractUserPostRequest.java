/*
 * Builds the JSON POST body for user-module requests that carry a source value and a target user
 * id. The constructor only stores both values. getPostRequestEntity reads the logged-in user's id
 * and token and merges the params map that the BaseUserInfoRequest constructor filled. It then
 * adds an encrypted "p" field that holds the client time, the token and the target id.
 * RelationRequest in UserRelationApi extends this class and adds only its secure flag and config
 * key.
 */
package com.zaltatro.common.userCenter.protocol;

import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.userinfo.entity.UserInfo;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
import com.zaltatro.common.utils.DebugLog;

import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public abstract class AbstractUserPostRequest extends BaseUserInfoRequest {

    /**
     * Sent in plain form as "source" in the top-level JSON object.
     */
    private int source;
    /**
     * The target user, sent only inside the encrypted "p" block as t_userid, never as a top-level
     * field.
     */
    private long userId;

    public AbstractUserPostRequest(int source, long userId) {
        this.source = source;
        this.userId = userId;
    }

    @Override
    public String getRequestModuleName() {
        return "User";
    }

    @Override
    public HttpEntity getPostRequestEntity() {
        // Any exception is caught and the method returns null instead of an entity. This covers a
        // null login info, which makes info.userId throw, and a failing encryption.
        try {
            UserInfo info = UserVipHelper.getLoginInfo();
            long myID = info.userId;
            String token = info.token;
            JSONObject object = new JSONObject();
            object.put("userid", myID);
            object.put("source", source);
            // Params are copied after userid and source, so a params entry with either key would
            // overwrite the value set above.
            Set<Entry<String, Object>> paramSet = params.entrySet();
            for (Entry<String, Object> item : paramSet) {
                object.put(item.getKey(), item.getValue());
            }

            JSONObject p = new JSONObject();

            // clientTime is the seconds value set when this request object was built, so it
            // matches the clienttime sent in plain form through params.
            p.put("clienttime", clientTime);
            p.put("token", token);
            p.put("t_userid", userId);
            // The plaintext is the JSON string of p, encrypted with the key string read from
            // config under listenUsersdkparamApprsa.
            String encryptText = ParamEncryptor.encrypt(p.toString(),
                    ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamApprsa));

            object.put("p", encryptText);
            String body = object.toString();
            return new StringEntity(body);
        } catch (Exception e) {
            if (DebugLog.isDebugEnabled()) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public String getRequestType() {
        return "POST";
    }

}
