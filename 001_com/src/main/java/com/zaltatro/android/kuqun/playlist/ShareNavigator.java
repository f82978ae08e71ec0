/*
 * Opens the page for a shared list by packing its fields into a Bundle and sending the service
 * router to one of four fragment routes. share picks the route from the list's type string.
 * "myplaylist" goes to the guest or the own cloud list page depending on fromDiscovery, "ranklist"
 * goes to a ranking page, and any other type goes to a special detail page. toSourceType and
 * typeName convert between type strings and numeric list types.
 */
package com.zaltatro.android.kuqun.playlist;

import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.framework.router.ServiceRouter;
import com.zaltatro.framework.share.entity.ShareList;

public class ShareNavigator {
    public static void share(ShareList pShareList, boolean fromDiscovery) {
        if (pShareList == null) {
            return;
        }
        // The constant is on the left of equals, so a null type does not throw and falls through
        // to the special detail page.
        if ("myplaylist".equals(pShareList.getType())) {
            if (fromDiscovery) {
                openGuestList(pShareList);
            } else {
                openMyList(pShareList);
            }
        } else if ("ranklist".equals(pShareList.getType())) {
            openRanking(pShareList);
        } else {
            openSpecialDetail(pShareList);
        }
    }

    private static void openRanking(ShareList pShareList) {
        Bundle bundle = new Bundle();
        bundle.putString("rank_name", pShareList.getName());
        bundle.putInt("rank_id", pShareList.getListId());
        bundle.putString("detail_image_url", pShareList.getImageUrl());
        ServiceRouter.getInstance().navigate("kugou@common@RankingSongListFragment", bundle);
    }

    private static void openSpecialDetail(ShareList pShareList) {
        Bundle bundle = new Bundle();
        bundle.putString("playlist_name", pShareList.getName());
        bundle.putString("title_key", pShareList.getName());
        bundle.putLong("list_user_id", pShareList.getListUserId());
        bundle.putInt("list_id", pShareList.getListId());
        bundle.putInt("specialid", pShareList.getListId());
        bundle.putString("extra_image_url", pShareList.getImageUrl());
        // toInt turns the source string into a number, so a missing or non-numeric source becomes
        // 0.
        bundle.putInt("list_source", toInt(pShareList.getSource()));
        bundle.putInt("source_type", 3);
        bundle.putInt("list_type", 2);
        ServiceRouter.getInstance().navigate("kugou@common@SpecialDetailFragment", bundle);
    }

    private static void openMyList(ShareList pShareList) {
        Bundle bundle = new Bundle();
        bundle.putInt("list_id", pShareList.getListId());
        bundle.putInt("cloudListId", pShareList.getListId());
        bundle.putLong("cloudUserId", pShareList.getListUserId());
        bundle.putString("playlist_name", pShareList.getName());
        bundle.putString("intro", pShareList.getSubtitle());
        bundle.putInt("source_type", 0);
        bundle.putLong("list_user_id", pShareList.getListUserId());
        // This page is only reached for "myplaylist", which toSourceType maps to 0, so list_type
        // is 0 here.
        bundle.putInt("list_type", toSourceType(pShareList.getType()));
        bundle.putInt("list_source", toInt(pShareList.getSource()));
        bundle.putString("list_user_name", pShareList.getNickname());
        // The long playlist id is cast to int, so values outside the int range wrap around.
        bundle.putInt("playlist_id", (int) pShareList.getPlaylistId());
        // This flag is always false here; shares from discovery go to the guest page instead.
        bundle.putBoolean("from_discovery", false);

        ServiceRouter.getInstance().navigate("kugou@common@MyCloudMusicListFragment", bundle);
    }

    private static void openGuestList(ShareList pShareList) {
        Bundle bundle = new Bundle();
        bundle.putInt("playlist_id", pShareList.getListId());
        bundle.putString("playlist_name", pShareList.getName());
        bundle.putLong("userid", pShareList.getListUserId());
        bundle.putString("list_user_name", pShareList.getNickname());
        bundle.putInt("list_source", toInt(pShareList.getSource()));
        bundle.putString("list_intro", pShareList.getSubtitle());
        bundle.putInt("list_type", toSourceType(pShareList.getType()));
        bundle.putLong("list_user_id", pShareList.getListUserId());
        bundle.putInt("create_list_id", pShareList.getListId());
        bundle.putString("list_owner_nick_name", pShareList.getNickname());

        // Only a type that maps to 1 ("special") passes the image URL, with its size segment
        // removed; other types pass an empty path.
        if (1 == toSourceType(pShareList.getType())) {
            bundle.putString("list_user_pix_path", stripSizeSuffix(pShareList.getImageUrl()));
        } else {
            bundle.putString("list_user_pix_path", "");
        }
        ServiceRouter.getInstance().navigate("kugou@common@GuestCloudMusicListFragment", bundle);
    }

    /**
     * Removes "/{size}" only when the URL contains "/{size}/", so "a/{size}/b.jpg" becomes
     * "a/b.jpg". Null or empty URLs come back unchanged.
     */
    private static String stripSizeSuffix(String url) {
        if (!TextUtils.isEmpty(url)
                && url.contains("/{size}/")) {
            url = url.replace("/{size}", "");
        }
        return url;
    }


    /** The list's source as a number; 0 when it is empty or not a number. */
    private static int toInt(String value) {
        // Trimming lets " 3 " parse as 3.
        try {
            return TextUtils.isEmpty(value) ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Maps "special" to 1 and every other string, including "myplaylist", to 0. A null argument
     * makes the string switch throw NullPointerException.
     */
    public static int toSourceType(String pPlaylistType) {
        int sourceType = 0;
        switch (pPlaylistType) {
            case "special":
                sourceType = 1;
                break;
            case "myplaylist":
                sourceType = 0;
                break;
        }
        return sourceType;
    }
    /**
     * Works the other way from toSourceType: 1 gives "special" and any other number gives
     * "myplaylist".
     */
    public static String typeName(int pPlaylistType) {
        {
            String sourceType = "myplaylist";
            switch (pPlaylistType) {
                case 1:
                    sourceType = "special";
                    break;
                case 0:
                    sourceType = "myplaylist";
                    break;
            }
            return sourceType;
        }
    }
}
