/*
 * Serializable holder for a map from string keys to recommend-setting song items marked as
 * deleted.
 */
package com.zaltatro.android.app.personalfm.exclusive.recommendsetting.model;

import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.adapter.model.ItemContracts;
import com.zaltatro.fanxing.base.entity.PtcBaseEntity;

import java.io.Serializable;
import java.util.HashMap;

public class RecommendSettingDeletedSongEntity implements PtcBaseEntity, Serializable {
    private static final long serialVersionUID = 283995544093693479L;
    private HashMap<String, ItemContracts.RecommendSettingSongCommonItem> deletedSongMap
            = new HashMap<>();

    /**
     * If the field is null, a fresh empty map is returned but not stored, so entries put into it
     * are lost.
     */
    public HashMap<String, ItemContracts.RecommendSettingSongCommonItem> getDeletedSongMap() {
        return deletedSongMap == null ? new HashMap<String, ItemContracts.RecommendSettingSongCommonItem>() :
                deletedSongMap;
    }
}
