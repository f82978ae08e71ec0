package com.zaltatro.framework.musicfees.feesmgr.util;

import android.text.TextUtils;

import com.zaltatro.framework.musicfees.entity.MusicTransParamEnenty;
import com.zaltatro.framework.musicfees.feesmgr.entity.FeeGoodItem;
import com.zaltatro.framework.musicfees.feesmgr.store.FeeStatusStore;

import java.util.HashMap;
import java.util.List;

/**
 * Keys and validity rules of the fee status caches.
 */
public class FeeUtil {

    /** hash_albumid: the upper-cased hash and the album id ("0" for none). */
    public static String buildCacheKey(String hash, String albumId) {
        String h = hash == null ? "" : hash.toUpperCase();
        return h + "_" + (TextUtils.isEmpty(albumId) ? "0" : albumId);
    }

    public static boolean isValidFeeCode(String feeCode) {
        return !TextUtils.isEmpty(feeCode) && !FeeStatusStore.unsetCode.equals(feeCode);
    }

    public static boolean isValidFileSize(long fileSize) {
        return fileSize > 0;
    }

    /** A stored status is kept only with a type and a set privilege and fail process. */
    public static boolean isValid(int privilege, int failProcess, String type) {
        return !TextUtils.isEmpty(type) && privilege != FeeStatusStore.unsetIndex
                && failProcess != FeeStatusStore.unsetIndex;
    }

    /** A status from the server is saved only when privilege, status and fee type are all set. */
    public static boolean isValidFee(int privilege, int status, int feeType) {
        return privilege != FeeStatusStore.unsetIndex && status != FeeStatusStore.unsetIndex
                && feeType != FeeStatusStore.unsetIndex;
    }

    public static HashMap<String, FeeGoodItem> toHashMap(List<FeeGoodItem> items) {
        HashMap<String, FeeGoodItem> map = new HashMap<String, FeeGoodItem>();
        if (items != null) {
            for (FeeGoodItem item : items) {
                if (item != null && item.getKey() != null) {
                    map.put(item.getKey(), item);
                }
            }
        }
        return map;
    }

    /**
     * The trans param to give a song from a looked-up status: the status's own, with its music
     * pack advance copied into base where a base is given. Null when the status holds none.
     */
    public static MusicTransParamEnenty buildTransParam(MusicTransParamEnenty base, FeeGoodItem item) {
        MusicTransParamEnenty param = item == null ? null : item.getMusicTransParam();
        if (param == null) {
            return base;
        }
        if (base == null) {
            return param;
        }
        base.setMusicPackAdvance(param.getMusicPackAdvance());
        return base;
    }
}
