/*
 * Downloads the device-model list page by page, ten models per page, and merges the pages into one
 * BreakInDataResult. fetchAll builds one Retrofit client and calls fetchPage for pages 1, 2, 3 and
 * so on. Every page body goes through one converter that writes into a single shared result
 * object, clearing its model list first. The loop stops on a page with no result, a status other
 * than 144, an empty page, or a page with fewer than ten models. The gathered models then replace
 * the list on the last page's result.
 */
package com.zaltatro.hw.app.breakin.protocol;

import android.text.TextUtils;

import androidx.annotation.IntRange;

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

import org.json.JSONArray;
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
 * 列表请求协议
 */

public class GetBreakInListProtocol {
    /**
     * 网络指标
     */
    private NetTaskInfo netMetrics;

    /**
     * Returns null if the last page fetched gave no result; otherwise the shared object, with user
     * id and version from the last parsed page and models from all pages. Example: pages of 10 and
     * 3 models take two calls and give 13 models; pages of 10, 10 and 0 take three calls and give
     * 20.
     */
    public BreakInDataResult fetchAll(){
        String[] urls = NetworkUrls.getUrl(AppConfigKeys.listenGetBaojiList, "https://api.example/v1/hifi/baoji/get_baoji_list");

        BreakInDataResult result = new BreakInDataResult();

        GetBreakInListConverterFactory factory = new GetBreakInListConverterFactory(result);
        Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(factory)
                .baseUrl(EndpointCallFactory.BASE).callFactory(new EndpointCallFactory(urls))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())

                .build();

        GetBreakInListService apiService = retrofit.create(GetBreakInListService.class);
        BreakInDataResult finalResult = null;

        ArrayList<BreakInDeviceEntity.Model> models = new ArrayList<>();
        int index = 1;
        boolean isLast = false;
        while (!isLast) {
            // Each successful page returns the same shared object, so its models are copied into
            // models before the next call replaces the list.
            BreakInDataResult data = fetchPage(apiService,index);

            if (data == null || data.getStatus() != 144 || data.getModels() == null || data.getModels().size() == 0) {
                isLast = true;
            } else {
                models.addAll(data.getModels());
                // A page with fewer than 10 models, the size fetchPage sends, is the last one; a
                // full page causes one more request.
                if (data.getModels().size() < 10) {
                    isLast = true;
                }

            }
            // finalResult is the latest page's result; if that page gave none, it is null and
            // fetchAll returns null.
            finalResult=data;
            index++;
        }
        if (finalResult != null) {
            finalResult.setModels(models);
        }
        return finalResult;
    }


    /**
     * 查询单页数据
     */
    private BreakInDataResult fetchPage(GetBreakInListService apiService,@IntRange(from = 0) int index) {
        // Requests one page of size 10 on the calling thread; returns the shared object, or null
        // when the call throws or the reply has no body.
        BreakInDataResult result = null;
        Response<BreakInDataResult> response = null;

        try {
            TreeMap<String, Object> nonSignParams = new TreeMap<String, Object>();
            CommonParams.fillCommonParams(nonSignParams);
            // page and size are sent as text, and the TreeMap puts every query parameter in key
            // order.
            nonSignParams.put("page", index+"");
            nonSignParams.put("size", 10+"");
            response = apiService.fetchList(CloudPlaylistManager.getTidHeaders(), nonSignParams).execute();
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
    public class GetBreakInListConverterFactory extends Converter.Factory {

        /**
         * One instance serves every page, so each conversion writes over the fields that the
         * previous page left.
         */
        private BreakInDataResult result;
        public GetBreakInListConverterFactory(BreakInDataResult result) {
            this.result = result;
        }

        @Override
        public Converter<ResponseBody, BreakInDataResult> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            return new Converter<ResponseBody, BreakInDataResult>() {

                @Override
                public BreakInDataResult convert(ResponseBody body) throws IOException {
                    String responseBody = body.string();
                    // 各页共用同一结果对象，先清掉上一页的数据
                    result.setModels(new ArrayList<BreakInDeviceEntity.Model>());
                    try {
                        if (TextUtils.isEmpty(responseBody)) {
                            return result;
                        }
                        JSONObject jsonObject = new JSONObject(responseBody);
                        int status = jsonObject.optInt("status");
                        if (status == 1) {
                            JSONObject dataObj = jsonObject.optJSONObject("data");
                            result.setStatus((short) 144);
                            // A missing data object throws here and is caught below, leaving
                            // status 144 and an empty list, which ends fetchAll's loop.
                            result.setUserId(dataObj.optLong("userid"));
                            result.setVersion(dataObj.optLong("version"));

                            ArrayList models = parseModels(dataObj.optJSONArray("baoji"));
                            result.setModels(models);
                        } else {
                            // On failure only error_code is stored, and the list stays empty from
                            // the reset above.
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
         * Each element's data field is JSON text holding the brand and model fields; malformed
         * text throws JSONException, which convert catches, leaving that page's list empty.
         */
        private ArrayList<BreakInDeviceEntity.Model> parseModels(JSONArray data) throws JSONException {
            ArrayList<BreakInDeviceEntity.Model> models = new ArrayList<>();
            if(data == null || data.length() == 0){
                return models;
            }
            // 遇到第一个空元素即停止解析
            for(int i = 0;i<data.length() && data.optJSONObject(i)!=null;i++){
                JSONObject dataObj = new JSONObject(data.optJSONObject(i).optString("data"));
                BreakInDeviceEntity.Brand brand = new BreakInDeviceEntity.Brand();
                brand.setBrandId(dataObj.optInt("brand_id"));
                brand.setBrandName(dataObj.optString("brand"));
                brand.setLogo(dataObj.optString("logo"));
                brand.setModelCount(dataObj.optString("model_count"));
                // Each element gets its own Brand, filled from the same inner object that fromJson
                // reads.
                models.add(BreakInDeviceEntity.Model.fromJson(brand, dataObj));
            }
            return models;
        }
    }

    /**
     * 请求信息接口
     */
    public interface GetBreakInListService {
        /**
         * GET to "." under the base URL, with the map sent as the query string.
         */
        @GET(".")
        Call<BreakInDataResult> fetchList(@HeaderMap Map<String, String> headers, @QueryMap Map<String, Object> params);
    }


}
