/*
 * Drives the discovery-page bottom ad card. It holds a list of ads, picks one to show, tells a
 * DiscoveryBottomAdView how to render it, records an exposure in the background, and routes clicks
 * and close taps. setAdView and setAds must be called before showCurrentAd, because showCurrentAd
 * reads both the list and the view. setAds starts the rotation at a random index, and each
 * showCurrentAd call first moves that index forward by one. The first ad shown is therefore the
 * one after the random pick. currentAd, set by showCurrentAd, is read later by reportExposure,
 * getActionUrl and handleClick.
 */
package com.zaltatro.android.netmusic.discovery.advertise.controller;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.IntDef;

import com.zaltatro.android.advertise.CountlyManager;
import com.zaltatro.android.app.ActivityNavigator;
import com.zaltatro.android.app.flexowebview.KugouWebUtils;
import com.zaltatro.android.netmusic.discovery.advertise.model.DiscoveryBottomAdInfo;
import com.zaltatro.android.netmusic.discovery.advertise.widget.DiscoveryBottomAdLayout;
import com.zaltatro.android.netmusic.discovery.exposure.BottomAdExposureStore;
import com.zaltatro.android.netmusic.discovery.exposure.ExposureItem;
import com.zaltatro.android.netmusic.discovery.exposure.SongListAdExposureStore;
import com.zaltatro.hw.app.usercenter.HiFiVipInfoActivity;
import com.zaltatro.common.player.core.decoder.DecoderTypeDetector;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.viper.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Random;

public class DiscoveryBottomAdController {

    private Context context;
    private ArrayList<DiscoveryBottomAdInfo> ads;
    private DiscoveryBottomAdView adView;
    private DiscoveryBottomAdInfo currentAd;
    /**
     * Position in ads of the ad last shown. setAds seeds it randomly and advanceIndex moves it
     * forward.
     */
    private int index;
    /**
     * Selects the exposure store reportExposure writes to: 0 uses BottomAdExposureStore and 1 uses
     * SongListAdExposureStore. Any other value records nothing.
     */
    private int adType;

    /**
     * Allowed values for adType, checked only by compile-time tooling since retention is SOURCE.
     */
    @IntDef({0, 1})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ParentViewType {

    }

    public DiscoveryBottomAdController(Context context) {
        this.context = context;
        ads = new ArrayList<>();
    }

    public void setAdType(@ParentViewType int adType) {
        this.adType = adType;
    }


    public void setAdView(DiscoveryBottomAdView adView) {
        this.adView = adView;
    }

    /**
     * Shows the next ad in rotation, so with three ads and index 2, advanceIndex wraps to 0 and
     * ads.get(0) is rendered. Subtype 1 shows icon and text with a ranking-list placeholder, 2
     * shows text only, and 3 shows a full-width banner.
     */
    public void showCurrentAd() {
        advanceIndex();
        currentAd = ads.get(index);
        // A null entry in the list ends the call with nothing rendered or reported, and currentAd
        // is left null.
        if (currentAd == null) {
            return;
        }
        switch (currentAd.getSubtype()) {
            case 1://icon+文本
                adView.setDisplayType(DiscoveryBottomAdLayout.DisplayType.ICON_TEXT);
                adView.setTitleText(currentAd.getBannerText());
                adView.loadImage(currentAd.getLogo(), R.drawable.kg_ranklist_default_item_icon);
                break;
            case 2://文本
                adView.setDisplayType(DiscoveryBottomAdLayout.DisplayType.TEXT);
                adView.setTitleText(currentAd.getBannerText());
                break;
            case 3://banner
                adView.setDisplayType(DiscoveryBottomAdLayout.DisplayType.BANNER);
                adView.loadImage(currentAd.getBanner(), R.drawable.kg_discovery_bottom_banner_default);
                break;
            // Any other subtype returns before reportExposure, so it is not counted as exposed,
            // although currentAd still points at it.
            default:
                if (DebugLog.enabled) {
                    DebugLog.log("devtag", "is wrong type!");
                }
                return;
        }
        reportExposure();
    }

