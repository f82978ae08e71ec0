/*
 * Fetches one page of the user's album upload history synchronously and returns it as a
 * UgcHistoryPage of album tasks. fetchAlbumHistory runs AlbumHistoryRequest through
 * RequestExecutor2, then has the callback parse the stored response string into the page it
 * created. The request is a JSON POST signed with an MD5 checksum over a "history:album:" prefix,
 * the client time in seconds and a salt, and it carries the login's user id and token. A page is
 * returned every time; success stays 0 on any failure.
 */
package com.zaltatro.android.ugc.history.remote;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.android.ugc.enity.UgcAlbum;
import com.zaltatro.android.ugc.history.UgcHistoryPage;
import com.zaltatro.android.ugc.task.AlbumUploadTask;
import com.zaltatro.android.ugc.task.UgcTask;
import com.zaltatro.android.ugc.task.UgcTaskType;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.NetworkRequest2;
import com.zaltatro.common.userinfo.entity.UserInfo;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.Md5Helper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONObject;

public class AlbumHistoryLoader {
    /**
     * Exceptions from execution or parsing are printed and swallowed. Callers must check success
     * and errorCode rather than catch anything.
     */
    public static UgcHistoryPage fetchAlbumHistory(int page) {
        UgcHistoryPage historyPage = new UgcHistoryPage(page);
        AlbumHistoryRequest request = new AlbumHistoryRequest(page);
        AlbumHistoryCallback callback = new AlbumHistoryCallback();
        try {
            RequestExecutor2.create().execute(request, callback);
            callback.getResponseData(historyPage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return historyPage;
    }

    /**
     * Reads the inherited responseString and fills the page passed in. An empty response leaves
     * the page untouched.
     */
    private static class AlbumHistoryCallback extends AbsResponseCallback<UgcHistoryPage> {
        private AlbumHistoryCallback() {
        }

        @Override
        public void getResponseData(UgcHistoryPage page) {
            if (!TextUtils.isEmpty(this.responseString)) {
                try {
                    JSONObject responseObj = new JSONObject(this.responseString);
                    if (responseObj.getInt("status") == 1) {
                        JSONObject dataObj = responseObj.getJSONObject("data");
                        page.totalCount = dataObj.getInt("count");
                        // An end value of 0 means more pages follow, and any other value ends
                        // paging.
                        page.hasMore = dataObj.getInt("end") == 0;
                        JSONArray array = dataObj.getJSONArray("album_list");
                        int size = array.length();
                        List<UgcTask> dataList = new ArrayList<>(size);
                        for (int i = 0; i < size; i++) {
                            UgcAlbum album = new UgcAlbum();
                            // Each album becomes an AlbumUploadTask with the album's cover image
                            // and state 5.
                            AlbumUploadTask task = new AlbumUploadTask(album);
                            JSONObject info = array.getJSONObject(i);
                            // getString, getInt and getLong throw on a missing field, which aborts
                            // the whole page with success left at 0. Only kg_id is optional.
                            album.setImg(info.getString("album_img"));
                            album.setAddTime(info.getString("add_time"));
                            album.setAudioCount(info.getInt("audio_count"));
                            album.setKgId(info.optLong("kg_id"));
                            album.setAlbumId(info.getLong("album_id"));
                            album.setReviewed(info.getInt("reviewed"));
                            album.setName(info.getString("album_name"));
                            album.setAuthorName(info.getString("author_name"));
                            task.setCoverImg(album.getImg());
                            task.setState(5);
                            dataList.add(task);
                        }
                        // The type, tasks and success are set only after every entry has parsed,
                        // so the page never gets a partial task list.
                        page.taskType = UgcTaskType.Album;
                        page.tasks = dataList;
                        page.success = 1;
                        return;
                    }
                    // This line is reached only when the status is not 1. A missing error_code
                    // throws and leaves errorCode at 0.
                    page.errorCode = responseObj.getInt("error_code");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static class AlbumHistoryRequest implements NetworkRequest2 {
        private int page;

        public AlbumHistoryRequest(int page) {
            this.page = page;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            try {
                // One reading of the time in seconds feeds both the checksum source and the
                // clienttime field, so the two always agree.
                long clienttime = System.currentTimeMillis() / 1000;
                // Long.valueOf throws on a non-numeric configured app id, and a null login info
                // throws at userId. Either case makes this method return a null entity.
                long appId = Long.valueOf(ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppid)).longValue();
                UserInfo usesrInfo = UserVipHelper.getLoginInfo();
                String sourceStr = "history:album:" + clienttime + "UGC_CHECKSUM_SALT";
                JSONObject body = new JSONObject();
                String checksum = new Md5Helper().hash(sourceStr);
                body.put("checksum", checksum);
                body.put("kg_user_id", usesrInfo.userId);
                body.put("token", usesrInfo.token);
                body.put("appid", appId);
                body.put("clienttime", clienttime);
                body.put("p", this.page);
                // Requests page p with a fixed page size of 30.
                body.put("size", 30);
                if (DebugLog.isEnabled()) {
                    // the login token is kept out of the log
                    JSONObject logBody = new JSONObject(body.toString());
                    logBody.remove("token");
                    DebugLog.logInfo("SongRequestPackage post", logBody.toString());
                }
                // The body is sent as UTF-8 bytes; the buffer grows past its initial capacity of
                // 16 as needed.
                byte[] bodyBytes = body.toString().getBytes("UTF-8");
                ByteArrayBuffer buffer = new ByteArrayBuffer(16);
                buffer.append(bodyBytes, 0, bodyBytes.length);
                return new ByteArrayEntity(buffer.toByteArray());
            } catch (Exception e) {
                if (DebugLog.isEnabled()) {
                    e.printStackTrace();
                }
                return null;
            }
        }

        @Override
        public String getUrl() {
            ConfigManager2 manager = ConfigManager2.getInstance();
            // The endpoint is the configured UGC base URL with the album module's history action.
            return manager.getString(AppConfigKeys.LISTEN_UGC_URL_INDEX) + "?m=album&a=history";
        }

        @Override
        public Header[] getHeaders() {
            return new Header[0];
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

        @Override
        public String getRequestModuleName() {
            return "UGC";
        }

        @Override
        public String getGetRequestParams() {
            return "";
        }
    }
}
