/*
 * Fetches the concerts of one performer with a GET request and turns the JSON reply into Concert
 * objects, each with its list of singers. queryByPerformer fills the query parameters, runs a
 * ConcertListRequest through RequestExecutor2, and then has a ConcertListCallback parse the stored
 * reply into a ConcertListResult. The callback is an inner class so it can call the enclosing
 * instance's parsePrice. A request exception yields null, while an unusable reply still yields a
 * result whose concerts field is null.
 */
package com.zaltatro.android.concerts.protocol;

import android.text.TextUtils;

import com.zaltatro.android.concerts.entity.Concert;
import com.zaltatro.android.concerts.entity.ConcertSinger;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.android.app.config.AppConfigKeys;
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

public class ConcertsByPerformerProtocol {

    /**
     * 获取演唱会的信息
     *
     * @return 演唱会列表，请求失败时为null
     */
    public ConcertListResult queryByPerformer(String performer) {

        // Hashtable rejects null values, so a null performer throws NullPointerException here,
        // outside the try, and the exception reaches the caller.
        Hashtable<String, Object> table = new Hashtable<String, Object>(0);
        table.put("plat", DisplayUtils.getPlatform(KGCommonApplication.getContext()));
        table.put("version", DisplayUtils.getVersionName(KGCommonApplication.getContext()));
        table.put("performer", performer);
        ConcertListRequest request = new ConcertListRequest();
        ConcertListResult concertListResult = new ConcertListResult();
        ConcertListCallback callback = new ConcertListCallback();
        request.setParams(table);
        try {
            // Only the request itself is guarded, and any exception it throws makes the method
            // return null instead of an empty result.
            RequestExecutor2.create().execute(request, (ResponseCallback) callback);
        } catch (Exception e) {
            return null;
        }
        // This runs after execute, so responseString is already filled; if parsing gives up, the
        // caller still receives a result with concerts left null.
        callback.getResponseData(concertListResult);
        return concertListResult;
    }


    /**
     * 请求的演唱会列表
     */
    public static class ConcertListResult {
        /**
         * A value of 0 means failure or no usable reply; the server's status is stored here before
         * data is examined.
         */
        public int status = 0;
        public ArrayList<Concert> concerts;
    }


    /**
     * 演唱会列表返回的HTTP返回回调
     */
    class ConcertListCallback extends AbsResponseCallback<ConcertListResult> {
        @Override
        public void getResponseData(ConcertListResult concertListResult) {
            if (TextUtils.isEmpty(responseString))
                return;
            try {
                JSONObject objects = new JSONObject(responseString);
                // getInt throws when status is absent or not a number; that lands in the outer
                // catch and leaves status at 0.
                concertListResult.status = objects.getInt("status");
                if (concertListResult.status == 0)
                    return;
                JSONArray dataArray = objects.optJSONArray("data");
                if (dataArray == null || dataArray.length() == 0)
                    return;
                /**
                 * 解析演出列表
                 */
                int size = dataArray.length();
                ArrayList<Concert> concerts = new ArrayList<Concert>();
                if (size > 0) {
                    for (int i = 0; i < size; i++) {
                        JSONObject each;
                        try {
                            // An entry that is not a JSON object is skipped, so the resulting list
                            // can be shorter than data.
                            each = dataArray.getJSONObject(i);
                        } catch (Exception e) {
                            continue;
                        }
                        Concert concert = new Concert();
                        // getString and getInt throw on a missing field, and that JSONException
                        // abandons all remaining parsing. One incomplete item therefore leaves
                        // concerts null for the whole reply.
                        concert.setItemId(each.getString("item_id"));
                        concert.setItemName(each.getString("item_name"));
                        concert.setItemDesc(each.getString("item_desc"));
                        concert.setPriceStr(each.getString("price_str"));
                        concert.setSiteStatus(each.getInt("site_status"));
                        // Prices arrive as strings and are cut to whole numbers; for example,
                        // "380.00" becomes "380".
                        concert.setMaxPrice(parsePrice(each.getString("max_price")));
                        concert.setMinPrice(parsePrice(each.getString("min_price")));
                        concert.setIsBuyNow(each.getInt("is_buy_now"));
                        concert.setIsXuanZuo(each.getInt("is_xuan_zuo"));
                        concert.setImageUrl(each.getString("image_url"));
                        concert.setVenueAddress(each.getString("venue_address"));
                        concert.setVenueName(each.getString("venue_name"));
                        concert.setShowTime(each.getString("show_time"));
                        concert.setEndTime(each.getString("end_time"));
                        // The poster URL reuses image_url. city_name is read with optString, so a
                        // missing city does not fail the item.
                        concert.setPosterUrl(each.getString("image_url"));
                        concert.setCityName(each.optString("city_name"));
                        /**
                         * 从演出生成其他字段
                         */
                        concert.initDerivedFields();
                        /**
                         * 解析JSON对象中的歌手数据
                         */
                        JSONArray performerArray = null;
                        ArrayList<ConcertSinger> singers = new ArrayList<ConcertSinger>();
                        try {
                            // performer is read as an array of names, and blank entries are
                            // skipped. A JSONException here only ends the singer list; the concert
                            // is still added.
                            performerArray = each.optJSONArray("performer");
                            if (performerArray != null && performerArray.length() > 0) {
                                for (int j = 0; j < performerArray.length(); j++) {
                                    ConcertSinger singer = new ConcertSinger();
                                    if (TextUtils.isEmpty(performerArray.optString(j)))
                                        continue;
                                    singer.setName(performerArray.getString(j));
                                    singers.add(singer);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        concert.setSingers(singers);

                        concerts.add(concert);

                    }
                    // The list is stored only after the loop completes, so a partial list is never
                    // exposed.
                    concertListResult.concerts = concerts;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 获取演出列表
     */
    class ConcertListRequest extends ProtocolRequest {

        @Override
        public ConfigKey getConfigKey() {
            return AppConfigKeys.LISTEN_PERFORM_URL_GET_BY_PERFORMER;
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
            return "SongConcertsProtocol";
        }
    }

    /**
     * Empty input gives "0". Otherwise the text is parsed as a float and truncated toward zero, so
     * "199.9" gives "199" and "-2.7" gives "-2"; text that is not a number also gives "0".
     */
    private String parsePrice(String price) {
        if (TextUtils.isEmpty(price))
            return "0";
        try {
            return String.valueOf(((int) Float.parseFloat(price)));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return "0";
    }

}
