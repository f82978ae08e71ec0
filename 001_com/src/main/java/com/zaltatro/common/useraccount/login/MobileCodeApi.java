package com.zaltatro.common.useraccount.login;

import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.network.EndpointCallFactory;
import com.zaltatro.common.network.NetworkUrls;
import com.zaltatro.common.network.RequestParamsBuilder;
import com.zaltatro.common.useraccount.AccountCodec;
import com.zaltatro.common.useraccount.entity.Account;
import com.zaltatro.common.useraccount.utils.AccountUtils;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;

import org.json.JSONObject;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * Asks the account service to send a verification code by SMS to a mobile number, for one
 * business (1 register, 2 bind, 3 password, 4 and 7 mobile change, 5 login). The body is built
 * and signed as CheckMobileCodeProtocol builds the check of that code.
 */
public class MobileCodeApi {

    interface SendCodeService {
        @POST(".")
        Call<ResponseBody> post(@QueryMap Map<String, String> query, @Body RequestBody body);
    }

    /** The answer, or null when the request failed. */
    public Account sendCode(String mobile, int businessId) {
        SendCodeService service = new Retrofit.Builder()
                .baseUrl(EndpointCallFactory.BASE)
                .callFactory(new EndpointCallFactory(NetworkUrls.getUrl(ListenConfigKeys.listenUsermoduleUrlSendMobileCodeV8,
                        "http://login.user.example/v8/send_mobile_code")))
                .build().create(SendCodeService.class);
        Map<String, String> query = RequestParamsBuilder.create().withDefaults().build();
        String body = buildBody(StringUtils.parseLong(query.get("clienttime"), 0L), mobile, businessId);
        query.put("signature", NetworkUrls.sign(DisplayUtils.getSignKey(), query, body));
        try {
            Response<ResponseBody> response = service.post(query,
                    RequestBody.create(MediaType.parse("application/json"), body)).execute();
            if (response.isSuccessful() && response.body() != null) {
                return parse(response.body().string());
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        return null;
    }

    /** plat, time, business and the encoded mobile in plain; the mobile again in "params", encrypted with a fresh key that travels RSA-encrypted in "pk". */
    private static String buildBody(long clientTime, String mobile, int businessId) {
        JSONObject body = new JSONObject();
        try {
            body.put("plat", 1);
            body.put("clienttime_ms", clientTime);
            body.put("businessid", businessId);
            body.put("mobile", AccountCodec.encodeMobile(mobile));
            String key = AccountUtils.generateKey();
            JSONObject pk = new JSONObject();
            pk.put("clienttime_ms", clientTime);
            pk.put("key", key);
            body.put("pk", ParamEncryptor.encrypt(pk.toString(),
                    ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamApprsa)));
            JSONObject params = new JSONObject();
            params.put("mobile", mobile);
            body.put("params", AccountUtils.encrypt(params.toString(), key));
        } catch (Exception e) {
            DebugLog.logException(e);
            return "";
        }
        return body.toString();
    }

    /** status and error_code; data holds the token on success, the server's message otherwise. */
    private static Account parse(String text) throws Exception {
        JSONObject json = new JSONObject(text);
        Account account = new Account();
        account.setStatus(json.optInt("status"));
        account.setErrorCode(json.optInt("error_code"));
        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            account.setToken(data.optString("token", null));
        } else if (account.getStatus() != 1) {
            account.setErrorMessage(json.optString("data", null));
        }
        return account;
    }
}
