package com.zaltatro.framework.netmusic.bills.singer;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.android.netmusic.bills.classfication.entity.BillsClassificationItem;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.framework.netmusic.bills.entity.SingerAlbum;
import com.zaltatro.framework.netmusic.bills.entity.SingerInfo;
import com.zaltatro.framework.netmusic.bills.entity.SingerSongEntity;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The singer module's requests and their results, and the keys and codes of the singer category
 * pages.
 */
public class SingerApi {

    /** Bundle keys of a singer category: sex, region and the original-musician flag. */
    public static final String KEY_SEX = "singer_sex";
    public static final String KEY_TYPE = "singer_area";
    public static final String KEY_SUB_TYPE = "singer_flag";
    public static final String KEY_SINGER_TYPE = KEY_SEX;
    public static final String KEY_SINGER_AREA = KEY_TYPE;
    public static final String KEY_SINGER_FLAG = KEY_SUB_TYPE;

    /** Sex codes; 0 is every sex. */
    public static final int SEX_ALL = 0;
    public static final int SEX_MALE = 1;
    public static final int SEX_FEMALE = 2;
    public static final int SEX_GROUP = 3;
    public static final int TYPE_ALL = SEX_ALL;
    public static final int TYPE_MALE = SEX_MALE;
    public static final int TYPE_FEMALE = SEX_FEMALE;
    public static final int TYPE_GROUP = SEX_GROUP;

    /** Region codes after 1 (Chinese) and 2 (Western), as the category pages send them. */
    public static final int TYPE_JAPAN = 3;
    public static final int TYPE_KOREA = 4;
    public static final int TYPE_OTHER = 5;
    public static final int AREA_JAPAN = TYPE_JAPAN;
    public static final int AREA_KOREA = TYPE_KOREA;
    public static final int AREA_OTHER = TYPE_OTHER;

    public static final int SUB_TYPE_ORIGINAL = 1;
    public static final int FLAG_ORIGINAL_MUSICIAN = SUB_TYPE_ORIGINAL;

    /** One singer's detail; singer is null unless success. */
    public static class SingerResponse {
        public boolean success;
        public int errorCode;
        public String errorMessage;
        public SingerInfo singer;
    }

    /** One page of a singer's albums, as AlbumListParser fills it. */
    public static class AlbumListResult {
        public boolean success;
        public int errorCode;
        public String errorMessage;
        public int total;
        public ArrayList<SingerAlbum> albums;
    }

    /** The singers similar to one singer, as SimilarSingerResponseParser fills it. */
    public static class SimilarSingerResult {
        public boolean success;
        public int errorCode;
        public ArrayList<SingerSongEntity> singers;
    }

    /** The singers found under one name; status 1 is success. */
    public static class NameResult {
        public int status;
        public int errorCode;
        public ArrayList<SingerInfo> data;
    }

    /** One page of playlists, as RelatedMvBillsLoader fills it. */
    public static class BillsResponse {
        public boolean success;
        public int errCode;
        public String error;
        public int total;
        public ArrayList<BillsClassificationItem> list;
    }

    /** The album covers found for one song (CoverImageRequest); items is null unless answered. */
    public static class Result {
        public boolean success;
        public java.util.List<com.zaltatro.framework.avatar.entity.AvatarInfo> items;
    }

    public static SingerResponse getSingerDetail(long singerId) throws Exception {
        Hashtable<String, Object> params = new Hashtable<>();
        params.put("singerid", singerId);
        return requestDetail(params);
    }

    /** Looks the singer up by name, for callers that have no id. */
    public static SingerResponse getSingerDetail(String singerName) throws Exception {
        Hashtable<String, Object> params = new Hashtable<>();
        params.put("singername", singerName == null ? "" : singerName);
        return requestDetail(params);
    }

    /** The singers similar to singerId; the request throws when it cannot be sent. */
    public static SimilarSingerResult getRelatedSingers(Context context, long singerId) throws Exception {
        SimilarSingerResponseParser parser = new SimilarSingerResponseParser();
        RequestExecutor2.create().request(new AuthorInfoRequest(context, singerId), parser);
        SimilarSingerResult result = new SimilarSingerResult();
        parser.getResponseData(result);
        return result;
    }

