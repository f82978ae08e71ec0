/*
 * Uploads a list of device models to a server endpoint in pages of at most ten, sending one
 * synchronous POST per page and stopping at the first page that does not succeed. upload builds a
 * Retrofit client whose converter writes every response into one shared BreakInResult, then
 * alternates nextPage and sendRequest. nextPage moves the paging fields, and sendRequest reads
 * them to pick which devices go into the body. So computePageCount must run first, and each
 * sendRequest must follow a nextPage that returned true.
 */
package com.zaltatro.hw.app.breakin.protocol;

import android.text.TextUtils;

import androidx.annotation.IntRange;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.network.NetworkUrls;
import com.zaltatro.common.network.EndpointCallFactory;
import com.zaltatro.common.apm.auto.net.NetTaskInfo;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.useraccount.utils.CodeUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.framework.database.breakin.BreakInDeviceEntity.Model;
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

import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.Call;
import retrofit2.Converter;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.Response;
import retrofit2.Retrofit;

public class BreakInUploader
{
    public String protocolName = "UploadBreakInProtocol";
    private NetTaskInfo lastResponse;
    private int total = -1;
    /**
     * The constructor replaces this with the caller's list, and pages index straight into it.
     */
    List<Model> devices = new ArrayList<>();
    private long sourceId;

    /**
     * Paging state for the current page: startIndex is inclusive, endIndex is exclusive, and
     * pageIndex counts pages from 1 after each successful nextPage.
     */
    private int startIndex = 0;
    private int endIndex = 0;
    private int deviceCount = 0;
    private int pageCount = 0;
    private int pageIndex = 0;


    /**
     * Keeps the given list itself; versionId is stored as sourceId.
     */
    public BreakInUploader(long versionId, List<Model> devices)
    {
        this.sourceId = versionId;
        this.devices = devices;
    }

    /**
     * Returns the one result object that the converter fills. With no devices pageCount is 0, so
     * no request is sent and the result comes back with whatever status it was created with.
     */
    public BreakInResult upload()
    {
        // Looks up the upload endpoint by config key with a built-in default; the array is handed
        // to the EndpointCallFactory that Retrofit uses to make its calls.
        String[] broadcastUrl = NetworkUrls.getUrl(AppConfigKeys.listenUploadBaojiData, "https://audio.example/v1/hifi/baoji/upload_baoji");
        BreakInResult result = new BreakInResult();
        // The converter factory gets result, so each page's parsed response lands in this same
        // object rather than in a new one.
        UploadApi uploadApi = new Retrofit.Builder().addConverterFactory(new ResponseConverterFactory(result)).baseUrl(EndpointCallFactory.BASE).callFactory(new EndpointCallFactory(broadcastUrl)).addCallAdapterFactory(RxJavaCallAdapterFactory.create()).build().create(UploadApi.class);
        // Must come before the first nextPage, which compares pageIndex against pageCount.
        computePageCount();
        boolean isShutdown = nextPage() == false;
        // upload page by page while the server keeps accepting
        while (!isShutdown)
        {
            BreakInResult breakInResult = sendRequest(uploadApi);
            // The converter sets status 0x90 only when the server reports status 1. A null body or
            // any other status stops the remaining pages from being sent and fails the upload.
            if (breakInResult != null && breakInResult.getStatus() == 0x90)
            {
                if (DebugLog.isDebug)
                {
                    DebugLog.debug("dev_cloud", "new get all list 1, total:" + total);
                }
                isShutdown = nextPage() == false;
            }
            else
            {
                // Forces a failure status on the returned result, overriding whatever the
                // converter last wrote.
                result.setStatus((short) 0);
                isShutdown = true;
            }
        }
        return result;
    }

    /**
     * Rounds size/10 up to get the page count: 25 devices give 2 with remainder 5, so 3 pages; 20
     * give 2; 0 give 0.
     */
    private void computePageCount()
    {
        deviceCount = devices.size();
        if (deviceCount % 10 == 0)
        {
            pageCount = deviceCount / 10;
        }
        else
        {
            pageCount = deviceCount / 10 + 1;
        }
    }

    // Moves to the next page of up to 10 devices; returns false when all pages are done.
    public boolean nextPage()
    {
        // With 25 devices the calls yield [0,10), [10,20), [20,25), and the fourth call returns
        // false.
        if (pageIndex >= pageCount)
        {
            return false;
        }
        ++this.pageIndex;
        this.startIndex = (pageIndex - 1) * 10;
        this.endIndex = pageIndex * 10;
        // Clamps the last page to the list size, so a partial page never reads past the end.
        this.endIndex = (this.endIndex >= this.deviceCount ? this.deviceCount : this.endIndex);
        return true;
    }

