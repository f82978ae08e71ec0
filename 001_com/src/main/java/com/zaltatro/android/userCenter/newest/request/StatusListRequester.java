/*
 * Fetches one page of a user's status feed with a signed POST and parses the JSON reply into a
 * MusicZoneUserInfo that holds one UCenterStatusEntity per usable entry. fetchStatusList stores
 * the context, user id and page cursor in fields, runs a StatusPageRequest through
 * RequestExecutor2 with a StatusListResponseHandler, and then asks the handler to parse the
 * buffered body with parseStatusPage. The handler reads those outer fields to decide whether to
 * cache, so they must be set before the request runs, and two fetches on one instance at once
 * would share them. A successful first page for the logged-in user is written as raw JSON to a
 * cache topic and passed to UserCenterStatusHelper. parseStatusPage is public so cached text can
 * be parsed again without a request.
 */
package com.zaltatro.android.userCenter.newest.request;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.userCenter.newest.UserCenterStatusHelper;
import com.zaltatro.android.userCenter.newest.entity.MusicZoneUserInfo;
import com.zaltatro.android.userCenter.newest.entity.UCenterStatusEntity;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.protocol.BaseProtocol;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.useraccount.utils.CodeUtils;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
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

public class StatusListRequester {
    /**
     * Count that StatusLoader passes for each status page.
     */
    public static final int PAGE_SIZE = 30;
    /**
     * Cache topic that holds the raw JSON of the first page, keyed by the user id as a decimal
     * string; StatusLoader.loadStatusList reads it back under the same key.
     */
    public static final String TOPIC_STATUS = "UserCenterStatusList";
    private Context context;
    /**
     * Cursor of the page being fetched; 0 marks the first page, which is the only page the handler
     * caches.
     */
    private int pageIndex;
    private long userId;

