/*
 * Builds the network calls for album red packets, plus two blocking lookups wrapped as
 * Observables. Each request method creates a fresh Retrofit client with Gson conversion and RxJava
 * call adaptation. The client is based at EndpointCallFactory.BASE and uses a call factory made
 * from a config value. Every request sends the logged-in user id, the client token, "appid" and
 * its own ids as query parameters. The returned Observables do nothing until subscribed, and the
 * caller chooses their threads. deleteRedPacket is the exception: it subscribes on the io
 * scheduler itself and drops both its result and its errors.
 */
package com.zaltatro.android.netmusic.album.hbshare.api;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.netmusic.album.hbshare.entity.RedPackageResult;
import com.zaltatro.android.netmusic.album.hbshare.entity.SingerRedPackagesEntity;
import com.zaltatro.android.netmusic.bills.singer.entity.AuthorDetail;
import com.zaltatro.android.netmusic.bills.singer.protocol.AuthorDetailLoader;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.RequestParamsBuilder;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.netmusic.bills.singer2.FocusSingerFetcher;
import com.zaltatro.framework.netmusic.bills.singer2.ResponseBean;

import java.util.List;
import java.util.Map;

import com.zaltatro.common.network.EndpointCallFactory;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class RedPacketRequests {

    /**
     * The config value is read anew on every call because the client is rebuilt each time, so a
     * changed config applies from the next request on.
     */
    public static Observable<SingerRedPackagesEntity> requestSingerRedPackages(long singerId) {
        RedPacketApi api = new Retrofit.Builder()
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(EndpointCallFactory.BASE).callFactory(new EndpointCallFactory(ConfigManager2.getInstance().getString(AppConfigKeys.LISTEN_ALBUMMODULE_RED_GET_DATA_FROM_SINGER)))
                .build()
                .create(RedPacketApi.class);
        // The singer id is sent as decimal text under "singer_id", next to the same user id, token
        // and appid that every request here carries.
        Map<String, String> params = RequestParamsBuilder.create()
                .put("kugouid", String.valueOf(UserVipHelper.getLoginUserId()))
                .put("clienttoken", UserVipHelper.getTokenOrCloud())
                .with("appid")
                .put("singer_id", String.valueOf(singerId))
                .build();
        return api.getSingerRedPackages(params);
    }

    /**
     * This and the status, claim and delete requests send the same five parameters through the
     * same API method; only the config key given to EndpointCallFactory differs, and that key is
     * what tells the four calls apart.
     */
    public static Observable<RedPackageResult> requestRedPacket(String redPacketId, int topicId) {
        RedPacketApi api = new Retrofit.Builder()
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(EndpointCallFactory.BASE).callFactory(new EndpointCallFactory(ConfigManager2.getInstance().getString(AppConfigKeys.LISTEN_ALBUMMODULE_RED_GET)))
                .build()
                .create(RedPacketApi.class);
        Map<String, String> params = RequestParamsBuilder.create()
                .put("clienttoken", UserVipHelper.getTokenOrCloud())
                .put("kugouid", String.valueOf(UserVipHelper.getLoginUserId()))
                .with("appid")
                .put("red_packets_id", String.valueOf(redPacketId))
                .put("topic_id", String.valueOf(topicId))
                .build();
        return api.getRedPackageResult(params);
    }


    /**
     * The presenter polls this one after a delay to learn whether a claimed packet is still held.
     */
    public static Observable<RedPackageResult> requestRedPacketStatus(String redPacketId, int topicId) {
        RedPacketApi api = new Retrofit.Builder()
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(EndpointCallFactory.BASE).callFactory(new EndpointCallFactory(ConfigManager2.getInstance().getString(AppConfigKeys.LISTEN_ALBUMMODULE_RED_IS_GET_OK)))
                .build()
                .create(RedPacketApi.class);
        Map<String, String> params = RequestParamsBuilder.create()
                .put("clienttoken", UserVipHelper.getTokenOrCloud())
                .put("kugouid", String.valueOf(UserVipHelper.getLoginUserId()))
                .with("appid")
                .put("red_packets_id", String.valueOf(redPacketId))
                .put("topic_id", String.valueOf(topicId))
                .build();
        return api.getRedPackageResult(params);
    }

    public static Observable<RedPackageResult> requestRedPacketClaim(String redPacketId, int topicId) {
        RedPacketApi api = new Retrofit.Builder()
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(EndpointCallFactory.BASE).callFactory(new EndpointCallFactory(ConfigManager2.getInstance().getString(AppConfigKeys.LISTEN_ALBUMMODULE_RED_SHARE_TO_SINGER_COMMENT_PAGE)))
                .build()
                .create(RedPacketApi.class);
        // The same parameters as the other red-packet requests, only written more compactly.
        Map<String, String> params = RequestParamsBuilder.create().put("clienttoken", UserVipHelper.getTokenOrCloud())
                .put("kugouid", String.valueOf(UserVipHelper.getLoginUserId())).with("appid")
                .put("red_packets_id", String.valueOf(redPacketId)).put("topic_id", String.valueOf(topicId)).build();
        return api.getRedPackageResult(params);
    }

    /**
     * Backs deleteRedPacket, which is the only caller shown here.
     */
    public static Observable<RedPackageResult> requestRedPacketDelete(String redPacketId, int topicId) {
        RedPacketApi api = new Retrofit.Builder()
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(EndpointCallFactory.BASE).callFactory(new EndpointCallFactory(ConfigManager2.getInstance().getString(AppConfigKeys.LISTEN_ALBUMMODULE_RED_DEL_GET)))
                .build()
                .create(RedPacketApi.class);
        Map<String, String> params = RequestParamsBuilder.create()
                .put("clienttoken", UserVipHelper.getTokenOrCloud())
                .put("kugouid", String.valueOf(UserVipHelper.getLoginUserId()))
                .with("appid")
                .put("red_packets_id", String.valueOf(redPacketId))
                .put("topic_id", String.valueOf(topicId))
                .build();
        return api.getRedPackageResult(params);
    }

    /**
     * There is no observeOn, so both actions run on an io thread. The Subscription is never
     * returned, so the request cannot be cancelled by the caller and outlives it, which lets the
     * presenter issue it while clearing its own subscriptions.
     */
    public static void deleteRedPacket(String redPacketId, int topicId) {
        requestRedPacketDelete(redPacketId, topicId)
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<RedPackageResult>() {
                    @Override
                    public void call(RedPackageResult redPackageResult) {
                        handleResult(redPackageResult);
                    }

                    public void handleResult(RedPackageResult result) {
                        // The result is only logged, and only in debug builds.
                        if (DebugLog.isDebug) {
                            DebugLog.e("AlbumRedPackages", "" + result);
                        }
                    }
                }, new Action1<Throwable>() {
                    // An error action must be supplied even though it does nothing, since RxJava 1
                    // throws OnErrorNotImplementedException when an error reaches a subscribe call
                    // that lacks one.
                    @Override
                    public void call(Throwable throwable) {
                        // The page is gone: a failed delete is dropped, as its result is.
                    }
                });
    }

    /**
     * Wraps the blocking AuthorDetailLoader call so that it runs on whatever scheduler the
     * subscriber picks; the presenter uses io.
     */
    public static Observable<List<AuthorDetail>> requestAuthors(final String authorIds) {
        return Observable.just(authorIds).map(new Func1<String, List<AuthorDetail>>() {
            @Override
            public List<AuthorDetail> call(String aLong) {
                return fetchAuthors(aLong);
            }
            public List<AuthorDetail> fetchAuthors(String authorIds) {
                return AuthorDetailLoader.getAuthorDetails("", authorIds, 0L);
            }
        });
    }

    /**
     * The map runs a focus-singer request for the given id rather than a bill lookup, building a
     * new FocusSingerFetcher on each subscription.
     */
    public static Observable<ResponseBean> requestBillDetail(final long singerId) {
        return Observable.just(singerId).map(new Func1<Long, ResponseBean>() {
            @Override
            public ResponseBean call(Long aLong) {
                return fetchFocus(aLong);
            }

            public ResponseBean fetchFocus(Long singerId){
                FocusSingerFetcher fetcher = new FocusSingerFetcher(KGCommonApplication.getContext());
                return fetcher.focusSinger(singerId);
            }
        });
    }
}
