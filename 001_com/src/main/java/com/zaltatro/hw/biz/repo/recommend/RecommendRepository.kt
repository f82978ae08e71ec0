/*
 * Fetches recommended-song cards through blocking Retrofit calls. One path is keyed by card and
 * user, the other by a source song. Each fetch builds its own Retrofit instance, whose call
 * factory targets a URL from config with a literal fallback. It then builds a JSON body, which
 * attachUserInfo extends with an encoded token, adds query parameters and posts synchronously.
 * fetchCardRecommend wraps the result with APM and cache-check info and turns any Throwable into
 * an empty response; fetchCardSongRecommend returns the bare body, or null on an Exception.
 */
package com.zaltatro.hw.biz.repo.recommend

import com.zaltatro.android.app.config.AppConfigKeys
import com.zaltatro.android.app.personalfm.UploadDataPresenter
import com.zaltatro.common.environment.UserVipHelper
import com.zaltatro.common.network.NetworkUrls
import com.zaltatro.common.network.RequestParamsBuilder
import com.zaltatro.common.network.swr.SwrClientFactory
import com.zaltatro.common.player.kugouplayer.KugouPlayerBridge
import com.zaltatro.common.settings.AudioSettingsPreferences
import okhttp3.MediaType
import okhttp3.RequestBody
import retrofit2.Response
import com.zaltatro.common.network.EndpointCallFactory
import retrofit2.Retrofit
import org.json.JSONException
import org.json.JSONObject

/**
 * 推荐歌曲卡片数据仓库
 */
object RecommendRepository {

    @JvmStatic
    fun fetchCardRecommend(cardID: Int): RecommendSongCardResponse{
        // A fresh Retrofit is built per call. NetworkUrls.getUrl resolves the endpoint for the
        // config key and falls back to the literal URL, and the spread hands its array to
        // EndpointCallFactory.
        val retrofit = Retrofit.Builder()
                .addConverterFactory(RecommendSongCardConverterFactory(cardID))
                .addCallAdapterFactory(retrofit2.adapter.rxjava.RxJavaCallAdapterFactory.create())
                .baseUrl(EndpointCallFactory.BASE)
                .callFactory(EndpointCallFactory(SwrClientFactory.createClient(true),
                    *NetworkUrls.getUrl(AppConfigKeys.LISTEN_HIFI_URL_SINGLE_CARD_RECOMMEND,
                    "https://gateway.service.example/singlecardrec.service/v1/single_card_recommend")))
                .build()
        var plid = UserVipHelper.getUserId()
        // kgRec is 1 when personal FM is enabled and 0 otherwise. It feeds both the KG-Rec header
        // and the cache key.
        val kgRec: Int = if (AudioSettingsPreferences.getInstance().isEnablePersonFm()) 1 else 0
        val aMap = HashMap<String, String>()
        // Example: card 3, user 100 with personal FM off gives
        // recomment_card_song_list_cardId=3:uid=100:kgRec=0, so cached entries differ per card,
        // user and that setting.
        aMap["X-Custom-Cache-Key"] = "recomment_card_song_list_cardId=${cardID}:uid=${plid}:kgRec=${kgRec}"
        aMap["X-Cache-Check-Response-Status-Rule"] = "data:song_list"
        aMap["KG-Rec"] = "$kgRec"
        val jSong = JSONObject()
        jSong.put("nickname", UserVipHelper.getNickname())
        jSong.put("client_playlist", UploadDataPresenter().buildUploadArray(true, true))
        attachUserInfo(jSong)
        return try {
            val api = retrofit.create(RecommendSongCardApi::class.java)
            // The same JSON string goes into the parameter builder through withBody and into the
            // posted body, so both carry identical content.
            val params = RequestParamsBuilder.create().put("card_id", cardID)
                .put("module_id", 1).put("platform", "android")
                .put("userid", plid.toString()).withBody(
                    jSong.toString()
                )
                .build()
            val body =
                RequestBody.create(MediaType.parse("application/json;charset=utf-8"), jSong.toString())
            val call = api.postRecommendSongCard(
                aMap,
                params,
                body
            )
            // execute is synchronous and blocks the current thread until the response or a failure
            // arrives.
            val response = call.execute()
            val rec = response.body()
            val cloudApm = NetworkUrls.fromResponse(response)
            // check is true only for a successful response whose status message equals OK - Custom
            // Cache.
            val check = response.isSuccessful && "OK - Custom Cache" == response.message()
            RecommendSongCardResponse(rec, cloudApm, check)
        } catch (e: Throwable) {
            // Any failure, from JSON building through the network call, yields a null body, check
            // false and APM info taken from the exception.
            val cloudApm = NetworkUrls.fromException(e)
            RecommendSongCardResponse(null, cloudApm, false)
        }
    }

    /**
     * 根据歌曲id获取推荐歌曲
     */
    @JvmStatic
    fun fetchCardSongRecommend(cardID: Int, songID: Long): RecommendSongCardResult? {
        // Unlike the card path, the converter and card_id are fixed at 7, cardID appears only
        // inside source_mixsong, and the call factory is given no client.
        val retrofit = Retrofit.Builder()
            .addConverterFactory(RecommendSongCardConverterFactory(7))
            .addCallAdapterFactory(retrofit2.adapter.rxjava.RxJavaCallAdapterFactory.create())
            .baseUrl(EndpointCallFactory.BASE)
            .callFactory(EndpointCallFactory(
                *NetworkUrls.getUrl(AppConfigKeys.LISTEN_HIFI_URL_SINGLE_CARD_RECOMMEND_BY_SONG,
                    "https://gateway.service.example/singlecardrec.service/v2/single_card_recommend")))
            .build()
        val jSong = JSONObject()
        // Example: song 12345 on card 2 gives source_mixsong 12345:2.
        jSong.put("source_mixsong", songID.toString() + ":" + cardID)
        jSong.put("card_id", 7)
        jSong.put("client_playlist", UploadDataPresenter().buildUploadArray(true, true))
        attachUserInfo(jSong)
        return try {
            val api = retrofit.create(RecommendSongCardApi::class.java)
            val params = RequestParamsBuilder.create().put("card_id", 7).put("module_id", 1)
                .put("platform", "android").put("userid", UserVipHelper.getUserId().toString()).withBody(
                    jSong.toString()
                )
                .build()
            val body =
                RequestBody.create(MediaType.parse("application/json;charset=utf-8"), jSong.toString())
            val call = api.postRecommendSongCardQuery(
                    params,
                    body
            )
            val response: Response<RecommendSongCardResult> = call.execute()
            val rec = response.body()
            rec
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Builds u_info by serializing a token object to bytes and passing them to the bridge's
     * encrypt. If the token put fails, u_info still holds the empty object's result; if the outer
     * put fails, u_info is not added.
     */
    fun attachUserInfo(jsonObject: JSONObject) {
        try {
            val userInfo = JSONObject()
            try {
                userInfo.put("token", UserVipHelper.getToken())
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            jsonObject.put(
                "u_info",
                KugouPlayerBridge.encrypt(
                    userInfo.toString().toByteArray()
                )
            )
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
