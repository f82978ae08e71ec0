package com.zaltatro.android.netmusic.search.ad.storage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.zaltatro.android.netmusic.search.ad.apm.ApmParams;
import com.zaltatro.android.netmusic.search.splash.AdTimeWindow;
import com.zaltatro.android.netmusic.search.splash.SearchAd;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Rules for showing a search ad: whether its time window covers now, whether its image has been
 * downloaded (the background downloader and the real-time download use two folders), and the apm
 * report of a search ad request.
 */
public class AdStore {

    private static final String[] IMAGE_DIRS = {CommonConstants.SEARCH_AD_CACHE_DIR, CommonConstants.AD_IMAGE_DIR};

    private AdStore() {
    }

    /** The ad's start and end times enclose now. */
    public static boolean isPlayable(SearchAd ad) {
        if (ad == null) {
            return false;
        }
        AdTimeWindow window = AdTimeWindow.fromAd(ad);
        long now = System.currentTimeMillis();
        return window.getStartTime() <= now && now <= window.getEndTime();
    }

    /** The kept ads that are not discarded and may show now. */
    public static List<SearchAd> filterAvailable(List<SearchAd> ads) {
        List<SearchAd> available = new ArrayList<SearchAd>();
        if (ads != null) {
            for (SearchAd ad : ads) {
                if (!ad.isDiscard() && isPlayable(ad)) {
                    available.add(ad);
                }
            }
        }
        return available;
    }

    public static boolean isImageCached(SearchAd ad) {
        return findImage(ad) != null;
    }

    /** The ad's downloaded image, or null when it is not downloaded or cannot be decoded. */
    public static Bitmap loadImage(SearchAd ad) {
        File image = findImage(ad);
        return image == null ? null : BitmapFactory.decodeFile(image.getAbsolutePath());
    }

    private static File findImage(SearchAd ad) {
        if (ad == null || TextUtils.isEmpty(ad.getCoverUrl())) {
            return null;
        }
        String fileName = StringUtils.toFileName(ad.getCoverUrl());
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        for (String dir : IMAGE_DIRS) {
            File file = new File(dir, fileName);
            if (file.isFile() && file.length() > 0) {
                return file;
            }
        }
        return null;
    }

    /**
     * Ends the timing of one search ad request: success or failure, and for a failure its error
     * code (fs), error message (te) and retry count (position).
     */
    public static void reportResult(ApmDataEnum type, boolean success, ApmParams params) {
        ApmReporter reporter = ApmReporter.getInstance();
        if (!success && params != null) {
            reporter.addKeyValue(type, "fs", params.errorCode);
            reporter.addKeyValue(type, "te", params.errorMessage);
            reporter.addKeyValue(type, "position", params.httpStatus);
        }
        reporter.reportFlag(type, success);
        reporter.endData(type, -2L);
    }
}
