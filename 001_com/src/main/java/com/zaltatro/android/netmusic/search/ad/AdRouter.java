package com.zaltatro.android.netmusic.search.ad;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.android.advertise.tracking.AdvertiseUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.bills.SpecialDetailFragment;
import com.zaltatro.android.netmusic.bills.classfication.AlbumDetailFragment;
import com.zaltatro.android.netmusic.search.splash.SearchAd;
import com.zaltatro.hw.app.usercenter.HiFiVipInfoActivity;

/**
 * 点击广告后界面的跳转入口
 */
public class AdRouter {

    public static void openAdTarget(DelegateFragment fragment, SearchAd ad) {
        if (ad == null) {
            return;
        }
        if (ad.getRedirectType() == 1) {
            switch (ad.getListenType()) {
                case 1://歌单
                    Bundle bundle = new Bundle();
                    bundle.putInt("activity_index_key", 19);
                    bundle.putString("title_key", ad.getTitle());
                    bundle.putInt("list_id", ad.getListenListId());
                    bundle.putString("playlist_name", ad.getListenName());
                    bundle.putInt("source_type", 3);
                    bundle.putLong("list_user_id", ad.getListenListUid());
                    bundle.putInt("list_type", 2);
                    bundle.putInt("specialid", ad.getListenId());
                    fragment.getArguments().putString("key_custom_identifier", "");
                    fragment.startFragment(SpecialDetailFragment.class, bundle);
                    break;
                case 2://专辑
                    Bundle bundle2 = new Bundle();
                    bundle2.putInt("albumid", ad.getListenId());
                    bundle2.putString("description", "");
                    bundle2.putString("mTitle", ad.getListenName());
                    bundle2.putString("mTitleClass", ad.getListenName());
                    fragment.getArguments().putString("key_custom_identifier", "");
                    fragment.startFragment(AlbumDetailFragment.class, bundle2);
                    break;
                case 3://歌手
                    AdvertiseUtils.openSingerDetail(fragment, ad.getListenId(), ad.getListenSingerName(), "");
                    break;
                default:
                    break;
            }

        } else if (ad.getRedirectType() == 2) {
            String title = "";
            if (!TextUtils.isEmpty(ad.getTitle())) {
                title = ad.getTitle();
            }
            AdvertiseUtils.openFlexoWeb(fragment, ad.getRedirectUrl(), title);
        } else if (ad.getRedirectType() == 3) {
            String title = "";
            if (!TextUtils.isEmpty(ad.getTitle())) {
                title = ad.getTitle();
            }
            Intent intent = new Intent(fragment.getContext(), HiFiVipInfoActivity.class);
            if (!TextUtils.isEmpty(ad.getRedirectUrl())) {
                intent.putExtra("jump_url", ad.getRedirectUrl());
            }
            if (!TextUtils.isEmpty(title)) {
                intent.putExtra("h5_title", title);
            }
            fragment.startActivity(intent);
        }

    }
}
