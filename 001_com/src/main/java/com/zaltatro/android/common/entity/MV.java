package com.zaltatro.android.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Entity that holds and hands back its fields.
 */
public class MV implements Parcelable, Serializable, Cloneable {
    /** Backup download urls of each definition, as the url request hands them. */
    private String[] ldBackupUrls;
    private String[] sdBackupUrls;
    private String[] qhdBackupUrls;
    private String[] hdBackupUrls;
    private String[] fhdBackupUrls;

    private static final long serialVersionUID = 1L;

    /** The label that play records carry for an MV. */
    public static final String LABEL = "MV";

    private String source;
    private String hash;
    private String mvHash;
    private String singerName;
    private String imgUrl;
    private int videoId;
    private String sdHash;
    private String singer;
    private String intro;
    private String mvName;
    private String coverUrl;
    private String fileName;
    private long userId;
    private String ldHash;
    private String hdHash;
    private long addTime;
    private String remark;
    private String displayName;
    private int videoType;
    private long ldFileSize;
    private long sdFileSize;
    private String qhdHash;
    private long qhdFileSize;
    private long hdFileSize;
    private String fhdHash;
    private long fhdFileSize;
    private int ldBitrate;
    private int sdBitrate;
    private int qhdBitrate;
    private int hdBitrate;
    private int fhdBitrate;
    private String authorName;
    private boolean downloaded;
    private String mvFilename;
    private String mvAlbumId;
    private String mvFileName;
    private String mvSingerName;
    private String mvImgUrl;
    private String songName;
    private int mvTag;
    private String cover;
    private String provider;
    private String name;
    private int rowId;
    private int publish;
    private String videoName;
    private String thumb;
    private int track;
    private String ldUrl;
    private String sdUrl;
    private String qhdUrl;
    private String hdUrl;
    private String fhdUrl;
    private String sourcePath;
    private boolean playable;
    private String playUrl;
    private String audioId;
    private String fileHash;
    private long albumId;
    private int id;
    private String leHash;
    private int leSize;
    private int sdSize;
    private int hdSize;
    private String sqHash;
    private int sqSize;
    private String rqHash;
    private int rqSize;
    private String mvInfo;
    private long modifiedDate;
    private String topic;
    private long historyHeat;
    private String duration;
    private String publishDate;
    private int highlightColor;
    private String playSourcePath;
    private long fileId;
    private String playPath;
    private String highlightedMvName;
    private String highlightedSingerName;
    private int mvType;
    private int mvTrack;
    private String imageUrl;
    private int bitrate;
    private int mvBitrate;
    private long fileSize;
    /** Where the MV was shown from, for the share traces; never null. */
    private MvTraceInfo traceInfo = new MvTraceInfo();
    private String cachePath;
    private String leSourceId;
    private String sdSourceId;
    private String hdSourceId;
    private String sqSourceId;
    private String rqSourceId;
    private String[] downloadKeys;
    private String[] fileHashes;
    private long size;
    private long mixId;
    private String filePath;
    /** "主态" when the viewer owns what the MV came from, "客态" otherwise. */
    private String entryType;
    public String shareSourceId;
    public String shareSourceType;

    public MV() {
    }

    public MV(String source) {
        this.source = source;
    }

    public String getHash() {
        return hash;
    }

    public String getMvHash() {
        return mvHash;
    }

    public String getName() {
        return name;
    }

    public String getMvName() {
        return mvName;
    }

    public int getVideoId() {
        return videoId;
    }

    public String getFileName() {
        return fileName;
    }

    public String getSinger() {
        return singer;
    }

