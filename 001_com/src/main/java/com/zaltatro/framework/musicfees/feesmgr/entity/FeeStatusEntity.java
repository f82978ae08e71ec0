package com.zaltatro.framework.musicfees.feesmgr.entity;

import com.zaltatro.framework.musicfees.entity.MusicTransParamEnenty;
import com.zaltatro.framework.musicfees.feesmgr.store.FeeStatusStore;
import com.zaltatro.framework.musicfees.feesmgr.util.FeeUtil;

/**
 * One fee status as the caches and the fee status table hold it, keyed by hash_albumid.
 */
public class FeeStatusEntity implements FeeGoodItem {

    private final String hashAlbumId;
    private int id;
    private String type;
    private int payType = FeeStatusStore.unsetIndex;
    private int privilege = FeeStatusStore.unsetIndex;
    private int failProcess = FeeStatusStore.unsetIndex;
    private int oldCpy = FeeStatusStore.unsetIndex;
    private int status = FeeStatusStore.unsetIndex;
    private long updateTime;
    private MusicTransParamEnenty musicTransParam;
    private String hash;
    private String albumId;
    private String extraId;
    private String feeCode = FeeStatusStore.unsetCode;
    private int feeType = FeeStatusStore.unsetIndex;
    private int fileType;
    private int sourceType;
    private int bitrate;
    private long fileSize;

    public FeeStatusEntity(String hashAlbumId) {
        this.hashAlbumId = hashAlbumId;
    }

    @Override
    public String getKey() {
        return hashAlbumId;
    }

    @Override
    public String getCacheKey() {
        return hashAlbumId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    @Override
    public int getPrivilege() {
        return privilege;
    }

    public void setPrivilege(int privilege) {
        this.privilege = privilege;
    }

    @Override
    public int getFailProcess() {
        return failProcess;
    }

    public void setFailProcess(int failProcess) {
        this.failProcess = failProcess;
    }

    @Override
    public int getOldCpy() {
        return oldCpy;
    }

    public void setOldCpy(int oldCpy) {
        this.oldCpy = oldCpy;
    }

    @Override
    public int getStatus() {
        return status;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public MusicTransParamEnenty getMusicTransParam() {
        return musicTransParam;
    }

    public void setMusicTransParam(MusicTransParamEnenty musicTransParam) {
        this.musicTransParam = musicTransParam;
    }

    @Override
    public MusicTransParamEnenty getTransParam() {
        return musicTransParam;
    }

    @Override
    public String getHash() {
        return hash;
    }

    @Override
    public String getAlbumId() {
        return albumId;
    }

    @Override
    public String getExtraId() {
        return extraId;
    }

    @Override
    public String getFeeCode() {
        return feeCode;
    }

    @Override
    public int getFeeType() {
        return feeType;
    }

    @Override
    public int getFileType() {
        return fileType;
    }

    @Override
    public int getSourceType() {
        return sourceType;
    }

    @Override
    public int getBitrate() {
        return bitrate;
    }

    @Override
    public long getFileSize() {
        return fileSize;
    }

    @Override
    public boolean hasValidFee() {
        return FeeUtil.isValidFeeCode(feeCode) && hash != null && hash.length() > 0;
    }

    @Override
    public boolean hasValidTime() {
        return FeeUtil.isValidFileSize(fileSize);
    }

    @Override
    public boolean isFreeFee() {
        return feeType == 0 || feeType == FeeStatusStore.unsetIndex;
    }

    @Override
    public boolean isTransParamReady() {
        return musicTransParam != null;
    }

    /** A status is written back into no source: the entity is the status itself. */
    @Override
    public void applyFeeResult(FeeGoodItem item) {
        update(item);
    }

    /** Takes over all that another item holds of the same song's status. */
    @Override
    public void update(FeeGoodItem item) {
        if (item == null) {
            return;
        }
        type = item.getType();
        payType = item.getPayType();
        privilege = item.getPrivilege();
        failProcess = item.getFailProcess();
        oldCpy = item.getOldCpy();
        status = item.getStatus();
        musicTransParam = item.getMusicTransParam();
        hash = item.getHash();
        albumId = item.getAlbumId();
        extraId = item.getExtraId();
        feeCode = item.getFeeCode();
        feeType = item.getFeeType();
        fileType = item.getFileType();
        sourceType = item.getSourceType();
        bitrate = item.getBitrate();
        fileSize = item.getFileSize();
        if (item instanceof FeeStatusEntity) {
            updateTime = ((FeeStatusEntity) item).updateTime;
        }
    }
}
