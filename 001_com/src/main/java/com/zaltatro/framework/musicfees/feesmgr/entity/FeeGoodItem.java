package com.zaltatro.framework.musicfees.feesmgr.entity;

import com.zaltatro.framework.musicfees.entity.MusicTransParamEnenty;
import com.zaltatro.framework.musicfees.feesmgr.store.FeeStatusStore;
import com.zaltatro.framework.musicfees.feesmgr.util.FeeUtil;

/**
 * The fee status of one song: what its source holds (fee code and type, file, bitrate) and what
 * the fee status table keeps of it (type, pay type, privilege, fail process). A source that does
 * not carry the stored values answers them unset, and the store does not keep such an item.
 */
public interface FeeGoodItem extends FeeItem {

    String getExtraId();

    String getFeeCode();

    int getFeeType();

    int getFileType();

    int getSourceType();

    int getBitrate();

    long getFileSize();

    MusicTransParamEnenty getTransParam();

    /** Writes a looked-up status back into the source. */
    void applyFeeResult(FeeGoodItem item);

    String getCacheKey();

    boolean hasValidFee();

    boolean hasValidTime();

    boolean isFreeFee();

    boolean isTransParamReady();

    @Override
    default String getKey() {
        return getCacheKey();
    }

    default String getType() {
        return null;
    }

    default int getPayType() {
        return FeeStatusStore.unsetIndex;
    }

    default int getPrivilege() {
        return FeeStatusStore.unsetIndex;
    }

    default int getFailProcess() {
        return FeeStatusStore.unsetIndex;
    }

    default int getOldCpy() {
        return FeeStatusStore.unsetIndex;
    }

    default int getStatus() {
        return FeeStatusStore.unsetIndex;
    }

    default MusicTransParamEnenty getMusicTransParam() {
        return getTransParam();
    }

    /** A status that the table would not keep: it is dropped from the caches and its row deleted. */
    default boolean isValid() {
        return FeeUtil.isValid(getPrivilege(), getFailProcess(), getType());
    }

    default boolean needDelete() {
        return !isValid();
    }

    default boolean isDeleted() {
        return needDelete();
    }

    /** True while no valid status is known, so the server is asked again. */
    default boolean needsUpdate() {
        return !isValid();
    }

    /** Takes over another item's status; only a stored status keeps it. */
    default void update(FeeGoodItem item) {
    }
}
