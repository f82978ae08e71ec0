/*
 * Retrofit interface with one POST call that sends a signature header, query parameters and a raw
 * body, and decodes the reply as UpdateDfidResult.
 */
package com.zaltatro.common.datacollect.senter;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public interface DfidUpdateApi {
    @POST
    Call<UpdateDfidResult> postDfidUpdate(
            @Header("signature") String signature,
            @QueryMap Map<String, String> param,
            @Body RequestBody body
    );
}
