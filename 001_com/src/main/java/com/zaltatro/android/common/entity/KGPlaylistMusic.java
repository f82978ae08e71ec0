package com.zaltatro.android.common.entity;

import com.zaltatro.framework.mymusic.cloud.CloudSongEntry;
import com.zaltatro.framework.mymusic.cloud.MusicTrackInfo;
import java.io.Serializable;

/**
 * Entity that holds and hands back its fields.
 */
public class KGPlaylistMusic implements Serializable {

    private static final long serialVersionUID = 1L;

    private KGMusic kgMusic;
    private int id;
    private int playlistId;
    private int cloudFid;
    private long timestamp;
    private String singerPinyinName;
    private String singerPinyinNameSimple;
    private String singerDigitName;
    private String singerDigitNameSimple;
    private String songPinyinName;
    private String songPinyinNameSimple;
    private String songDigitName;
    private String songDigitNameSimple;
    private String feeAlbumId;
    private int songId;
    private int orderWeight;
    private long addTime;
    private int isLocalMusic;
    private boolean musicCloud;
    private int audioId;
    private int flag;
    private String songSyncUserIds;
    private long lastUserManualOperateTime;
    private long mixId;
    private long musicId;
    private long listUserId;
    private int offlineState;
    private long offlineTime;
    private int cloudStatus;
    private int params;
    private int qualityMask128;
    private int qualityMask320;
    private int onlyQuality;
    private int losslessSupport;
    private int copyrightFlag;
    private int copyrightSource;
    private int musicSort;
    private int copyrightType;
    private int publishType;
    private int chargeFlag;
    private int qualityPrivilege;
    private int priceInfo;
    private String chargeText;
    private String payTypeText;

    private String source;

    public KGPlaylistMusic() {
        this.kgMusic = new KGMusic();
    }

    public KGPlaylistMusic(KGMusic music, String source) {
        this.kgMusic = music;
        this.source = source;
    }

    public KGPlaylistMusic(KGSong song, String source) {
        this(song == null ? null : song.toKGMusic(), source);
    }

    /**
     * A row for a song of a cloud list. CloudPlaylistFetcher keeps the cloud fields under other
     * names: title is the name, bitrate the time length, hash/channels/fileType the MV hash, track
     * and type, artist the album id, trackId the mix id, size the cloud file id, quality the sort
     * order and errorCode the old copyright flag. The files per level sit in albumId/duration
     * (low), albumName/playCount (standard), lyricUrl/downloadCount (320k) and coverUrl/likeCount
     * (SQ); status holds the standard, 320k and SQ privileges in bits 0-3, 4-7 and 8-11.
     */
    public KGPlaylistMusic(CloudSongEntry entry, String source) {
        this(new KGMusic(source), source);
        kgMusic.setDisplayName(entry.getTitle());
        kgMusic.setDuration(entry.getBitrate());
        kgMusic.setMvHash(entry.getHash());
        kgMusic.setMvTrack(entry.getChannels());
        kgMusic.setMvType(entry.getFileType());
        kgMusic.setAlbumId(entry.getArtist());
        kgMusic.setMixId(entry.getTrackId());
        kgMusic.setOldCpy(entry.getErrorCode());
        kgMusic.setM4aHash(entry.getAlbumId());
        kgMusic.setM4aSize(entry.getDuration());
        kgMusic.setHashValue(entry.getAlbumName());
        kgMusic.setSize(entry.getPlayCount());
        kgMusic.setHash320(entry.getLyricUrl());
        kgMusic.setSize320(entry.getDownloadCount());
        kgMusic.setSqHash(entry.getCoverUrl());
        kgMusic.setSqSize(entry.getLikeCount());
        kgMusic.setPrivileges(entry.getStatus() & 0xF, (entry.getStatus() >> 4) & 0xF, (entry.getStatus() >> 8) & 0xF);
        kgMusic.setMusicTransParamEnenty(entry.getMusicTransParamEnenty());
        this.cloudFid = entry.getSize();
        this.orderWeight = entry.getQuality();
    }

    /** A row for a track of a cloud list: hash, file name, size (given in KB), album, time length, fee params, its cloud id and place. */
    public KGPlaylistMusic(MusicTrackInfo track, String source) {
        this(new KGMusic(source), source);
        kgMusic.setHashValue(track.getHash());
        kgMusic.setDisplayName(track.getFileName());
        kgMusic.setSize(track.getSizeKb() * 1024L);
        kgMusic.setAlbumId(track.getAlbumId());
        kgMusic.setDuration(track.getTimeLength());
        kgMusic.setBitrate(track.getBitrate());
        kgMusic.setMusicTransParamEnenty(track.getTransParam());
        this.timestamp = track.getTimestamp();
        this.cloudFid = track.getTrackId();
        this.orderWeight = track.getIndex();
    }

