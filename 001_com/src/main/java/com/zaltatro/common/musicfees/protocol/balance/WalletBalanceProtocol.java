package com.zaltatro.common.musicfees.protocol.balance;

import android.content.Context;

import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.EndpointCallFactory;
import com.zaltatro.common.network.NetworkUrls;
import com.zaltatro.common.network.RequestParamsBuilder;
import com.zaltatro.common.utils.DebugLog;

import org.json.JSONObject;

import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

/**
 * Asks the wallet service for the logged-in user's wallet balance and keeps the answer where
 * UserVipHelper.getWalletBalance reads it.
 */
public class WalletBalanceProtocol {

    interface BalanceService {
        @GET(".")
        Call<ResponseBody> get(@QueryMap Map<String, String> query);
    }

    /** The balance now kept; the one kept before when the request fails. */
    public String requestBalance(Context context) {
        if (UserVipHelper.hasLoginUser()) {
            BalanceService service = new Retrofit.Builder()
                    .baseUrl(EndpointCallFactory.BASE)
                    .callFactory(new EndpointCallFactory(NetworkUrls.getUrl(ListenConfigKeys.listenWalletUrlDefault,
                            "http://wallet.example/v1/balance")))
                    .build().create(BalanceService.class);
            Map<String, String> query = RequestParamsBuilder.create().withDefaults()
                    .with("userid", "token").sign().build();
            try {
                Response<ResponseBody> response = service.get(query).execute();
                if (response.isSuccessful() && response.body() != null) {
                    JSONObject json = new JSONObject(response.body().string());
                    JSONObject data = json.optJSONObject("data");
                    if (json.optInt("status") == 1 && data != null && data.has("balance")) {
                        UserVipHelper.setWalletBalance(data.optString("balance"));
                    }
                }
            } catch (Exception e) {
                DebugLog.logException(e);
            }
        }
        return UserVipHelper.getWalletBalance();
    }
}
