/*
 * Fetches a song's index points by hash and returns them as ExponentPoint objects. The request is
 * signed with an MD5 of the app id, a fixed string, the version and the client time, and sent as a
 * GET with the hash as data. The first three characters of the response are dropped, and the rest
 * is Base64-decoded and decrypted with the class's key and IV before being parsed as JSON. Request
 * failures become SplashException, and decryption or JSON failures become FanxingMessageException.
 * A status other than 1 becomes FanxingErrorException carrying err_code.
 */
package com.zaltatro.android.app.player.remote;

import android.text.TextUtils;

import com.zaltatro.android.app.common.comment.util.IndexRequest;
import com.zaltatro.android.app.fanxing.base.error.FanxingErrorException;
import com.zaltatro.android.app.fanxing.base.error.FanxingMessageException;
import com.zaltatro.android.app.player.view.SongExponentsView;
import com.zaltatro.android.splash.exception.SplashException;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.useraccount.utils.Base64Utils;
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.mymusic.cloud.protocol.crypto.RequestEncryptor;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SongExponentsFetcher {
    private final String cipherKey = "PLACEHOLDER_KEY_";
    private final String cipherIv = "0102030405060708";
    /**
     * Returns null for an empty hash, and an empty list when data or list is absent, so callers
     * must handle both.
     */
    public ArrayList<SongExponentsView.ExponentPoint> fetchExponents(String hash)
            throws SplashException, FanxingMessageException, FanxingErrorException {
        ArrayList<SongExponentsView.ExponentPoint> fetchExponents = null;
        if(TextUtils.isEmpty(hash)){
            return fetchExponents;
        }
        // Long.valueOf throws NumberFormatException if the configured app id is empty or not
        // numeric.
        long appID = Long.valueOf(ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppid));
        long clientTime = System.currentTimeMillis() / 1000;
        int version = DisplayUtils.getVersionCode(KGCommonApplication.getContext());
        // The parts are joined with no separators: app id 12345, version 200 and time 99 give
        // 12345, the fixed string, then 200 and 99.
        String source = appID + "SIGN_SALT_PLACEHOLDER" + version + clientTime;
        String signature = Md5Helper.getMd5(source);
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("appid",appID+"");
        params.put("clienttime",clientTime+"");
        params.put("clientver",version+"");
        params.put("key",signature);
        params.put("data",hash);
        // The anonymous request overrides the response type to JSON checking, and is passed below
        // both as the request and as its own callback.
        IndexRequest request = new IndexRequest(params,"GET","http://index.service.example/index/") {
            @Override
            public ResponseTypeChecker.ResponseChecker getResponseType() {
                return ResponseTypeChecker.ResponseChecker.jsonChecker;
            }
        };
        try {
            RequestExecutor2 requestor = RequestExecutor2.create();
            requestor.request(request, request);
        } catch (Exception e) {
            throw new SplashException(e.getMessage());
        }
        String response = request.getResponseString();
        // Drops the first three characters; the rest must be valid Base64 for the decode below.
        String exponentsStr = response.substring(3, response.length());
        //Decrypt response json
        byte[] dataArr = Base64Utils.decode(exponentsStr);
        String jsonStr = null;
        try {
            jsonStr = RequestEncryptor.decrypt(dataArr, "UTF-8", cipherKey, cipherIv);
        } catch (Exception ex){
            throw new FanxingMessageException("Decrypt Json Failed");
        }

        try {
            JSONObject finalObj = new JSONObject(jsonStr);
            boolean isStatus1 = finalObj.optInt("status") == 1;
            // Any status other than 1 throws with err_code and an empty message, including a
            // missing status, which optInt reads as 0.
            if (false == isStatus1) {
                int errorCode = finalObj.optInt("err_code");
                String errorMsg = "";
                throw new FanxingErrorException(errorCode, errorMsg);
            }
            final JSONObject dataObj = finalObj.optJSONObject("data");
            if(dataObj == null){
                return new ArrayList<>();
            }
            final JSONArray exponentsArray = dataObj.optJSONArray("list");
            if (exponentsArray == null) {
                return new ArrayList<>();
            }
            final int count = exponentsArray.length();
            ArrayList<SongExponentsView.ExponentPoint> exponents = new ArrayList<>();
            for(int i=0;i<count;i++){
                final JSONObject exponent = exponentsArray.optJSONObject(i);
                if (exponent == null) {
                    continue;
                }
                // Entries that are not objects were skipped above; a missing index reads as NaN
                // and a missing date as 0.
                float index = (float)exponent.optDouble("index");
                long date = exponent.optLong("date");
                // The date is multiplied by 1000, so 1500 becomes 1500000, treating it as seconds
                // turned into milliseconds.
                exponents.add(new SongExponentsView.ExponentPoint(index,date*1000));
            }
            fetchExponents = exponents;
        } catch (JSONException e) {
            throw new FanxingMessageException(e.getMessage());
        }
        return fetchExponents;
    }

}
