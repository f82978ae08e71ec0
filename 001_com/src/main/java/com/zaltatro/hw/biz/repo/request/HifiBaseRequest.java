/*
 * Builds signed POST requests for the album module. The constructor fills params with app id,
 * client version, device id, client time and an MD5 key, then merges the caller's entries;
 * getPostRequestEntity encodes that table as the UTF-8 body. The type passed in chooses the config
 * key, and so the endpoint, in getConfigKey, while the method, module name and content-type header
 * stay fixed for every type.
 */
package com.zaltatro.hw.biz.repo.request;

import android.content.Context;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.musicfees.RequestBodyEncoder;
import com.zaltatro.common.useraccount.utils.CodeUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Helper;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.ParseException;
import org.apache.http.entity.StringEntity;

public class HifiBaseRequest extends CancellableRequest {
    private final String logTag = "D1_HifiBaseRequest";
    protected Context context;
    protected String deviceId;
    protected int clientTime;

    /**
     * Type codes passed to the constructor and matched in getConfigKey; they are public and not
     * final, so getConfigKey compares against their current values.
     */
    public static int TYPE_1 = 1;
    public static int TYPE_2 = 2;
    public static int TYPE_3 = 3;
    public static int TYPE_4 = 4;
    public static int TYPE_5 = 5;
    public static int TYPE_6 = 6;
    public static int TYPE_7 = 7;
    public static int TYPE_8 = 8;
    public static int TYPE_9 = 9;
    public static int TYPE_10 = 10;
    public static int TYPE_11 = 11;
    public static int TYPE_12 = 12;
    //合集频道下的详情
    public static int TYPE_13 = 13;
    //专辑标签f下的作者
    public static int TYPE_14 = 14;
    //专辑下的歌曲
    public static int TYPE_15 = 15;
    //相关的合集
    public static int TYPE_16 = 16;
    //相关的合集下的歌曲
    public static int TYPE_17 = 17;

    private static String baseUrl = "http://service.example/";
    private int type;

    /**
     * Any failure while building params is caught and printed, leaving only the entries put before
     * it; a non-numeric app id config makes Long.valueOf throw first, so neither common nor caller
     * entries are added.
     */
    public HifiBaseRequest(int type, Hashtable<String, Object> hashtable) {
        this.type = type;
        context = KGCommonApplication.getContext();

        // params is the request parameter table inherited from ProtocolRequest
        params = new Hashtable<String, Object>();
        try {
            long appId = Long.valueOf(ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppid));
            String appKey = ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppkey);
            int clientVer = CodeUtils.getVersionCode(context);
            deviceId = DisplayUtils.getDeviceId(context);
            // Seconds since the epoch, narrowed to int; the same value is sent and signed.
            clientTime = (int) (System.currentTimeMillis() / 1000);
            params.put("appid", appId);
            params.put("clientver", clientVer);
            params.put("mid", deviceId);
            params.put("clienttime", clientTime);
            // String concatenation, not arithmetic: appId 1001, appKey "abc", clientVer 200 and
            // clientTime 123456 give "1001abc200123456", whose MD5 is sent as key.
            String key = appId + appKey + clientVer + clientTime;
            Md5Helper md5Helper = new Md5Helper();
            params.put("key", md5Helper.md5(key));
            // Caller entries go in last, so a caller key named like a common one replaces it.
            // Hashtable rejects null values, so a null device id or caller value throws and ends
            // in the catch.
            if (null != hashtable) {
                params.putAll(hashtable);
            }
            DebugLog.e(logTag, RequestBodyEncoder.encode(params));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public HttpEntity getPostRequestEntity() {
        StringEntity stringEntity = null;
        try {
            // The body is re-encoded from params on each call, so entries added after construction
            // still go out; the entity is null only if the utf-8 charset is unsupported.
            String content = RequestBodyEncoder.encode(params);
            DebugLog.e("dev-album", content);
            stringEntity = new StringEntity(content, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return stringEntity;
    }

    @Override
    public String getRequestType() {
        return "POST";
    }

    @Override
    public String getRequestModuleName() {
        return "album";
    }

    /**
     * Types 1 to 8 and 11 to 17 map to fixed config keys; 9, 10 and any other value get a newly
     * built ConfigKey instead of a shared constant.
     */
    @Override
    public ConfigKey getConfigKey() {
        if (type == TYPE_1) {
            return ListenConfigKeys.listenCategorymoduleUrlTagAll;
        } else if (type == TYPE_2) {
            return AppConfigKeys.LISTEN_HIFI_KRM_ALBUM_TAG;
        } else if (type == TYPE_3) {
            return AppConfigKeys.LISTEN_HIFI_ALBUM_OTHER;
        } else if (type == TYPE_4) {
            return AppConfigKeys.LISTEN_HIFI_ALBUM_AUTHOR;
        } else if (type == TYPE_5) {
            return AppConfigKeys.LISTEN_HIFI_KMR_AUTHOR;
        } else if (type == TYPE_6) {
            return AppConfigKeys.LISTEN_HIFI_AUDIO_GROUP_AUTHOR;
        } else if (type == TYPE_7) {
            //专辑详情
            return AppConfigKeys.LISTEN_ALBUMMODULE_URL_DETAIL_INFO;
        } else if (type == TYPE_8) {
            //专辑中包含的歌曲
            return AppConfigKeys.LISTEN_HIFI_KMR_ALBUM_AUDIO;
        } else if (type == TYPE_9) {
            return new ConfigKey("");
        } else if (type == TYPE_10) {
            return new ConfigKey("");
        } else if (type == TYPE_11) {
            //合集的专辑列表
            return AppConfigKeys.LISTEN_HIFI_COLLECTION_OTHER;
        } else if (type == TYPE_12) {
            //合集的歌曲列表
            return AppConfigKeys.LISTEN_HIFI_KMR_COLLECTION_AUDIO;
        } else if (type == TYPE_13) {
            //合集的详情
            return AppConfigKeys.LISTEN_HIFI_COLLECTION_DETAIL;
        } else if (type == TYPE_14) {
            //专辑标签f下的作者
            return AppConfigKeys.LISTEN_HIFI_ALBUM_TYPE_AUTHOR;
        } else if (type == TYPE_15) {
            return AppConfigKeys.LISTEN_HIFI_ALBUM_AUDIO;
        } else if (type == TYPE_16) {
            //相关合集
            return AppConfigKeys.LISTEN_SONG_RELATED_AUDIO_COLLECTION;
        } else if (type == TYPE_17) {
            //相关合集下的歌曲
            return AppConfigKeys.LISTEN_SONG_URL_AUDIO_GROUP;
        }
        return new ConfigKey("");
    }

    @Override
    public String getGetRequestParams() {
        return "";
    }

    /**
     * One header declaring a JSON content type in UTF-8; getElements returns null, so only name
     * and value are supplied.
     */
    @Override
    public Header[] getHeaders() {
        return new Header[]{new Header() {
            @Override
            public String getName() {
                return "Content-Type";
            }

            @Override
            public String getValue() {
                return "application/json;charset=utf-8;";
            }

            @Override
            public HeaderElement[] getElements() throws ParseException {
                return null;
            }
        }};
    }
}
