/*
 * Checks a username against a registration check service reached through a fixed URL. queryUser
 * posts the username, and type and return_type when they are non-zero, through RequestExecutor2.
 * UserRegisterNetRequest then parses responseText into a UserRegisterResult. isRegistered and
 * queryUserWithType set type and delegate to queryUser. getRecommendedAccounts sends return_type 1
 * and reads a recommend list out of the reply's data JSON. The request object reads username, type
 * and returnType from this instance when the body is built, so those fields act as shared state
 * between calls.
 */
package com.zaltatro.common.useraccount.login;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.apm.auto.ApmListener;
import com.zaltatro.common.apm.auto.net.NetTaskInfo;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.BaseRequestClient;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.useraccount.entity.BaseUserRequest;
import com.zaltatro.common.useraccount.utils.CodeUtils;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查注册信息
 */

public class UserRegisterCheckProtocol {
    private String tag = "CheckUserProtocol";
    private Context context;
    private String username;
    /**
     * 0 leaves type out of the request body. Each public entry point except queryUser sets it, and
     * the value stays for later calls on this instance.
     */
    private int type = 0;
    /**
     * Set to 1 only by getRecommendedAccounts and never cleared, so later requests from this
     * instance also send return_type 1.
     */
    private int returnType = 0;
    public static int typeFirst = 1;
    public static int typeSecond = 2;
    public static int typeThird = 3;

    /**
     * Returns an empty list when the request fails, when status is not 1, when isreg is not 1, or
     * when recommend is absent. Example: data {"isreg":1,"recommend":["amy1","amy2"]} gives [amy1,
     * amy2], and {"isreg":0} gives []. Unlike queryUser, it installs no ResponseListener and does
     * not copy netRecord.
     */
    public List<String> getRecommendedAccounts(Context context, String username, int Type) {
        returnType = 1;
        type = Type;
        this.context = context;
        this.username = username;
        UserRegisterResult result = new UserRegisterResult();
        UserRegisterRequest userRegisterRequest = new UserRegisterRequest();
        UserRegisterNetRequest userRegisterNetRequest = new UserRegisterNetRequest();
        try {
            RequestExecutor2 requestSender2 = RequestExecutor2.create();
            requestSender2.request(userRegisterRequest, (ResponseCallback) userRegisterNetRequest);
            userRegisterNetRequest.getResponseData(result);
        } catch (Exception e) {
            if (DebugLog.isDebug) {
                DebugLog.debug(tag, e.toString());
            }
            result.status = 0;
        }
        List<String> list = new ArrayList<String>();
        if (result.status == 1 && !TextUtils.isEmpty(result.data)) {
            try {
                JSONObject jsonReturn = new JSONObject(result.data);
                if (jsonReturn.getInt("isreg") == 1) {
                    JSONArray jsonArray = jsonReturn.getJSONArray("recommend");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        list.add(jsonArray.get(i).toString());
                        if (DebugLog.isDebug) {
                            DebugLog.debug(tag, jsonArray.get(i).toString());
                        }
                    }
                }
            } catch (JSONException e) {
                if (DebugLog.isDebug) {
                    DebugLog.debug(tag, e.toString());
                }
            }
        }

        if (DebugLog.isDebug) {
            DebugLog.info(tag, tag);
        }

