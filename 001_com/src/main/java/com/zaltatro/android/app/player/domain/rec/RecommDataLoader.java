package com.zaltatro.android.app.player.domain.rec;

import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Loads the player's recommend page data (song info, album and related playlists) for the song that
 * plays now, off the main thread, and hands the outcome to its callback on the main thread.
 */
public class RecommDataLoader {

    /** Source label of the songs the recommend page parses. */
    private static final String SOURCE = "/播放页/测滑";

    public interface Callback {
        void onStart(boolean isLocal);

        void onDataLoaded(LoadResult result, boolean transition);

        void onError(boolean isLocal);
    }

    public static class LoadResult {
        public final PlayerRecommendDetailEntity entity;

        LoadResult(PlayerRecommendDetailEntity entity) {
            this.entity = entity;
        }
    }

    private Callback callback;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * isLocal and transition are handed back to the callback as they are given. The entity counts as
     * loaded when the server answered status 1.
     */
    public Subscription load(final boolean isLocal, final boolean transition) {
        if (callback != null) {
            callback.onStart(isLocal);
        }
        final long mixId = PlaybackServiceUtil.getCurrentMixId();
        return Observable.just(PlaybackServiceUtil.getCurrentHash())
                .observeOn(Schedulers.io())
                .map(new Func1<String, PlayerRecommendDetailEntity>() {
                    @Override
                    public PlayerRecommendDetailEntity call(String hash) {
                        return new PlayerRecommendDetailLoader(SOURCE).loadDetail(hash, null, mixId);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<PlayerRecommendDetailEntity>() {
                    @Override
                    public void call(PlayerRecommendDetailEntity entity) {
                        if (callback == null) {
                            return;
                        }
                        if (entity != null && entity.status == 1) {
                            callback.onDataLoaded(new LoadResult(entity), transition);
                        } else {
                            callback.onError(isLocal);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        if (callback != null) {
                            callback.onError(isLocal);
                        }
                    }
                });
    }
}
