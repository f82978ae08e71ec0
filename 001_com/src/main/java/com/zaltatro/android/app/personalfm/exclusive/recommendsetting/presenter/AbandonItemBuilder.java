/*
 * Turns the trash-can store's saved garbage list into adapter items for the abandon list.
 * buildItems opens a new TrashCanStore on every call, loads its data, and wraps each GarbageTag as
 * a singer item and each GarbageSong as a song item, each tagged with its own type code. A missing
 * store result and an empty list both give null, so callers must check for null rather than for an
 * empty list.
 */
package com.zaltatro.android.app.personalfm.exclusive.recommendsetting.presenter;

import com.zaltatro.android.app.personalfm.exclusive.garbage.GarbageItems;
import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.RecommendSettingContract;
import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.adapter.model.ItemContracts;
import com.zaltatro.android.app.player.trashcan.TrashCanStore;
import com.zaltatro.android.app.player.trashcan.model.TrashCanData;

import java.util.ArrayList;

/**
 * 构建丢弃的数据
 */
public class AbandonItemBuilder {
    private RecommendSettingContract.AbandonView source;

    public AbandonItemBuilder(RecommendSettingContract.AbandonView source) {
        this.source = source;
    }

    public ArrayList<ItemContracts.RecommendSettingAbandonCommonItem> buildItems() {
        TrashCanStore store = new TrashCanStore();

        // No stored data means there is nothing to show; the method returns null here.
        TrashCanData data = store.load();
        if (data == null)
            return null;

        ArrayList<GarbageItems.GarbageItem> allItems = data.getGarbageList();

        ArrayList<ItemContracts.RecommendSettingAbandonCommonItem> items = new ArrayList<>();
        // A null list and an empty list both take the else branch and return null, never an empty
        // ArrayList.
        if (allItems != null && allItems.size() > 0) {
            for (int i = 0; i < allItems.size(); i++) {
                ItemContracts.RecommendSettingAbandonCommonItem item = new ItemContracts.RecommendSettingAbandonCommonItem();
                // An entry that is neither a tag nor a song is still added, but with no type or
                // payload set.
                if (allItems.get(i) instanceof GarbageItems.GarbageTag) {
                    // 歌手类型
                    item.setType(769);
                    item.setSingerItem((GarbageItems.GarbageTag)allItems.get(i));
                } else if (allItems.get(i) instanceof GarbageItems.GarbageSong) {
                    // 歌曲类型
                    item.setType(770);
                    item.setSongItem((GarbageItems.GarbageSong) allItems.get(i));
                }
                items.add(item);
            }
        }else{
            return null;
        }

        return items;
    }


}
