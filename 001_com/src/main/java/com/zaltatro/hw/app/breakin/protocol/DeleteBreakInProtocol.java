/*
 * Sends a JSON POST asking the server to delete a set of device models, each identified by brand
 * id and model id, and returns the parsed reply. execute builds a one-use Retrofit client whose
 * converter fills a single BreakInResult. It then builds the body from account and client fields
 * plus the array that addModel fills, and runs the call synchronously on the calling thread.
 * Network metrics are taken from the response or from the exception.
 */
package com.zaltatro.hw.app.breakin.protocol;

import android.text.TextUtils;

import androidx.annotation.IntRange;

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
import com.zaltatro.framework.database.breakin.BreakInDeviceEntity;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistManager;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * 删除 BreakIn 数据协议
 */

public class DeleteBreakInProtocol {
    public String protocolName = "DeleteBreakInProtocol";
    /**
     * 请求参数
     */
    List<BreakInDeviceEntity.Model> models;
    /**
     * 版本号
     */
    private long version;
    /**
     * 网络指标
     */
    private NetTaskInfo netMetrics;


    /**
     * The given list is used as is and must not be null: execute walks it inside its try, so a
     * null list makes execute return null.
     */
    public DeleteBreakInProtocol(long version, List<BreakInDeviceEntity.Model> list) {
        models = new ArrayList<>();
        this.version = version;
        this.models = list;
    }

    /**
     * Returns the converter's filled object, or null when any step throws or Retrofit gives no
     * body, since response then stays null.
     */
    public BreakInResult execute() {
        BreakInResult result = null;
        // The address list is handed to EndpointCallFactory, which makes the calls; the interface
        // path "." is relative to EndpointCallFactory.BASE.
        String[] urls = NetworkUrls.getUrl(AppConfigKeys.listenDeleteBaojiData, "https://api.example/v1/hifi/baoji/del_baoji");
        // The converter fills and returns this same object; an empty or non-JSON body returns it
        // untouched, with status 0.
        BreakInResult emptyResult = new BreakInResult();



        DeleteBreakInConverterFactory factory = new DeleteBreakInConverterFactory(emptyResult);
        Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(factory)
                .baseUrl(EndpointCallFactory.BASE).callFactory(new EndpointCallFactory(urls))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())

                .build();
        DeleteBreakInService apiService = retrofit.create(DeleteBreakInService.class);

        Response<BreakInResult> response = null;


        JSONObject json = new JSONObject();
        try {
            // Long.valueOf throws on a missing or non-numeric configured appid; the catch below
            // then leaves response null.
            long appid = Long.valueOf(ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppid));
            String passport = ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppkey);
            int clientver = DisplayUtils.getVersionCode(KGCommonApplication.getContext());
            int times = (int) (System.currentTimeMillis() / 1000);
            json.put("appid", appid);
            json.put("clientver", clientver + "");
            json.put("clienttime", times);
            json.put("userid", UserVipHelper.getLoginUserId());
            json.put("token", UserVipHelper.getTokenOrCloud());
            json.put("business", DisplayUtils.getBusiness(KGCommonApplication.getContext()));
            json.put("mid", DisplayUtils.getMid(KGCommonApplication.getContext()));
            // buildHash combines appid, the configured app key, clientver and the timestamp also
            // sent as clienttime; the app key itself goes into no body field.
            String key = CodeUtils.buildHash(appid, passport, clientver, String.valueOf(times));
            json.put("key", key);
            JSONArray latestModels = new JSONArray();
            // Each model becomes an object with brand_id and model_id, in list order; an empty
            // list sends an empty baoji array.
            for (int i = 0; i < models.size(); i++) {
                addModel(i, latestModels);
            }
            JSONObject message = new JSONObject();
            message.put("baoji", latestModels);
            json.put("data", message);
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), json.toString());
            // The same JSON string is both the body and the input to getSignedHeaders, so it must
            // be complete before this call.
            response = apiService.postDelete(CloudPlaylistManager.getTidHeaders(), CloudPlaylistManager.getSignedHeaders(json.toString()), requestBody).execute();
            // Metrics are recorded even when the body is null; the catch records the exception
            // instead.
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
     * Appends brand_id and model_id of the model at index; index must lie inside models, and a
     * model whose getBrand() is null throws, which aborts the whole request.
     */
    public void addModel(@IntRange(from = 0) int index, JSONArray latestModels) throws JSONException {
        BreakInDeviceEntity.Model model = models.get(index);
        JSONObject json = new JSONObject();
        json.put("brand_id", model.getBrand().getBrandId());
        json.put("model_id", model.getModelId());
        latestModels.put(json);
    }


    /**
     * 删除数据反馈的数据转换
     */
    public class DeleteBreakInConverterFactory extends Converter.Factory {

        private BreakInResult result;
        public DeleteBreakInConverterFactory(BreakInResult result) {
            this.result = result;
        }

        @Override
        public Converter<ResponseBody, BreakInResult> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            return new Converter<ResponseBody, BreakInResult>() {

                @Override
                public BreakInResult convert(ResponseBody body) throws IOException {
                    // body.string() sits outside the try, so an IOException here escapes to
                    // execute, which catches it and returns null.
                    String responseBody = body.string();
                    try {
                        if (TextUtils.isEmpty(responseBody)) {
                            return result;
                        }
                        JSONObject jsonObject = new JSONObject(responseBody);
                        // optInt yields 0 when status is absent or not numeric, which takes the
                        // error branch.
                        int status = jsonObject.optInt("status");
                        if (status == 1) {
                            result.setStatus((short) 144);
                        } else {
                            result.setErrorCode(jsonObject.optInt("error_code"));
                            result.setErrorMsg(jsonObject.optString("error_msg"));
                        }
                    } catch (Exception e) {
                        // A malformed body is only logged; the object still returns with the
                        // fields already set.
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
    public interface DeleteBreakInService {
        /**
         * POST to "." under the base URL; the query map carries the entries getSignedHeaders built
         * from the body text.
         */
        @POST(".")
        Call<BreakInResult> postDelete(@HeaderMap Map<String, String> headers, @QueryMap Map<String, String> params, @Body RequestBody requestBody);
    }

}