    public static KGPlaylistMusic fromSong(KGSong song) {
        return new KGPlaylistMusic(song, song == null ? null : song.getSource());
    }

    public KGMusic toKGMusic() {
        return kgMusic;
    }

    public KGMusic toMusic() {
        return kgMusic;
    }

    public KGMusic getMusic() {
        return kgMusic;
    }

    public String getHash() {
        return kgMusic == null ? null : kgMusic.getHash();
    }

    public long getMusicId() {
        return musicId;
    }

    public KGMusic getKGMusic() {
        return kgMusic;
    }

    public long getFileId() {
        return kgMusic == null ? 0 : kgMusic.getFileId();
    }

    public long getAddTime() {
        return addTime;
    }

    public int getSongId() {
        return songId;
    }

    public int getPlaylistId() {
        return playlistId;
    }

    public int getWeight() {
        return orderWeight;
    }

    public String getHashValue() {
        return kgMusic == null ? null : kgMusic.getHashValue();
    }

    public long getCloudFileId() {
        return cloudFid;
    }

    public int getSortIndex() {
        return kgMusic == null ? 0 : kgMusic.getSortIndex();
    }

    public long getMixId() {
        return mixId;
    }

    public KGMusic getKgMusic() {
        return kgMusic;
    }

    public int getCloudFid() {
        return cloudFid;
    }

    public int getPrivilege() {
        return kgMusic == null ? 0 : kgMusic.getPrivilege();
    }

    public String getMvHash() {
        return kgMusic == null ? null : kgMusic.getMvHash();
    }

    public int getOrderWeight() {
        return orderWeight;
    }

    public long getFileSize() {
        return kgMusic == null ? 0 : kgMusic.getFileSize();
    }

    /** The id of the song's row in the playlist table. */
    public long getPlaylistMusicId() {
        return id;
    }

    public int getPayType() {
        return kgMusic == null ? 0 : kgMusic.getPayType();
    }

    public int getFlag() {
        return flag;
    }

    public int getFeeType() {
        return kgMusic == null ? 0 : kgMusic.getFeeType();
    }

    /** The song's order in the cloud playlist, as the playlist table keeps it (cloudfileorderweight). */
    public int getCloudSortIndex() {
        return orderWeight;
    }

    public long getListUserId() {
        return listUserId;
    }

    public int getOfflineState() {
        return offlineState;
    }

    public long getOfflineTime() {
        return offlineTime;
    }

    public int getCloudStatus() {
        return cloudStatus;
    }

    public int getParams() {
        return params;
    }

    public int getFailProcess() {
        return kgMusic == null ? 0 : kgMusic.failProcess;
    }

    public int getQualityMask() {
        return kgMusic == null ? 0 : kgMusic.getQualityMask();
    }

    public int getQualityMask128() {
        return qualityMask128;
    }

    public int getQualityMask320() {
        return qualityMask320;
    }

    public int getHighPrivilege() {
        return kgMusic == null ? 0 : kgMusic.highPrivilege;
    }

    public int getOnlyQuality() {
        return onlyQuality;
    }

    public int getLosslessSupport() {
        return losslessSupport;
    }

    public int getOldCopyright() {
        return kgMusic == null ? 0 : kgMusic.oldCpy;
    }

    public int getCopyrightFlag() {
        return copyrightFlag;
    }

    public int getCopyrightSource() {
        return copyrightSource;
    }

    public String getSongSyncUserIds() {
        return songSyncUserIds;
    }

    public String getSingerPinyinName() {
        return singerPinyinName;
    }

    public String getSingerPinyinNameSimple() {
        return singerPinyinNameSimple;
    }

    public String getSingerDigitName() {
        return singerDigitName;
    }

    public String getSingerDigitNameSimple() {
        return singerDigitNameSimple;
    }

    public String getSongPinyinName() {
        return songPinyinName;
    }

    public String getSongPinyinNameSimple() {
        return songPinyinNameSimple;
    }

    public String getSongDigitName() {
        return songDigitName;
    }

    public String getSongDigitNameSimple() {
        return songDigitNameSimple;
    }

    public int getIsLocalMusic() {
        return isLocalMusic;
    }

    public String getFeeAlbumId() {
        return feeAlbumId;
    }

    public int getSourceType() {
        return kgMusic == null ? 0 : kgMusic.getSourceType();
    }

    public int getExtraInfo() {
        return kgMusic == null ? 0 : kgMusic.getExtraInfo();
    }

    public int getMusicSort() {
        return musicSort;
    }

    public int getCharge() {
        return kgMusic == null ? 0 : kgMusic.getCharge();
    }

    public int getCopyrightType() {
        return copyrightType;
    }

