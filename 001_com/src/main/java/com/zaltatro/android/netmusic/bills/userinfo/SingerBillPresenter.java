package com.zaltatro.android.netmusic.bills.userinfo;

import com.zaltatro.framework.netmusic.bills.singer.SingerKgIdLoader;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Looks up the users linked to singer ids (SingerKgIdLoader, as SingerDetailLoader.fetchSingerBills
 * does) off the main thread and hands the answer to the listener on the main thread.
 */
public class SingerBillPresenter {
    private SingerBillHelper.Listener listener;
    private Subscription subscription;

    public SingerBillPresenter(SingerBillHelper.Listener listener) {
        this.listener = listener;
    }

    public void loadUserInfo(final ArrayList<Long> singerIds) {
        release();
        subscription = Observable.just(singerIds).subscribeOn(Schedulers.io())
                .map(new Func1<ArrayList<Long>, SingerKgIdLoader.SingerKgIdResult>() {
                    @Override
                    public SingerKgIdLoader.SingerKgIdResult call(ArrayList<Long> ids) {
                        return new SingerKgIdLoader().fetchSingerKgIds(ids);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SingerKgIdLoader.SingerKgIdResult>() {
                    @Override
                    public void call(SingerKgIdLoader.SingerKgIdResult result) {
                        if (listener != null) {
                            listener.onUserInfoLoaded(result);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (listener != null) {
                            listener.onUserInfoLoaded(null);
                        }
                    }
                });
    }

    /** Drops a request still in flight; its answer is not delivered. */
    public void release() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        subscription = null;
    }
}
