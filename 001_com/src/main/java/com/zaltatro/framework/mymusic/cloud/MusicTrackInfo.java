/*
 * Holds one track of a cloud list: identity and file fields fixed by the constructor, plus
 * bitrate, fee, extension, fee mode, privilege level, duration, offset, selection and
 * trans-parameter fields changed through setters. TrackBatch.addTrack builds each instance by
 * calling the constructor and then those setters. toKGPlaylistMusic passes the whole object,
 * together with a path, to a KGPlaylistMusic constructor.
 */
package com.zaltatro.framework.mymusic.cloud;

import com.zaltatro.android.common.entity.KGPlaylistMusic;
import com.zaltatro.framework.musicfees.entity.MusicTransParamEnenty;
import com.zaltatro.framework.musicfees.feesmgr.store.FeeStatusStore;

public class MusicTrackInfo {
    private int index;
    private String hash;
    private int sizeKb, trackId;
    private int mediaType, bitrate, channelCount;
    /**
     * nameLength is derived from fileName in the constructor and has no setter, so it always
     * matches the name given at construction.
     */
    private short format, nameLength;
    private String fileName;
    private int sampleRate;
    private String albumId;
    private int mode;
    private int timeLength;
    private long timestamp;
    private boolean hidden;
    private String sourcePath;
    private int fee, feeMode;

    /**
     * Starts at -1 rather than 0 and keeps that value until setPrivilegeLevel runs.
     */
    private int privilegeLevel;
    private long duration, offset;
    private String extension;
    private boolean selected;
    private String extra;
    private MusicTransParamEnenty transParam;

    public MusicTransParamEnenty getTransParam() {
        return transParam;
    }

    public void setTransParam(MusicTransParamEnenty transParam) {
        this.transParam = transParam;
    }

    public String getExtra() {
        return extra;
    }

    public MusicTrackInfo(int trackId, int index, String hash, int sizeKb,
            int mediaType, int channelCount, short format, String fileName,
            int sampleRate, String albumId, int mode, int timeLength,
            String sourcePath, long timestamp, boolean hidden, String extra) {
        // These nulls are overwritten a few lines below, so the constructor arguments decide the
        // final hash and album id.
        this.hash = null;
        this.albumId = null;
        // The fee mode starts at FeeStatusStore.unsetIndex instead of 0; TrackBatch.addTrack
        // replaces it through setFeeMode.
        this.feeMode = FeeStatusStore.unsetIndex;
        this.privilegeLevel = -1;
        this.trackId = trackId;
        this.index = index;
        this.hash = hash;
        this.sizeKb = sizeKb;
        this.mediaType = mediaType;
        this.channelCount = channelCount;
        this.format = format;
        this.fileName = fileName;
        // A null fileName throws NullPointerException here, and the short cast wraps very long
        // names, so a 40000-character name stores -25536.
        this.nameLength = (short) this.fileName.length();
        this.sampleRate = sampleRate;
        this.albumId = albumId;
        this.mode = mode;
        this.timeLength = timeLength;
        this.timestamp = timestamp;
        this.sourcePath = sourcePath;
        this.hidden = hidden;
        this.extra = extra;
    }

    /** The track's id in the cloud list (its cloud file id). */
    public int getTrackId() {
        return trackId;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public int getIndex() {
        return this.index;
    }

    public String getHash() {
        return this.hash;
    }

    public int getSizeKb() {
        return this.sizeKb;
    }

    public int getMediaType() {
        return this.mediaType;
    }

    public int getChannelCount() {
        return this.channelCount;
    }

    /**
     * Channel count is one of the constructor fields that can also be changed later.
     */
    public void setChannelCount(int channelCount) {
        this.channelCount = channelCount;
    }

    public short getFormat() {
        return this.format;
    }

    public String getFileName() {
        return this.fileName;
    }

    public String getAlbumId() {
        return this.albumId;
    }

    public int getMode() {
        return this.mode;
    }

    public int getTimeLength() {
        return this.timeLength;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public boolean getHidden() {
        return this.hidden;
    }

    public int getBitrate() {
        return bitrate;
    }

    public int getFee() {
        return fee;
    }

    public String getExtension() {
        return extension;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public void setFee(int fee) {
        this.fee = fee;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public int getFeeMode() {
        return feeMode;
    }

    public void setFeeMode(int feeMode) {
        this.feeMode = feeMode;
    }

    public int getPrivilegeLevel() {
        return privilegeLevel;
    }

    public void setPrivilegeLevel(int privilegeLevel) {
        this.privilegeLevel = privilegeLevel;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * TrackBatch fills this with the current time from DisplayUtils rather than with a track
     * length.
     */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getOffset() {
        return offset;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * 转换为歌单歌曲实体。
     */
    @Deprecated
    public KGPlaylistMusic toKGPlaylistMusic(String path) {
        return new KGPlaylistMusic(this, path);
    }

}