    /**
     * Builds an ExposureItem from the ad's row id and title. It hands the item, together with the
     * ad's vadmaster value, to the store matching adType on the TaskExecutor, so the file write
     * stays off the calling thread. A new store object is created on each call.
     */
    private void reportExposure() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ExposureItem exposureItem = new ExposureItem();
                exposureItem.itemId = currentAd.getRowId();
                exposureItem.title = currentAd.getTitle();
                int currentPlayingState = DecoderTypeDetector.getPlaybackType();
                // When the decoder playback type is 1, 2 or 3, CountlyManager is initialized
                // before the exposure is stored.
                if (currentPlayingState == 1
                        || currentPlayingState == 2
                        || currentPlayingState == 3) {
                    CountlyManager.getInstance().init();
                }
                if (adType == 0) {
                    BottomAdExposureStore mBottomAdExposureStore = new BottomAdExposureStore();
                    mBottomAdExposureStore.recordExposure(exposureItem);
                    mBottomAdExposureStore.writeFile(currentAd.getVadmaster());
                } else if (adType == 1) {
                    SongListAdExposureStore mSongListAdExposureStore = new SongListAdExposureStore();
                    mSongListAdExposureStore.recordExposure(exposureItem);
                    mSongListAdExposureStore.writeFile(currentAd.getVadmaster());
                }
            }
        });
    }

    /**
     * Moves to the next ad and wraps to 0 past the end, so with 4 ads, index 3 becomes 4 and is
     * reset to 0. The negative check also resets an index that has overflowed.
     */
    private void advanceIndex() {
        index++;
        if (index < 0 || index >= ads.size()) {
            index = 0;
        }
    }


    /**
     * Copies the given entries into the controller's own list instead of keeping the caller's
     * list, then seeds index with a random value in [0, size). The argument cannot be null, since
     * addAll needs it.
     */
    public void setAds(ArrayList<DiscoveryBottomAdInfo> ads) {
        this.ads.clear();
        this.ads.addAll(ads);
        index = randomIndex(this.ads.size());
    }

    /**
     * Returns a value from 0 inclusive to maxValue exclusive. Random.nextInt requires maxValue to
     * be greater than zero.
     */
    private int randomIndex(int maxValue) {
        Random random = new Random();
        return random.nextInt(maxValue);
    }

    /**
     * Returns the ad URL only for srctype 2, 3 or 4 and an empty string otherwise. handleClick
     * passes the result to the download dialog.
     */
    public String getActionUrl() {
        return currentAd.getSrctype() > 1 && currentAd.getSrctype() < 5 ? currentAd.getUrl() : "";
    }

    /**
     * Acts on the current ad according to srctype: 2 opens its URL in the in-app web page, 4 shows
     * the download dialog, 5 opens HiFiVipInfoActivity with from_type 1, and 6 opens the monthly
     * traffic page. 1, 3 and any other value do nothing. It relies on showCurrentAd having set
     * currentAd.
     */
    public void handleClick() {
        switch (currentAd.getSrctype()) {
            case 1:
                //无
                return;
            case 2:
                //广告H5
                KugouWebUtils.startWebActivity(context, null, currentAd.getUrl());
                break;
            case 3:
                return;
            case 4:
                //下载
                adView.showDownloadDialog(getActionUrl());
                break;
            case 5:
                //VIP特权页
                Intent intent = new Intent(context, HiFiVipInfoActivity.class);
                intent.putExtra("from_type", 1);
                context.startActivity(intent);
                break;
            case 6:
                //运营商流量特权H5
                ActivityNavigator.openMonthlyTrafficDefault(context);
                break;
        }
    }

    /**
     * Counts the close in preferences, and when the count reaches 2 it asks the view for its
     * confirm dialog and resets the count to 0. The dialog therefore appears on every second
     * close: counts go 1, then 2 with the dialog, then back to 0.
     */
    public void onCloseClicked() {
        incrementCloseCount();
        if (SettingPreferences.getInstance().getDiscoveryBottomAdClosedTimes() >= 2) {
            adView.showConfirmDialog();
            SettingPreferences.getInstance().setDiscoveryBottomAdClosedTimes(0);
        }
    }

    /**
     * Reads, increments and writes back the persisted close counter, so the count carries across
     * controller instances.
     */
    private void incrementCloseCount() {
        int count = SettingPreferences.getInstance().getDiscoveryBottomAdClosedTimes();
        count += 1;
        SettingPreferences.getInstance().setDiscoveryBottomAdClosedTimes(count);
    }
}
