package com.zaltatro.android.concerts.protocol;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.android.concerts.entity.Concert;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 按演出 id 查询一场演出的详情，字段与演出列表的每一项相同
 */
public class ConcertDetailProtocol {

    /**
     * @return 演出详情，请求失败或没有该演出时为 null
     */
    public Concert queryByItemId(int itemId) {
        Hashtable<String, Object> table = new Hashtable<String, Object>(0);
        table.put("plat", DisplayUtils.getPlatform(KGCommonApplication.getContext()));
        table.put("version", DisplayUtils.getVersionName(KGCommonApplication.getContext()));
        table.put("item_id", String.valueOf(itemId));
        ConcertDetailRequest request = new ConcertDetailRequest();
        request.setParams(table);
        ConcertDetailCallback callback = new ConcertDetailCallback();
        try {
            RequestExecutor2.create().execute(request, (ResponseCallback) callback);
        } catch (Exception e) {
            return null;
        }
        Concert[] holder = new Concert[1];
        callback.getResponseData(holder);
        return holder[0];
    }

    class ConcertDetailCallback extends AbsResponseCallback<Concert[]> {
        @Override
        public void getResponseData(Concert[] holder) {
            if (TextUtils.isEmpty(responseString))
                return;
            try {
                JSONObject objects = new JSONObject(responseString);
                if (objects.optInt("status") != 1)
                    return;
                JSONObject each = objects.optJSONObject("data");
                if (each == null) {
                    JSONArray dataArray = objects.optJSONArray("data");
                    each = dataArray == null ? null : dataArray.optJSONObject(0);
                }
                if (each == null)
                    return;
                Concert concert = new Concert();
                concert.setItemId(each.getString("item_id"));
                concert.setItemName(each.getString("item_name"));
                concert.setItemDesc(each.optString("item_desc"));
                concert.setPriceStr(each.optString("price_str"));
                concert.setSiteStatus(each.optInt("site_status"));
                concert.setMaxPrice(each.optString("max_price"));
                concert.setMinPrice(each.optString("min_price"));
                concert.setIsBuyNow(each.optInt("is_buy_now"));
                concert.setIsXuanZuo(each.optInt("is_xuan_zuo"));
                concert.setImageUrl(each.optString("image_url"));
                concert.setVenueAddress(each.optString("venue_address"));
                concert.setVenueName(each.optString("venue_name"));
                concert.setShowTime(each.optString("show_time"));
                concert.setEndTime(each.optString("end_time"));
                concert.setCityName(each.optString("city_name"));
                concert.initDerivedFields();
                holder[0] = concert;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    class ConcertDetailRequest extends ProtocolRequest {

        @Override
        public ConfigKey getConfigKey() {
            return AppConfigKeys.LISTEN_PERFORM_URL_GET_BY_ITEM_ID;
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
            return "ConcertDetail";
        }
    }
}
