/*
 * Turns trash-can contents into source type 5 upload models. The stored garbage items are sorted
 * newest first, and each song item becomes a model with its hash, time and week. The list stops at
 * PersonalFmConstants.cacheLimit, and any failure returns the models built so far.
 */
package com.zaltatro.android.app.personalfm.model.newmodel;

import com.zaltatro.android.app.personalfm.exclusive.garbage.GarbageItems;
import com.zaltatro.android.app.player.trashcan.TrashCanStore;
import com.zaltatro.android.app.player.trashcan.model.TrashCanData;
import com.zaltatro.android.mymusic.personalfm.PersonalFmConstants;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 垃圾桶上报数据提供方。
 */
public class TrashcanUploadDataProvider {

    /**
     * 获取垃圾桶数据。
     *
     * @return 垃圾桶数据列表。
     */
    public Collection<NewUploadDataModel> getTrashcanModels() {
        List<NewUploadDataModel> models = new ArrayList<>();
        try {
            TrashCanData data = new TrashCanStore().load();
            List<GarbageItems.GarbageItem> items = data != null ? data.getGarbageList() : null;
            if (null != items && items.size() > 0) {
                // Sorts the loaded list in place with larger times first, so the limit keeps the
                // most recent songs.
                Collections.sort(items, new Comparator<GarbageItems.GarbageItem>() {
                    @Override
                    public int compare(GarbageItems.GarbageItem garbageItem1, GarbageItems.GarbageItem garbageItem2) {
                        if (garbageItem1.getTime() > garbageItem2.getTime()) {
                            return -1;
                        } else if (garbageItem1.getTime() < garbageItem2.getTime()) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                });
                for (int i = 0; i < items.size(); i++) {
                    GarbageItems.GarbageItem item = items.get(i);
                    NewUploadDataModel localMusic = new NewUploadDataModel();
                    // Only song items give a model; other items are skipped, though the limit is
                    // still checked after them.
                    if (item instanceof GarbageItems.GarbageSong) {
                        localMusic.setHash(((GarbageItems.GarbageSong) item).getHash());
                        // mixId is never set here and stays 0.
                        localMusic.setSourceType(5);
                        localMusic.updateAddTime(item.getTime());
                        localMusic.setWeekIndex(NewUploadDataModel.weekIndexOf(item.getTime()));
                        models.add(localMusic);
                    }

                    // The check runs after each item, so the result holds at most cacheLimit
                    // models.
                    if (models.size() >= PersonalFmConstants.cacheLimit) {
                        break;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return models;
    }
}
