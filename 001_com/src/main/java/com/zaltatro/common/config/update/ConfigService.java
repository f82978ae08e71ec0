/*
 * Declares a Retrofit GET on the base URL itself, with every query parameter taken from the map.
 */
package com.zaltatro.common.config.update;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface ConfigService {

    @GET(".")
    Call<ConfigUpdateEntity> requestConfig(@QueryMap Map<String, String> queryMap);
}
