/*
 * Fetches one page of newly published albums and turns the JSON reply into SingerAlbum objects.
 * loadNewAlbums builds the query parameters and hands a NewAlbumRequest and an AlbumListCallback
 * to a RequestExecutor2. Once execute returns, it asks the same callback to parse the reply into
 * the list it returns. The callback is also the network listener: it stamps start and response
 * times into the loader's fields so onRequestEnd can report the elapsed time. It also writes the
 * total that getTotalCount reads, so these loader fields are overwritten by each call.
 */
package com.zaltatro.android.netmusic.bills.newalbumpublish;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.BaseRequestClient;
import com.zaltatro.common.network.NetworkListener;
import com.zaltatro.common.network.NetworkResponse;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.statistics.StatisticsDispatcher;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.netmusic.bills.entity.SingerAlbum;
import com.zaltatro.framework.statistics.kpi.SongTimeTask;

import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewAlbumLoader {
    private ArrayList<SingerAlbum> albums;// 专辑列表
    private Context context;
    private long requestStartTime;// 请求开始时间
    private long responseTime;// 返回数据时间
    private NetworkResponse request;
    /**
     * Set from data.total during parsing; keeps its earlier value (0 at first) when the reply is
     * empty, has status 0, or fails before data and info are read.
     */
    private int totalCount;
    
    public NewAlbumLoader(Context context) {
        this.context = context;// 上下文
    }

    /**
     * Returns null when execute throws. Otherwise it returns a list that is empty if the reply is
     * missing, has status 0 or fails to parse early. sex and sortType are sent as strings, page
     * and pagesize as Integers.
     */
    public ArrayList<SingerAlbum> loadNewAlbums(int sex, int sortType, int pagenum, int pageSize) {
        Hashtable<String, Object> reqesParams = new Hashtable<String, Object>();
        reqesParams.put("type", String.valueOf(sex));
        reqesParams.put("sorttype", String.valueOf(sortType));
        reqesParams.put("page", pagenum);// 当前页数
        reqesParams.put("pagesize", pageSize);// 一页长度
        reqesParams.put("plat", DisplayUtils.getPlatform(context));
        reqesParams.put("version", DisplayUtils.getVersionCode(context));
        reqesParams.put("withpriv", 1);
        reqesParams.put("apiver", 1);
        
        NewAlbumRequest request = new NewAlbumRequest();// 创建新专辑请求
        AlbumListCallback resonseCallback = new AlbumListCallback();// 创建新专辑响应回调
        // A fresh list each call, so a failed parse yields an empty list rather than the albums of
        // the previous page.
        albums = new ArrayList<SingerAlbum>(0);
        RequestExecutor2 subExecutor = RequestExecutor2.create();
        request.setParams(reqesParams);
        // Registering the callback as listener attaches its timing hooks, which write
        // requestStartTime and responseTime on this loader.
        subExecutor.setNetworkListener(resonseCallback);
        try {
            subExecutor.execute(request, resonseCallback);
            if(DebugLog.isDebug){
                DebugLog.log("newalbum_dev","手机示例乐库");
            }
            this.request = subExecutor.getResponse();
        } catch (Exception e) {
            return null;
        }

        // Parsing runs right after execute returns, so the callback must already hold the reply
        // text; albums are appended in the order the server sent them.
        resonseCallback.getResponseData(albums);

        return albums;
    }
    
    // 新专辑返回
    class AlbumListCallback extends
            AbsResponseCallback<ArrayList<SingerAlbum>> implements
            NetworkListener {

        public AlbumListCallback() {
        }

        @Override
        public void getResponseData(ArrayList<SingerAlbum> singerAlbums) {
            // responseString is inherited from AbsResponseCallback; null or empty text leaves the
            // list untouched.
            if (TextUtils.isEmpty(responseString)) {
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(responseString);
                int status = jsonObject.getInt("status");
                // Status 0 counts as failure; any other value goes on to read data.info.
                if (status == 0) {
                    return;
                }
                JSONObject data = jsonObject.getJSONObject("data");
                JSONArray info = data.getJSONArray("info");
                // optInt yields 0 when total is absent.
                totalCount = data.optInt("total");
                int json_length = info.length();
                if (json_length > 0) {
                    for (int i = 0; i < json_length; i++) {
                        JSONObject json_albumone = info.getJSONObject(i);
                        SingerAlbum tempAlbum = new SingerAlbum();
                        // Required fields use getX, so a missing albumid, albumname, singername,
                        // intro, publishtime, imgurl or singerid throws JSONException. That ends
                        // the whole loop, but albums added before it stay in the list.
                        tempAlbum.setAlbumId(json_albumone.getLong("albumid"));
                        tempAlbum.setAlbumName(json_albumone.getString("albumname"));
                        tempAlbum.setSingerName(json_albumone.getString("singername"));
                        tempAlbum.setIntro(json_albumone.getString("intro"));
                        tempAlbum.setPublishTime(json_albumone.getString("publishtime"));
                        tempAlbum.setImgUrl(json_albumone.getString("imgurl"));
                        tempAlbum.setSingerId(json_albumone.getInt("singerid"));
                        // isfirst and songcount fall back to 0 when absent.
                        tempAlbum.setIsFirst(json_albumone.optInt("isfirst"));
                        tempAlbum.setSongCount(json_albumone.optInt("songcount"));
                        // privilege is optional: a missing or non-integer value is caught here so
                        // the album is still added, just without setPrivilege being called.
                        try {
                            tempAlbum.setPrivilege(json_albumone.getInt("privilege"));
                            if(DebugLog.isDebug){
                                DebugLog.e("privilege_dev","privilege:"+json_albumone.getInt("privilege"));
                            }
                        } catch (Exception e) {
                            if(DebugLog.isDebug){
                                DebugLog.e("privilege_dev","privilege:"+NewAlbumLoader.class.getName());
                            }
                        }
                        singerAlbums.add(tempAlbum);
                    }
                }
            } catch (JSONException e) {
                return;
            }

            return;
        }
        
        @Override
        public void onRequestEnd() {
            // Reports only a positive span. If no 200/206 code arrived, responseTime is 0 or older
            // than this start, so the difference is not positive and nothing is sent. Example:
            // start 1000, response 1350 gives 350 ms.
            if (responseTime - requestStartTime > 0) {
                SongTimeTask task = new SongTimeTask(KGApplication
                        .getContext(), responseTime - requestStartTime);
                StatisticsDispatcher.dispatch(task);
            }
        }

        @Override
        public void onRequestStart() {
            requestStartTime = System.currentTimeMillis();
        }

        @Override
        public void onConnectSuccess() {

        }

        @Override
        public void onReadStart() {

        }

        @Override
        public void onResponseCode(int status) {
            // A 206 partial response counts as a reply for timing just like 200.
            if (status == 200 || status == 206) {
                responseTime = System.currentTimeMillis();
            }
        }

    }

    
    
    // 新专辑请求
    class NewAlbumRequest extends ProtocolRequest implements BaseRequestClient.RequestPackage {

        public NewAlbumRequest() {
        }

        @Override
        public ConfigKey getConfigKey() {
            return AppConfigKeys.LISTEN_HIFI_YUEKU_NEW_ALBUM;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            // GET request, so there is no body.
            return null;
        }

        @Override
        public String getRequestType() {
            return "GET";
        }

        @Override
        public String getRequestModuleName() {
            return "NewAlbum";
        }

    }
    
    /**
     * 获取结果总数（必须在加载后调用）
     */
    public int getTotalCount(){
        // 0 before any load; afterwards the total from the last reply that reached data.
        return totalCount;
    }
}
