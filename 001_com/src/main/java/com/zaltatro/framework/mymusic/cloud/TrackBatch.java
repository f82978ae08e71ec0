/*
 * Accumulates MusicTrackInfo objects, built by addTrack from flat field values, in call order,
 * beside batch-level count, timestamp, version, status and type fields set by callers. getTracks
 * returns the live list rather than a copy.
 */
package com.zaltatro.framework.mymusic.cloud;

import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.musicfees.entity.MusicTransParamEnenty;

import java.util.ArrayList;

public class TrackBatch {
    private long timestamp;
    private int count, version, status;
    private short type;
    private ArrayList<MusicTrackInfo> tracks;

    public TrackBatch() {
        // Starts with capacity 0, which grows on the first addTrack.
        tracks = new ArrayList<MusicTrackInfo>(0);
    }

    /**
     * Builds the track with its constructor and then applies bitrate, fee, extension, fee mode,
     * privilege level, offset and trans param through setters; the timestamp argument goes to the
     * track, not to this batch's timestamp.
     */
    public boolean addTrack(int songId, int index, String hash, int sizeKb,
            int mediaType, int channelCount, short format, String fileName,
            int sampleRate, String albumId, int mode, int timeLength,
            String sourcePath, long timestamp, int bitrate, int fee,
            String extension, int feeMode, int privilegeLevel, long offset,
            boolean hidden, MusicTransParamEnenty transParam, String extra) {
        if (this.tracks == null) {
            this.tracks = new ArrayList<MusicTrackInfo>(1);
        }
        MusicTrackInfo track = new MusicTrackInfo(songId, index, hash, sizeKb,
                mediaType, channelCount, format, fileName, sampleRate,
                albumId, mode, timeLength, sourcePath, timestamp, hidden, extra);
        track.setBitrate(bitrate);
        track.setFee(fee);
        track.setExtension(extension);
        track.setFeeMode(feeMode);
        // Duration comes from DisplayUtils.getCurrentTime at insertion, not from any argument.
        track.setDuration(DisplayUtils.getCurrentTime());
        track.setPrivilegeLevel(privilegeLevel);
        track.setOffset(offset);
        track.setTransParam(transParam);
        tracks.add(track);
        // Always returns true; duplicate song ids are added again as separate entries.
        return true;
    }

    /**
     * Callers that change the returned list change this batch directly.
     */
    public ArrayList<MusicTrackInfo> getTracks() {
        return tracks;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public short getType() {
        return type;
    }

    public void setType(short type) {
        this.type = type;
    }

}