    public long getFileId() {
        return fileId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getSource() {
        return source;
    }

    public String getSingerName() {
        return singerName;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public int getMvType() {
        return mvType;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public String getLeHash() {
        return leHash;
    }

    public String getSdHash() {
        return sdHash;
    }

    public String getHdHash() {
        return hdHash;
    }

    public String getSqHash() {
        return sqHash;
    }

    public String getRqHash() {
        return rqHash;
    }

    /**
     * The MV's file of the given quality: its hash (also the file key that download tasks and
     * getFileHashes use), size and quality, named after the MV and its singer. autoStart is the
     * file's own start flag.
     */
    public com.zaltatro.common.filemanager.entity.KGFile toKGFile(
            com.zaltatro.common.entity.SoundQuality quality, boolean autoStart) {
        com.zaltatro.common.filemanager.entity.KGFile file = new com.zaltatro.common.filemanager.entity.KGFile();
        String qualityHash = getQualityHash(quality);
        file.setHash(qualityHash);
        file.setFileKey(qualityHash);
        file.setFileSize(getQualitySize(quality));
        file.setQuality(quality.getValue());
        file.setQualityType(quality.getValue());
        file.setFileType(8);
        file.setExtName("mp4");
        file.setSongName(mvName);
        file.setSingerName(singerName);
        file.setDisplayName(singerName + " - " + mvName);
        file.setFileName(singerName + " - " + mvName);
        file.setNetworkFile(true);
        file.setAutoStart(autoStart);
        return file;
    }

    /** The size of the file of the given quality; 0 for a null or UNKNOWN quality. */
    private long getQualitySize(com.zaltatro.common.entity.SoundQuality quality) {
        if (quality == null) {
            return 0;
        }
        switch (quality) {
            case LE:
                return leSize;
            case SD:
                return sdSize;
            case HD:
                return hdSize;
            case SQ:
                return sqSize;
            case RQ:
                return rqSize;
            default:
                return 0;
        }
    }

    /** The hash of the file of the given quality; null for a null or UNKNOWN quality. */
    public String getQualityHash(com.zaltatro.common.entity.SoundQuality quality) {
        if (quality == null) {
            return null;
        }
        switch (quality) {
            case LE:
                return leHash;
            case SD:
                return sdHash;
            case HD:
                return hdHash;
            case SQ:
                return sqHash;
            case RQ:
                return rqHash;
            default:
                return null;
        }
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public int getBitrate() {
        return bitrate;
    }

    public long getUserId() {
        return userId;
    }

    /** The video type: 1 a short video, 2 an MV. */
    public int getType() {
        return videoType;
    }

    public int getId() {
        return id;
    }

    public MvTraceInfo getStatInfo() {
        return traceInfo;
    }

    public int getMvBitrate() {
        return mvBitrate;
    }

    public String getMvSource() {
        return source;
    }

    public long getFileSize() {
        return fileSize;
    }

    /** The MV's video id. */
    public long getMvId() {
        return videoId;
    }

    public int getMvTag() {
        return mvTag;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public String getFilename() {
        return fileName;
    }

    public int getLeSize() {
        return leSize;
    }

    public int getSdSize() {
        return sdSize;
    }

    public int getHdSize() {
        return hdSize;
    }

    public int getSqSize() {
        return sqSize;
    }

    public int getRqSize() {
        return rqSize;
    }

    public String getMvInfo() {
        return mvInfo;
    }

    public int getVideoType() {
        return videoType;
    }

    public MvTraceInfo getTraceInfo() {
        return traceInfo;
    }

    public String getMvFilename() {
        return mvFilename;
    }

    public String getMvSinger() {
        return mvSingerName;
    }

    public String getMvFileName() {
        return mvFileName;
    }

    public String getMvSingerName() {
        return mvSingerName;
    }

    public String getCachePath() {
        return cachePath;
    }

    public String getPlaySourcePath() {
        return playSourcePath;
    }

    public String getDuration() {
        return duration;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getLeSourceId() {
        return leSourceId;
    }

    public String getSdSourceId() {
        return sdSourceId;
    }

    public String getHdSourceId() {
        return hdSourceId;
    }

    public String getSqSourceId() {
        return sqSourceId;
    }

    public String getRqSourceId() {
        return rqSourceId;
    }

    public long getAddTime() {
        return addTime;
    }

    /** The alias the follow list shows after the name: its remark. */
    public String getAlias() {
        return remark;
    }

    public String[] getDownloadKeys() {
        return downloadKeys;
    }

    /** When the user collected it (the follow list's collect_time, kept as the add time). */
    public long getCollectTime() {
        return addTime;
    }

    public String[] getFileHashes() {
        return fileHashes;
    }

    /** The server's "le" rendition is stored as the ld one. */
    public String getLeUrl() {
        return ldUrl;
    }

    public String getSdUrl() {
        return sdUrl;
    }

    public String getHdUrl() {
        return hdUrl;
    }

    public int getHighlightColor() {
        return highlightColor;
    }

    public String getTitleHtml() {
        return highlightedMvName;
    }

    public String getSubtitleHtml() {
        return highlightedSingerName;
    }

    /** The search answers the play count as historyheat. */
    public long getPlayCount() {
        return historyHeat;
    }

    public String getDurationText() {
        return duration;
    }

    public long getSize() {
        return size;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getSourceTag() {
        return sourcePath;
    }

    public int getMediaType() {
        return mvType;
    }

    public String getArtist() {
        return singerName;
    }

    public String getImagePath() {
        return imageUrl;
    }

    public void setHash(String value) {
        this.hash = value;
    }

    public void setMvHash(String value) {
        this.mvHash = value;
    }

    public void setSingerName(String value) {
        this.singerName = value;
    }

    public void setImgUrl(String value) {
        this.imgUrl = value;
    }

    public void setVideoId(int value) {
        this.videoId = value;
    }

    public void setSdHash(String value) {
        this.sdHash = value;
    }

    public void setSinger(String value) {
        this.singer = value;
    }

    public void setIntro(String value) {
        this.intro = value;
    }

    public void setSource(String value) {
        this.source = value;
    }

    public void setMvName(String value) {
        this.mvName = value;
    }

    public void setCoverUrl(String value) {
        this.coverUrl = value;
    }

    public void setFileName(String value) {
        this.fileName = value;
    }

    public void setUserId(long value) {
        this.userId = value;
    }

    public void setLdHash(String value) {
        this.ldHash = value;
    }

    public void setHdHash(String value) {
        this.hdHash = value;
    }

    public void setAddTime(String value) {
        this.addTime = parseLong(value);
    }

    public void setAddTime(long value) {
        this.addTime = value;
    }

    public void setRemark(String value) {
        this.remark = value;
    }

    public void setDisplayName(String value) {
        this.displayName = value;
    }

    public void setVideoType(int value) {
        this.videoType = value;
    }

    public void setLdFileSize(long value) {
        this.ldFileSize = value;
    }

    public void setSdFileSize(long value) {
        this.sdFileSize = value;
    }

    public void setQhdHash(String value) {
        this.qhdHash = value;
    }

    public void setQhdFileSize(long value) {
        this.qhdFileSize = value;
    }

    public void setHdFileSize(long value) {
        this.hdFileSize = value;
    }

    public void setFhdHash(String value) {
        this.fhdHash = value;
    }

    public void setFhdFileSize(long value) {
        this.fhdFileSize = value;
    }

    public void setLdBitrate(int value) {
        this.ldBitrate = value;
    }

    public void setSdBitrate(int value) {
        this.sdBitrate = value;
    }

    public void setQhdBitrate(int value) {
        this.qhdBitrate = value;
    }

    public void setHdBitrate(int value) {
        this.hdBitrate = value;
    }

    public void setFhdBitrate(int value) {
        this.fhdBitrate = value;
    }

    public void setAuthorName(String value) {
        this.authorName = value;
    }

    public void setDownloaded(boolean value) {
        this.downloaded = value;
    }

    public void setMvFilename(String value) {
        this.mvFilename = value;
    }

    public void setMvAlbumId(String value) {
        this.mvAlbumId = value;
    }

    public void setMvFileName(String value) {
        this.mvFileName = value;
    }

    public void setMvSingerName(String value) {
        this.mvSingerName = value;
    }

    public void setMvImgUrl(String value) {
        this.mvImgUrl = value;
    }

    public void setSongName(String value) {
        this.songName = value;
    }

    public void setMvTag(int value) {
        this.mvTag = value;
    }

    public void setCover(String value) {
        this.cover = value;
    }

    public void setProvider(String value) {
        this.provider = value;
    }

    public void setName(String value) {
        this.name = value;
    }

    public void setRowId(int value) {
        this.rowId = value;
    }

    public void setPublish(int value) {
        this.publish = value;
    }

    public void setVideoName(String value) {
        this.videoName = value;
    }

    public void setThumb(String value) {
        this.thumb = value;
    }

    public void setTrack(int value) {
        this.track = value;
    }

    public void setLdUrl(String value) {
        this.ldUrl = value;
    }

    public void setSdUrl(String value) {
        this.sdUrl = value;
    }

    public void setQhdUrl(String value) {
        this.qhdUrl = value;
    }

    public void setHdUrl(String value) {
        this.hdUrl = value;
    }

    public void setFhdUrl(String value) {
        this.fhdUrl = value;
    }

    public void setSourcePath(String value) {
        this.sourcePath = value;
    }

    public void setPlayable(boolean value) {
        this.playable = value;
    }

    public void setPlayUrl(String value) {
        this.playUrl = value;
    }

    public void setAudioId(String value) {
        this.audioId = value;
    }

    public void setFileHash(String value) {
        this.fileHash = value;
    }

    public void setAlbumId(long value) {
        this.albumId = value;
    }

    public void setId(int value) {
        this.id = value;
    }

    public void setLeHash(String value) {
        this.leHash = value;
    }

    public void setLeSize(int value) {
        this.leSize = value;
    }

    public void setSdSize(int value) {
        this.sdSize = value;
    }

    public void setHdSize(int value) {
        this.hdSize = value;
    }

    public void setSqHash(String value) {
        this.sqHash = value;
    }

    public void setSqSize(int value) {
        this.sqSize = value;
    }

    public void setRqHash(String value) {
        this.rqHash = value;
    }

    public void setRqSize(int value) {
        this.rqSize = value;
    }

    public void setMvInfo(String value) {
        this.mvInfo = value;
    }

    public void setModifiedDate(long value) {
        this.modifiedDate = value;
    }

    public void setTopic(String value) {
        this.topic = value;
    }

    public void setHistoryHeat(long value) {
        this.historyHeat = value;
    }

    public void setDuration(String value) {
        this.duration = value;
    }

    public void setPublishDate(String value) {
        this.publishDate = value;
    }

    public void setHighlightColor(int value) {
        this.highlightColor = value;
    }

    public void setPlaySourcePath(String value) {
        this.playSourcePath = value;
    }

    public void setFileId(long value) {
        this.fileId = value;
    }

    public void setPlayPath(String value) {
        this.playPath = value;
    }

    public void setHighlightedMvName(String value) {
        this.highlightedMvName = value;
    }

    public void setHighlightedSingerName(String value) {
        this.highlightedSingerName = value;
    }

    public void setMvType(int value) {
        this.mvType = value;
    }

    public void setMvTrack(int value) {
        this.mvTrack = value;
    }

    public void setSize(long value) {
        this.size = value;
    }

    public void setMixId(long value) {
        this.mixId = value;
    }

    private static long parseLong(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void setLdBackupUrls(String[] value) {
        this.ldBackupUrls = value;
    }

    public void setSdBackupUrls(String[] value) {
        this.sdBackupUrls = value;
    }

    public void setQhdBackupUrls(String[] value) {
        this.qhdBackupUrls = value;
    }

    public void setHdBackupUrls(String[] value) {
        this.hdBackupUrls = value;
    }

    public void setFhdBackupUrls(String[] value) {
        this.fhdBackupUrls = value;
    }

    public void setImageUrl(String value) {
        this.imageUrl = value;
    }

    public void setEntryType(String value) {
        this.entryType = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** All fields travel as this Serializable object, so a parceled MV comes back whole. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

    public static final Creator<MV> CREATOR = new Creator<MV>() {
        @Override
        public MV createFromParcel(Parcel source) {
            return (MV) source.readSerializable();
        }

        @Override
        public MV[] newArray(int size) {
            return new MV[size];
        }
    };

    /** A copy of this MV, so that a list keeps its own entry. */
    public MV copy() {
        try {
            return (MV) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

}
