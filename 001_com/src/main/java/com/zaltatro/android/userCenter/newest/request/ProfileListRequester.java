package com.zaltatro.android.userCenter.newest.request;

import android.content.Context;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.userCenter.newest.entity.MusicZoneUserInfo;
import com.zaltatro.android.userCenter.newest.entity.UCenterItemEntity;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.protocol.BaseProtocol;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.useraccount.utils.CodeUtils;
import com.zaltatro.common.userinfo.entity.UserInfo;
import com.zaltatro.common.utils.CacheManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads one page of a user's videos (listType 1) or articles (listType 2). The items carry the
 * same fields as the video (type 4) and article (type 5) statuses of StatusListRequester. Each
 * page that the server answers is cached under "userId-page", where StatusLoader.loadListPage
 * reads it back.
 */
public class ProfileListRequester {
    private final int listType;
    private final Context context;

    public ProfileListRequester(int listType, Context context) {
        this.listType = listType;
        this.context = context;
    }

    /** Never returns null; a failed request leaves status at 0. */
    public MusicZoneUserInfo fetch(long userId, int page, int pageSize) {
        MusicZoneUserInfo result = new MusicZoneUserInfo();
        ListResponseHandler handler = new ListResponseHandler();
        try {
            RequestExecutor2.create().execute(new ListPageRequest(userId, page, pageSize), handler);
            if (handler.json != null && parse(result, handler.json) && result.status == 1) {
                CacheManager.open(context, listType == 1 ? "UserCenterVideoList" : "UserCenterArticleList")
                        .putString(userId + "-" + page, handler.json);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /** Returns false when the JSON can't be read. */
    public boolean parse(MusicZoneUserInfo info, String json) {
        try {
            JSONObject root = new JSONObject(json);
            if (root.getInt("status") != 1) {
                info.errorCode = root.optInt("error_code");
                info.status = 0;
                return true;
            }
            JSONObject data = root.getJSONObject("data");
            info.next = data.optInt("next", 0);
            info.list = new ArrayList<>();
            JSONArray list = data.optJSONArray("list");
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject item = list.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                UCenterItemEntity entity = new UCenterItemEntity();
                entity.id = item.optInt("id");
                entity.title = item.optString("name");
                entity.imageUrl = item.optString("cover");
                entity.time = item.optString("addtime");
                entity.duration = item.optInt("duration");
                entity.hash = item.optString("video_hash");
                entity.webUrl = item.optString("url");
                info.list.add(entity);
            }
            info.status = 1;
            return true;
        } catch (Exception e) {
            if (DebugLog.isDebug())
                e.printStackTrace();
        }
        return false;
    }

    static class ListResponseHandler implements ResponseCallback<MusicZoneUserInfo> {
        String json;

        @Override
        public void setContent(byte[] buffer) {
            if (buffer != null && buffer.length > 0) {
                try {
                    json = new String(buffer, "UTF-8");
                } catch (Exception e) {
                }
            }
        }

        @Override
        public void onResponseBody(int responseCode, String source, int statusCode, byte[] content) {
        }

        @Override
        public void onResponseHeaders(int responseCode, String source, int statusCode, Header[] header) {
        }

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            return ResponseTypeChecker.ResponseChecker.xmlChecker;
        }

        @Override
        public void getResponseData(MusicZoneUserInfo result) {
        }
    }

    class ListPageRequest extends BaseProtocol {
        private final long targetUserId;
        private final int page;
        private final int pageSize;

        ListPageRequest(long targetUserId, int page, int pageSize) {
            this.targetUserId = targetUserId;
            this.page = page;
            this.pageSize = pageSize;
            long appid = 0;
            try {
                appid = Long.valueOf(ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppid));
            } catch (Exception e) {
                if (DebugLog.DEBUG) {
                    DebugLog.e("ProfileListRequester", "get appid error");
                }
            }
            String appkey = ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppkey);
            int clientver = CodeUtils.getVersionCode(KGCommonApplication.getContext());
            long requestTime = System.currentTimeMillis() / 1000;
            params = new Hashtable<>();
            params.put("appid", appid);
            params.put("clientver", clientver);
            params.put("mid", DisplayUtils.getMid(KGCommonApplication.getContext()));
            params.put("clienttime", requestTime);
            params.put("key", CodeUtils.buildHash(appid, appkey, clientver, "" + requestTime));
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            try {
                UserInfo loginUser = UserVipHelper.getLoginInfo();
                JSONObject json = new JSONObject();
                json.put("userid", loginUser.userId);
                json.put("token", loginUser.token);
                json.put("t_userid", targetUserId);
                json.put("type", listType);
                json.put("page", page);
                json.put("pagesize", pageSize);
                for (Map.Entry<String, Object> e : params.entrySet()) {
                    json.put(e.getKey(), e.getValue());
                }
                return new StringEntity(json.toString());
            } catch (Exception e) {
                if (DebugLog.isDebug())
                    e.printStackTrace();
            }
            return null;
        }

        @Override
        public String getUrl() {
            return ConfigManager2.getInstance().getString(AppConfigKeys.LISTEN_UCENTER_URL_GET_DYNAMIC);
        }

        @Override
        public String getMethod() {
            return "POST";
        }

        @Override
        public String getRequestModuleName() {
            return "User";
        }
    }
}
