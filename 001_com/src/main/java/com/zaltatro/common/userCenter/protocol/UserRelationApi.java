/*
 * Sends a follow request for one user and spreads a success to several places. requestFollowState
 * builds a RelationRequest, which uses the encrypted POST body from AbstractUserPostRequest. It
 * runs the request with a RelationResponseHandler and then copies the handler's NetTaskInfo onto
 * the result. On success the handler notifies FollowStateNotifier and saves relation 1. After
 * that, requestFollowState updates the contact database, posts a FollowChangedEvent2 and saves a
 * second relationship entity.
 */
package com.zaltatro.common.userCenter.protocol;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.framework.database.contact.RegisterUserDao;
import com.zaltatro.common.msgcenter.entity.RelationshipEntity;
import com.zaltatro.common.msgcenter.utils.MsgParser;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.network.protocol.SecureRequest;
import com.zaltatro.common.userCenter.FollowChangedEvent2;
import com.zaltatro.common.userCenter.FollowResult2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.apm.auto.ApmListener;
import com.zaltatro.common.apm.auto.net.NetTaskInfo;
import com.zaltatro.fanxing.follow.FollowStateNotifier;

import de.greenrobot.event.EventBus;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 关注用户
 * 
 *
 */
public class UserRelationApi {

    class RelationRequest extends AbstractUserPostRequest implements SecureRequest {
        
        RelationRequest(int source, long userId) {
            super(source, userId);
        }

        @Override
        public boolean isSecure() {
            return true;
        }

        @Override
        public ConfigKey getConfigKey() {
            return ListenConfigKeys.listenRelationUrlFollow;
        }
    }
    
    /**
     * Keeps the raw body from setContent and parses it in getResponseData. Failure callbacks do nothing, so
     * the result keeps its defaults.
     */
    class RelationResponseHandler extends ApmListener<FollowResult2> {
        private long userId;
        private String body;
        /**
         * Filled only through setNetTaskInfo. requestFollowState reads it after execute, and it
         * stays null if that callback never runs.
         */
        public NetTaskInfo netResponse;

        RelationResponseHandler(long userId) {
            this.userId = userId;
        }

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            return ResponseTypeChecker.ResponseChecker.xmlChecker;
        }
        
        @Override
        public void onResponseHeaders(int statusCode, String e, int errorType, Header[] headers) {
        }
        
        @Override
        public void onResponseBody(int statusCode, String e, int errorType, byte[] body) {
        }

        @Override
        public void setContent(byte[] data) {
            // Only a non-empty payload replaces body. Otherwise it stays null and getResponseData parses
            // nothing.
            if (data != null && data.length > 0) {
                try {
                    // The bytes are decoded as UTF-8. A decoding failure is swallowed and body
                    // stays null.
                    body = new String(data, "UTF-8");
                } catch (Exception e) {
                }
            }
        }

        @Override
        public void getResponseData(FollowResult2 result) {
            String response = body;
            if (response != null) {
                try {
                    JSONObject json = new JSONObject(response);
                    int status = json.getInt("status");
                    if (status == 1) {
                        JSONObject data = json.optJSONObject("data");
                        if (data != null) {
                            // When "data" is absent, is_friend is not set, but status still
                            // becomes 1. optInt yields 0 for a missing is_friend.
                            result.setIsFriend(data.optInt("is_friend"));
                        }
                        result.setStatus(1);
                        // The notifier and the stored relation are updated here, before the caller
                        // updates the database.
                        FollowStateNotifier.notifyFollowChanged();
                        RelationshipEntity following = new RelationshipEntity();
                        following.userId = userId;
                        following.relation = 1;
                        MsgParser.saveRelationship(following);
                    } else {
                        // A failure reply without error_code throws here, and the catch leaves the
                        // error code unset.
                        int errorCode = json.getInt("error_code");
                        result.setErrorCode(errorCode);
                    }
                } catch (Exception e) {
                    if (DebugLog.isDebugEnabled()) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void setNetTaskInfo(NetTaskInfo netTaskInfo) {
            this.netResponse = netTaskInfo;
        }
    }
    
    public FollowResult2 requestFollowState(int source, long userId) {
        FollowResult2 result = new FollowResult2();
        
        // A non-positive id returns the default result without sending anything.
        if (userId <= 0) {
            return result;
        }
        
        RelationRequest request = new RelationRequest(source, userId);
        ResponseCallback handler = new RelationResponseHandler(userId);
        try {
            RequestExecutor2.create().execute(request, handler);
            // Parsing happens only after execute returns, because the body is buffered by
            // setContent during execution.
            handler.getResponseData(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // handler was created as a RelationResponseHandler above, so the cast matches. The info is
        // copied even when the request failed.
        result.setNetTaskInfo(((RelationResponseHandler)handler).netResponse);
        
        if (result.isSuccess()) {
            updateFollowDatabase(userId);
            
            // relation is 3 when is_friend is 1, otherwise 1. The event and the entity use the same
            // rule.
            EventBus.getDefault().post(new FollowChangedEvent2(userId, 1, result.getFollowStatus() == 1 ? 3 : 1));
            
            RelationshipEntity entity = new RelationshipEntity();
            entity.userId = userId;
            entity.relation = result.getFollowStatus() == 1 ? 3 : 1;
            // This save follows the handler's earlier save of relation 1 for the same user.
            MsgParser.saveRelationship(entity);
        }
        
        return result;
    }
        
    public void updateFollowDatabase(long userId) {
        // Passes true, the target id and the logged-in id, which is read at call time.
        RegisterUserDao.updateFollowStatusFlag(true, userId, UserVipHelper.getLoginUserId());
    }
}