    /**
     * Returns a new result object whether or not the call succeeds; on a network or parse failure
     * the exception is printed and the object keeps its defaults, so callers check status rather
     * than null. getResponseData is called right after execute, so it relies on setContent having
     * stored the body by then.
     */
    public MusicZoneUserInfo fetchStatusList(Context _context, long _userId, int _nextId, int _pageSize) {
        // These fields must be set before execute, because the handler's getResponseData reads
        // them when it decides whether to cache.
        context = _context;
        userId = _userId;
        pageIndex = _nextId;
        MusicZoneUserInfo result = new MusicZoneUserInfo();
        StatusPageRequest requester = new StatusPageRequest(_userId, _nextId, _pageSize);
        StatusListResponseHandler handler = new StatusListResponseHandler();

        try {
            RequestExecutor2.create().execute(requester, handler);
            handler.getResponseData(result);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns true both when the server reports an error (status not 1: errorCode copied,
     * info.status set to 0) and when a page is parsed (info.status set to 1). It returns false
     * only when something throws, for example malformed JSON or a missing required key. An absent
     * or empty list still counts as success and leaves statusList unset. If parsing throws partway
     * through the list, statusList keeps the entries added so far and info.status keeps its
     * earlier value.
     */
    public boolean parseStatusPage(MusicZoneUserInfo info, String json) {
        try {
            JSONObject _d = new JSONObject(json);
            // getInt throws when status is missing, which sends control to the catch block and a
            // false result.
            if (_d.getInt("status") != 1) {
                info.errorCode = _d.getInt("error_code");
                info.status = 0;
                return true;
            }
            JSONObject data = _d.getJSONObject("data");
            // next defaults to 0 and next_info to an empty string when the data object lacks them.
            info.next = data.optInt("next", 0);
            info.nextInfo = data.optString("next_info");
            JSONArray _list = data.optJSONArray("list");
            if (_list == null || _list.length() == 0) {
                info.status = 1;
                return true;
            }
            int len = _list.length();
            if (len == 0) {
                info.status = 1;
                return false;
            }
            // A new list replaces any statusList the info object already had.
            info.statusList = new ArrayList<>();
            for (int i = 0; i < len; i++) {
                UCenterStatusEntity entity = new UCenterStatusEntity();
                JSONObject json_detail = _list.getJSONObject(i);
                entity.json = json_detail;
                // These four keys use the throwing getters, so one entry that lacks did, addtime,
                // type or uniq_key aborts the whole page.
                entity.statusId = json_detail.getInt("did");
                entity.addTime = json_detail.getInt("addtime");
                entity.type = json_detail.getInt("type");
                entity.uniqKey = json_detail.getString("uniq_key");
                entity.commentid = json_detail.optInt("commentid");
                entity.likeCount = json_detail.optInt("like_count");
                entity.commentCount = json_detail.optInt("comment_count");
                entity.shareCount = json_detail.optInt("share_count");
                entity.hasLike = json_detail.optBoolean("haslike");
                // An entry with no detail object is dropped before parseComment runs and before it
                // is added.
                JSONObject detail = json_detail.optJSONObject("detail");
                if (detail == null)
                    continue;
                // entries of an unknown type are skipped
                switch (entity.type) {
                    case 1:
                        // getJSONArray throws when list is missing or is not an array, which
                        // aborts the whole page; an empty list leaves imgUrls unset.
                        JSONArray _text_list = detail.getJSONArray("list");
                        if (_text_list != null && _text_list.length() != 0) {
                            entity.imgUrls = new ArrayList<>();
                            for (int k = 0; k < _text_list.length(); k++) {
                                entity.imgUrls.add(_text_list.getString(k));
                            }
                        }
                        break;
                    case 2:
                        entity.imgUrl = detail.optString("cover");
                        entity.title = detail.optString("name");
                        entity.hash = detail.optString("hash");
                        // Every ".mp3" is removed, not just a suffix, and the title keeps that
                        // stripped form. For "Song A - Singer B.mp3" the title becomes "Song A -
                        // Singer B", songName "Song A" and singerName "Singer B". A title with no
                        // hyphen sets only songName, and with more hyphens only the first two
                        // pieces are used.
                        if (!TextUtils.isEmpty(entity.title)) {
                            entity.title = entity.title.replace(".mp3", "");
                            String[] spades = entity.title.split("-");
                            entity.songName = spades[0].trim();
                            if (spades.length > 1) {
                                entity.singerName = spades[1].trim();
                            }
                        }
                        entity.mixId = detail.optInt("mixsongid");
                        entity.albumId = detail.optInt("albumid");
                        break;
                    case 3:
                        entity.imgUrl = detail.optString("cover");
                        entity.title = detail.optString("name");
                        entity.songCount = detail.optInt("num");
                        break;
                    case 4:
                        entity.imgUrl = detail.optString("cover");
                        entity.title = detail.optString("name");
                        entity.singerName = detail.optString("singername");
                        entity.duration = detail.optInt("duration");
                        entity.videoHash = detail.optString("video_hash");
                        entity.videoId = detail.optInt("video_id");
                        break;
                    case 5:
                        entity.imgUrl = detail.optString("cover");
                        entity.title = detail.optString("name");
                        entity.url = detail.optString("url");
                        break;
                    case 6:
                        entity.videoId = detail.optInt("id");
                        entity.videoDesc = detail.optString("intro");
                        entity.playCount = detail.optInt("play_count");
                        entity.title = detail.optString("title");
                        // The continue statements here drop the entry, skipping parseComment, when
                        // videos is absent, is not an array, or is empty.
                        if (!detail.has("videos"))
                            continue;
                        JSONArray _video_list = detail.optJSONArray("videos");
                        if (_video_list == null || _video_list.length() == 0)
                            continue;
                        entity.videos = new ArrayList();
                        for (int k = 0; k < _video_list.length(); k++) {
                            UCenterStatusEntity.VideoInfo vi = new UCenterStatusEntity.VideoInfo();
                            // A non-object element makes getJSONObject throw, which aborts the
                            // page.
                            JSONObject v = _video_list.getJSONObject(k);
                            if (v != null) {
                                vi.coverUrl = v.optString("cover");
                                vi.duration = v.optInt("duration");
                                vi.filename = v.optString("filename");
                                vi.height = v.optInt("height");
                                vi.width = v.optInt("width");
                                entity.videos.add(vi);
                            }
                        }
                        break;
                    case 7:
                        entity.content = detail.optString("content");
                        entity.addTimeText = detail.optString("addtime");
                        // pics and song_info are optional: photos stays unset when pics is missing
                        // or empty, and songInfo is set only when song_info is an object.
                        JSONArray _pics = detail.optJSONArray("pics");
                        if (_pics != null && _pics.length() > 0) {
                            entity.photos = new ArrayList();
                            for (int k = 0; k < _pics.length(); k++) {
                                UCenterStatusEntity.PhotoInfo p = new UCenterStatusEntity.PhotoInfo();
                                JSONObject v = _pics.getJSONObject(k);
                                if (v != null) {
                                    p.url = v.optString("url");
                                    p.height = v.optInt("height");
                                    p.width = v.optInt("width");
                                    entity.photos.add(p);
                                }
                            }
                        }
                        JSONObject song = detail.optJSONObject("song_info");
                        if (song != null) {
                            UCenterStatusEntity.SongInfo info1 = new UCenterStatusEntity.SongInfo();
                            info1.albumAudioId = song.optInt("album_audio_id");
                            info1.albumId = song.optInt("album_id");
                            info1.bitrate = song.optInt("bitrate");
                            info1.cover = song.optString("cover");
                            info1.duration = song.optInt("duration");
                            info1.extname = song.optString("extname");
                            info1.failProcess = song.optInt("fail_process");
                            info1.fileSize = song.optInt("filesize");
                            info1.hash = song.optString("hash");
                            info1.name = song.optString("name");
                            info1.oldCpy = song.optInt("old_cpy");
                            info1.payType = song.optInt("pay_type");
                            info1.privilege = song.optInt("privilege");
                            info1.singerName = song.optString("singername");
                            info1.type = song.optString("type");
                            entity.songInfo = info1;
                        }
                        break;
                    default:
                        continue;

                }
                // Only entries of a known type that have a detail object reach this point.
                // statusList can therefore be shorter than the list the server sent.
                entity.parseComment(json_detail.optString("commentinfo"));
                info.statusList.add(entity);
            }
            info.status = 1;
            return true;
        } catch (Exception e) {
            if (DebugLog.isDebug())
                e.printStackTrace();
        }
        return false;
    }


    /**
     * Keeps the raw body as UTF-8 text and parses it only when getResponseData is called; it reads
     * the outer fields context, userId and pageIndex.
     */
    class StatusListResponseHandler implements ResponseCallback<MusicZoneUserInfo> {
        private String json;

        @Override
        public void setContent(byte[] buffer) {
            // A null or empty body leaves json null, and getResponseData then leaves the result
            // untouched.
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
            if (json != null) {
                // parseStatusPage also returns true for a server error status. Such a
                // response is not cached.
                if (parseStatusPage(result, json) && result.status == 1) {
                    // Results for any user other than the one UserVipHelper reports as logged in
                    // are returned without being cached.
                    if (userId != UserVipHelper.getLoginUserId()) {
                        return;
                    }
                    // only the first page of the logged-in user's own list is cached
                    if (pageIndex == 0) {
                        // The raw JSON is stored, not the parsed object, so loadStatusList parses
                        // it again with parseStatusPage; for user 12345 the key is "12345".
                        CacheManager.open(context, TOPIC_STATUS).putString(userId + "", json);
                        UserCenterStatusHelper.saveStatusList(result.statusList, true,userId);
                    }
                }
            }
        }

    }

    /**
     * Builds the signed POST for one page. The constructor sets the common params and a clienttime
     * in seconds; getPostRequestEntity adds the user fields and the encrypted p block when the
     * executor asks for the body.
     */
    class StatusPageRequest extends BaseProtocol {
        private long targetUserId;
        private int nextDid;
        private int pageSize;
        protected long requestTime;

        public StatusPageRequest(long _targetUserId, int _nextDid, int _pageSize) {
            targetUserId = _targetUserId;
            nextDid = _nextDid;
            pageSize = _pageSize;
            // appid stays 0 when the config value is missing or is not a number, and that 0 then
            // goes into both params and the key hash.
            long appid = 0;
            try {
                appid = Long.valueOf(ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppid));
            } catch (Exception e) {
                if (DebugLog.DEBUG) {
                    DebugLog.e("AbsUserInfoRequestPackage", "get appid error");
                }
            }
            String appkey = ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppkey);
            int clientver = CodeUtils.getVersionCode(KGCommonApplication.getContext());
            String mid = DisplayUtils.getMid(KGCommonApplication.getContext());
            // Seconds since the epoch. The same value goes into params, the key hash and the
            // encrypted p block, so all three agree.
            requestTime = (int) (System.currentTimeMillis() / 1000);
            params = new Hashtable<>();
            params.put("appid", appid);
            params.put("clientver", clientver);
            params.put("mid", mid);
            params.put("clienttime", requestTime);
            params.put("key", CodeUtils.buildHash(appid, appkey, clientver, "" + requestTime));
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            try {
                // Login info is read when the body is built, not when the request is constructed.
                // Any exception in this block makes the method return null as the entity.
                UserInfo loginUser = UserVipHelper.getLoginInfo();
                long userId = loginUser.userId;
                String token = loginUser.token;
                JSONObject json = new JSONObject();
                json.put("userid", userId);
                json.put("t_userid", targetUserId);
                json.put("next_did", nextDid);
                // The common params are merged after the request fields; none of their keys match
                // userid, t_userid or next_did, so nothing is overwritten.
                for (Map.Entry<String, Object> e : params.entrySet()) {
                    json.put(e.getKey(), e.getValue());
                }
                // The token travels only inside p, which is encrypted with the
                // listenUsersdkparamApprsa config value; clienttime and t_userid are repeated
                // there.
                JSONObject p_json = new JSONObject();
                p_json.put("clienttime", requestTime);
                p_json.put("token", token);
                p_json.put("t_userid", targetUserId);
                json.put("p", ParamEncryptor.encrypt(p_json.toString(), ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamApprsa)));
                return new StringEntity(json.toString());
            } catch (Exception e) {
                if (DebugLog.isDebug())
                    e.printStackTrace();
            }
            return null;
        }

        @Override
        public String getUrl() {
            return ConfigManager2.getInstance().getString(AppConfigKeys.LISTEN_UCENTER_URL_GET_DYNAMIC_V2);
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
