/*
 * Runs the three playlist loads off the main thread and hands each result back on it. Each method
 * builds the same Rx chain. A single placeholder emission is moved to the io scheduler, a map does
 * the blocking fetch, the result switches to the Android main thread, and the chain subscribes the
 * caller's success and failure actions. The returned Subscription lets the caller unsubscribe, so
 * that a pending result is not delivered.
 */
package com.zaltatro.hw.app.fragment.repo.playlist.request;

import com.zaltatro.hw.app.fragment.repo.playlist.dao.ScenePlaylist;
import com.zaltatro.hw.app.fragment.repo.playlist.dao.ViperThemePlayList;
import com.zaltatro.hw.app.fragment.repo.playlist.protocol.SceneRecommendSource;
import com.zaltatro.hw.biz.repo.HifiDataSource;
import com.zaltatro.hw.biz.repo.entity.Bill;
import com.zaltatro.hw.biz.repo.impl.HifiProtocol;

import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 歌单相关工具类
 */
public class PlaylistRequests {
    /**
     * 加载歌单
     */
    public static Subscription loadBills(final HifiDataSource source, final String tagId, final int pageSize,
                                         final Action1<List<Bill>> success, final Action1<Throwable> failure) {
        // Subscribing at the end of the chain starts the load right away; the io scheduler makes
        // the map below run on a background thread, and the emitted value itself is ignored.
        return Observable.just("") // Use a dummy value just to use the chain.
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, List<Bill>>() {
                    @Override
                    public List<Bill> call(String s) {
                        return fetchBills(s); // Pass the parameter to the fetchBills method
                    }

                    public List<Bill> fetchBills(String param) {
                        List<Bill> bills = null;
                        // An exception from the query is printed and swallowed, so success
                        // receives null instead of failure being called, and success has to accept
                        // a null list.
                        try {
                            // Only tagId and pageSize vary; every other argument is a constant or
                            // HifiProtocol.defaultSortType, so calls with the same tag and size
                            // send the same query.
                            bills = source.queryBillsDetailed(1, tagId, "1", 1, pageSize, null, 0L, HifiProtocol.defaultSortType);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return bills;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(success, failure);
    }

    /**
     * 加载场景歌单
     */
    public static Subscription loadScenePlaylists(final SceneRecommendSource source,
                                                  final Action1<List<ScenePlaylist>> success, final Action1<Throwable> failure) {
        // Same chain as loadBills, but the scene source takes no arguments.
        return Observable.just("") // Use a dummy value just to use the chain.
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, List<ScenePlaylist>>() {
                    @Override
                    public List<ScenePlaylist> call(String s) {
                        return fetchScenePlaylists(s); // Pass the parameter to the fetchScenePlaylists method
                    }

                    public List<ScenePlaylist> fetchScenePlaylists(String param) {
                        List<ScenePlaylist> scenePlaylists = null;
                        try {
                            // A thrown exception is printed, and null then reaches success rather
                            // than failure.
                            scenePlaylists = source.getScenePlaylists();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return scenePlaylists;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(success, failure);
    }

    /**
     * 加载主题歌单
     */
    public static Subscription loadThemePlaylists(final SceneRecommendSource source, final HifiDataSource hifiSource,
                                                  final Action1<List<ViperThemePlayList.ThemePlayListItem>> success,
                                                  final Action1<Throwable> failure) {
        // Same chain again, with the scene source reading the theme lists through hifiSource.
        return Observable.just("") // Use a dummy value just to use the chain.
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, List<ViperThemePlayList.ThemePlayListItem>>() {
                    @Override
                    public List<ViperThemePlayList.ThemePlayListItem> call(String s) {
                        return fetchThemePlaylists(s); // Pass the parameter to the fetchThemePlaylists method
                    }

                    public List<ViperThemePlayList.ThemePlayListItem> fetchThemePlaylists(String param) {
                        List<ViperThemePlayList.ThemePlayListItem> themePlaylists = null;
                        try {
                            // A failure here is also printed, and success receives null.
                            themePlaylists = source.getViperThemeLists(hifiSource, 0L);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return themePlaylists;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(success, failure);
    }

}
