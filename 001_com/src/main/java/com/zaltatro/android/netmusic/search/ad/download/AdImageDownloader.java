/*
 * Downloads cover images of cached search ads into the search ad cache directory, attempting at
 * most one image per call. downloadPending skips the whole run when off Wi-Fi after three counted
 * attempts. Otherwise it picks ads whose image is not cached yet and hands the first one with a
 * usable URL to AdImageFetcher, which reports through ApmDownloadReporter. The attempt counter
 * lives in the singleton for the life of the process and is raised only off Wi-Fi.
 */
package com.zaltatro.android.netmusic.search.ad.download;

import android.text.TextUtils;

import androidx.annotation.WorkerThread;

import com.zaltatro.android.netmusic.search.ad.apm.ApmDownloadReporter;
import com.zaltatro.android.netmusic.search.splash.SearchAd;
import com.zaltatro.android.netmusic.search.ad.storage.AdCache;
import com.zaltatro.android.netmusic.search.ad.storage.AdStore;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载广告图片，每次最多下载列表中一张尚未下载的图片
 * 1、非WIFI状态下统计下载次数，次数大于等于3次后不再下载
 * 2、WIFI状态下不判断次数，只要没有下载的就下载
 */
public class AdImageDownloader {

    /**
     * Counts attempts that finished off Wi-Fi, whether or not the image was saved.
     */
    private volatile int failureCount = 0;

    private AdImageFetcher fetcher = new AdImageFetcher();

    private static volatile AdImageDownloader instance = null;

    private File cacheDir = new File(CommonConstants.SEARCH_AD_CACHE_DIR);

    private AdImageDownloader() {
        failureCount = 0;

    }

    public static AdImageDownloader getInstance() {
        if (instance == null) {
            synchronized (AdImageDownloader.class) {
                if (instance == null) {
                    instance = new AdImageDownloader();
                }
            }
        }
        return instance;
    }

    private void ensureCacheDir() {
        if (!cacheDir.exists() || !cacheDir.isDirectory()) {
            cacheDir.mkdirs();
        }
    }

    /**
     * 下载缓存列表中尚未下载的广告图片
     *
     * @return 是否有下载尝试
     */
    @WorkerThread
    public boolean downloadPending() throws Exception {

        if (isThrottled()) {
            return false;
        }

        ensureCacheDir();

        // With a limit of 1, the loop returns true right after the first real attempt. Ads skipped
        // for an empty URL or file name do not count, so the loop moves on to the next ad. If the
        // fetcher throws, the exception leaves this method, and loadAds prints it.
        int cacheMaxCount = 1;
        int count = 0;

        List<SearchAd> pendingAdList = AdCache.getInstance().getAds();
        pendingAdList = filterDownloadable(pendingAdList);

        for (SearchAd ad : pendingAdList) {
            if (downloadItem(ad)) {
                count++;
            }

            if (count >= cacheMaxCount) {
                return true;
            }
        }

        return false;
    }

    // 查找尚未被下载完成的广告
    private List<SearchAd> filterDownloadable(List<SearchAd> pendingAdList) {
        List<SearchAd> filteredAdList = new ArrayList<>();
        for (SearchAd ad: pendingAdList) {
            if (!AdStore.isImageCached(ad)) {
                filteredAdList.add(ad);
            }
        }
        return filteredAdList;
    }

    // 非wifi下是否已达到下载次数上限
    private boolean isThrottled() {
        // Wi-Fi ignores the counter entirely; on any other network type, three or more counted
        // attempts block every further download.
        String networkType = DisplayUtils.getNetworkType(KGCommonApplication.getContext());
        // 如果处于wifi环境则不考虑下载次数
        return !("wifi".equals(networkType)) && failureCount >= 3;
    }

    private boolean downloadItem(SearchAd ad) throws Exception {

        if (AdStore.isImageCached(ad)) {
            return false;
        }

        String url = ad.getCoverUrl();
        String fileName = StringUtils.toFileName(url);

        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(fileName)) {
            return false;
        }

        File pictureFile = new File(cacheDir, fileName);
        ApmDownloadReporter apmDownloadReporter = new ApmDownloadReporter();
        fetcher.download(ad.getCoverUrl(), pictureFile, apmDownloadReporter);

        // The network type is read again after the download, so an attempt that started on Wi-Fi
        // but ended on mobile data is still counted. A download that throws never reaches this
        // line and is not counted.
        String networkType = DisplayUtils.getNetworkType(KGCommonApplication.getContext());
        // 只统计非wifi下的下载次数
        if (!"wifi".equals(networkType)) {
            failureCount += 1;
        }
        return true;
    }

}
