/*
 * Fetches zone resources for the given ids and turns the JSON reply into a HifiAlbumList of
 * HifiSingerInfo entries. fetchZoneResources signs the parameters with RequestParamsBuilder and
 * runs a GET through RequestExecutor2, using a listener that keeps the NetTaskInfo it is given. It
 * stores that record on the result and then parses the response text. In each list entry, the
 * first info object supplies the zone's name, image and summary, and its modules add album lists
 * (resource_type 4) or musician lists (resource_type 5) through parseAlbums and parseSingers.
 * Request errors and statuses other than 1 are reported through the list's success flag, total
 * count, title and net record.
 */
package com.zaltatro.hw.biz.protocol;

import android.text.TextUtils;

import com.zaltatro.common.apm.auto.ApmListener;
import com.zaltatro.common.apm.auto.net.NetTaskInfo;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.ErrorReporter;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.RequestParamsBuilder;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.hw.biz.album.HifiAlbumList;
import com.zaltatro.hw.biz.album.HifiSingerInfo;
import com.zaltatro.hw.biz.repo.entity.HiFiSinger;
import com.zaltatro.hw.biz.repo.entity.HifiAlbum;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据圈子id获取圈子内相关资源
 *
 */
public class ViperZoneResourceProtocol {
    /**
     * Always returns a list, because the parse step runs after the catch whether or not execute
     * threw.
     */
    public static HifiAlbumList fetchZoneResources(String ids) {
        // sign() is called after every put, so the ids and get_detail entries are in place before
        // signing.
        Map<String, String> params = RequestParamsBuilder.create().withDefaults()
                .put("ids", ids)
                .put("get_detail", 1)
                .sign().build();
        HifiAlbumList outDate = new HifiAlbumList();
        ViperZoneResourceRequest request = new ViperZoneResourceRequest(params);
        ViperZoneResourceResponse response = new ViperZoneResourceResponse();
        RequestExecutor2 requestExecutor = RequestExecutor2.create();
        response.startTime = System.currentTimeMillis();
        try {
            requestExecutor.execute(request, response);
        } catch (Exception e) {
            e.printStackTrace();
            // When the request throws, the list is marked failed with count 0 and the error text
            // as its title. Parsing below overrides these fields only if the listener holds
            // non-empty response text.
            outDate.setSuccess(false);
            outDate.setTotalCount(0);
            outDate.setTitle(ErrorReporter.toErrorString(e));
        }
        // errorInfo holds whatever setNetTaskInfo received during execute, or null if it was never
        // called. It is set before parsing, so a JSON error in the parser can replace it.
        outDate.setNetRecord(response.errorInfo);
        response.getResponseData(outDate);
        return outDate;
    }

    private static class ViperZoneResourceRequest extends ProtocolRequest {
        private ViperZoneResourceRequest(Map<String, String> mParams) {
            params = new Hashtable<String, Object>();
            // Hashtable throws NullPointerException on a null key or value, so every entry the
            // builder produced must be non-null.
            params.putAll(mParams);
        }

        @Override
        public ConfigKey getConfigKey() {
            return AppConfigKeys.LISTEN_HIFI_URL_ZONE_BATCH_GET;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }

        @Override
        public String getRequestType() {
            return "GET";
        }

        @Override
        public String getRequestModuleName() {
            return "ViperZoneResource";
        }
    }

