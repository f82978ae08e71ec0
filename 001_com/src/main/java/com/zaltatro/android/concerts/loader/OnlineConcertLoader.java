package com.zaltatro.android.concerts.loader;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.android.concerts.entity.CityCount;
import com.zaltatro.android.concerts.entity.ConcertsResult;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询一个省里各城市的线下演出场数，当前城市没有演出时推荐附近城市
 */
public class OnlineConcertLoader {

    /**
     * 成功时 result 的 status 为 1，concerts 为有演出的城市（CityCount）；请求失败时 status 保持 0
     */
    public void loadConcerts(String province, ConcertsResult result) {
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("plat", DisplayUtils.getPlatform(KGCommonApplication.getContext()));
        params.put("version", DisplayUtils.getVersionName(KGCommonApplication.getContext()));
        params.put("province", province == null ? "" : province);
        CityCountRequest request = new CityCountRequest();
        request.setParams(params);
        CityCountCallback callback = new CityCountCallback();
        try {
            RequestExecutor2.create().execute(request, (ResponseCallback) callback);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        callback.getResponseData(result);
    }

    class CityCountCallback extends AbsResponseCallback<ConcertsResult> {
        @Override
        public void getResponseData(ConcertsResult result) {
            if (TextUtils.isEmpty(responseString) || result == null) {
                return;
            }
            try {
                JSONObject object = new JSONObject(responseString);
                if (object.optInt("status") != 1) {
                    return;
                }
                ArrayList<CityCount> cities = new ArrayList<CityCount>();
                JSONArray data = object.optJSONArray("data");
                if (data != null) {
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject each = data.optJSONObject(i);
                        if (each == null || TextUtils.isEmpty(each.optString("city"))) {
                            continue;
                        }
                        CityCount city = new CityCount();
                        city.setCity(each.optString("city"));
                        city.setCount(each.optInt("count"));
                        // 只推荐有演出的城市
                        if (city.getCount() > 0) {
                            cities.add(city);
                        }
                    }
                }
                result.setConcerts(cities);
                result.setStatus(1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    class CityCountRequest extends ProtocolRequest {

        @Override
        public ConfigKey getConfigKey() {
            return AppConfigKeys.LISTEN_PERFORM_URL_GET_COUNT_BY_PROVINCE;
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
            return "OnlineConcerts";
        }
    }
}
