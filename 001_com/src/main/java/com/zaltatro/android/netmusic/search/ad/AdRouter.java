/*
 * Turns a clicked search ad into navigation from the given fragment, choosing the target by the
 * ad's redirect type and, for type 1, by its listen type. Type 1 opens a playlist or album detail
 * fragment built from a Bundle, or a singer page through AdvertiseUtils. Type 2 opens a web page
 * with the ad's URL, and type 3 starts HiFiVipInfoActivity. A null ad or any other redirect type
 * leaves the screen unchanged.
 */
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

    /**
     * Every branch navigates through the given fragment, so it must be able to start fragments or
     * activities when this is called. Under redirect type 1, a listen type outside 1 to 3 reaches
     * the default case and opens nothing.
     */
    public static void openAdTarget(DelegateFragment fragment, SearchAd ad) {
        if (ad == null) {
            return;
        }
        if (ad.getRedirectType() == 1) {
            switch (ad.getListenType()) {
                case 1://歌单
                    Bundle playlistArgs = new Bundle();
                    playlistArgs.putInt("activity_index_key", 19);
                    playlistArgs.putString("title_key", ad.getTitle());
                    playlistArgs.putInt("list_id", ad.getListenListId());
                    playlistArgs.putString("playlist_name", ad.getListenName());
                    playlistArgs.putInt("source_type", 3);
                    playlistArgs.putLong("list_user_id", ad.getListenListUid());
                    playlistArgs.putInt("list_type", 2);
                    playlistArgs.putInt("specialid", ad.getListenId());
                    // Clears the custom identifier in the current fragment's own arguments, not in
                    // playlistArgs, before the detail page is pushed; the album branch does the
                    // same.
                    fragment.getArguments().putString("key_custom_identifier", "");
                    fragment.startFragment(SpecialDetailFragment.class, playlistArgs);
                    break;
                case 2://专辑
                    Bundle albumArgs = new Bundle();
                    albumArgs.putInt("albumid", ad.getListenId());
                    albumArgs.putString("description", "");
                    albumArgs.putString("mTitle", ad.getListenName());
                    albumArgs.putString("mTitleClass", ad.getListenName());
                    fragment.getArguments().putString("key_custom_identifier", "");
                    fragment.startFragment(AlbumDetailFragment.class, albumArgs);
                    break;
                case 3://歌手
                    AdvertiseUtils.openSingerDetail(fragment, ad.getListenId(), ad.getListenSingerName(), "");
                    break;
                default:
                    break;
            }

        } else if (ad.getRedirectType() == 2) {
            // A null or empty title becomes an empty string, so openFlexoWeb never receives null
            // as the title.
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
            // Extras are added only when non-empty, so the activity sees no key at all, rather
            // than an empty value, for a missing URL or title.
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