    private static void parseZoneResponse(HifiAlbumList outData, String response) {
        DebugLog.log("analysisResult===" + response);
        // Empty text returns without changes, which keeps any failure fields set by
        // fetchZoneResources.
        if (TextUtils.isEmpty(response)) return;
        try {
            JSONObject jsonRoot = new JSONObject(response);
            // optInt gives 0 when status is absent, which falls into the failure branch with total
            // count 0.
            int status = jsonRoot.optInt("status");
            if (status == 1) {
                //解析成功
                outData.setSuccess(true);
                // On success the total count is set to 1, however many entries the list holds.
                outData.setTotalCount(1);
                JSONArray dataArray = jsonRoot.optJSONObject("data").optJSONArray("list");
                // Without a non-empty data.list the result stays successful, but setAlbums is
                // never called.
                if (dataArray != null && dataArray.length() > 0) {
                    List<HifiSingerInfo> singers = new ArrayList<HifiSingerInfo>();
                    for (int i = 0; i < dataArray.length(); i++) {
                        HifiSingerInfo singerInfo = new HifiSingerInfo();
                        JSONObject data = (JSONObject) dataArray.get(i);
                        JSONArray infoArrays = data.optJSONArray("info");
                        // An entry without info ends the whole loop, not just this entry. Singers
                        // collected before it are still stored by setAlbums below.
                        if (infoArrays == null || infoArrays.length() == 0) {
                            break;
                        }
                        JSONObject infoObject = infoArrays.optJSONObject(0);//info
                        JSONObject singerInfoObject = infoObject.optJSONObject("zone");
                        singerInfo.setSingerId(singerInfoObject.optInt(""));
                        singerInfo.setSingerImage(singerInfoObject.optString("share_icon"));
                        singerInfo.setSingerName(singerInfoObject.optString("name"));
                        singerInfo.setSingerIntro(singerInfoObject.optString("summary"));
                        // A zone with no modules is added with only the fields read from its zone
                        // object.
                        JSONArray moduleArrays = infoObject.optJSONArray("module");//所有圈子相关资源
                        if (moduleArrays == null || moduleArrays.length() == 0) {
                            singers.add(singerInfo);
                            continue;
                        }
                        // Modules are read in order, and a later module of the same type replaces
                        // the list set by an earlier one. Types other than 4 and 5 are ignored.
                        for (int j = 0; j < moduleArrays.length(); j++) {
                            JSONObject moduleObject = (JSONObject) moduleArrays.get(j);
                            int resource_type = moduleObject.optInt("resource_type");//4精选专辑，5精选乐手
                            if (resource_type == 4) {
                                singerInfo.setAlbums(parseAlbums(moduleObject));
                            } else if (resource_type == 5) {
                                singerInfo.setSingers(parseSingers(moduleObject));
                            }
                        }
                        singers.add(singerInfo);
                    }
                    outData.setAlbums(singers);
                }
            } else {
                // 解析失败
                outData.setSuccess(false);
                // The status becomes the total count, e.g. status 0 with error "busy" gives count
                // 0 and title "busy".
                outData.setTotalCount(status);
                outData.setTitle(jsonRoot.optString("error"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            //非指定json格式
            NetTaskInfo taskInfo = new NetTaskInfo();
            taskInfo.setCode("");
            taskInfo.setDetail("222222");
            outData.setNetRecord(taskInfo);
        }
    }

    /**
     * Builds one HifiAlbum per element of items. When extend is present, it fills both author name
     * and singer name from the same singer_name field, plus the friendly publish time. A missing
     * or empty items array gives an empty list, and a JSONException stops the loop and returns the
     * albums built so far.
     */
    private static List<HifiAlbum> parseAlbums(JSONObject albumObject) {
        List<HifiAlbum> albums = new ArrayList<HifiAlbum>();
        try {
            JSONArray itemsArray = albumObject.optJSONArray("items");
            if (itemsArray != null && itemsArray.length() > 0) {
                for (int i = 0; i < itemsArray.length(); i++) {
                    JSONObject item = (JSONObject) itemsArray.get(i);
                    HifiAlbum album = new HifiAlbum();
                    album.setAlbum_id(item.optInt("resource_id"));
                    album.setAlbum_name(item.optString("resource_name"));
                    album.setCover(item.optString("resource_icon"));
                    JSONObject extendObject = item.optJSONObject("extend");
                    if (extendObject != null) {
                        album.setAuthor_name(extendObject.optString("singer_name"));
                        album.setSingername(extendObject.optString("singer_name"));
                        album.setPublish_date(extendObject.optString("publish_time_friendly"));
                    }
                    albums.add(album);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return albums;
    }

    /**
     * Has the same shape as parseAlbums, but builds HiFiSinger objects from resource_id,
     * resource_name, resource_summary and resource_icon. It returns an empty list when items is
     * missing or empty.
     */
    private static List<HiFiSinger> parseSingers(JSONObject singerObject) {
        List<HiFiSinger> singers = new ArrayList<HiFiSinger>();
        try {
            JSONArray itemsArray = singerObject.optJSONArray("items");
            if (itemsArray != null && itemsArray.length() > 0) {
                for (int i = 0; i < itemsArray.length(); i++) {
                    JSONObject item = (JSONObject) itemsArray.get(i);
                    HiFiSinger singer = new HiFiSinger();
                    singer.setSingerId(item.optInt("resource_id"));
                    singer.setSingerName(item.optString("resource_name"));
                    singer.setIntro(item.optString("resource_summary"));
                    singer.setImageUrl(item.optString("resource_icon"));
                    singers.add(singer);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return singers;
    }


    /**
     * Stores the NetTaskInfo passed to setNetTaskInfo so fetchZoneResources can attach it, and
     * parses responseText when asked.
     */
    private static class ViperZoneResourceResponse extends ApmListener<HifiAlbumList> {

        public long startTime;
        private NetTaskInfo errorInfo;

        public ViperZoneResourceResponse() {
        }

        @Override
        public void getResponseData(HifiAlbumList outData) {
            parseZoneResponse(outData, this.responseText);
        }

        @Override
        public void setNetTaskInfo(NetTaskInfo taskInfo) {
            this.errorInfo = taskInfo;
        }

        @Override
        public void onResponseBody(int errorCode, String errorMessage, int errorType, byte[] errorData) {
        }
    }
}
