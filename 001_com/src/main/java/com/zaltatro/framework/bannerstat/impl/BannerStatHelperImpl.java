package com.zaltatro.framework.bannerstat.impl;

import android.content.Context;

import com.zaltatro.android.netmusic.discovery.exposure.BannerExposureItem;
import com.zaltatro.android.netmusic.discovery.exposure.BannerExposureStore;
import com.zaltatro.framework.bannerstat.BannerStatHelper;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

/**
 * Records a shown banner's exposure in the banner exposure store (sent at once when the network
 * allows, else counted offline) and traces selections and clicks.
 */
public class BannerStatHelperImpl implements BannerStatHelper {
    private final Context context;
    private final BannerExposureStore exposureStore = new BannerExposureStore();

    public BannerStatHelperImpl(Context context) {
        this.context = context;
    }

    @Override
    public void onBannerShown(int position, String title, int online, int bannerId) {
        BannerExposureItem item = new BannerExposureItem();
        item.itemId = bannerId;
        item.title = title;
        exposureStore.recordExposure(item);
    }

    @Override
    public void onBannerSelected(int position, String title, int online, int bannerId, String extra) {
        BackgroundServiceUtil.trackTask(new EasyTraceTask(context, EasyTraceIds.BANNER_SHOW)
                .setPosition(String.valueOf(position + 1))
                .put("id", String.valueOf(bannerId))
                .put("title", title)
                .put("online", String.valueOf(online))
                .put("extra", extra));
    }

    @Override
    public void onBannerClicked(int position, String title, int online, int bannerId) {
        BackgroundServiceUtil.trackTask(new EasyTraceTask(context, EasyTraceIds.BANNER_LINK_CLICK)
                .setPosition(String.valueOf(position + 1))
                .put("id", String.valueOf(bannerId))
                .put("title", title)
                .put("online", String.valueOf(online)));
    }

    @Override
    public void onSubBannerClicked(int entryId) {
        BackgroundServiceUtil.trackTask(new EasyTraceTask(context, EasyTraceIds.REC_ENTRY_CLICK)
                .put("id", String.valueOf(entryId)));
    }
}
