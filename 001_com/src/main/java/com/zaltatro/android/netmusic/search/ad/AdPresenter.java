/*
 * Decides whether a search-page ad may be shown and, if so, finds one and hands its image to the
 * SearchAdView. requestAd runs a chain of gates: the tip dialog, VIP status, the network and the
 * per-keyword or per-song display mode. It then calls loadAd on an io thread, subject to a daily
 * cap stored in AudioSettingsPreferences. loadAd queries the server in real time, waits about 500
 * ms at most for an answer, and falls back to a random ad from SearchAdManager. The chosen ad
 * becomes playingAd, which the view's two click listeners act on, and the Rx work is bound to the
 * fragment's DESTROY event.
 */
package com.zaltatro.android.netmusic.search.ad;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.WorkerThread;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.common.TaskResult;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.CostLogger;
import com.zaltatro.android.netmusic.search.ad.action.AdActionHelper;
import com.zaltatro.android.netmusic.search.ad.apm.ApmImmediateDownloadReporter;
import com.zaltatro.android.netmusic.search.ad.apm.ApmImmediateQueryReporter;
import com.zaltatro.android.netmusic.search.ad.apm.ApmParams;
import com.zaltatro.android.netmusic.search.ad.storage.AdCache;
import com.zaltatro.android.netmusic.search.ad.storage.AdStore;
import com.zaltatro.android.netmusic.search.ad.download.AdImageFetcher;
import com.zaltatro.android.netmusic.search.splash.AdTimeWindow;
import com.zaltatro.android.netmusic.search.splash.SearchAd;
import com.zaltatro.android.netmusic.search.splash.SplashAdRequester;
import com.zaltatro.android.netmusic.search.splash.SplashQuery;
import com.zaltatro.android.netmusic.search.splash.SplashResult;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter;
import com.zaltatro.common.apm.auto.net.NetTaskInfo;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.utils.DateFormatUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.lifecycle.events.LifecycleEvent2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 广告搜索presenter
 */
public class AdPresenter {

    /**
     * Song whose hash drives display mode 2; set by setSong and cleared by clearSong.
     */
    private KGSong song;
    private String keyword;
    private final DelegateFragment fragment;

    private FxTipPresenter dialogHelper;
    /**
     * Hashes of songs already shown under the current keyword in mode 2; emptied by setKeyword.
     */
    private List<String> shownSongs = new ArrayList<>();
    /**
     * Mode 1 gate: false means the current keyword has not yet shown an ad. It starts as true, so
     * mode 1 shows nothing until setKeyword has been called once.
     */
    private boolean pendingFirstShow = true;
    private AdActionHelper actionHelper;

    /**
     * Preference key for today's display count. The date is fixed when the presenter is built, so
     * a presenter kept past midnight keeps counting under the earlier day's key.
     */
    private final String downTimesKey = "AdPresenter_down_times_today_" +
            DateFormatUtils.getToday();

    private SearchAdView listener;
    /**
     * Monitor that loadAd waits on and that the real-time query callback notifies.
     */
    private final Object lock = new Object();

    private long startTime;
    /**
     * currentAd holds the real-time answer for the running loadAd. playingAd is the ad actually
     * displayed and the one the click listeners act on. Both are cleared at the start of loadAd.
     */
    private SearchAd currentAd;
    private SearchAd playingAd;
    private com.zaltatro.android.netmusic.search.ad.apm.ApmReporter apmCallback;

    // 1：每个关键词展示一次，2：每首歌展示一次
    private int displayMode = 1;
    /**
     * Daily display cap. Integer.MAX_VALUE means unlimited; the constructor may replace it from
     * the cached ads.
     */
    private int maxTimesToday = Integer.MAX_VALUE;

    private CostLogger perfTimer = new CostLogger("AdPresenter");
    /**
     * Source code sent with the show report: 200 after fetchAds, 201 when a cached ad was chosen
     * by id, 202 when a server-returned ad was chosen.
     */
    private String adSource = "200";

