/*
 * Parses the JSON reply used by the subscribe, product, user, unsubscribe and login-code calls
 * into a SessionInfo. getResponseData maps returnCode, description and canTry first, then the
 * optional fields, then the "server" block. parseProduct, which ActiveStatusQuery also calls,
 * turns the "subedProducts" object into a DetailInfo. Both methods have side effects: access_token
 * and callNumber are written into UnicomSettings, and auth into UserVipHelper.
 */
package com.zaltatro.common.business.carrier;

import android.text.TextUtils;

import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.business.data.DetailInfo;
import com.zaltatro.common.business.data.ExpiringToken;
import com.zaltatro.common.business.data.SessionInfo;
import com.zaltatro.common.business.unicom.UnicomSettings;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.utils.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscribeResponseHandler extends AbsResponseCallback<SessionInfo> {
    @Override
    public void getResponseData(SessionInfo result) {
        try {
            // A null or empty reply returns before any field is set, so callers see the
            // SessionInfo they passed in unchanged.
            if(TextUtils.isEmpty(responseString)){
                return;
            }
            JSONObject json = new JSONObject(responseString);
            // returnCode and description are required; if either is missing, the JSONException is
            // caught below and nothing after it is set. canTry defaults to false.
            String code = json.getString("returnCode");
            if (DebugLog.isDebug)
                DebugLog.d(code);
            result.setSessionKey(code);
            result.setUserName(json.getString("description"));
            result.setActive(json.optBoolean("canTry", false));
            // Each optional key is copied only when present and non-empty. access_token and
            // callNumber are also saved in UnicomSettings.
            if (!TextUtils.isEmpty(json.optString("access_token"))) {
                result.setPlatform(json.getString("access_token"));
                UnicomSettings.getInstance().setAccessToken(json.getString("access_token"));
            }
            if (!TextUtils.isEmpty(json.optString("callNumber"))) {
                result.setDeviceId(json.getString("callNumber"));
                UnicomSettings.getInstance().setCallNumber(json.getString("callNumber"));
            }
            if (!TextUtils.isEmpty(json.optString("simno"))) {
                result.setDeviceName(json.getString("simno"));
            }
            // If parseProduct throws, for example on a non-numeric status, the pop and server
            // fields below are not read.
            if (!TextUtils.isEmpty(json.optString("subedProducts"))) {
                String products = json.getString("subedProducts");
                if (!TextUtils.isEmpty(products)) {
                    DetailInfo detailInfo = parseProduct(products);
                    result.setDetail(detailInfo);
                }
            }
            if (!TextUtils.isEmpty(json.optString("pop"))) {
                result.setRefreshToken(json.getString("pop"));
            }
            // This block must come after subedProducts, because the server time is also copied
            // into the DetailInfo, which exists only if products were parsed. code falls back to
            // returnCode and moonNumber to null when absent.
            if (!TextUtils.isEmpty(json.optString("server"))) {
                ExpiringToken token = new ExpiringToken();
                String jsonStr = json.getString("server");
                JSONObject server = new JSONObject(jsonStr);
                token.setTimestamp(server.getLong("time"));
                token.setToken(server.getString("sid"));
                token.setCode(server.optString("code", code));
                token.setMoonNumber(server.optString("moonNumber", null));
                if (result.getDetail() != null) {
                    result.getDetail().setTimestamp(server.getLong("time"));
                }
                result.setExtra(token);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for empty input or the text "null". Otherwise it builds a DetailInfo, copying
     * each key only when non-empty, under setter names that differ from the keys: productId goes
     * to title, productName to artist and price to lyrics. Readers must use this mapping.
     */
    public static DetailInfo parseProduct(String products) throws JSONException {
        if(TextUtils.isEmpty(products) || products.equals("null")){
            return null;
        }
        JSONObject subedProducts = new JSONObject(products);
        DetailInfo detailInfo = new DetailInfo();
        if (!TextUtils.isEmpty(subedProducts.optString("productId"))) {
            detailInfo.setTitle(subedProducts.getString("productId"));
        }
        if (!TextUtils.isEmpty(subedProducts.optString("productName"))) {
            detailInfo.setArtist(subedProducts.getString("productName"));                            
        }
        if (!TextUtils.isEmpty(subedProducts.optString("productType"))) {
            detailInfo.setAlbum(subedProducts.getString("productType"));
        }
        if (!TextUtils.isEmpty(subedProducts.optString("priceUnit"))) {
            detailInfo.setCover(subedProducts.getString("priceUnit"));
        }
        if (!TextUtils.isEmpty(subedProducts.optString("price"))) {
            detailInfo.setLyrics(subedProducts.getString("price"));
        }
        if (!TextUtils.isEmpty(subedProducts.optString("userRights"))) {
            detailInfo.setGenre(subedProducts.getString("userRights"));
        }
        if (!TextUtils.isEmpty(subedProducts.optString("offSaleValue"))) {
            detailInfo.setLanguage(subedProducts.getString("offSaleValue"));
        }
        if (!TextUtils.isEmpty(subedProducts.optString("rest"))) {
            detailInfo.setYear(subedProducts.getString("rest"));
        }
        if (!TextUtils.isEmpty(subedProducts.optString("used"))) {
            detailInfo.setPublisher(subedProducts.getString("used"));
        }
        if (!TextUtils.isEmpty(subedProducts.optString("userRightsDesc"))) {
            detailInfo.setCopyright(subedProducts.getString("userRightsDesc"));
        }
        // status and tryLeftTime are read as ints. A numeric string such as "3" is accepted, but
        // other text throws JSONException to the caller.
        if (!TextUtils.isEmpty(subedProducts.optString("status"))) {
            detailInfo.setDuration(subedProducts.getInt("status"));
        }
        if (!TextUtils.isEmpty(subedProducts.optString("tryLeftTime"))) {
            detailInfo.setBitrate(subedProducts.getInt("tryLeftTime"));
        }
        if (!TextUtils.isEmpty(subedProducts.optString("tryEnd"))) {
            detailInfo.setFormat(subedProducts.getString("tryEnd"));
        }
        if (!TextUtils.isEmpty(subedProducts.optString("unTryTime"))) {
            detailInfo.setChecksum(subedProducts.getString("unTryTime"));
        }
        if (!TextUtils.isEmpty(subedProducts.optString("subTime"))) {
            detailInfo.setEncoding(subedProducts.getString("subTime"));
        }
        if (!TextUtils.isEmpty(subedProducts.optString("unSubTime"))) {
            detailInfo.setQuality(subedProducts.getString("unSubTime"));
        }
        if (!TextUtils.isEmpty(subedProducts.optString("unSubscribeable"))) {
            detailInfo.setSource(subedProducts.getString("unSubscribeable"));
        }
        // auth is not kept in the DetailInfo; it is only passed to UserVipHelper, so parsing a
        // product also changes that value.
        if(!TextUtils.isEmpty(subedProducts.optString("auth"))){
            UserVipHelper.setEncryptedString5(subedProducts.getString("auth"));
        }
        return detailInfo;
    }
}
