/*
 * Fetches one page of a target user's friend list synchronously. fetchPagedList builds a
 * UserPagedListRequest for the friend-list URL key, runs it through RequestExecutor2, and lets the
 * shared UserListParser fill a FollowListResult. The result is returned even if execution throws,
 * so callers must check its status.
 */
package com.zaltatro.common.userCenter.protocol;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.userCenter.FollowListResult;
import com.zaltatro.common.utils.DebugLog;

import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class UserPagedListProvider {

    /**
     * 获取好友 ， 关注 or 粉丝 列表
     */
    public FollowListResult fetchPagedList(long targetUserId, int page) {

         FollowListResult result = new FollowListResult();

        UserPagedListRequest request = new UserPagedListRequest(targetUserId, page);
        ResponseCallback callback = new UserListParser();
        try {
            RequestExecutor2 executor = RequestExecutor2.create();
            executor.execute(request, callback);
            callback.getResponseData(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 请求类
     */
    class UserPagedListRequest extends BaseUserInfoRequest{


        /**
         * page is sent exactly as given; the page size is fixed at 30 in the body.
         */
        private int page = 0;   //分页参数
        private long targetUserId = 0;

        public UserPagedListRequest(long targetUserId,int page) {

            this.page = page;
            this.targetUserId = targetUserId;
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

        @Override
        public String getRequestModuleName() {
            return "User";
        }

        @Override
        public ConfigKey getConfigKey() {
            return ListenConfigKeys.listenRelationUrlTFriendList;
        }

        @Override
        public HttpEntity getPostRequestEntity() {

            try{


                JSONObject obj = new JSONObject();
                obj.put("t_userid", targetUserId);
                obj.put("page", page);
                obj.put("pagesize", 30);

                // Params inherited from BaseUserInfoRequest are merged last and can replace
                // t_userid, page or pagesize.
                for(Map.Entry<String,Object> entry:params.entrySet()) {

                    obj.put(entry.getKey(), entry.getValue());
                }

                String paramsStr = obj.toString();

                StringEntity paramEntity = new StringEntity(paramsStr);

                return  paramEntity;


            }catch (Exception e){

                // On any error the entity is null; the stack trace is printed only in debug mode.
                if (DebugLog.isDebug()) { // 只有调试模式才打印错误
                    e.printStackTrace();
                }
            }
            return null;

        }
    }
}
