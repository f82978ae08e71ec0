/*
 * Fetches the logged-in user's grade and points and parses them into a UserGradeInfoNew.
 * UserGradeRequest builds a JSON POST body: plain fields plus a "p" field holding a sign map,
 * encrypted with a configured key. When earlier grade info is passed in, that map also carries the
 * token and an MD5 over the elapsed-time and type values. UserGradeCallback hands the raw response
 * to parseUserGradeInfo. The parse clamps the grade, accumulates local time and converts the
 * server time with a shared date format. A status other than 1 marks failure.
 */
package com.zaltatro.common.useraccount.login;

import android.text.TextUtils;

import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.BaseRequestClient;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.useraccount.UserGradeInfoNew;
import com.zaltatro.common.useraccount.entity.BaseUserRequest;
import com.zaltatro.common.useraccount.utils.CodeUtils;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.Md5Helper;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 获取用户等级信息类
 */
public class UserGradeFetcher {
    /**
     * Shared by every parseTime call. SimpleDateFormat is not thread-safe, which is why parseTime
     * is synchronized.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");

    /**
     * 获取用户等级
     */
    public UserGradeInfoNew fetchUserGradeInfo(int uidType, UserGradeInfoNew oldInfo) {
        // A fresh info object is returned as-is when no user is logged in, and no request is made.
        UserGradeInfoNew info = new UserGradeInfoNew();
        if (!UserVipHelper.hasLoginUser()) {
            return info;
        }
        UserGradeRequest request = new UserGradeRequest(uidType, oldInfo);
        UserGradeCallback callback = new UserGradeCallback();
        try {
            RequestExecutor2.create().request(request, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Parsing runs even when the request threw; an empty response then yields status 0.
        callback.getResponseData(info);
        return info;
    }

    private static final class UserGradeRequest extends BaseUserRequest implements BaseRequestClient.RequestPackage {
        public UserGradeRequest(int uidType, UserGradeInfoNew oldInfo) {
            // This config value is the key that ParamEncryptor uses to encrypt the sign map into
            // "p".
            String res_key = ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamApprsa);
            long id = UserVipHelper.getLoginUserId();
            int clienttime = (int) (System.currentTimeMillis() / 1000);
            bodyParams.put("userid",id);
            bodyParams.put("type", uidType);
            Map<String, Object> signParams = new HashMap<>();
            // Without earlier info, the encrypted map carries clienttime and userid. With earlier
            // info it carries token and md5 instead, and clienttime is not sent.
            if (oldInfo == null) {
                signParams.put("clienttime", clienttime);
                signParams.put("userid", id);
            }else {
                // Local time is converted from millis to seconds, and non-positive values become
                // 0. Example: 125000 becomes 125.
                long d_sec = oldInfo.localMillis <= 0 ? 0 : (oldInfo.localMillis / 1000L);
                int y_type = CommonSettingPrefs.getInstance().getYearVomType();
                int m_type = CommonSettingPrefs.getInstance().getUserMusicType();
                long diff_sec = oldInfo.diff_sec > 0 ? oldInfo.diff_sec : 0l;
                String token = UserVipHelper.getTokenOrCloud();
                signParams.put("token",token);
                // The MD5 input is the four decimal strings joined with no separator. Example:
                // d_sec 125, diff_sec 0, y_type 1 and m_type 2 hash "125012". The same four values
                // also go into the body in plain form.
                signParams.put("md5",Md5Helper.getMd5(String.valueOf(d_sec) + String.valueOf(diff_sec) + String.valueOf(y_type) + String.valueOf(m_type)));
                bodyParams.put("d_sec",d_sec);
                bodyParams.put("diff_sec",diff_sec);
                bodyParams.put("y_type",y_type);
                bodyParams.put("m_type",m_type);
            }
            // The sign map is turned into JSON, encrypted with the configured key, and sent as
            // body field "p".
            String signParamsStr = CodeUtils.toJson(signParams);
            String appt = ParamEncryptor.encrypt(signParamsStr, res_key);
            bodyParams.put("p", appt);
        }

        @Override
        public ConfigKey getConfigKey() {
            // No config key; the URL comes from getUrl instead.
            return null;
        }

        @Override
        public HttpEntity getEntity() {
            // The whole bodyParams map, including "p", is sent as a JSON string. The entity is
            // null if StringEntity rejects the encoding.
            String bodyStr = CodeUtils.toJson(bodyParams);
            StringEntity entity = null;
            try {
                entity = new StringEntity(bodyStr);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return entity;
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

        @Override
        public boolean isJsonRequest() {
            return true;
        }

        @Override
        public String getUrl() {
            return ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsermoduleUrlGetGradeInfoV2);
        }

        @Override
        public String getRequestModuleName() {
            return "get_user_grade_info";
        }
    }

    private static final class UserGradeCallback extends
            AbsResponseCallback<UserGradeInfoNew> {

        @Override
        public void getResponseData(UserGradeInfoNew info) {
            parseUserGradeInfo(info, responseString);
        }

    }

    private static void parseUserGradeInfo(UserGradeInfoNew info,
                                           String response) {
        if (info == null)
            return;

        // Starting at status 0 means every early return and every failure reports failure.
        info.status = 0;
        if (TextUtils.isEmpty(response)) {
            return;
        }

        try {
            JSONObject jsonObj = new JSONObject(response);

            // error_code is kept whatever the status, but only status 1 continues to the data.
            info.status = jsonObj.optInt("status", 0);
            info.errorCode = jsonObj.optInt("error_code", 0);

            if (info.status != 1) {
                return;
            }

            // getString throws when "data" is absent, and the catch below turns that into status
            // 0.
            JSONObject dataObj = new JSONObject(jsonObj.getString("data"));

            info.userID = dataObj.optLong("userId", 0L);
            info.currentGrade = dataObj.optInt("p_grade", 0);
            // The grade is clamped to 0..99. Example: 150 becomes 99 and -3 becomes 0.
            if (info.currentGrade < 0) {
                info.currentGrade = 0;
            } else if (info.currentGrade > 99) {
                info.currentGrade = 99;
            }
            info.minPointOfCurrentGrade = dataObj.optLong("p_grade_point", 0L);
            info.nextGrade = dataObj.optInt("p_next_grade", 0);
            info.minPointOfNextGrade = dataObj.optLong("p_next_grade_point", 0L);
            info.currentPoint = dataObj.optLong("p_current_point", 0L);
            info.speedType = dataObj.optInt("p_speed_info", 0);
            info.netTotalMinutes = dataObj.optLong("duration", 0L);
            info.d_sec = dataObj.optLong("d_sec", 0L);
            // A missing finish_percent counts as 100.
            info.finish_percent = dataObj.optInt("finish_percent", 100);
            info.diff_sec = 0;
            // The server's d_sec is added in millis to whatever localMillis the new object starts
            // with. Example: d_sec 30 adds 30000.
            info.localMillis += (info.d_sec * 1000);
            // Becomes Long.MIN_VALUE when servertime is missing or does not parse.
            info.serverTime = parseTime(dataObj.optString("servertime"));
        } catch (Exception e) {
            if (DebugLog.isDebug) {
                DebugLog.logException(e);
            }
            // Fields parsed before the failure remain set, but status reports failure.
            info.status = 0;
        }
    }

    /**
     * 解析时间，格式为yyyy-MM-dd HH:mm:ss
     */
    private static synchronized long parseTime(String time) {
        Date date = null;
        try {
            if (!TextUtils.isEmpty(time))
                date = dateFormat.parse(time);
        } catch (ParseException e) {
            if (DebugLog.isDebug) {
                DebugLog.logException(e);
            }
        }
        return date == null ? Long.MIN_VALUE : date.getTime();
    }
}
