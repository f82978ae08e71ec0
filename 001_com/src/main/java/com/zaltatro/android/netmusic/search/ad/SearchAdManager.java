/*
 * Process-wide singleton that serves search ads from the list cached in AdCache. loadAds asks
 * AdImageDownloader, on an IO thread, to fetch missing cover images. pickRandomAd refreshes the
 * public ads snapshot from AdCache and returns a random ad that is not discarded, is playable and
 * has its image cached. getPlayableAds filters that same snapshot by playability only.
 */
package com.zaltatro.android.netmusic.search.ad;

import com.zaltatro.android.netmusic.search.ad.download.AdImageDownloader;
import com.zaltatro.android.netmusic.search.splash.SearchAd;
import com.zaltatro.android.netmusic.search.ad.storage.AdCache;
import com.zaltatro.android.netmusic.search.ad.storage.AdStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 负责搜索广告的业务流程，只处理缓存下来的广告
 */
public class SearchAdManager implements AdSource {

    private static volatile SearchAdManager instance = null;

    /**
     * Snapshot taken by pickRandomAd; it stays empty until the first pick, so getPlayableAds
     * returns an empty list before then.
     */
    public List<SearchAd> ads = Collections.emptyList();

    private SearchAdManager() {

    }

    public static SearchAdManager getInstance() {
        if (instance == null) {
            synchronized (SearchAdManager.class) {
                if (instance == null) {
                    instance = new SearchAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * 在后台下载尚未缓存的广告图片
     */
    public void loadAds() {
        // Any exception from downloadPending is printed and turned into false, so the subscriber
        // always gets exactly one value and then completion; the success action ignores that
        // value.
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                boolean isDownloaded = false;
                try {
                    isDownloaded = AdImageDownloader.getInstance().downloadPending();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                subscriber.onNext(isDownloaded);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .subscribe(new Action1<Boolean>() {
                               @Override
                               public void call(Boolean aBoolean) {

                               }
                           },

                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                throwable.printStackTrace();
                            }
                        });
    }

    public List<SearchAd> getPlayableAds() {
        List<SearchAd> playableAds = new ArrayList<>();
        for (SearchAd ad : ads) {
            if (AdStore.isPlayable(ad)) {
                playableAds.add(ad);
            }
        }

        return playableAds;
    }


    public SearchAd pickRandomAd() {
        // Each pick replaces the shared snapshot, which also changes what getPlayableAds sees
        // afterwards.
        ads = AdCache.getInstance().getAds();

        List<SearchAd> filteredAds = filterAds(ads);

        // Shuffling the fresh filtered copy leaves the cache's order untouched. For example, with
        // three cached ads where one is discarded and one lacks its image, the single remaining ad
        // is always returned; with none left the result is null.
        Collections.shuffle(filteredAds);

        return filteredAds.size() > 0 ? filteredAds.get(0) : null;
    }

    private List<SearchAd> filterAds(List<SearchAd> ads) {
        List<SearchAd> filteredAds = new ArrayList<>();
        for (SearchAd ad: ads) {
            if (!ad.isDiscard()
                    && AdStore.isPlayable(ad)
                    && AdStore.isImageCached(ad)) {
                filteredAds.add(ad);
            }
        }
        return filteredAds;
    }

}
