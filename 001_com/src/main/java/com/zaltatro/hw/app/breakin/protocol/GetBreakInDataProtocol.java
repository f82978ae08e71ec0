/*
 * Fetches the stored data for one device model, given by brand id and model id, and returns a
 * BreakInDataResult that holds at most one parsed model. fetch builds a one-use Retrofit client
 * whose converter writes into the result object that fetch created. request then sends the common
 * parameters plus the two ids as a GET query and runs it synchronously. The converter unwraps
 * data.baoji, whose own data field is JSON text holding the brand and model fields, and copies
 * is_delete onto the model. Network metrics are taken from the response or from the exception.
 */
package com.zaltatro.hw.app.breakin.protocol;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.apm.auto.net.NetTaskInfo;
import com.zaltatro.common.network.NetworkUrls;
import com.zaltatro.common.network.EndpointCallFactory;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.breakin.BreakInDeviceEntity;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistManager;
import com.zaltatro.hw.app.breakin.upload.params.CommonParams;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.ResponseBody;

import org.json.JSONException;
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
 * 获取 BreakIn 数据协议
 */

public class GetBreakInDataProtocol {

    /**
     * 请求参数
     */
    private BreakInDeviceEntity.Model model;

    /**
     * The model needs a non-null brand, because request reads getBrand().getBrandId(); a null
     * model or brand throws inside request's try, and fetch returns null.
     */
    public GetBreakInDataProtocol(BreakInDeviceEntity.Model model) {
        this.model = model;
    }


    /**
     * 网络指标
     */
    private NetTaskInfo netMetrics;

    public BreakInDataResult fetch() {
        String[] urls = NetworkUrls.getUrl(AppConfigKeys.listenGetBaojiData, "https://api.example/v1/hifi/baoji/get_baoji");

        BreakInDataResult result = new BreakInDataResult();
        GetBreakInDataConverterFactory factory = new GetBreakInDataConverterFactory(result);
        Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(factory)
                .baseUrl(EndpointCallFactory.BASE).callFactory(new EndpointCallFactory(urls))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        GetBreakInDataService apiService = retrofit.create(GetBreakInDataService.class);
        return request(apiService);
    }

    /**
     * Runs on the calling thread and returns response.body(): the converter's shared object, or
     * null when the call throws or the reply is non-2xx.
     */
    private BreakInDataResult request(GetBreakInDataService apiService) {

        BreakInDataResult result = null;
        Response<BreakInDataResult> response = null;
        try {
            // The TreeMap keeps its keys sorted, so the query string lists the parameters in key
            // order.
            TreeMap<String, Object> nonSignParams = new TreeMap<String, Object>();
            CommonParams.fillCommonParams(nonSignParams);
            // The ids are put after fillCommonParams, so they replace any common entry of the same
            // name.
            nonSignParams.put("brand_id",model.getBrand().getBrandId());
            nonSignParams.put("model_id",model.getModelId());
            response = apiService.fetchData(CloudPlaylistManager.getTidHeaders(), nonSignParams).execute();
            this.netMetrics = NetworkUrls.fromResponse(response);

        } catch (Exception e) {
            e.printStackTrace();
            this.netMetrics = NetworkUrls.fromException(e);
        }

        if (response != null) {
            result = response.body();
        }

        return result;

    }


    /**
     * BreakIn 数据反馈的数据转换
     */
    public class GetBreakInDataConverterFactory extends Converter.Factory {

        /**
         * Every conversion fills and returns this one instance, the object that fetch created.
         */
        private BreakInDataResult result;
        public GetBreakInDataConverterFactory(BreakInDataResult result) {
            this.result = result;
        }

        @Override
        public Converter<ResponseBody, BreakInDataResult> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            return new Converter<ResponseBody, BreakInDataResult>() {

                @Override
                public BreakInDataResult convert(ResponseBody body) throws IOException {
                    String responseBody = body.string();
                    try {
                        if (TextUtils.isEmpty(responseBody)) {
                            return result;
                        }
                        JSONObject jsonObject = new JSONObject(responseBody);
                        int status = jsonObject.optInt("status");
                        // Status is set to 144 before the data is parsed, so a missing data object
                        // or a parse error still leaves 144 with an empty model list.
                        if (status == 1) {
                            JSONObject dataObj = jsonObject.optJSONObject("data");
                            result.setStatus((short) 144);
                            ArrayList models = parseModels(dataObj.optJSONObject("baoji"));
                            result.setModels(models);
                        } else {
                            // Only error_code is kept on failure; error_msg is not read.
                            result.setErrorCode(jsonObject.optInt("error_code"));
                        }
                    } catch (Exception e) {
                        DebugLog.logException(e);
                    }
                    return result;
                }
            };
        }
        /**
         * Returns an empty list when baoji is absent; otherwise it parses baoji's data string, and
         * a missing or malformed string throws JSONException back to convert.
         */
        private ArrayList<BreakInDeviceEntity.Model> parseModels(JSONObject data) throws JSONException {
            ArrayList<BreakInDeviceEntity.Model> models = new ArrayList<>();
            if(data==null)
            {
                return models;
            }
            JSONObject dataObj = new JSONObject(data.optString("data"));
            // The brand fields come from the same inner object the model is built from;
            // model_count is kept as text.
            BreakInDeviceEntity.Brand brand = new BreakInDeviceEntity.Brand();
            brand.setBrandId(dataObj.optInt("brand_id"));
            brand.setBrandName(dataObj.optString("brand"));
            brand.setLogo(dataObj.optString("logo"));
            brand.setModelCount(dataObj.optString("model_count"));
            BreakInDeviceEntity.Model model =  BreakInDeviceEntity.Model.fromJson(brand, dataObj);
            // A null from fromJson adds nothing; is_delete is read from the outer baoji object,
            // not the inner data.
            if(model!=null) {
                model.setIsDelete(data.optInt("is_delete"));
                models.add(model);
            }
            return models;
        }
    }

    /**
     * 请求信息接口
     */
    public interface GetBreakInDataService {
        /**
         * GET to "." under the base URL, with the map sent as the query string.
         */
        @GET(".")
        Call<BreakInDataResult> fetchData(@HeaderMap Map<String, String> headers, @QueryMap Map<String, Object> params);
    }


}
