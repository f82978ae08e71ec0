package com.zaltatro.android.netmusic.search.ad.storage;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.android.netmusic.search.splash.SearchAd;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The search ads kept on the device, as one JSON file in the search ad cache folder. They are read
 * once and written back whole on each save.
 */
public class AdCache {

    private static final String CACHE_FILE = CommonConstants.SEARCH_AD_CACHE_DIR + "ads.json";

    private static volatile AdCache instance;

    private List<SearchAd> ads;

    private AdCache() {
    }

    public static AdCache getInstance() {
        if (instance == null) {
            synchronized (AdCache.class) {
                if (instance == null) {
                    instance = new AdCache();
                }
            }
        }
        return instance;
    }

    /** A copy of the kept ads; empty when none are kept. */
    public synchronized List<SearchAd> getAds() {
        if (ads == null) {
            ads = load();
        }
        return new ArrayList<SearchAd>(ads);
    }

    public synchronized void saveAds(List<SearchAd> newAds) {
        ads = newAds == null ? new ArrayList<SearchAd>() : new ArrayList<SearchAd>(newAds);
        if (FileUtils.ensureDir(CommonConstants.SEARCH_AD_CACHE_DIR)) {
            FileUtils.writeText(CACHE_FILE, new Gson().toJson(ads));
        }
    }

    private List<SearchAd> load() {
        List<SearchAd> loaded = null;
        if (new File(CACHE_FILE).exists()) {
            try {
                loaded = new Gson().fromJson(FileUtils.readFileText(CACHE_FILE),
                        new TypeToken<List<SearchAd>>() {
                        }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return loaded == null ? new ArrayList<SearchAd>() : loaded;
    }
}
