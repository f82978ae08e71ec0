/*
 * Retrofit interface with two GET calls at the relative path "." that return RxJava 1 Observables;
 * every parameter comes from the query map, so the target of a call depends on the Retrofit
 * instance that builds it.
 */
package com.zaltatro.android.netmusic.album.hbshare.api;

import com.zaltatro.android.netmusic.album.hbshare.entity.RedPackageResult;
import com.zaltatro.android.netmusic.album.hbshare.entity.SingerRedPackagesEntity;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

import rx.Observable;

public interface RedPacketApi {
    @GET(".")
    Observable<RedPackageResult> getRedPackageResult(@QueryMap Map<String, String> params);

    @GET(".")
    Observable<SingerRedPackagesEntity> getSingerRedPackages(@QueryMap Map<String, String> params);
}
