/*
 * Fetches up to three premium album cards for the logged-in user and returns them as a list.
 * fetchPremiumAlbums builds a JSON body and headers, then runs a synchronous POST through a
 * Retrofit instance. That instance uses PremiumAlbumConverterFactory, so the converter below turns
 * every reply into a PremiumAlbumResponse. The converter keeps only entries that AlbumJsonParser
 * accepts, and each kept entry gets its album and songs. Failures are logged, and the caller gets
 * an empty list instead of an exception once the request stage is reached.
 */
package com.zaltatro.hw.biz.repo.recommend;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.NetworkUrls;
import com.zaltatro.common.network.EndpointCallFactory;
import com.zaltatro.common.network.RequestParamsBuilder;
import com.zaltatro.common.network.swr.SwrClientFactory;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.hw.biz.repo.entity.HifiAlbum;
import com.zaltatro.hw.biz.repo.entity.PremiumAlbumCardEntity;
import com.zaltatro.hw.biz.repo.parser.AlbumJsonParser;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * 至臻唱片推荐协议
 */
public class PremiumAlbumCardProtocol {

    /**
     * Blocks the calling thread, because the call is made with execute() and not enqueue(). Every
     * failure inside the try block gives a new empty list, never null.
     */
    public List<PremiumAlbumCardEntity> fetchPremiumAlbums() {
        // Resolves the endpoint addresses from the app config key, with the literal address as the
        // second argument to getUrl.
        String[] apiUrls = NetworkUrls.getUrl(AppConfigKeys.LISTEN_HIFI_URL_RECOMMEND_PREMIUM_ALBUM,
                "https://gateway.zaltatro.com/kmrservicep2/v1/recommend/perfection_album");
        // This sits before the try block. validateEagerly(true) checks PremiumAlbumApi while
        // create() runs, so a problem here reaches the caller instead of becoming an empty list.
        PremiumAlbumApi api = new Retrofit.Builder().baseUrl(EndpointCallFactory.BASE).callFactory(new EndpointCallFactory(SwrClientFactory.createClient(true), apiUrls)).addConverterFactory(new PremiumAlbumConverterFactory()).validateEagerly(true).build().create(PremiumAlbumApi.class);
        JSONObject requestJson = new JSONObject();
        try {
            // The same user id goes into the body and into the cache key header below, so the two
            // always agree.
            long userId = UserVipHelper.getLoginUserId();
            requestJson.put("userid", userId);
            requestJson.put("area_code", UserVipHelper.getAreaCode());
            requestJson.put("query", "rec");

            String body = requestJson.toString();
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), body);

            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            // The key is made per user: for user id 42 it reads "Recommend_Premium_album_card_42".
            headers.put("X-Custom-Cache-Key", String.format("Recommend_Premium_album_card_%s", Long.valueOf(userId)));
            headers.put("X-Cache-Check-Response-Status-Rule", "data");

            // Builds the query parameters from the exact body string that is sent. The body must
            // not be rebuilt after this point.
            Map<String, String> params = RequestParamsBuilder.create().withBody(body).build();
            Response<PremiumAlbumResponse> response = api.requestAlbums(headers, params, requestBody).execute();
            PremiumAlbumResponse responseEntity = response.body();
            // Retrofit leaves body() null on a non-2xx reply, and that case also gives an empty
            // list.
            return responseEntity == null ? new ArrayList<>() : responseEntity.cards;
        } catch (Exception e) {
            DebugLog.logError(e);
            return new ArrayList<>();
        }
    }

    /**
     * Posts to the base URL itself. The real address comes from the list given to the call
     * factory.
     */
    private interface PremiumAlbumApi {
        @POST(".")
        Call<PremiumAlbumResponse> requestAlbums(@HeaderMap Map<String, String> headers, @QueryMap Map<String, String> params, @Body RequestBody body);
    }

    /**
     * cards starts as an empty list, so a reply that fails to parse still yields an empty,
     * non-null list.
     */
    public static class PremiumAlbumResponse {
        public int status;
        public int errorCode;
        public String errorMsg;
        public List<PremiumAlbumCardEntity> cards = new ArrayList<>();
    }

    /**
     * Ignores the requested type and always returns the same converter. Because it is the only
     * converter factory, every response body of this Retrofit instance goes through it.
     */
    private static class PremiumAlbumConverterFactory extends Converter.Factory {
        @Override
        public Converter<ResponseBody, PremiumAlbumResponse> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            return new Converter<ResponseBody, PremiumAlbumResponse>() {
                @Override
                public PremiumAlbumResponse convert(ResponseBody body) throws IOException {
                    String contentStr = body.string();
                    PremiumAlbumResponse response = new PremiumAlbumResponse();
                    try {
                        JSONObject data = new JSONObject(contentStr);
                        response.status = data.optInt("status");
                        response.errorCode = data.optInt("error_code");
                        response.errorMsg = data.optString("errmsg");
                        // Takes the message from "errmsg", and falls back to "error_msg" when that
                        // key is missing or empty.
                        if (response.errorMsg == null || response.errorMsg.length() == 0) {
                            response.errorMsg = data.optString("error_msg");
                        }
                        // Cards are read only when status is 1. Any other status returns the
                        // response with an empty cards list.
                        if (response.status == 1) {
                            // Accepts two shapes: "data" as the card array itself, or "data" as an
                            // object that holds the array under its own "data" key.
                            JSONArray cardsArray = data.optJSONArray("data");
                            if (cardsArray == null) {
                                JSONObject dataWrapper = data.optJSONObject("data");
                                if (dataWrapper != null) {
                                    cardsArray = dataWrapper.optJSONArray("data");
                                }
                            }
                            if (cardsArray != null) {
                                // Stops once three cards are kept. Rejected entries do not count
                                // toward that limit. For example, with five entries where the
                                // second is invalid, the cards come from entries 1, 3 and 4.
                                for (int i = 0; i < cardsArray.length() && response.cards.size() < 3; i++) {
                                    JSONObject cardJson = cardsArray.optJSONObject(i);
                                    if (cardJson != null && AlbumJsonParser.isValidDetail(cardJson)) {
                                        HifiAlbum album = AlbumJsonParser.parseAlbumDetail(cardJson);
                                        if (album != null) {
                                            PremiumAlbumCardEntity card = new PremiumAlbumCardEntity();
                                            card.setAlbum(album);
                                            // "audios" may be absent, in which case null is passed
                                            // on to parseSongs together with the parsed album.
                                            JSONArray audios = cardJson.optJSONArray("audios");
                                            card.setAudios(AlbumJsonParser.parseSongs(audios, album, "乐库/推荐/至臻唱片", "", 3));
                                            response.cards.add(card);
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        // An error partway through keeps the fields and cards already set. A
                        // partly parsed reply is still returned.
                        DebugLog.logError(e);
                    }
                    return response;
                }
            };
        }
    }
}
