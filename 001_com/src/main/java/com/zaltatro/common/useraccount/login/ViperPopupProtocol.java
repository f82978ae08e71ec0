/*
 * Fetches VIP popup data for the logged-in user and turns it into a VipPopupInfo, or null.
 * requestPopup builds a Retrofit client for the configured popup endpoint and signs the request
 * with a key hashed from app id, app key, client version and timestamp. It posts user, token and
 * device identifiers as JSON and hands the raw reply text to parsePopup. parsePopup accepts only
 * status 1 with a data object and copies its fields and fill_content list into the result.
 */
package com.zaltatro.common.useraccount.login;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.NetworkUrls;
import com.zaltatro.common.network.EndpointCallFactory;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.useraccount.entity.VipPopupInfo;
import com.zaltatro.common.useraccount.utils.CodeUtils;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class ViperPopupProtocol {

    interface PopupApi {
        /**
         * Returns the raw ResponseBody so that parsePopup can read the reply with org.json instead
         * of Gson.
         */
        @POST(".")
        Call<ResponseBody> fetchPopup(@Body RequestBody requestBody);
    }

    /**
     * 请求弹窗数据
     */
    public VipPopupInfo requestPopup() {
        /**
         * create retrofit client
         */
        Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(EndpointCallFactory.BASE).callFactory(new EndpointCallFactory(NetworkUrls.getUrl(AppConfigKeys.viperCommonPopupUrl,"https://viperhifi.example/v1/hifi/common/popup")))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();

        /**
         * create api client
         */
        PopupApi api = retrofit.create(PopupApi.class);

        // appid is parsed outside the try block, so a non-numeric config value throws
        // NumberFormatException to the caller instead of producing null.
        long appid = Long.valueOf(ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppid));

        String appkey = ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppkey);
        int clientVersion = CodeUtils.getVersionCode(KGCommonApplication.getContext());
        // One seconds timestamp string feeds both the key hash and the clienttime field, so the
        // two always agree.
        String timestamp = String.valueOf((int) (System.currentTimeMillis() / 1000));
        // The app key is used only inside this hash and is never sent as its own field.
        String key = CodeUtils.buildHash(appid, appkey, clientVersion, timestamp);

        // Any failure while building, sending or reading the request is printed and the method
        // returns null.
        try {
            JSONObject requestData = new JSONObject();
            requestData.put("appid",appid);
            requestData.put("userid",UserVipHelper.getLoginUserId());
            requestData.put("token",UserVipHelper.getTokenOrCloud());
            requestData.put("clientver",String.valueOf(clientVersion));
            requestData.put("clienttime",Long.parseLong(timestamp));
            requestData.put("key",key);
            requestData.put("mid", DisplayUtils.getMid(KGCommonApplication.getContext()));
            requestData.put("uuid",CommonSettingPrefs.getInstance().getUuid());
            requestData.put("dfid",CommonSettingPrefs.getInstance().getDeviceFingerIdDate());

            RequestBody body = RequestBody
                    .create(MediaType.parse("application/json"), requestData.toString());

            Response<ResponseBody> response = api.fetchPopup(body)
                    .execute();
            // Only a successful reply with a body is parsed; anything else falls through to null.
            if (response != null && response.isSuccessful() && response.body() != null) {
                return parsePopup(response.body().string());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns null for an empty string, invalid JSON, a status other than 1 or a missing data
     * object.
     */
    private VipPopupInfo parsePopup(String result) {

        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject resultJson = new JSONObject(result);
                int status = resultJson.optInt("status");
                if (status == 1) {
                    JSONObject data = resultJson.optJSONObject("data");
                    if (data != null) {
                        VipPopupInfo popup = new VipPopupInfo();
                        // Missing fields take the opt defaults: false, empty string or 0.
                        boolean isPopup = data.optBoolean("is_popup");
                        popup.setPopup(isPopup);

                        String pic = data.optString("pic");
                        popup.setPic(pic);

                        String jumpValue = data.optString("jump_value");
                        popup.setJumpValue(jumpValue);

                        int classId = data.optInt("class_id");
                        popup.setClassId(classId);

                        String mainKey = data.optString("main_key");
                        popup.setMainKey(mainKey);

                        // A missing or empty fill_content still yields an empty list, never null.
                        // Non-object entries are skipped, so [{"name":"a"}, 5] gives one item
                        // named a with empty desc, type and val.
                        JSONArray fillContentJsonArray = data.optJSONArray("fill_content");
                        List<VipPopupInfo.FillContent> fillContentList = new ArrayList<>();
                        if (fillContentJsonArray != null && fillContentJsonArray.length() > 0) {
                            for (int i = 0; i < fillContentJsonArray.length(); i++) {
                                VipPopupInfo.FillContent fillWord = new VipPopupInfo.FillContent();
                                JSONObject contentJson = fillContentJsonArray.optJSONObject(i);
                                if (contentJson != null) {
                                    String name = contentJson.optString("name");
                                    fillWord.setName(name);
                                    String desc = contentJson.optString("desc");
                                    fillWord.setDesc(desc);
                                    String type = contentJson.optString("type");
                                    fillWord.setType(type);
                                    String val = contentJson.optString("val");
                                    fillWord.setVal(val);
                                    fillContentList.add(fillWord);
                                }
                            }
                        }
                        popup.setFillContent(fillContentList);
                        return popup;
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

}
