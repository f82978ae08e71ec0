/*
 * Builds signed GET requests to the QQ Music Open API and returns the raw JSON as RxJava
 * Observables. Each public method takes the shared parameters from getCommonParam in a key-sorted
 * TreeMap, adds its own, then signs the whole sorted map with getSign and stores the result under
 * "sign". Every request goes through one Retrofit instance to a single endpoint, told apart by
 * opi_cmd, and Retrofit's Rx adapter sends nothing until the Observable is subscribed.
 */
package com.tencent.qqmusic.third.api;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.fanxing.telemetry.DeviceInfo2;

import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

import rx.Observable;

/**
 * <p>
 * 获取QQ音乐开放API数据
 */
public class OpenApiRetrofit {

    private volatile static OpenApiRetrofit mInstance;

    private final Retrofit mSsoRetrofit;

    /**
     * Double-checked lazy singleton; the volatile field keeps a partly built instance from being
     * seen.
     */
    public static OpenApiRetrofit getInstance() {
        if (mInstance == null) {
            synchronized (OpenApiRetrofit.class) {
                if (mInstance == null) {
                    mInstance = new OpenApiRetrofit();
                }
            }
        }
        return mInstance;
    }

    private OpenApiRetrofit() {

        // Connect and write timeouts are 30 s each; the read timeout keeps OkHttp's default.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(30000, TimeUnit.MILLISECONDS)
                .writeTimeout(30000, TimeUnit.MILLISECONDS);
        Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.TRANSIENT)
                .disableHtmlEscaping().create();
        // With @GET(".") every call resolves to this base URL itself, so only the query string
        // changes between commands.
        mSsoRetrofit = new Retrofit.Builder()
                .client(builder.build())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .baseUrl("https://openrpc.music.qq.com/rpc_proxy/fcgi-bin/music_open_api.fcg/")
                .build();
    }

    interface OpenApiService {
        @GET(".")
        Observable<JsonObject> getService(@QueryMap Map<String, String> options);
    }

    public Observable<JsonObject> getRecentPlay(Context context, String openId, String openToken, int type) {
        TreeMap<String, String> optionsMaps = getCommonParam(
                context,
                "fcg_music_custom_get_play_recently.fcg",
                openId,
                openToken
        );
        optionsMaps.put("type", String.valueOf(type));
        optionsMaps.put("updateTime", "0");
        // The sign must be put after every other parameter: it covers all keys present when
        // getSign runs, and a value added later would make the signature fail.
        optionsMaps.put("sign", getSign(optionsMaps));

        // Retrofit writes the query in the map's iteration order, which is the TreeMap's sorted
        // key order.
        return mSsoRetrofit.create(OpenApiService.class).getService(Collections.<String, String>synchronizedMap(optionsMaps));
    }

    public Observable<JsonObject> getSelfSongList(Context context, String openId, String openToken) {
        TreeMap<String, String> optionsMaps = getCommonParam(
                context,
                "fcg_music_custom_get_songlist_self.fcg",
                openId,
                openToken
        );
        optionsMaps.put("sign", getSign(optionsMaps));

        return mSsoRetrofit.create(OpenApiService.class).getService(Collections.<String, String>synchronizedMap(optionsMaps));
    }

    /**
     * A null _id is stored as a null value, and String.valueOf turns it into the text "null" in
     * the signed string.
     */
    public Observable<JsonObject> getSquareSongList(Context context, String openId, String openToken, int cmd, String _id) {
        TreeMap<String, String> optionsMaps = getCommonParam(
                context,
                "fcg_music_custom_oper_songlist_square.fcg",
                openId,
                openToken
        );

        optionsMaps.put("cmd", String.valueOf(cmd));
        optionsMaps.put("dissid", _id);
        optionsMaps.put("sign", getSign(optionsMaps));

        return mSsoRetrofit.create(OpenApiService.class).getService(Collections.<String, String>synchronizedMap(optionsMaps));
    }

    public Observable<JsonObject> getSongListDetail(Context context, String openId, String openToken, String dissid, int page, int page_size) {
        TreeMap<String, String> optionsMaps = getCommonParam(
                context,
                "fcg_music_custom_get_songlist_detail.fcg",
                openId,
                openToken
        );
        optionsMaps.put("dissid", dissid);
        optionsMaps.put("page", String.valueOf(page));
        optionsMaps.put("page_size", String.valueOf(page_size));
        // Example: page 2 and page_size 20 are sent as the strings "2" and "20" and signed the
        // same way.
        optionsMaps.put("sign", getSign(optionsMaps));

        return mSsoRetrofit.create(OpenApiService.class).getService(Collections.<String, String>synchronizedMap(optionsMaps));
    }

    private TreeMap<String, String> getCommonParam(
            Context context,
            String optCmd,
            String openId,
            String openToken
    ) {
        // Plain String.compareTo, the same as the natural order: app_id, client_ip, device_id,
        // login_type, opi_cmd, the three qqmusic_ keys with appid before id, sign_version,
        // timestamp, then command keys such as type and updateTime.
        TreeMap<String, String> optionsMaps = new TreeMap<String, String>(new Comparator<String>() {
            @Override
            public int compare(String s, String t1) {
                return s.compareTo(t1);
            }
        });

        // Seconds rather than milliseconds; for example 12345678 ms becomes 12345 s after integer
        // division.
        long timestamp = System.currentTimeMillis() / 1000;

        optionsMaps.put("opi_cmd", optCmd);
        optionsMaps.put("app_id", Config.OPENID_APP_ID);
        optionsMaps.put("sign_version", "v2");
        optionsMaps.put("timestamp", String.valueOf(timestamp));
        optionsMaps.put("client_ip", DeviceInfo2.getWifiIp(context));
        optionsMaps.put("device_id", CommonSettingPrefs.getInstance().getUuid());
        optionsMaps.put("login_type", "6");

        // The same app id also goes under app_id above; both keys are in the signed set.
        optionsMaps.put("qqmusic_open_appid", Config.OPENID_APP_ID);
        optionsMaps.put("qqmusic_open_id", openId);
        optionsMaps.put("qqmusic_access_token", openToken);

        return optionsMaps;
    }

    //签名
    private String getSign(TreeMap<String, String> sign) {
        // Calls next() without hasNext(); the common parameters always fill the map, so it is
        // never empty. Example: {a=1, b=2} with app key K signs "a=1&b=2_K". Values go in
        // unencoded, while Retrofit URL-encodes them in the query.
        final Iterator<String> keyIterator = sign.keySet().iterator();
        StringBuilder toSign = new StringBuilder();
        String key = keyIterator.next();
        String val = String.valueOf(sign.get(key));
        toSign.append(key)
                .append('=')
                .append(val);
        while (keyIterator.hasNext()) {
            toSign.append('&');
            key = keyIterator.next();
            val = String.valueOf(sign.get(key));
            toSign.append(key)
                    .append('=')
                    .append(val);
        }
        //末尾拼接 _appKey
        toSign.append('_')
                .append(Config.OPENID_APP_KEY);
        // The MD5 digest comes from Md5Helper and is used as the value of the "sign" parameter.
        return new Md5Helper().getMd5(toSign.toString());
    }
}