    /**
     * Returns the parsed body for the current page, or null when an exception is thrown before a
     * response exists; any failure is also recorded in lastResponse.
     */
    private BreakInResult sendRequest(UploadApi uploadApi)
    {
        BreakInResult breakInResult = null;
        JSONObject postData = new JSONObject();
        Response<BreakInResult> response = null;
        try
        {
            // Long.valueOf throws if the configured appid is not numeric; the catch below then
            // makes this page return null, which fails the upload.
            long appid = Long.valueOf(ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppid));
            String appKey = ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppkey);
            int ver = DisplayUtils.getVersionCode(KGCommonApplication.getContext());
            // Seconds since the epoch, read once so that the sent clienttime and the hash key
            // agree.
            int clienttime = (int) (System.currentTimeMillis() / 1000);
            postData.put("appid", appid);
            postData.put("clientver", ver + "");
            postData.put("clienttime", clienttime);
            postData.put("userid", UserVipHelper.getLoginUserId());
            postData.put("token", UserVipHelper.getTokenOrCloud());
            postData.put("business", DisplayUtils.getBusiness(KGCommonApplication.getContext()));
            postData.put("mid", DisplayUtils.getMid(KGCommonApplication.getContext()));
            // The key hashes appid, appKey, version and the same clienttime string that is sent in
            // the body.
            postData.put("key", CodeUtils.buildHash(appid, appKey, ver, String.valueOf(clienttime)));
            JSONArray array = new JSONArray();
            // Adds only the devices of the current page, between startIndex and endIndex.
            for (int i = startIndex; i < endIndex; i++)
            {
                putDevice(i, array);
            }
            JSONObject dataJson = new JSONObject();
            dataJson.put("baoji", array);
            postData.put("data", dataJson);
            MediaType MediaType_JSON = MediaType.parse("application/json");
            RequestBody body = RequestBody.create(MediaType_JSON, postData.toString());
            // execute() is synchronous, so upload blocks its calling thread for every page. The
            // signed map is built from the same JSON string as the body.
            response = uploadApi.postUpload(CloudPlaylistManager.getTidHeaders(), CloudPlaylistManager.getSignedHeaders(postData.toString()), body).execute();
            lastResponse = NetworkUrls.fromResponse(response);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            lastResponse = NetworkUrls.fromException(e);
        }
        // Retrofit's body() is null for a non-2xx response, which upload also treats as failure.
        return response != null ? response.body() : breakInResult;
    }

    /**
     * index must be a valid position in devices. Each device's full JSON is nested as a string
     * under "data", not as an object.
     */
    public void putDevice(@IntRange(from = 0) int index, JSONArray array) throws JSONException
    {
        Model device = devices.get(index);
        JSONObject object = new JSONObject();
        object.put("brand_id", device.getBrand().getBrandId());
        object.put("model_id", device.getModelId());
        object.put("version", device.getModelVersion());
        object.put("data", device.toJson().toString());
        array.put(object);
    }

    /**
     * Posts to the base address itself; the second map goes out as query parameters, not headers.
     */
    public interface UploadApi
    {
        @POST(".")
        Call<BreakInResult> postUpload(@HeaderMap Map<String, String> headers, @QueryMap Map<String, String> queryMap, @Body RequestBody body);
    }

    /**
     * Holds the single BreakInResult that every converted response writes into. Fields set by one
     * page stay set for the following pages, except status, which each response first restores.
     */
    public class ResponseConverterFactory extends Converter.Factory
    {
        private BreakInResult result;
        /**
         * Captured when the factory is built, before any response, and restored at the start of
         * every conversion.
         */
        private int initialStatus;
        public ResponseConverterFactory(BreakInResult result)
        {
            this.result = result;
            this.initialStatus = result.getStatus();
        }

        @Override
        public Converter<ResponseBody, BreakInResult> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit)
        {
            return new Converter<ResponseBody, BreakInResult>()
            {
                @Override
                public BreakInResult convert(ResponseBody value) throws IOException
                {
                    // Reads the whole body as text; a ResponseBody can be consumed only once.
                    String response = value.string();
                    // Resetting first keeps a failing page from inheriting 0x90 from an earlier
                    // successful page.
                    result.setStatus((short) initialStatus);
                    try
                    {
                        // An empty body returns result with its status restored to the initial
                        // value, not whatever an earlier page left.
                        if (TextUtils.isEmpty(response))
                        {
                            return result;
                        }
                        JSONObject object = new JSONObject(response);
                        // optInt gives 0 when "status" is missing, so such a reply takes the error
                        // branch.
                        if (object.optInt("status") == 1)
                        {
                            JSONObject uploadBean = object.optJSONObject("data");
                            result.setStatus((short) 0x90);
                            result.setUserId(uploadBean.optLong("userid"));
                            result.setVersion(uploadBean.optLong("version"));
                        }
                        else
                        {
                            // Only the error fields change here; status stays at its initial
                            // value, so upload stops at this page.
                            result.setErrorCode(object.optInt("error_code"));
                            result.setErrorMsg(object.optString("error_msg"));
                        }
                    }
                    catch (Exception e)
                    {
                        // A body that is not JSON is logged, and result is returned with its
                        // status restored and nothing else changed.
                        DebugLog.printException(e);
                    }
                    return result;
                }
            };
        }
    }
}
