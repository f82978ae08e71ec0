package com.zaltatro.framework.musicfees.feesmgr.util;

import android.text.TextUtils;

import com.zaltatro.common.musicfees.mediastore.entity.MediaItemEntity;
import com.zaltatro.framework.musicfees.feesmgr.entity.FeeGoodItem;
import com.zaltatro.framework.musicfees.feesmgr.entity.FeeItem;
import com.zaltatro.framework.musicfees.feesmgr.entity.FeeStatusEntity;
import com.zaltatro.framework.musicfees.feesmgr.entity.FeesResource;
import com.zaltatro.android.common.entity.KGMusic;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes the fee status entities, the items that ask the server for a status, and their log text.
 */
public class FeeStatusFactory {

    /** An empty status under a hash_albumid, as a table row fills it. */
    public static FeeStatusEntity create(String hashAlbumId) {
        return new FeeStatusEntity(hashAlbumId);
    }

    /** The song of the play service whose status is to be asked again. */
    public static FeesResource create(String hash, long mixId, KGMusic music) {
        String albumId = music == null ? null : music.getAlbumId();
        String name = music == null ? null : music.getDisplayName();
        return new FeesResource(hash, mixId, albumId, name);
    }

    /** The entry that marks a key as looked up and not found. */
    public static FeeGoodItem createGoodItem(String key) {
        return new FeeStatusEntity(key);
    }

    /** A copy that the memory cache holds, apart from the source the item reads. */
    public static FeeGoodItem copyOf(FeeGoodItem item) {
        FeeStatusEntity copy = new FeeStatusEntity(item.getKey());
        copy.update(item);
        return copy;
    }

    /** The request item for one song: lower-cased hash, album id, type "audio". Null without hash. */
    public static MediaItemEntity buildMediaItem(FeeItem item) {
        if (item == null || TextUtils.isEmpty(item.getHash())) {
            return null;
        }
        return new MediaItemEntity(item.getHash().toLowerCase(), item.getAlbumId(), "audio");
    }

    public static List<MediaItemEntity> buildMediaItems(FeeItem item) {
        List<MediaItemEntity> items = new ArrayList<MediaItemEntity>();
        MediaItemEntity entity = buildMediaItem(item);
        if (entity != null) {
            items.add(entity);
        }
        return items;
    }

    public static String describe(FeeGoodItem item) {
        if (item == null) {
            return "null";
        }
        return item.getKey() + " type=" + item.getType() + " payType=" + item.getPayType()
                + " privilege=" + item.getPrivilege() + " failProcess=" + item.getFailProcess()
                + " feeType=" + item.getFeeType() + " feeCode=" + item.getFeeCode();
    }
}
