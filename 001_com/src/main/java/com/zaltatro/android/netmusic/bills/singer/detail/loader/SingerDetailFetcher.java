/*
 * Static helpers that run singer lookups on the RxJava io scheduler and deliver results on the
 * Android main thread. Each returns its Subscription so the caller can cancel it.
 * loadSingerSummary fetches the fan count and reports exactly one int through FetchCallback, using
 * 0 when the response is missing, unsuccessful or fails. loadSingerList fetches one page of songs
 * and loadSingerPage one page of albums through HifiProtocol. Both catch exceptions inside the
 * worker and hand a null result to the success callback instead of calling onError.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.loader;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.framework.netmusic.bills.singer2.FansNumFetcher;
import com.zaltatro.framework.netmusic.bills.singer2.FansNumResponse;
import com.zaltatro.hw.biz.repo.impl.HifiProtocol;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SingerDetailFetcher {

    public interface FetchCallback {
        /**
         * Receives the fan count, or 0 when it could not be obtained.
         */
        void onResult(int i);
    }

    public static Subscription loadSingerSummary(final DelegateFragment fragment, long singerId, final FetchCallback callback) {
        // subscribeOn puts both the emission and the map work on an io thread, and observeOn moves
        // delivery to the main thread, so the callback can touch views.
        return Observable.just(Long.valueOf(singerId)).subscribeOn(Schedulers.io()).map(new Func1<Long, FansNumResponse>() {
            public FansNumResponse fetch(Long singerId2) {
                // A new FansNumFetcher is built for every request.
                return new FansNumFetcher(fragment.getContext()).fetchFansNum(singerId2);
            }

            @Override
            public FansNumResponse call(Long l) {
                return fetch(l);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<FansNumResponse>() {
            public void handleResponse(FansNumResponse response) {
                // Status 1 is the only success value. For example, status 1 with a first fans
                // entry of 250 reports 250, while status 0 or a null first entry reports 0.
                if (response != null && response.getStatus() == 1 && response.getFirstFansNum() != null) {
                    callback.onResult(response.getFirstFansNum().getNum());
                } else {
                    callback.onResult(0);
                }
            }

            @Override
            public void call(FansNumResponse fansNumResponse) {
                handleResponse(fansNumResponse);
            }
        }, new Action1<Throwable>() {
            public void handleError(Throwable e) {
                // Errors also report 0, so the callback cannot tell a failure from a singer with
                // no fans.
                callback.onResult(0);
            }

            @Override
            public void call(Throwable th) {
                handleError(th);
            }
        });
    }

    /**
     * The argument order is sortType, singerId, page. loadSingerPage takes singerId, page,
     * pageSize instead.
     */
    public static Subscription loadSingerList(final int sortType, final long singerId, final int page, Action1<HifiProtocol.HifiSongResult> callback, Action1<Throwable> onError) {
        // The empty string only triggers the map; the request parameters come from the captured
        // arguments.
        return Observable.just("").subscribeOn(Schedulers.io()).map(new Func1<String, HifiProtocol.HifiSongResult>() {
            public HifiProtocol.HifiSongResult fetch(String x) {
                HifiProtocol.HifiSongResult rs = null;
                try {
                    // getAuthorSongs takes singerId, page and sortType, in an order that differs
                    // from this method's parameters.
                    rs = HifiProtocol.getAuthorSongs(singerId, page, sortType);
                } catch (Exception e) {
                    // The exception is caught here, so rs stays null and the success callback must
                    // handle a null result.
                    e.printStackTrace();
                }
                return rs;
            }

            @Override
            public HifiProtocol.HifiSongResult call(String str) {
                return fetch(str);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(callback, onError);
    }

    public static Subscription loadSingerPage(final long singerId, final int page, final int pageSize, Action1<HifiProtocol.SingerAlbumResult> callback, Action1<Throwable> onError) {
        return Observable.just("").subscribeOn(Schedulers.io()).map(new Func1<String, HifiProtocol.SingerAlbumResult>() {
            public HifiProtocol.SingerAlbumResult fetch(String x) {
                HifiProtocol.SingerAlbumResult rs = null;
                try {
                    // The last argument is passed as an empty string.
                    rs = HifiProtocol.getSingerAlbums(singerId, page, pageSize, "");
                } catch (Exception e) {
                    // On failure the callback receives null rather than onError being called.
                    e.printStackTrace();
                }
                return rs;
            }

            @Override
            public HifiProtocol.SingerAlbumResult call(String str) {
                return fetch(str);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(callback, onError);
    }
}
