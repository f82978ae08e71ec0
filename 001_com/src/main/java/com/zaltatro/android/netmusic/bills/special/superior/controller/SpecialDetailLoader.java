/*
 * Fetches a play count and a favourite status for one playlist off the main thread and hands both
 * to a LoadCallback on the main thread. The ids and tag are read from the SpecialInfo given to the
 * constructor when the io thread runs the map step, not when load is called. Both requests run one
 * after the other inside that single map step, so a failure in either goes to onError. Each load
 * first cancels the previous subscription, so an earlier pending request no longer delivers.
 */
package com.zaltatro.android.netmusic.bills.special.superior.controller;

import android.text.TextUtils;

import com.zaltatro.android.netmusic.bills.special.superior.ui.header.SpecialInfo;
import com.zaltatro.android.userCenter.protocol.FavStatusRequester;
import com.zaltatro.android.userCenter.protocol.PlayCountRequester;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SpecialDetailLoader {

    /**
     * Subscription of the most recent load, kept so the next load can cancel it before starting
     * another.
     */
    private Subscription subscription;
    private SpecialInfo adapter;
    private LoadCallback callback;

    public interface LoadCallback {
        void onLoadResult(LoadResult result);
        void onError();
    }

    public SpecialDetailLoader(SpecialInfo adapter, LoadCallback callback) {
        this.adapter = adapter;
        this.callback = callback;
    }

    public void load() {
        if (subscription != null) {
            subscription.unsubscribe();
        }
        // Observable.just emits one dummy value only to start the chain; subscribeOn moves the map
        // step, and with it both blocking requests, onto the io scheduler.
        subscription = Observable.just("")
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, LoadResult>() {
                    @Override
                    public LoadResult call(String s) {
                        // Requests are made only for a positive list id together with a positive id
                        // or a non-empty tag. Otherwise onLoadResult receives null, so callbacks must
                        // accept null.
                        if (adapter.getListId() > 0
                                && (adapter.getSpecialId() > 0 || !TextUtils.isEmpty(adapter.getSpecialTag()))) {
                            LoadResult result = new LoadResult();
                            PlayCountRequester playCountRequester = new PlayCountRequester();
                            String specialId = String.valueOf(adapter.getSpecialId());
                            // The play-count key is the tag when one is set, otherwise the numeric
                            // id as text; for example, id 42 with an empty tag gives the key "42".
                            String specialTag = !TextUtils.isEmpty(adapter.getSpecialTag()) ? adapter.getSpecialTag() : specialId;
                            result.countResult = playCountRequester.requestPlayCountByKey(adapter.getSpecialUserId(), specialTag);
                            // Runs only after the play-count request returns, so the two request
                            // latencies add up.
                            result.userResult = new FavStatusRequester().requestFavStatus(adapter.getSpecialUserId(), adapter.getListId(), 1);
                            return result;
                        }
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<LoadResult>() {
                    @Override
                    public void call(LoadResult result) {
                        // Runs on the main thread because of observeOn, so the callback may touch
                        // views directly.
                        callback.onLoadResult(result);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // An exception from either request arrives here instead of at onLoadResult.
                        callback.onError();
                    }
                });
    }

    /**
     * Behaves exactly like load: it cancels any running request and starts a new one.
     */
    public void reload() {
        load();
    }

    /**
     * Plain holder for the two request results; both fields are filled together in the map step.
     */
    public static class LoadResult {
        public PlayCountRequester.PlayCountResult countResult;
        public FavStatusRequester.FavStatusResult userResult;
    }
}
