package com.zaltatro.common.musicfees.protocol.pay;

import android.text.TextUtils;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.network.EndpointCallFactory;
import com.zaltatro.common.network.NetworkUrls;
import com.zaltatro.common.network.RequestParamsBuilder;
import com.zaltatro.common.utils.DebugLog;

import org.json.JSONObject;

import java.util.Map;

import javax.net.ssl.SSLException;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

/**
 * The wallet service's pay and recharge requests for the logged-in user: paying VIP months from
 * the wallet balance, and asking for the order of a wallet recharge through a pay channel.
 */
public class WalletPayProtocol {

    /** The pay channels of a recharge, as the pay screen (UserPayMathodFragment) codes them. */
    public static final int PAY_TYPE_ALIPAY = 31;
    public static final int PAY_TYPE_CARD = 35;
    public static final int PAY_TYPE_WEIXIN = 39;

    /** What a recharge answers when the service's certificate is refused (often a wrong clock). */
    public static final String CERTIFICATE_EXCEPTION = "certificate_exception";

    interface WalletService {
        @GET(".")
        Call<ResponseBody> get(@QueryMap Map<String, String> query);
    }

    /**
     * Pays months of VIP, costing fees (in fen), from the wallet. hash and sourceId name the song
     * that led to the purchase, when there is one. Null when the service can't be reached.
     */
    public WalletPayResult pay(int months, int fees, String hash, String sourceId) {
        RequestParamsBuilder params = RequestParamsBuilder.create().withDefaults().with("userid", "token")
                .put("month", months).put("amount", fees);
        putSong(params, hash, sourceId);
        try {
            JSONObject json = request(ListenConfigKeys.listenWalletUrlPay, "http://wallet.example/v1/pay", params);
            if (json == null) {
                return null;
            }
            WalletPayResult result = new WalletPayResult();
            result.setStatus(json.optInt("status"));
            result.setErrorCode(json.optInt("errcode"));
            return result;
        } catch (Exception e) {
            DebugLog.logException(e);
            return null;
        }
    }

    /**
     * The order for recharging the wallet of userId with amount (in yuan) through payType and
     * cardType (one of the PAY_TYPE_* codes, and the card mode: 1 debit, 2 credit, 0 none),
     * as the pay channel takes it; CERTIFICATE_EXCEPTION when the service's certificate is refused,
     * null when there is no order.
     */
    public String recharge(int payType, int cardType, float amount, long userId, String hash, String sourceId) {
        RequestParamsBuilder params = RequestParamsBuilder.create().withDefaults().with("token")
                .put("userid", userId).put("paytype", payType).put("cardtype", cardType).put("amount", amount);
        putSong(params, hash, sourceId);
        try {
            JSONObject json = request(ListenConfigKeys.listenWalletUrlRecharge, "http://wallet.example/v1/recharge",
                    params);
            if (json == null || json.optInt("status") != 1) {
                return null;
            }
            return json.optString("data", null);
        } catch (SSLException e) {
            return CERTIFICATE_EXCEPTION;
        } catch (Exception e) {
            DebugLog.logException(e);
            return null;
        }
    }

    private static void putSong(RequestParamsBuilder params, String hash, String sourceId) {
        if (!TextUtils.isEmpty(hash)) {
            params.put("hash", hash);
        }
        if (!TextUtils.isEmpty(sourceId)) {
            params.put("source_id", sourceId);
        }
    }

    private static JSONObject request(ConfigKey key, String defaultUrl, RequestParamsBuilder params)
            throws Exception {
        WalletService service = new Retrofit.Builder()
                .baseUrl(EndpointCallFactory.BASE)
                .callFactory(new EndpointCallFactory(NetworkUrls.getUrl(key, defaultUrl)))
                .build().create(WalletService.class);
        Response<ResponseBody> response = service.get(params.sign().build()).execute();
        if (!response.isSuccessful() || response.body() == null) {
            return null;
        }
        return new JSONObject(response.body().string());
    }
}
