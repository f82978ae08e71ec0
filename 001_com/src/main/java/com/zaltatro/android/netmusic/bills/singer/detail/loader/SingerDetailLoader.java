/*
 * Loads the data for a singer detail page as one DetailBundle. With a positive singerId, three
 * io-thread requests run at the same time: the detail, the related singers and an id lookup. Their
 * results are zipped into one bundle. Otherwise only the detail is fetched by name, and the other
 * two fields stay null. Each load first cancels the previous one through unsubscribe, so an
 * instance has at most one active load. The detail and related-singer helpers catch their own
 * exceptions and emit null, so callbacks must expect null fields.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.loader;

import android.content.Context;

import com.zaltatro.common.useraccount.utils.Subscriptions;
import com.zaltatro.framework.netmusic.bills.singer.SingerApi;
import com.zaltatro.framework.netmusic.bills.singer.SingerKgIdLoader;

import java.util.ArrayList;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func3;
import rx.schedulers.Schedulers;

public class SingerDetailLoader {
    private Subscription cacheSubscription;
    /**
     * Holds the current load so that unsubscribe can cancel it.
     */
    private Subscription loadSubscription;

    /**
     * Go by the assignments: fansNum holds the result of fetchSingerBills, and singerInfo holds
     * the related-singer result of fetchSingerInfo.
     */
    public static class DetailBundle {
        public SingerKgIdLoader.SingerKgIdResult fansNum;
        public SingerApi.SimilarSingerResult singerInfo;
        public SingerApi.SingerResponse singerDetail = null;
    }

    public void loadSingerDetail(final Context context, boolean useCache, final long singerId, final String singerName, final Action1<DetailBundle> callback, Action1<Throwable> onError) {
        // Cancels any earlier load first, so a slow earlier response cannot reach the callback
        // after a newer request has started.
        unsubscribe();
        // An id of 123 takes the zip path; an id of 0 or below takes the name-only path further
        // down.
        if (singerId > 0) {
            // zip emits only after all three sources have emitted. fetchSingerBills has no catch,
            // so an exception there goes to onError and no bundle is delivered.
            this.loadSubscription = Observable.zip(fetchSingerDetail(singerId, singerName), fetchSingerInfo(context, singerId, singerName), fetchSingerBills(singerId), new Func3<SingerApi.SingerResponse, SingerApi.SimilarSingerResult, SingerKgIdLoader.SingerKgIdResult, DetailBundle>() {
                @Override
                public DetailBundle call(SingerApi.SingerResponse singerResponse, SingerApi.SimilarSingerResult singerInfoResponse, SingerKgIdLoader.SingerKgIdResult result) {
                    DetailBundle bundle = new DetailBundle();
                    bundle.singerDetail = singerResponse;
                    bundle.singerInfo = singerInfoResponse;
                    bundle.fansNum = result;
                    return bundle;
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(callback, onError);
            return;
        }
        // Only singerDetail is filled in; singerInfo and fansNum stay null.
        this.loadSubscription = fetchSingerDetail(singerId, singerName).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<SingerApi.SingerResponse>() {
            public void deliver(SingerApi.SingerResponse o) {
                DetailBundle bundle = new DetailBundle();
                bundle.singerDetail = o;
                callback.call(bundle);
            }

            @Override
            public void call(SingerApi.SingerResponse obj) {
                deliver(obj);
            }
        }, onError);
    }

    public void unsubscribe() {
        // Cancels both subscriptions held by this instance.
        Subscriptions.unsubscribeAll(this.loadSubscription, this.cacheSubscription);
    }

    public static Observable<SingerApi.SingerResponse> fetchSingerDetail(final long singerId, final String singerName) {
        // The name is emitted only to trigger the map; the choice of lookup happens below.
        return Observable.just(singerName).subscribeOn(Schedulers.io()).map(new Func1<String, SingerApi.SingerResponse>() {
            public SingerApi.SingerResponse fetch(String x) {
                SingerApi.SingerResponse rs = null;
                try {
                    // A positive id looks the singer up by id and anything else looks it up by
                    // name, which is the case on the name-only path of loadSingerDetail.
                    if (singerId > 0) {
                        rs = SingerApi.getSingerDetail(singerId);
                    } else {
                        rs = SingerApi.getSingerDetail(singerName);
                    }
                } catch (Exception e) {
                    // A failed request yields null instead of an error signal, so a zip still
                    // completes.
                    e.printStackTrace();
                }
                return rs;
            }

            @Override
            public SingerApi.SingerResponse call(String str) {
                return fetch(str);
            }
        });
    }

    public static Observable<SingerApi.SimilarSingerResult> fetchSingerInfo(final Context context, final long singerId, String singerName) {
        // The emitted name is not used; the request depends only on the context and the singerId.
        return Observable.just(singerName).subscribeOn(Schedulers.io()).map(new Func1<String, SingerApi.SimilarSingerResult>() {
            public SingerApi.SimilarSingerResult fetch(String x) {
                SingerApi.SimilarSingerResult rs = null;
                try {
                    rs = SingerApi.getRelatedSingers(context, singerId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return rs;
            }

            @Override
            public SingerApi.SimilarSingerResult call(String str) {
                return fetch(str);
            }
        });
    }

    public static Observable<SingerKgIdLoader.SingerKgIdResult> fetchSingerBills(final long singerId) {
        ArrayList<Long> idList = new ArrayList<>();
        // The list holds the single id, for example [123].
        idList.add(Long.valueOf(singerId));
        // The list is emitted as one item, not element by element
        return Observable.just((Object) idList).subscribeOn(Schedulers.io()).map(new Func1<Object, SingerKgIdLoader.SingerKgIdResult>() {
            public SingerKgIdLoader.SingerKgIdResult fetch(ArrayList<Long> x) {
                // There is no try/catch here, so an exception from this call reaches the
                // subscriber's onError.
                return new SingerKgIdLoader().fetchSingerKgIds(x);
            }

            @Override
            @SuppressWarnings("unchecked")
            public SingerKgIdLoader.SingerKgIdResult call(Object obj) {
                // The only value ever emitted is the ArrayList<Long> built above, so this
                // unchecked cast holds.
                return fetch((ArrayList<Long>) obj);
            }
        });
    }
}