        return list;
    }

    /**
     * True only when status is 1 and data is exactly "1"; data "0" gives false.
     */
    public boolean isRegistered(Context context, String username, int Type) {
        type = Type;
        UserRegisterResult result = queryUser(context, username);
        return (result.status == 1 && result.data.equals("1")) ? true : false;
    }

    /**
     * Any exception from the executor sets status 0. netRecord is copied from the response
     * listener afterwards and is null if none was reported.
     */
    public UserRegisterResult queryUser(Context context, String username) {
        this.context = context;
        this.username = username;
        UserRegisterResult result = new UserRegisterResult();
        UserRegisterRequest userRegisterRequest = new UserRegisterRequest();
        UserRegisterNetRequest userRegisterNetRequest = new UserRegisterNetRequest();

        // Keeps only the last URL reported and ignores the request-start calls.
        BaseRequestClient.ResponseListener valueHolder = new BaseRequestClient.ResponseListener() {
            // setValue and updateValue both overwrite this value, and getResponse ignores its
            // argument and returns it. It is null until either of them runs.
            String str = null;

            @Override
            public void onRequestUrl(String str, boolean value) {
            }

            @Override
            public void setValue(String str) {
                this.str = str;
            }

            @Override
            public void updateValue(String string) {
                str = string;
            }

            @Override
            public String getResponse(String str) {
                return this.str;
            }

        };

        try {
            RequestExecutor2 executor1 = RequestExecutor2.create();
            // The listener is attached before request so that it is in place for the whole call.
            executor1.setListener(valueHolder);
            executor1.request(userRegisterRequest, (ResponseCallback) userRegisterNetRequest);
            userRegisterNetRequest.getResponseData(result);
        } catch (Exception e) {
            if (DebugLog.isDebug) {
                DebugLog.debug(tag, e.toString());
            }
            result.status = 0;
        }
        result.netRecord = userRegisterNetRequest.netRecord;

        if (DebugLog.isDebug) {
            DebugLog.info(tag, tag);
        }

        return result;
    }

    /**
     * Stores Type before delegating, so it also applies to later queryUser calls on this instance.
     */
    public UserRegisterResult queryUserWithType(Context context, String username, int Type) {
        type = Type;
        return queryUser(context, username);
    }


    /**
     * getConfigKey returns null and useCustomUrl returns true, with getUrl giving a fixed address.
     * params is inherited from BaseUserRequest and is serialized with CodeUtils.mapToJsonLegacy.
     */
    class UserRegisterRequest extends BaseUserRequest implements BaseRequestClient.RequestPackage {
        @Override
        public boolean useCustomUrl() {
            return true;
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            try {
                params.put("username", CodeUtils.escapeUnicode(username));
                // Zero values leave the field out. Example: type 2 and returnType 0 give a body
                // with username and type only.
                if (type != 0) {
                    params.put("type", type);
                }

                if (returnType != 0) {

                    params.put("return_type", returnType);
                }

                String data = CodeUtils.mapToJsonLegacy(params);
                StringEntity entity = new StringEntity(data);
                if (DebugLog.isDebug) {
                    DebugLog.verbose("Check", data);

                }

                // If escaping or entity creation throws, null is returned as the entity.
                return entity;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public ConfigKey getConfigKey() {
            return null;
        }


        @Override
        public String getUrlSuffix() {
            return "";
        }

        @Override
        public String getUrl() {
            return "http://userinfo.user.example/check";
        }

        @Override
        public String getRequestModuleName() {
            return "User";
        }
    }

    /**
     * Reads data as a string only when status is 1, and error_code for any other status. A missing
     * status makes getString throw, and the catch then leaves the result unchanged.
     */
    class UserRegisterNetRequest extends ApmListener<UserRegisterResult> {
        public NetTaskInfo netRecord;

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            return ResponseTypeChecker.ResponseChecker.jsonChecker;
        }

        @Override
        public void getResponseData(UserRegisterResult result) {
            if (result == null || TextUtils.isEmpty(responseText)) {
                return;
            }
            try {
                JSONObject jsonReturn = new JSONObject(responseText);
                if (jsonReturn.getString("status") == null) {
                    return;
                }
                result.status = jsonReturn.getInt("status");
                if (result.status == 1) {
                    result.data = jsonReturn.getString("data");
                } else {
                    result.errorCode = jsonReturn.getInt("error_code");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void setNetTaskInfo(NetTaskInfo netTaskInfo) {
            netRecord = netTaskInfo;
        }

    }

    /**
     * status 0 stands for no reply or a failure. data is the raw data string, compared with "1" by
     * isRegistered and parsed as JSON by getRecommendedAccounts.
     */
    public class UserRegisterResult {
        public int status;
        public int errorCode;
        public String data;
        public NetTaskInfo netRecord;
    }
}