    /** Searches the singers whose name matches singerName. */
    public static NameResult getSingerByName(String singerName) throws Exception {
        Hashtable<String, Object> params = new Hashtable<>();
        params.put("keyword", singerName == null ? "" : singerName);
        SingerSearchRequest request = new SingerSearchRequest();
        request.setParams(params);
        SingerSearchParser parser = new SingerSearchParser();
        RequestExecutor2.create().request(request, parser);
        NameResult result = new NameResult();
        parser.getResponseData(result);
        return result;
    }

    private static SingerResponse requestDetail(Hashtable<String, Object> params) throws Exception {
        SingerInfoRequest request = new SingerInfoRequest();
        request.setParams(params);
        SingerInfoParser parser = new SingerInfoParser();
        RequestExecutor2.create().request(request, parser);
        SingerResponse response = new SingerResponse();
        parser.getResponseData(response);
        return response;
    }

    private static class SingerInfoRequest extends ProtocolRequest {
        @Override
        public ConfigKey getConfigKey() {
            return ListenConfigKeys.listenSingermoduleUrlInfo;
        }

        @Override
        public String getRequestType() {
            return "GET";
        }

        @Override
        public String getRequestModuleName() {
            return "SingerInfo";
        }
    }

    private static class SingerSearchRequest extends ProtocolRequest {
        @Override
        public ConfigKey getConfigKey() {
            return AppConfigKeys.LISTEN_SEARCHMODULE_URL_SEARCH_SINGER;
        }

        @Override
        public String getRequestType() {
            return "GET";
        }

        @Override
        public String getRequestModuleName() {
            return "SingerSearch";
        }
    }

    /** Reads {status, errcode, data: [singer, ...]}, each singer as SingerInfoParser reads one. */
    private static class SingerSearchParser extends AbsResponseCallback<NameResult> {
        @Override
        public void getResponseData(NameResult result) {
            if (result == null || TextUtils.isEmpty(responseString)) {
                return;
            }
            try {
                JSONObject json = new JSONObject(responseString);
                result.status = json.optInt("status");
                if (result.status != 1) {
                    result.errorCode = json.optInt("errcode");
                    return;
                }
                result.data = new ArrayList<>();
                JSONArray array = json.optJSONArray("data");
                for (int i = 0; array != null && i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    if (item != null) {
                        result.data.add(parseSinger(item));
                    }
                }
            } catch (Exception e) {
                result.status = 0;
            }
        }
    }

    private static SingerInfo parseSinger(JSONObject data) {
        SingerInfo singer = new SingerInfo();
        singer.id = data.optLong("singerid");
        singer.name = data.optString("singername");
        singer.imgUrl = data.optString("imgurl");
        singer.intro = data.optString("intro");
        singer.detailIntro = data.optString("detailintro");
        singer.extraInfo = data.optString("extrainfo");
        singer.songCount = data.optInt("songcount");
        singer.albumCount = data.optInt("albumcount");
        singer.mvCount = data.optInt("mvcount");
        return singer;
    }

    /**
     * Reads {status, errcode, error, data: {singerid, singername, imgurl, intro, ...}}; a status
     * other than 1 keeps the error code and message.
     */
    private static class SingerInfoParser extends AbsResponseCallback<SingerResponse> {
        @Override
        public void getResponseData(SingerResponse response) {
            if (response == null || TextUtils.isEmpty(responseString)) {
                return;
            }
            try {
                JSONObject json = new JSONObject(responseString);
                if (json.optInt("status") != 1) {
                    response.errorCode = json.optInt("errcode");
                    response.errorMessage = json.optString("error");
                    return;
                }
                response.singer = parseSinger(json.getJSONObject("data"));
                response.success = true;
            } catch (Exception e) {
                response.success = false;
            }
        }
    }
}
