/*
 * Loads a target user's profile synchronously and fills a PersonalInfo. fetchUserInfo builds a
 * UserInfoRequest and runs it through RequestExecutor2 with a UserInfoResponseParser; only if
 * execution does not throw does the parser copy fields from the stored responseString into the
 * PersonalInfo. The request body combines the logged-in user's id, the target id, optional id_type
 * and expand, the params inherited from BaseUserInfoRequest, and an encrypted p block holding
 * clienttime, t_userid and the login token.
 */
package com.zaltatro.common.userCenter.protocol;

import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
import com.zaltatro.common.userCenter.PersonalInfo;
import com.zaltatro.common.userinfo.entity.UserInfo;
import com.zaltatro.common.utils.DebugLog;

import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class UserInfoProvider {

    /**
     * 同步执行方法
     */
    public PersonalInfo fetchUserInfo(long targetUserId,int expand,int idType) {
        // Returned in every case; callers check its status, which the parser sets to 1 only after
        // a full parse.
        PersonalInfo personalInfo = new PersonalInfo();
        UserInfoRequest accountRequest = new UserInfoRequest(targetUserId,expand,idType);
        UserInfoResponseParser  accountResponseParser = new UserInfoResponseParser();
        try {
            RequestExecutor2  executor = RequestExecutor2.create();
            executor.execute(accountRequest,accountResponseParser);         //执行请求并同步等待响应
            accountResponseParser.getResponseData(personalInfo); //核心逻辑
        } catch (Exception e) {
            e.printStackTrace();
        }
        return personalInfo;
    }


    /**
     * The type argument is not forwarded; idType is fixed at 0, so id_type 0 is sent every time.
     */
    public PersonalInfo fetchUserInfoSimple(long targetUserId,int expand,int type) {

       return this.fetchUserInfo(targetUserId,expand,0);
    }

    /**
     * Request Define.
     */
    class UserInfoRequest extends BaseUserInfoRequest {

        /**
         * -1 marks "not set": id_type is sent only when idType is 0 or more, and expand only when
         * it equals 1.
         */
        private int idType = -1;
        private int expand = -1;
        private long targetUserId;

        public UserInfoRequest(long targetUserId,int expand,int idType) {

            this.idType = idType;
            this.expand = expand;
            this.targetUserId = targetUserId;
        }

        @Override
        public ConfigKey getConfigKey() {
            return ListenConfigKeys.listenRelationUrlTUserinfo;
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
        public HttpEntity getPostRequestEntity() {

            try{

                // The token from the login info goes only into the encrypted p block, never into
                // the plain body.
                UserInfo loginInfo = UserVipHelper.getLoginInfo();

                long userid = loginInfo.userId;
                String token = loginInfo.token;

                JSONObject obj = new JSONObject();
                obj.put("userid",userid);
                obj.put("t_userid", targetUserId);
                if(idType >= 0){
                    obj.put("id_type",idType);
                }
                if (expand == 1) {
                    obj.put("expand",expand);
                }

                // Inherited params are put after the fields above, so a key with the same name
                // replaces the value set here.
                for(Map.Entry<String,Object> entry:params.entrySet()) {

                    obj.put(entry.getKey(), entry.getValue());
                }

                JSONObject codeobject = new JSONObject();
                // clientTime comes from BaseUserInfoRequest; it is encrypted together with
                // t_userid and the token, using the key string read from config.
                codeobject.put("clienttime",clientTime);
                codeobject.put("t_userid", targetUserId);
                codeobject.put("token",token);

                String p = ParamEncryptor.encrypt(codeobject.toString(), ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamApprsa));

                obj.put("p",p);

                String paramsStr = obj.toString();

                StringEntity paramEntity = new StringEntity(paramsStr);

                return  paramEntity;

            }catch (Exception e){

                // Any failure, including a null login info, makes the method return null; the
                // stack trace is printed only in debug mode.
                if (DebugLog.isDebug()) { // 只有调试模式才打印错误
                    e.printStackTrace();
                }
            }
            return null;
        }

    }

    /**
     * Relies on responseString supplied by AbsResponseCallback; a null body leaves the
     * PersonalInfo untouched.
     */
    class UserInfoResponseParser extends AbsResponseCallback<PersonalInfo> {


        @Override
        public void getResponseData(PersonalInfo info) {

            if (responseString != null) {
                try {
                    JSONObject object = new JSONObject(responseString);
                    // Values read with getInt or getString (status, data, t_nickname, t_pic,
                    // follows, fans, relation) are required. If one is missing, the exception
                    // stops parsing, setters already called keep their values, and status is not
                    // set to 1. The opt reads fall back to 0 or "".
                    int status = object.getInt("status");
                    if (status == 1) {
                        JSONObject generalDataObject = object.getJSONObject("data");
                        info.setUserId(generalDataObject.optLong("userid"));
                        info.setTargetNickname(generalDataObject.getString("t_nickname"));
                        info.setTargetPic(generalDataObject.getString("t_pic"));
                        info.setKugouNickname(generalDataObject.optString("k_nickname"));
                        info.setKugouPic(generalDataObject.optString("k_pic"));
                        info.setFxNickname(generalDataObject.optString("fx_nickname"));
                        info.setFxPic(generalDataObject.optString("fx_pic"));
                        info.setFollows(generalDataObject.getInt("follows"));
                        info.setFans(generalDataObject.getInt("fans"));
                        info.setRelation(generalDataObject.getInt("relation"));
                        info.setServerTime(generalDataObject.optString("servertime"));
                        info.setDescription(generalDataObject.optString("descri"));
                        info.setGender(generalDataObject.optInt("gender"));
                        info.setKStar(generalDataObject.optInt("k_star"));
                        info.setStar(generalDataObject.optInt("is_star"));
                        info.setShowFxIcon(generalDataObject.optInt("show_fx_icon"));
                        info.setKAnchor(generalDataObject.optInt("k_anchor"));
                        info.setAuthExplain(generalDataObject.optString("auth_explain"));
                        info.setConstellation(generalDataObject.optInt("constellation"));
                        info.setBirthday(generalDataObject.optString("birthday"));
                        info.setVipType(generalDataObject.optInt("vip_type"));
                        info.setMType(generalDataObject.optInt("m_type"));
                        info.setYType(generalDataObject.optInt("y_type"));
                        info.setStatus(1);
                    }
                } catch (Exception e) {
                    if (DebugLog.isDebug()) { // 只有调试模式才打印错误
                        e.printStackTrace();
                    }
                }
            }
        }
    }

}
