/*
 * Supplies banner lists (TagExtra) to a FlowView from three sources: a static in-memory list, a
 * JSON string saved through FlowCache under user id 0, or a FlowBannerRequest fetch. showEmpty
 * shows the memory list, or else reads disk. showError fetches from the network, shows the result
 * and passes it to saveMemoryCache, which replaces the memory list and rewrites disk. Work runs on
 * Schedulers.io and view calls run on the main thread, and complete cancels the pending fetch.
 */
package com.zaltatro.android.netmusic.discovery.flow.presenter;

import android.text.TextUtils;

import com.zaltatro.android.rx.SubscriptionUtils;
import com.zaltatro.android.netmusic.discovery.flow.cache.FlowCache;
import com.zaltatro.android.netmusic.discovery.flow.presenter.item.bean.TagExtra;
import com.zaltatro.android.netmusic.discovery.flow.editor.FlowBannerRequest;
import com.zaltatro.ktv.framework.common.util.CollectionUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class FlowPresenter implements FlowContract2.FlowListView{
    private FlowContract2.FlowView view;
    /**
     * Only the network fetch from showError is kept here, so a repeat call or complete can cancel
     * it; the disk read and the disk write are not tracked.
     */
    private Subscription subscription;
    /**
     * Static, so it is shared by every instance and kept after a view goes away; only
     * saveMemoryCache assigns it.
     */
    private static ArrayList<TagExtra> cachedBanners = new ArrayList<>();

    public FlowPresenter(FlowContract2.FlowView view) {
        this.view = view;
    }

    @Override
    public void showEmpty() {
        if (!CollectionUtils.isEmpty(cachedBanners)) {
            view.showRecs(cachedBanners);
        }else{
            // The empty string only starts the chain: readCache runs on an IO thread and the list
            // comes back on the main thread. Banners read here are shown but not stored in
            // cachedBanners, so the next call reads disk again.
            Observable
                    .just("")
                    .subscribeOn(Schedulers.io())
                    .map(new Func1<String, ArrayList<TagExtra>>() {
                        @Override
                        public ArrayList<TagExtra> call(String s) {
                            return readCache();
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<ArrayList<TagExtra>>() {
                        @Override
                        public void call(ArrayList<TagExtra> banners) {
                            // readCache returns null for an empty store or bad JSON; only a
                            // non-empty list reaches the view.
                            if (!CollectionUtils.isEmpty(banners)) {
                                view.showRecs(banners);
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {

                        }
                    });
        }
    }

    @Override
    public void showError() {
        // Drops a fetch still pending from an earlier call, so an older response cannot reach the
        // view after a newer one.
        SubscriptionUtils.unsubscribe(subscription);
        subscription = Observable
                .just("")
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, ArrayList<TagExtra>>() {
                    @Override
                    public ArrayList<TagExtra> call(String s) {
                        return new FlowBannerRequest().fetchBanners();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ArrayList<TagExtra>>() {
                    @Override
                    public void call(ArrayList<TagExtra> banners) {
                        // A blank response leaves the view and both caches as they were.
                        if (!CollectionUtils.isEmpty(banners)) {
                            view.showMoreRecs(banners);
                            saveMemoryCache(banners);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
    }

    /**
     * Parses the string saved by saveMemoryCache, a JSON array whose objects are each fed to
     * parseBanner, keeping their order. Returns null when nothing is stored or on any
     * JSONException, so one bad element drops the whole list.
     */
    public ArrayList<TagExtra> readCache() {
        // Fixed user id 0, so the banner cache sits in flow/0 whatever account is logged in.
        String content = FlowCache.load("cacheFlowBanner", 0L);
        if (!TextUtils.isEmpty(content)) {
            try {
                ArrayList<TagExtra> banners = new ArrayList<>(5);
                JSONArray bannerArray = new JSONArray(content);
                FlowBannerRequest bannerRequest = new FlowBannerRequest();
                for (int i = 0; i < bannerArray.length(); i++) {
                    JSONObject bannerObj = bannerArray.getJSONObject(i);
                    TagExtra banner = bannerRequest.parseBanner(bannerObj);
                    banners.add(banner);
                }
                return banners;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void saveMemoryCache(ArrayList<TagExtra> banners) {
        // Set before the disk write starts, so showEmpty sees the new list even while the write is
        // still pending.
        cachedBanners = banners;
        Observable
                .just(banners)
                .subscribeOn(Schedulers.io())
                .map(new Func1<ArrayList<TagExtra>, String>() {
                    @Override
                    public String call(ArrayList<TagExtra> banners) {
                        // Each getIcon string is parsed as a JSON object; one that fails is
                        // skipped with a stack trace and the others are still saved.
                        JSONArray array = new JSONArray();
                        for (TagExtra banner : banners) {
                            try {
                                array.put(new JSONObject(banner.getIcon()));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        return array.toString();
                    }
                })
                .filter(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String content) {
                        return !TextUtils.isEmpty(content);
                    }
                })
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String content) {
                        // There is no observeOn, so the write happens on the IO thread; write
                        // errors are ignored and the memory copy stays.
                        FlowCache.save("cacheFlowBanner", content, 0L);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
    }

    @Override
    public void fail() {
    }

    @Override
    public void complete() {
        // Cancels only the showError fetch; a disk read already started can still call showRecs.
        SubscriptionUtils.unsubscribe(subscription);
    }
}
