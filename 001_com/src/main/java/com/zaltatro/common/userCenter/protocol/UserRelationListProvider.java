/*
 * Fetches one page of a user's relation list (the follow-list URL key) synchronously; the shared
 * UserListParser turns the response into a FollowListResult. The two public methods differ only in
 * which optional fields they leave unset: fetchRelationList sends id_type with the default page
 * size, while fetchRelationListWithType sends an explicit page size and a type. Both return the
 * result even if execution throws.
 */
package com.zaltatro.common.userCenter.protocol;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.FlaggedRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.userCenter.FollowListResult;
import com.zaltatro.common.utils.DebugLog;

import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 获取好友 ， 关注 or 粉丝 列表接口
 */
public class UserRelationListProvider {

    /**
     * 获取好友 ， 关注 or 粉丝 列表
     */
    public FollowListResult fetchRelationList(long targetUserId, int page, int source,int idType) {
        FollowListResult result = new FollowListResult();
        // The constructor order is (targetUserId, source, page, pageSize, idType, type), unlike
        // this method's (page, source). pageSize 0 selects 30, and type -1 leaves type out.
        UserRelationListRequest request = new UserRelationListRequest(targetUserId, source, page,0,idType,-1);
        ResponseCallback callback = new UserListParser();  //重用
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
     * 获取好友 ， 关注 or 粉丝 列表
     */
    public FollowListResult fetchRelationListWithType(long targetUserId, int page, int pagesize, int source,int type) {
        FollowListResult result = new FollowListResult();
        // idType -1 leaves id_type out of the body; a pagesize of 0 passed here still falls back
        // to 30.
        UserRelationListRequest request = new UserRelationListRequest(targetUserId, source, page, pagesize, -1, type);
        ResponseCallback callback = new UserListParser();  //重用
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
    class UserRelationListRequest extends BaseUserInfoRequest implements FlaggedRequest {

        /**
         * Optional values use sentinels: source is sent only above 0, idType and type only at 0 or
         * more, and pageSize 0 means 30. For example, source 0, idType -1, type 2 and pageSize 20
         * yield t_userid, type 2, page and pagesize 20.
         */
        private int source = 0;
        private int page = 0;   //分页参数
        private long targetUserId = 0;
        private int idType;
        private int type;
        private int pageSize;//分页大小

        public UserRelationListRequest(long targetUserId , int source , int page,int pageSize,int idType,int type) {

            this.source = source;
            this.page = page;
            this.targetUserId = targetUserId;
            this.idType = idType;
            this.type = type;
            this.pageSize = pageSize;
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
            return ListenConfigKeys.listenRelationUrlTFollowList;
        }

        @Override
        public HttpEntity getPostRequestEntity() {

            try{


                JSONObject obj = new JSONObject();
                obj.put("t_userid", targetUserId);
                if(source > 0){
                    obj.put("source",source);
                }
                if(idType >= 0){
                    obj.put("id_type",idType);
                }
                if (type >= 0) {
                    obj.put("type",type);
                }
                obj.put("page", page);
                if (pageSize == 0) {
                    obj.put("pagesize", 30);
                } else {
                    obj.put("pagesize", pageSize);
                }

                // Inherited params are put last and override any field with the same name.
                for(Map.Entry<String,Object> entry:params.entrySet()) {

                    obj.put(entry.getKey(), entry.getValue());
                }

                String paramsStr = obj.toString();

                StringEntity paramEntity = new StringEntity(paramsStr);

                return  paramEntity;


            }catch (Exception e){

                // Any failure returns a null entity; the trace is printed only in debug mode.
                if (DebugLog.isDebug()) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public boolean isFlagged() {
            return true;
        }
    }
}
