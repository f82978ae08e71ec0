/*
 * Fetches a version number and a user id from the server and returns them in a BreakInResult.
 * fetch builds a one-use Retrofit client whose converter fills the BreakInResult created here. It
 * then sends account fields, the timestamp and a computed key as GET query parameters and runs the
 * call synchronously on the calling thread. Network metrics are taken from the response or from
 * the exception. A null return means the call threw or gave no body; status 144 marks a reply
 * whose server status was 1.
 */
package com.zaltatro.hw.app.breakin.protocol;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.apm.auto.net.NetTaskInfo;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.NetworkUrls;
import com.zaltatro.common.network.EndpointCallFactory;
import com.zaltatro.common.useraccount.utils.CodeUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistManager;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.QueryMap;

/**
 * 获取 BreakIn 数据版本协议
 */

public class GetBreakInVersionProtocol {

    /**
     * 网络指标
     */
    private NetTaskInfo netMetrics;

    /**
     * Any exception inside the try, a non-numeric configured appid included, leaves response null,
     * and fetch then returns null.
     */
    public BreakInResult fetch(){
        String[] urls = NetworkUrls.getUrl(AppConfigKeys.listenGetBaojiVersion, "https://api.example/v1/hifi/baoji/version");
        // The converter fills and returns this object; an empty or non-JSON body returns it
        // untouched, with status and version at 0.
        BreakInResult emptyResult = new BreakInResult();

        GetBreakInVersionConverterFactory factory = new GetBreakInVersionConverterFactory(emptyResult);
        Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(factory)
                .baseUrl(EndpointCallFactory.BASE).callFactory(new EndpointCallFactory(urls))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())

                .build();
        GetBreakInVersionService apiService = retrofit.create(GetBreakInVersionService.class);

        BreakInResult result = null;
        Response<BreakInResult> response = null;
        try {

            // Every value is a string, and the TreeMap keeps the keys sorted, so the query string
            // lists the parameters in key order.
            TreeMap<String, String> nonSignParams = new TreeMap<String, String>();

            long appid = Long.valueOf(ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppid));
            String passport = ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppkey);
            int clientver = DisplayUtils.getVersionCode(KGCommonApplication.getContext());
            // Milliseconds divided by 1000 and cast to int; the same value is sent as clienttime
            // and passed to buildHash as text.
            int times = (int) (System.currentTimeMillis() / 1000);
            nonSignParams.put("appid", "" + appid);
            nonSignParams.put("clientver", clientver + "");
            nonSignParams.put("clienttime", "" + times);
            nonSignParams.put("userid", UserVipHelper.getLoginUserId() + "");
            nonSignParams.put("token", UserVipHelper.getTokenOrCloud());

            nonSignParams.put("business", DisplayUtils.getBusiness(KGCommonApplication.getContext()));
            nonSignParams.put("mid", DisplayUtils.getMid(KGCommonApplication.getContext()));
            // buildHash combines appid, the configured app key, clientver and the timestamp; the
            // app key itself is not sent, only this key.
            String key = CodeUtils.buildHash(appid, passport, clientver, String.valueOf(times));
            nonSignParams.put("key", key);

            response = apiService.fetchVersion(CloudPlaylistManager.getTidHeaders(), nonSignParams).execute();
            this.netMetrics = NetworkUrls.fromResponse(response);

        } catch (Exception e) {
            e.printStackTrace();
            this.netMetrics = NetworkUrls.fromException(e);
        }

        if (response != null) {
            // body() is the converter's object, or null for a non-2xx reply.
            result = response.body();
        }

        return result;
    }

    /**
     * BreakIn 数据反馈的数据转换
     */
    public class GetBreakInVersionConverterFactory extends Converter.Factory {

        private BreakInResult result;
        public GetBreakInVersionConverterFactory(BreakInResult result) {
            this.result = result;
        }

        @Override
        public Converter<ResponseBody, BreakInResult> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            return new Converter<ResponseBody, BreakInResult>() {

                @Override
                public BreakInResult convert(ResponseBody body) throws IOException {
                    // An IOException while reading the body is outside the try, so it reaches
                    // fetch's catch and fetch returns null.
                    String responseBody = body.string();
                    try {
                        if (TextUtils.isEmpty(responseBody)) {
                            return result;
                        }
                        JSONObject jsonObject = new JSONObject(responseBody);
                        int status = jsonObject.optInt("status");
                        if (status == 1) {
                            JSONObject dataObj = jsonObject.optJSONObject("data");
                            // Status is set before data is read, so a missing data object throws
                            // on optLong, is logged below, and leaves status 144 with version and
                            // user id at 0.
                            result.setStatus((short) 144);
                            result.setUserId(dataObj.optLong("userid"));
                            result.setVersion(dataObj.optLong("version"));
                        } else {
                            // Any status other than 1, a missing one read as 0 included, stores
                            // the server's error code and message.
                            result.setErrorCode(jsonObject.optInt("error_code"));
                            result.setErrorMsg(jsonObject.optString("error_msg"));
                        }
                    } catch (Exception e) {
                        DebugLog.logException(e);
                    }
                    return result;
                }
            };
        }
    }

    /**
     * 请求信息接口
     */
    public interface GetBreakInVersionService {
        /**
         * GET to "." under the base URL, with the map sent as the query string.
         */
        @GET(".")
        Call<BreakInResult> fetchVersion(@HeaderMap Map<String, String> headers, @QueryMap Map<String, String> params);
    }


}