    public int getPublishType() {
        return publishType;
    }

    public int getOriginType() {
        return kgMusic == null ? 0 : kgMusic.getOriginType();
    }

    /** The song's album id, as its music holds it (0 when it has none). */
    public int getAlbumId() {
        try {
            return kgMusic == null || kgMusic.getAlbumId() == null ? 0 : Integer.parseInt(kgMusic.getAlbumId());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public long getTrackId() {
        return kgMusic == null ? 0 : kgMusic.getTrackId();
    }

    public String getDisplayName() {
        return kgMusic == null ? null : kgMusic.getDisplayName();
    }

    public String getSingerName() {
        return kgMusic == null ? null : kgMusic.getSingerName();
    }

    public String getAlbumName() {
        return kgMusic == null ? null : kgMusic.getAlbumName();
    }

    public long getDuration() {
        return kgMusic == null ? 0 : kgMusic.getDuration();
    }

    public int getBitrate() {
        return kgMusic == null ? 0 : kgMusic.getBitrate();
    }

    public int getHighBitrate() {
        return kgMusic == null ? 0 : kgMusic.highBitrate;
    }

    public long getHighFileSize() {
        return kgMusic == null ? 0 : kgMusic.getSize320();
    }

    public int getSqBitrate() {
        return kgMusic == null ? 0 : kgMusic.getSqBitrate();
    }

    public long getSqFileSize() {
        return kgMusic == null ? 0 : kgMusic.getSqSize();
    }

    public int getHiResBitrate() {
        return kgMusic == null ? 0 : kgMusic.getResBitrate();
    }

    public long getHiResFileSize() {
        return kgMusic == null ? 0 : kgMusic.getResSize();
    }

    public int getChargeFlag() {
        return chargeFlag;
    }

    public int getQualityPrivilege() {
        return qualityPrivilege;
    }

    public int getPriceInfo() {
        return priceInfo;
    }

    public String getChargeText() {
        return chargeText;
    }

    public String getPayTypeText() {
        return payTypeText;
    }

    public String getSqHash() {
        return kgMusic == null ? null : kgMusic.getSqHash();
    }

    public long getSqSize() {
        return kgMusic == null ? 0 : kgMusic.getSqSize();
    }

    public String getHqHash() {
        return kgMusic == null ? null : kgMusic.getHash320();
    }

    public long getHqSize() {
        return kgMusic == null ? 0 : kgMusic.getSize320();
    }

    public String getRemark() {
        return kgMusic == null ? null : kgMusic.remark;
    }

    public long getAlbumAudioId() {
        return kgMusic == null ? 0 : kgMusic.getAlbumAudioId();
    }

    public void setId(int value) {
        this.id = value;
    }

    public void setPlaylistId(int value) {
        this.playlistId = value;
    }

    public void setCloudFid(int value) {
        this.cloudFid = value;
    }

    public void setTimestamp(long value) {
        this.timestamp = value;
    }

    public void setSingerPinyinName(String value) {
        this.singerPinyinName = value;
    }

    public void setSingerPinyinNameSimple(String value) {
        this.singerPinyinNameSimple = value;
    }

    public void setSingerDigitName(String value) {
        this.singerDigitName = value;
    }

    public void setSingerDigitNameSimple(String value) {
        this.singerDigitNameSimple = value;
    }

    public void setSongPinyinName(String value) {
        this.songPinyinName = value;
    }

    public void setSongPinyinNameSimple(String value) {
        this.songPinyinNameSimple = value;
    }

    public void setSongDigitName(String value) {
        this.songDigitName = value;
    }

    public void setSongDigitNameSimple(String value) {
        this.songDigitNameSimple = value;
    }

    public void setFeeAlbumId(String value) {
        this.feeAlbumId = value;
    }

    public void setSongId(int value) {
        this.songId = value;
    }

    public void setOrderWeight(int value) {
        this.orderWeight = value;
    }

    public void setAddTime(long value) {
        this.addTime = value;
    }

    public void setIsLocalMusic(int value) {
        this.isLocalMusic = value;
    }

    public void setMusicCloud(boolean value) {
        this.musicCloud = value;
    }

    public int getAudioId() {
        return audioId;
    }

    public void setAudioId(int value) {
        this.audioId = value;
    }

    public void setFlag(int value) {
        this.flag = value;
    }

    public void setSongSyncUserIds(String value) {
        this.songSyncUserIds = value;
    }

    public void setLastUserManualOperateTime(long value) {
        this.lastUserManualOperateTime = value;
    }

    public void setMusic(KGMusic value) {
        this.kgMusic = value;
    }

    public void setMixId(long value) {
        this.mixId = value;
    }

    public void setMusicId(long value) {
        this.musicId = value;
    }
}
