/*
 * Retrofit endpoints that POST a body to the relative path "." resolved against the base URL. One
 * sends extra headers plus query parameters and the other sends query parameters only, and both
 * return RecommendSongCardResult.
 */
package com.zaltatro.hw.biz.repo.recommend

import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.QueryMap

interface RecommendSongCardApi {

    @POST(".")
    fun postRecommendSongCard(@HeaderMap heads:Map<String, String>, @QueryMap params:Map<String, String>,
                              @Body body: RequestBody
    ):Call<RecommendSongCardResult>

    @POST(".")
    fun postRecommendSongCardQuery(@QueryMap params:Map<String, String>,
                                   @Body body: RequestBody
    ):Call<RecommendSongCardResult>
}
