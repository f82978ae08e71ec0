/*
 * Retrofit interface for a single GET to the base URL itself. All query parameters and headers are
 * supplied by the caller as maps.
 */
package com.zaltatro.common.musicimg.api;

import com.zaltatro.common.musicimg.model.ImgResult;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.QueryMap;

public interface CoverService {

    @GET(".")
    Call<ImgResult> queryCovers(
            @QueryMap Map<String, String> params,
            @HeaderMap Map<String, String> headers);
}