    public AdPresenter(DelegateFragment fragment, SearchAdView listener) {
        this.listener = listener;
        this.fragment = fragment;
        // Confirm reports onAdClosed and dismisses at once, but only while an ad is displayed.
        listener.setOnConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (null != playingAd) {
                    getActionHelper().onAdClosed(playingAd);
                    listener.dismiss();
                }
            }
        });

        // Cancel acts as the click-through: it reports the click, opens the ad target, and
        // dismisses one second later through scheduleClose.
        listener.setOnCancelClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != playingAd) {
                    getActionHelper().onAdClicked(playingAd);
                    AdRouter.openAdTarget(fragment, playingAd);
                    scheduleClose(1000L);
                }
            }
        });

        // Reads the cached ads on an io thread and sets the display mode and daily cap from the
        // first available ad. A showMechanism of 0 or less keeps mode 1, and a showTimes of 0 or
        // less means no cap. Until this finishes, the defaults apply.
        Observable.just("").compose(fragment.bindUntilEvent(LifecycleEvent2.DESTROY))
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        List<SearchAd> ads = AdStore.filterAvailable(AdCache.getInstance().getAds());
                        if (ads.size() > 0 && ads.get(0).getShowMechanism() > 0) {
                            SearchAd ad = ads.get(0);
                            AdPresenter.this.displayMode = ad.getShowMechanism();
                            maxTimesToday = (ad.getShowTimes() > 0) ? ad.getShowTimes() :
                                    Integer.MAX_VALUE;
                        }
                    }
                });
    }

    /**
     * Dismisses the view on the main thread after the given delay, unless the fragment is
     * destroyed first.
     */
    private void scheduleClose(long delayed) {
        Observable.timer(delayed, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                .compose(fragment.bindUntilEvent(LifecycleEvent2.DESTROY)).subscribe(new Action1<Long>() {
            @Override
            public void call(Long aLong) {
                listener.dismiss();
            }
        });
    }

    public void setSong(KGSong song) {
        this.song = song;
    }

    public KGSong getSong() {
        return song;
    }

    /**
     * A new keyword reopens both display modes: mode 1 may show once more, and mode 2 forgets
     * which songs were shown.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
        pendingFirstShow = false;
        shownSongs.clear();
    }

    public void clearSong() {
        song = null;
    }

    /**
     * Triggers a background reload of the ad cache, but only when the network check passes.
     */
    public void release() {
        if (canShowAd()) {
            SearchAdManager.getInstance().loadAds();
        }
    }


    /**
     * The gates run in order, and the first failing one stops the request; a pending tip dialog
     * takes priority over the ad. shouldShow is checked last because it uses up the keyword or
     * song slot.
     */
    public void requestAd(final String webUrl, final int adPosition, final String[] trackUrls) {

        if (getDialogHelper().canShowTip()) {
            getDialogHelper().showTip(fragment.getActivity());
            return;
        }

        if (!checkEnvironment()) {
            return;
        }

        if (!canShowAd()) {
            return;
        }


        if (!shouldShow()) {
            return;
        }

        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                // The daily count is read here on the io thread. If it has reached maxTimesToday,
                // no ad is loaded, yet the slot taken by shouldShow stays used.
                if (AudioSettingsPreferences.getInstance().getInt(downTimesKey, 0) < maxTimesToday) {
                    perfTimer.start();
                    startTime = System.currentTimeMillis();
                    loadAd(webUrl, adPosition, trackUrls);
                }
                subscriber.onNext("");
                subscriber.onCompleted();
            }
        }).compose(fragment.bindUntilEvent(LifecycleEvent2.DESTROY))
          .subscribeOn(Schedulers.io())
          .subscribe();
    }

    private FxTipPresenter getDialogHelper() {
        if (null == dialogHelper) {
            dialogHelper = new FxTipPresenter();
        }
        return dialogHelper;
    }


    /**
     * True only when NetworkUtils reports no offline-mode blocking and DisplayUtils reports a
     * usable network; the local names are kept as they stand.
     */
    private boolean canShowAd() {
        boolean isCellular = NetworkUtils.isBlockedByOfflineMode(KGApplication.getContext());
        boolean isWifi = DisplayUtils.isNetworkAvailable(KGApplication.getContext());
        return !isCellular && isWifi;
    }

    /**
     * Returns false for VIP members and for users at the low VIP level, so no ad is requested for
     * them.
     */
    private boolean checkEnvironment() {
        boolean isVip = UserVipHelper.isVipMember() || (UserVipHelper.isVipLevelLow());

        if (DebugLog.isDebug && isVip) {
            DebugLog.debug("AdPresenter", "");
        }
        return !isVip;
    }

    /**
     * Mode 1: the first call after setKeyword flips pendingFirstShow and returns true; later calls
     * return false until the next keyword. Mode 2: returns true once per song hash per keyword,
     * and false when there is no song. Any other mode value always gives false.
     */
    private boolean shouldShow() {

        if (displayMode == 1) {
            if (!pendingFirstShow) {
                pendingFirstShow = true;
                return true;
            }
        } else if (displayMode == 2) {
            if (null != song && !shownSongs.contains(song.getHash())) {
                shownSongs.add(song.getHash());
                return true;
            }
        }

        return false;
    }

    /**
     * Blocks the calling io thread for about 500 ms at most. Only cached ads whose image is on
     * disk and that are playable are sent with the query and used for id matching.
     */
    @WorkerThread
    private void loadAd(final String webUrl, final int adPosition, final String[] trackUrls) {
        //获取请求到的ad
        List<SearchAd> cachedAds = AdCache.getInstance().getAds();
        final List<SearchAd> ads = new ArrayList<>();
        for (SearchAd ad : cachedAds) {
            if (AdStore.isImageCached(ad) && AdStore.isPlayable(ad)) {
                ads.add(ad);
            }
        }
        playingAd = null;
        currentAd = null;

        // Runs the real-time query on another io thread. The timeout emits null after 500 ms, so
        // the subscriber always fires and wakes the waiting thread.
        Observable.create(new Observable.OnSubscribe<SearchAd>() {
            @Override
            public void call(Subscriber<? super SearchAd> subscriber) {
                SplashResult result = fetchAds(ads, webUrl, adPosition, trackUrls,
                        new ApmImmediateQueryReporter());
                markAdsPlayed(result);
                subscriber.onNext(pickAd(result, ads));
                subscriber.onCompleted();
            }
        }).timeout(500, TimeUnit.MILLISECONDS, Observable.just((SearchAd) null))
                .subscribeOn(Schedulers.io())
                .compose(fragment.bindUntilEvent(LifecycleEvent2.DESTROY))
                .subscribe(new Action1<SearchAd>() {
                    @Override
                    public void call(SearchAd ad) {

                        if (null != ad) {
                            currentAd = ad;
                        }
                        // Wakes loadAd. If this fires before loadAd reaches wait, the wait simply
                        // runs to its 500 ms limit.
                        synchronized (lock) {
                            lock.notifyAll();
                        }
                    }
                });

        // The bounded wait keeps the show path from waiting more than half a second on the server;
        // an interrupt only ends the wait early.
        synchronized (lock) {
            try {
                lock.wait(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        SearchAd resultAd = currentAd;
        // A placeholder result means the server answered without a usable ad, so it counts as
        // having no real-time ad.
        boolean hasAd = null != resultAd && resultAd != SearchAd.createPlaceholder();
        if (DebugLog.isDebug) {
            DebugLog.debug("AdPresenter", "实时广告赋值：" + (currentAd == null ? "" : currentAd
                    .toString()));
        }

        // Falls back to a random ad from SearchAdManager, which may itself be null.
        if (!hasAd) {
            resultAd = SearchAdManager.getInstance().pickRandomAd();
        }

        // When there is no real-time ad at all (timeout, null result or failed download), a show
        // record is written one second later.
        if (null == currentAd) {
            reportShow(startTime, System.currentTimeMillis());
        }

        // 开始上报。
        getApmCallback().reportDuration(startTime);

        // With no ad from either source, the attempt ends with a failure report.
        if (null == resultAd) {

            if (SearchAdManager.getInstance().getPlayableAds().isEmpty()) {
                reportResult(false, "", hasAd);
            } else {
                reportResult(false, "", hasAd);
            }
            return;
        }

        playingAd = resultAd;
        Bitmap bmp;
        // Decoding a large image can run out of memory; that case is reported as a failure instead
        // of ending the worker.
        try {
            bmp = AdStore.loadImage(resultAd);
        } catch (OutOfMemoryError e) {
            reportResult(false, "", hasAd);
            return;
        }

        if (null != bmp) {
            // Delivers the bitmap on the main thread. The daily count and the shown record are
            // updated only after the image is set, so failed loads do not use up the cap.
            Observable.just(bmp)
                    .compose(fragment.bindUntilEvent(LifecycleEvent2.DESTROY))
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Bitmap>() {
                        @Override
                        public void call(Bitmap bitmap) {
                            listener.setImage(bitmap);
                            reportResult(true, "666", hasAd);

                            // Example: with a cap of 3 and a stored count of 2, this display
                            // writes 3, and every later requestAd that day skips loadAd.
                            int downloadTimes = AudioSettingsPreferences.getInstance
                                    ().getInt(downTimesKey, 0);
                            ++downloadTimes;

                            AudioSettingsPreferences.getInstance().putInt(
                                    downTimesKey, downloadTimes);
                            saveAdShown(playingAd);
                            perfTimer.logTotalCost("");
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            throwable.printStackTrace();
                            reportResult(false, "000", hasAd);
                        }
                    });
            return;
        }
        reportResult(false, "", hasAd);
    }

    /**
     * Waits one second, then writes a complete APM show record with the given start and end times,
     * the current adSource and a false flag.
     */
    private void reportShow(final long startTime, final long endTime) {
        Observable.timer(1, TimeUnit.SECONDS).compose(fragment.bindUntilEvent
                (LifecycleEvent2.DESTROY)).subscribe(new Action1<Long>() {
            @Override
            public void call(Long v) {
                final ApmDataEnum ade = ApmDataEnum.APM_SONG_SEARCH_AD_SHOW;
                ApmReporter.getInstance().startData(ade, startTime);

                ApmReporter.getInstance().addKeyValue(ade, "", "");
                ApmReporter.getInstance().addKeyValue(ade, "position", "01");
                ApmReporter.getInstance().addKeyValue(ade, "", adSource);
                ApmReporter.getInstance().addKeyValue(ade, "para", "1");

                ApmReporter.getInstance().reportFlag(ade, false);
                ApmReporter.getInstance().stopData(ade, endTime);

                ApmReporter.getInstance().endData(ade, -2L);

            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    /**
     * Records the display through AdActionHelper on an io thread.
     */
    private void saveAdShown(final SearchAd ad) {
        if (null != ad) {
            Observable.create(new Observable.OnSubscribe<String>() {
                @Override
                public void call(Subscriber<? super String> subscriber) {
                    getActionHelper().onAdShown(ad);
                }
            }).subscribeOn(Schedulers.io()).compose(fragment.bindUntilEvent(LifecycleEvent2.DESTROY)).subscribe();
        }
    }

    /**
     * Marks each cached ad whose id the server listed for discard and writes the cache back on an
     * io thread. Returns at once when there is no result or the discard list is null or empty.
     */
    private void markAdsPlayed(SplashResult result) {
        if (null == result || null == result.getDiscardIds() || result.getDiscardIds()
                .size() <= 0) {
            return;
        }

        final List<Integer> discardIds = result.getDiscardIds();

        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                List<SearchAd> ads = AdCache.getInstance().getAds();
                for (SearchAd ad : ads) {
                    for (int id : discardIds) {
                        if (ad.getId() == id) {
                            ad.setDiscard(true);
                        }
                    }
                }
                AdCache.getInstance().saveAds(ads);
            }
        }).compose(fragment.bindUntilEvent(LifecycleEvent2.DESTROY)).subscribeOn(Schedulers.io()).subscribe();
    }

    /**
     * Returns null when there is no result. With leastIds, it returns the cached ad matching the
     * first id, or the placeholder if none matches. Otherwise it takes the first server ad and
     * downloads its cover synchronously when not cached, returning null if the download throws.
     * Empty lists give the placeholder.
     */
    private SearchAd pickAd(SplashResult result, List<SearchAd> cachedAds) {
        if (null == result) {
            return null;
        }

        if (result.getLeastIds().size() > 0) {

            int id = result.getLeastIds().get(0);
            for (SearchAd ad : cachedAds) {
                if (ad.getId() == id) {
                    adSource = "201";
                    return ad;
                }
            }
        } else if (result.getAds().size() > 0) {
            SearchAd ad = result.getAds().get(0);
            adSource = "202";
            if (AdStore.isImageCached(ad)) {
                return ad;
            } else {
                String imgUrl = ad.getCoverUrl();
                // The file name is derived from the cover URL; an empty URL or an empty name gives
                // the placeholder.
                String imgName = StringUtils.toFileName(imgUrl);
                if (TextUtils.isEmpty(imgUrl) || TextUtils
                        .isEmpty(imgName)) {
                    return SearchAd.createPlaceholder();
                }
                //下载这个图片
                File imgFile = new File(CommonConstants.AD_IMAGE_DIR, imgName);
                ApmImmediateDownloadReporter report = new ApmImmediateDownloadReporter();
                try {
                    new AdImageFetcher().download(ad.getCoverUrl(), imgFile, report);
                    return ad;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }
        return SearchAd.createPlaceholder();
    }

    /**
     * Resets adSource to 200, then sends the keyword, page URL, position and track URLs with the
     * time window of the cached ads. It times the request and reports its start and outcome. A
     * failed request returns an empty SplashResult rather than null.
     */
    private SplashResult fetchAds(List<SearchAd> cachedAds, String webUrl, int adPosition, String[]
            trackUrls, ApmImmediateQueryReporter report) {
        adSource = "200";
        CostLogger logger = new CostLogger("AdPresenter");
        logger.start();
        SplashQuery query = SplashQuery.create(keyword, webUrl, adPosition, trackUrls);
        logger.logCost("prepare para");
        report.reportStart();
        SplashAdRequester requester = new SplashAdRequester();
        TaskResult<SplashResult> requestResult = requester.querySplash(query, AdTimeWindow.fromAds(cachedAds));
        logger.logTotalCost("");
        report.reportResult(requestResult.isSuccess(), requester.requestHandle);
        return requestResult.isSuccess() ? requestResult.getData() : new SplashResult();
    }

    /**
     * Built lazily; it routes all three hooks to the search-ad-show APM event, and both
     * reportStart and reportDuration start that event with the current time.
     */
    private com.zaltatro.android.netmusic.search.ad.apm.ApmReporter getApmCallback() {
        if (apmCallback == null) {
            apmCallback = new com.zaltatro.android.netmusic.search.ad.apm.ApmReporter() {
                @Override
                public void reportResult(boolean result, NetTaskInfo netTaskInfo) {

                    AdStore.reportResult(ApmDataEnum.APM_SONG_SEARCH_AD_SHOW, result, ApmParams.fromNetInfo(netTaskInfo));
                }

                @Override
                public void reportStart() {
                    ApmReporter.getInstance().startData(ApmDataEnum.APM_SONG_SEARCH_AD_SHOW, System.currentTimeMillis());
                }

                @Override
                public void reportDuration(long startTime) {
                    ApmReporter.getInstance().startData(ApmDataEnum.APM_SONG_SEARCH_AD_SHOW, System.currentTimeMillis());
                }
            };
        }
        return apmCallback;
    }

    /**
     * Adds para 1 when a real-time ad was used and 2 otherwise, then reports the result with the
     * error code as its detail.
     */
    private void reportResult(boolean result, String errorCode, boolean hasAd) {
        NetTaskInfo netTaskInfo = new NetTaskInfo();
        netTaskInfo.setDetail(errorCode);

        ApmReporter.getInstance().addKeyValue(ApmDataEnum.APM_SONG_SEARCH_AD_SHOW, "para",
                hasAd ? "1" : "2");
        getApmCallback().reportResult(result, netTaskInfo);
    }

    private AdActionHelper getActionHelper() {
        if (actionHelper == null) {
            actionHelper = new AdActionHelper();
        }
        return actionHelper;
    }
}
