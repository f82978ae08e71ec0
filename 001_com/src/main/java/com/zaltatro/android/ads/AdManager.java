package com.zaltatro.android.ads;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.ads.model.AdsEntity;
import com.zaltatro.android.ads.model.AdsListResult;
import com.zaltatro.android.ads.model.AdsState;
import com.zaltatro.android.ads.request.AdsFetcher;
import com.zaltatro.android.ads.request.AdsStatusFetcher;
import com.zaltatro.android.common.entity.AdEntity;
import com.zaltatro.android.netmusic.search.ad.download.AdImageFetcher;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.dialog8.playlist.ShareAdEntity;

import java.io.File;
import java.util.ArrayList;

/**
 * The ads of the app's own ad slots (the download-fee dialog, the MV quality dialog, the share
 * panel). The slot's status request names the ad to show; the ad list gives its picture, which
 * is kept under CommonConstants.AD_IMAGE_DIR by ad id; and shown ads are reported as AdEntity
 * lists to AdvertiseReporter. Runs synchronously, off the main thread.
 */
public class AdManager {

    /**
     * The ad that slot pv shows, with its picture saved at resolveUrl(ad.id); null when the slot
     * shows none, the list lacks the ad or its picture cannot be had.
     */
    public static AdsEntity loadAds(int pv) {
        Context context = KGCommonApplication.getContext();
        AdsState state = new AdsStatusFetcher(context).fetchAdStatus(String.valueOf(pv));
        if (!state.isValid()) {
            return null;
        }
        AdsListResult list = new AdsFetcher(context).fetchAds();
        AdsEntity ad = null;
        if (list != null && list.items != null) {
            for (AdsEntity item : list.items) {
                if (item.id == state.adId) {
                    ad = item;
                    break;
                }
            }
        }
        if (state.reporter != null) {
            state.reportError(ad);
        }
        if (ad == null) {
            return null;
        }
        File image = new File(resolveUrl(ad.id));
        if (!image.exists() && !TextUtils.isEmpty(ad.imgUrl)) {
            File dir = image.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            try {
                new AdImageFetcher().download(ad.imgUrl, image, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return image.exists() ? ad : null;
    }

    /** The local file of the picture of the ad with this id. */
    public static String resolveUrl(int adId) {
        return CommonConstants.AD_IMAGE_DIR + "ads_" + adId;
    }

    /** The shown ad as AdvertiseReporter counts it. */
    public static ArrayList<AdEntity> toReportEntities(AdsEntity ad) {
        return toEntities(ad.id, ad.title);
    }

    /** The share panel's ad as AdvertiseReporter counts it. */
    public static ArrayList<AdEntity> toAdvertiseEntity(ShareAdEntity ad) {
        return toEntities(ad.id, ad.title);
    }

    private static ArrayList<AdEntity> toEntities(int adId, String title) {
        AdEntity entity = new AdEntity();
        entity.setAdId(adId);
        entity.setTitle(title);
        ArrayList<AdEntity> entities = new ArrayList<AdEntity>(1);
        entities.add(entity);
        return entities;
    }
}
