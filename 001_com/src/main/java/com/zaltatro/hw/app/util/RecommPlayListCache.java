/*
 * Keeps two unrelated pieces of state for new-entry items. The first is an instance map from entry
 * type to icon drawable, built once in the constructor. The second is a static cache of
 * recommended playlists, stored as one JSON string in CommonSettingPrefs. saveRecommPlayLists
 * writes each playlist under fixed keys, and loadRecommPlayLists reads the same keys back, so both
 * must change together. Parse failures while loading are swallowed and give an empty or partial
 * list.
 */
package com.zaltatro.hw.app.util;

import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.framework.common.utils.EmptyUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.hw.biz.repo.entity.HiFiRepoRecommPlayList;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新入口图标映射及推荐歌单的本地缓存
 */
public class RecommPlayListCache {

    //入口类型到图标资源的映射
    private HashMap<Integer, Integer> iconResByEntryId;

    public RecommPlayListCache() {
        // The map is filled before any lookup, so getEntryIconRes never sees an uninitialised
        // field on a constructed instance.
        initIconMap();
    }

    private void initIconMap() {
        iconResByEntryId = new HashMap<Integer, Integer>();
        iconResByEntryId.put(1, R.drawable.new_entry_import_bg);
        iconResByEntryId.put(2, R.drawable.new_entry_breakin_bg);
        iconResByEntryId.put(3, R.drawable.new_entry_usb_output_bg);
        iconResByEntryId.put(4, R.drawable.new_entry_welfare_bg);

        iconResByEntryId.put(5, R.drawable.new_entry_magazine_1);
        iconResByEntryId.put(6, R.drawable.new_entry_magazine_2);

        iconResByEntryId.put(7, R.drawable.new_entry_first_bill_1_icon);
        iconResByEntryId.put(8, R.drawable.new_entry_second_bill_1_icon);
        iconResByEntryId.put(9, R.drawable.new_entry_third_bill_1_icon);

        iconResByEntryId.put(10, R.drawable.new_entry_first_bill_2_icon);
        iconResByEntryId.put(11, R.drawable.new_entry_second_bill_2_icon);
        iconResByEntryId.put(12, R.drawable.new_entry_third_bill_2_icon);

        iconResByEntryId.put(13, R.drawable.new_entry_first_bill_3_icon);
        iconResByEntryId.put(14, R.drawable.new_entry_second_bill_3_icon);
        iconResByEntryId.put(15, R.drawable.new_entry_third_bill_3_icon);


        iconResByEntryId.put(16, R.drawable.new_entry_exclusive_1_icon);
        iconResByEntryId.put(17, R.drawable.new_entry_exclusive_2_icon);
    }


    /**
     * Types outside 1–17 return R.color.transparent, a color resource rather than a drawable, so
     * callers always get some resource id.
     */
    public int getEntryIconRes(int type) {
        if (iconResByEntryId != null && iconResByEntryId.size() > 0 && iconResByEntryId.containsKey(type)) {
            return iconResByEntryId.get(type);
        }
        return R.color.transparent;
    }

    /**
     * 记录推荐歌单的数据
     */
    public static void saveRecommPlayLists(List<HiFiRepoRecommPlayList> recommPlays) {
        // A list that EmptyUtils treats as empty writes nothing and leaves the previously stored
        // data as it was.
        if (EmptyUtils.isNotEmpty(recommPlays)) {
            JSONArray recommPlayLists = new JSONArray();
            for (HiFiRepoRecommPlayList recommPlay : recommPlays) {
                JSONObject savedListSongs_item = new JSONObject();
                try {
                    // Saved keys differ from field names (extra1 as "subTitle", count2 as
                    // "playListType", and so on), and loadRecommPlayLists must read each field
                    // from the same key.
                    savedListSongs_item.put("title", recommPlay.title);
                    savedListSongs_item.put("subTitle", recommPlay.extra1);
                    savedListSongs_item.put("fullTitle", recommPlay.extra2);
                    savedListSongs_item.put("img", recommPlay.img);
                    savedListSongs_item.put("specialId", recommPlay.specialId);
                    savedListSongs_item.put("specialUser", recommPlay.specialUser);
                    savedListSongs_item.put("playListType", recommPlay.count2);
                    savedListSongs_item.put("exclusiveType", recommPlay.count3);
                    savedListSongs_item.put("favPlayListId", recommPlay.count5);
                    savedListSongs_item.put("favStatus", recommPlay.count6);
                    savedListSongs_item.put("exclusiveFrom", recommPlay.count4);
                    recommPlayLists.put(savedListSongs_item);
                    // The preference is rewritten with the array built so far after each item, so
                    // the final write holds every item that serialized. An item whose put throws
                    // JSONException is never added to the array.
                    CommonSettingPrefs.getInstance().setNewEntryPlaylistData(recommPlayLists.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 从缓存中读取上次保存的推荐歌单
     */
    public static List<HiFiRepoRecommPlayList> loadRecommPlayLists() {
        String recommPlaysData = CommonSettingPrefs.getInstance().getNewEntryPlaylistData();
        ArrayList<HiFiRepoRecommPlayList> recommPlays = new ArrayList<HiFiRepoRecommPlayList>();
        // An empty stored string skips parsing and returns an empty list.
        if (!StringUtils.isEmpty(recommPlaysData)) {
            try {
                try {
                    JSONArray recommPlaysDataArray = new JSONArray(recommPlaysData);
                    if (recommPlaysDataArray.length() > 0) {
                        for (int i = 0; i < recommPlaysDataArray.length(); i++) {
                            // Non-object elements are skipped. Missing keys fall back to
                            // optString's "" and optInt's 0, so an item saved without "specialId"
                            // loads with specialId 0.
                            JSONObject recommPlayItem = recommPlaysDataArray.optJSONObject(i);
                            if (recommPlayItem != null) {
                                HiFiRepoRecommPlayList recommPlay = new HiFiRepoRecommPlayList();
                                recommPlay.title = recommPlayItem.optString("title");
                                recommPlay.extra1 = recommPlayItem.optString("subTitle");
                                recommPlay.extra2 = recommPlayItem.optString("fullTitle");
                                recommPlay.img = recommPlayItem.optString("img");
                                recommPlay.specialId = recommPlayItem.optInt("specialId");
                                recommPlay.specialUser = recommPlayItem.optString("specialUser");
                                recommPlay.count2 = recommPlayItem.optInt("playListType");
                                recommPlay.count3 = recommPlayItem.optInt("exclusiveType");
                                recommPlay.count5 = recommPlayItem.optInt("favPlayListId");
                                recommPlay.count6 = recommPlayItem.optInt("favStatus");
                                recommPlay.count4 = recommPlayItem.optInt("exclusiveFrom");
                                recommPlays.add(recommPlay);
                            }
                        }
                    }
                    // Only the JSONArray constructor can throw JSONException here, since the opt
                    // getters do not. Malformed text therefore returns an empty list, while any
                    // other Throwable falls to the outer catch and returns the items read so far.
                    return recommPlays;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return recommPlays;
                }
            } catch (Throwable t) {
                //其他异常忽略，返回已读取的数据
            }
        }
        return recommPlays;
    }

}
