package com.zaltatro.common.filemanager.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.framework.musicfees.entity.MusicTransParamEnenty;
import java.io.Serializable;

/**
 * A file the file manager knows: its path, hash, size and quality.
 */
public class KGFile implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    protected long fileId;
    protected long fileSize;
    protected long mixId;
    protected long duration;
    protected int sampleRate;
    protected String albumId;
    protected String sourceId;
    protected int sourceType;
    protected String source;
    protected String extra;
    protected int feeType;
    protected long sqSize;
    protected long hiResSize;
    protected long dsdSize;
    protected int type;
    protected int id;
    protected long audioId;
    protected MusicTransParamEnenty musicTransParamEnenty;
    protected long singerId;
    protected int classId;
    protected String path;
    protected String filePath;
    protected String displayName;
    protected String songName;
    /** The song's full name, "singer - song" as a file is named, which the local list splits into its singer and song. */
    protected String musicName;
    protected int bitrate;
    protected String fileName;
    protected String extName;
    protected String hash;
    protected String singerName;
    protected int fileType;
    protected String downloadUrl;
    protected int qualityType;
    protected int channels;
    protected String addedTime;
    protected int quality;
    protected String fileKey;
    protected String musicHash;
    protected String sourcePath;
    protected String albumName;
    protected String songPinyinName;
    protected int bitDepth;
    protected int downgradeQuality;
    protected boolean needUpdateInfo;
    protected String fileUrl;
    protected String sourceUrl;
    protected int fromType;
    protected String fileUserKey;
    protected String parentPath;
    protected String singerPinyinName;
    protected int nameCharType;
    protected int status;
    protected boolean networkFile;
    protected int viewMode;
    protected int rawBitsPerSample;
    protected String filePinyinName;
    protected String filePinyinNameSimple;
    protected String fileDigitName;
    protected String fileDigitNameSimple;
    protected String songPinyinNameSimple;
    protected String songDigitName;
    protected String songDigitNameSimple;
    protected String artistPart;
    protected String songPart;
    protected String artistInitials;
    protected String songInitials;
    protected String artistPrefix;
    protected String artistSuffix;
    protected String artistPrefixInitials;
    protected String artistSuffixInitials;
    protected String songPrefix;
    protected String songSuffix;
    protected String songPrefixInitials;
    protected String songSuffixInitials;
    protected boolean free;
    protected boolean chargeable;
    protected KGFile kgFile;
    protected boolean autoStart;
    protected String singerPinyinNameSimple;
    protected String singerDigitName;
    protected String singerDigitNameSimple;
    protected int sampleFormat;
    protected int downloadMode;
    protected boolean completedFlag;
    protected boolean needFee;
    protected int qualityCode;
    protected int trackNumber;
    protected String url;
    protected boolean fromLocal;
    protected String firstPart;
    protected String secondPart;
    protected String firstKeypad;
    protected String secondKeypad;
    protected String singerPinyinShort;
    protected String singerPinyinFull;
    protected String singerDigitsShort;
    protected String singerDigitsFull;
    protected String songPinyinShort;
    protected String songPinyinFull;
    protected String displayPinyinShort;
    protected String displayPinyinFull;
    protected String songDigitsShort;
    protected String songDigitsFull;
    protected String displayDigitsShort;
    protected String displayDigitsFull;
    protected String feeCode;
    protected String extraId;
    protected String md5;
    protected int qualityLevel;
    protected String downloadHash;
    protected String downloadSource;
    protected String sourceName;
    protected int errorCode;
    protected int trialFlag;
    protected int hashType;
    protected boolean cached;
    protected long addTime;
    protected boolean cloudFile;
    protected boolean encrypted;
    protected int listId;
    protected boolean local;
    protected int downloadState;
    protected int playFrom;
    protected boolean temporary;
    protected int sampleFmt;
    protected String lastModifyTime;
    protected int authorId;
    protected String thumbnail;
    protected boolean forceDownload;
    protected String queueKey;
    protected int resourceType;
    protected int downloadType;
    protected String resourceId;
    protected String sourceTag;
    protected String pinyinName;
    protected String pinyinNameSimple;
    protected String digitName;
    protected String digitNameSimple;
    protected boolean fromYueku;
    protected int specialFormat;
    protected boolean hasMv;
    protected boolean backgroundDownload;
    protected String fileSource;
    protected boolean paid;
    protected String playHash;
    protected String listenTag;
    protected boolean onlineFile;
    protected String resourceTag;
    protected String extraInfo;
    protected int chargeInfo;
    protected int payType;
    protected int songSource;
    protected boolean charged;
    protected int qualityInfo;
    protected int privilegeInfo;
    protected int price;
    protected int feeFlag;
    protected int extraFlag;
    protected long publishTime;
    protected int groupIndex;
    protected int privilege;
    protected String mimeType;
    protected long musicId;
    protected boolean liked;
    protected boolean secondPlay;
    protected boolean needPay;
    protected String key;
    protected String sizeText;
    protected String mvHash;
    protected String savePath;
    protected long songId;
    protected boolean preferDone;
    protected int directory;
    protected int retryTimes;
    protected String downloadKey;
    protected long formattedSize;
    protected boolean downloadModule;
    protected String storagePath;
    protected long cloudFileId;
    protected long hiResFileSize;
    protected long dsdFileSize;
    protected String thumbnailUrl;
    protected String imgUrl;
    protected String format;
    protected String album;
    protected String idString;
    protected boolean playable;
    protected String tempName;
    protected long groupId;
    protected boolean highQuality;
    protected boolean cacheable;
    protected int category;
    protected int lastModified;
    protected boolean notifyOnly;
    protected String extraKey;
    protected boolean newFile;
    protected String name;
    protected String fullHash;
    protected String audioKey;
    protected int artistHint;
    protected boolean streamable;
    protected int progress;
    protected String superQualityHash;
    protected int bitsPerSample;
    protected String feeKey;
    protected boolean externalImport;
    protected int codecType;
    protected String hiResHash;
    protected String superHash;
    protected String highestHash;
    protected int sqBitrate;
    protected int hiResBitrate;
    protected int dsdBitrate;
    protected String musicKey;
    protected int fileState;
    protected boolean shareModule;
    protected int fileSourceType;
    protected String fileExtension;
    protected long netDuration;
    protected String fileSizeString;
    protected long downloadedSize;
    protected boolean formYueku;
    protected int playMode;
    protected long downloadSize;
    protected int sdType;
    protected long albumID;
    protected int qualityMask;
    protected long albumAudioID;
    protected String taskKey;
    protected int hash320;
    protected String standardQualityHash;
    protected long cloudId;
    protected int pinyinType;
    protected String originTitle;
    protected String mainTitle;
    protected String originSinger;
    protected String mainSinger;
    protected String lyricist;
    protected String arranger;
    protected String composer;
    protected String producer;
    protected String hashKey;
    protected String downloadTag;
    protected String extraParams;
    protected boolean feeDownload;

    public KGFile() {
    }

    public KGFile(String filePath) {
        this.filePath = filePath;
    }

    /** Puts the song data of music (its names, album, ids and length) on file; the file's own data stays. */
    public void bindMusic(KGFile file, KGMusic music) {
        if (file == null || music == null) {
            return;
        }
        file.musicId = music.getMusicId();
        file.mixId = music.getMixId();
        file.displayName = music.getDisplayName();
        file.songName = music.getSongName();
        file.singerName = music.getSingerName();
        file.albumName = music.getAlbumName();
        file.albumId = music.getAlbumId();
        if (file.duration <= 0) {
            file.duration = music.getDuration();
        }
        if (TextUtils.isEmpty(file.sourcePath)) {
            file.sourcePath = music.getSourcePath();
        }
    }

    public void fillMusicInfo(KGFile file, KGMusic music) {
        bindMusic(file, music);
    }

    /** A song for this file, carrying the song data that bindMusic puts on a file, with this file bound to it. */
    public KGMusic toKGMusic() {
        KGMusic music = new KGMusic();
        music.setMusicId(musicId);
        music.setMixId(mixId);
        music.setDisplayName(getDisplayName());
        music.setSongName(songName);
        music.setSingerName(singerName);
        music.setAlbumName(albumName);
        if (albumId != null) {
            music.setAlbumId(albumId);
        }
        music.setDuration(duration);
        music.setSourcePath(sourcePath);
        music.setHash(hash);
        music.setFileSize(fileSize);
        music.setFile(this);
        return music;
    }

    public long getFileId() {
        return fileId;
    }

    public String getFilePath() {
        return filePath;
    }

    /** The file lies in a folder the scan excludes (ScanConfig's excluded folders, FileTypeUtils.containsExcludedPath). */
    public boolean isExcluded() {
        return !TextUtils.isEmpty(filePath) && com.zaltatro.framework.scan.FileTypeUtils.containsExcludedPath(filePath.toLowerCase());
    }

    /** The file's path: the one that the DAO stores as filepath and the scan sets through setPath. */
    public String getPath() {
        return filePath;
    }

    /** The file's key: its record's fileuserkey (KGFileDao), under each of its names. */
    public String getKey() {
        return fileUserKey;
    }

    public String getHash() {
        return hash;
    }

    public int getQuality() {
        return quality;
    }

    public String getFileKey() {
        return fileUserKey;
    }

    public String getFileHash() {
        return hash;
    }

    public int getFileType() {
        return fileType;
    }

    public long getFileSize() {
        return fileSize;
    }

    /** The music hash, which the record keeps apart from the file hash (musichash, filehash); the file's hash where none was set. */
    public String getMusicHash() {
        return musicHash != null ? musicHash : hash;
    }

    public int getBitrate() {
        return bitrate;
    }

    /** The shown name; a file read from the database has it as its music name (the musicname column). */
    public String getDisplayName() {
        return displayName != null ? displayName : musicName;
    }

    public String getFileName() {
        return fileName;
    }

    public long getMixId() {
        return mixId;
    }

    public int getQualityType() {
        return qualityType;
    }

    public String getExtension() {
        return extName;
    }

    public String getSongName() {
        return songName;
    }

    public String getExtName() {
        return extName;
    }

    public int getClassId() {
        return classId;
    }

    public long getDuration() {
        return duration;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public String getSingerName() {
        return singerName;
    }

    public String getSinger() {
        return singerName;
    }

    public long getSize() {
        return fileSize;
    }

    public String getAlbumId() {
        return albumId;
    }

    public String getMimeType() {
        return mimeType;
    }

    public int getBitDepth() {
        return bitDepth;
    }

    public int getChannels() {
        return channels;
    }

    public String getSourceId() {
        return sourceId;
    }

    public String getMusicName() {
        return musicName;
    }

    public String getSingerPinyinName() {
        return singerPinyinName;
    }

    public String getSongPinyinName() {
        return songPinyinName;
    }

    public String getSizeText() {
        return sizeText;
    }

    public String getMvHash() {
        return mvHash;
    }

    public String getUrl() {
        return url;
    }

    public String getFileUserKey() {
        return fileUserKey;
    }

    public int getSourceType() {
        return sourceType;
    }

    public boolean isAutoStart() {
        return autoStart;
    }

    public String getFilePinyinName() {
        return filePinyinName;
    }

    public String getFilePinyinNameSimple() {
        return filePinyinNameSimple;
    }

    public String getFileDigitName() {
        return fileDigitName;
    }

    public String getFileDigitNameSimple() {
        return fileDigitNameSimple;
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

    public String getSongPinyinNameSimple() {
        return songPinyinNameSimple;
    }

    public String getSongDigitName() {
        return songDigitName;
    }

    public String getSongDigitNameSimple() {
        return songDigitNameSimple;
    }

    public int getQualityLevel() {
        return qualityLevel;
    }

    public String getTrackName() {
        return songName;
    }

    public String getSavePath() {
        return savePath;
    }

    public long getSongId() {
        return songId;
    }

    public boolean isPreferDone() {
        return preferDone;
    }

    public int getDirectory() {
        return directory;
    }

    public int getRetryTimes() {
        return retryTimes;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public int getNameCharType() {
        return nameCharType;
    }

    public int getSampleFormat() {
        return sampleFormat;
    }

    public long getAddTime() {
        return addTime;
    }

    public String getDownloadKey() {
        return downloadKey;
    }

    public String getArtistName() {
        return singerName;
    }

    public long getFormattedSize() {
        return formattedSize;
    }

    public boolean isDownloadModule() {
        return downloadModule;
    }

    public String getDownloadSource() {
        return downloadSource;
    }

    public String getStoragePath() {
        return storagePath;
    }

    public String getAlbumName() {
        return albumName;
    }

    public String getSourceName() {
        return sourceName;
    }

    public String getSource() {
        return source;
    }

    public String getExtra() {
        return extra;
    }

    /** The music name, which the scanner splits into singer and song as a downloaded file is saved. */
    public String getTitle() {
        return musicName;
    }

    public int getSampleFmt() {
        return sampleFmt;
    }

    public int getRawBitsPerSample() {
        return rawBitsPerSample;
    }

    public String getHashValue() {
        return hash;
    }

    public long getCloudFileId() {
        return cloudFileId;
    }

    public String getLocalPath() {
        return filePath;
    }

    public String getLocalFilePath() {
        return filePath;
    }

    public int getFeeType() {
        return feeType;
    }

    public long getSqSize() {
        return sqSize;
    }

    public long getHiResSize() {
        return hiResSize;
    }

    public long getDsdSize() {
        return dsdSize;
    }

    public long getSqFileSize() {
        return sqSize;
    }

    public long getHiResFileSize() {
        return hiResFileSize;
    }

    public long getDsdFileSize() {
        return dsdFileSize;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getCoverUrl() {
        return imgUrl;
    }

    public int getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public String getFormat() {
        return format;
    }

    public String getAlbum() {
        return album;
    }

    public String getArtist() {
        return singerName;
    }

    public String getIdString() {
        return idString;
    }

    public boolean isPlayable() {
        return playable;
    }

    public String getTempName() {
        return tempName;
    }

    public String getSourceTag() {
        return sourceTag;
    }

    public long getGroupId() {
        return groupId;
    }

    public boolean isHighQuality() {
        return highQuality;
    }

    public boolean isCacheable() {
        return cacheable;
    }

    public int getCategory() {
        return category;
    }

    public int getLastModified() {
        return lastModified;
    }

    public boolean isNotifyOnly() {
        return notifyOnly;
    }

    public String getExtraKey() {
        return extraKey;
    }

    public boolean isNewFile() {
        return newFile;
    }

    public String getName() {
        return name;
    }

    public String getFullHash() {
        return fullHash;
    }

    public String getAudioKey() {
        return audioKey;
    }

    public long getAudioId() {
        return audioId;
    }

    /** The artist the file is recorded with, which a scan keeps when the name gives none. */
    public String getArtistHint() {
        return singerName;
    }

    public boolean isStreamable() {
        return streamable;
    }

    public int getProgress() {
        return progress;
    }

    public String getSuperQualityHash() {
        return superQualityHash;
    }

    public int getBitsPerSample() {
        return bitsPerSample;
    }

    public String getFeeKey() {
        return feeKey;
    }

    public boolean isExternalImport() {
        return externalImport;
    }

    public int getCodecType() {
        return codecType;
    }

    public String getHiResHash() {
        return hiResHash;
    }

    public String getSuperHash() {
        return superHash;
    }

    public String getHighestHash() {
        return highestHash;
    }

    public int getSqBitrate() {
        return sqBitrate;
    }

    public int getHiResBitrate() {
        return hiResBitrate;
    }

    public int getDsdBitrate() {
        return dsdBitrate;
    }

    public String getMusicKey() {
        return musicKey;
    }

    public int getFileState() {
        return fileState;
    }

    public boolean isShareModule() {
        return shareModule;
    }

    public int getFileSourceType() {
        return fileSourceType;
    }

    public String getFileExtension() {
        return fileExtension;
    }

    public long getMusicId() {
        return musicId;
    }

    public long getNetDuration() {
        return netDuration;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getFileSizeString() {
        return fileSizeString;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public int getDownloadMode() {
        return downloadMode;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public int getAuthorId() {
        return authorId;
    }

    public boolean isFormYueku() {
        return formYueku;
    }

    public int getPlayMode() {
        return playMode;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public String getAddedTime() {
        return addedTime;
    }

    /** The quality type the fee checks match a file on (qualitytype, as KGFileDao fills it). */
    public int getSdType() {
        return qualityType;
    }

    public long getAlbumID() {
        return albumID;
    }

    public int getPrivilege() {
        return privilege;
    }

    public int getQualityMask() {
        return qualityMask;
    }

    public long getAlbumAudioID() {
        return albumAudioID;
    }

    public MusicTransParamEnenty getMusicTransParamEnenty() {
        return musicTransParamEnenty;
    }

    public String getTaskKey() {
        return taskKey;
    }

    public String getLastModifyTime() {
        return lastModifyTime;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public long getAlbumAudioId() {
        return mixId;
    }

    public String getListenTag() {
        return listenTag;
    }

    public String getStandardQualityHash() {
        return standardQualityHash;
    }

    public boolean isCloudFile() {
        return cloudFile;
    }

    public String getSingerPinyin() {
        return singerPinyinName;
    }

    public long getSingerId() {
        return singerId;
    }

    public String getSongNameInitials() {
        return songPinyinNameSimple;
    }

    public String getSingerInitials() {
        return singerPinyinNameSimple;
    }

    public long getCloudId() {
        return cloudId;
    }

    public String getParentPath() {
        return parentPath;
    }

    public String getTitlePinyin() {
        return songPinyinName;
    }

    public int getPinyinType() {
        return pinyinType;
    }

    public String getOriginTitle() {
        return originTitle;
    }

    public String getMainTitle() {
        return mainTitle;
    }

    public String getOriginSinger() {
        return originSinger;
    }

    public String getMainSinger() {
        return mainSinger;
    }

    public String getMainTitlePinyin() {
        return songPinyinNameSimple;
    }

    public String getMainSingerPinyin() {
        return singerPinyinNameSimple;
    }

    public String getOriginTitlePinyin() {
        return songPinyinName;
    }

    public String getOriginSingerPinyin() {
        return singerPinyinName;
    }

    public String getSongNameInitialDigits() {
        return songDigitNameSimple;
    }

    public String getSingerInitialDigits() {
        return singerDigitNameSimple;
    }

    public String getSongNameDigits() {
        return songDigitName;
    }

    public String getSingerDigits() {
        return singerDigitName;
    }

    public String getSongNamePinyin() {
        return songPinyinName;
    }

    public String getSongNameFullPinyin() {
        return songPinyinName;
    }

    public String getSingerFullPinyin() {
        return singerPinyinName;
    }

    public String getSongNameSpelling() {
        return songPinyinName;
    }

    public String getSongNameShortSpelling() {
        return songPinyinNameSimple;
    }

    public String getSingerSpelling() {
        return singerPinyinName;
    }

    public String getSingerShortSpelling() {
        return singerPinyinNameSimple;
    }

    public String getLyricist() {
        return lyricist;
    }

    public String getArranger() {
        return arranger;
    }

    public String getComposer() {
        return composer;
    }

    public String getProducer() {
        return producer;
    }

    public String getHashKey() {
        return hashKey;
    }

    public int getQualityCode() {
        return qualityCode;
    }

    public void setClassId(int value) {
        this.classId = value;
    }

    public void setPath(String value) {
        this.filePath = value;
    }

    public void setFilePath(String value) {
        this.filePath = value;
    }

    public void setKey(String value) {
        this.fileUserKey = value;
    }

    public void setName(String value) {
        this.name = value;
    }

    public void setDisplayName(String value) {
        this.displayName = value;
    }

    public void setSourceType(int value) {
        this.sourceType = value;
    }

    public void setSongName(String value) {
        this.songName = value;
    }

    public void setMusicName(String value) {
        this.musicName = value;
    }

    public void setBitrate(long value) {
        this.bitrate = (int) value;
    }

    public void setFileName(String value) {
        this.fileName = value;
    }

    public void setExtName(String value) {
        this.extName = value;
    }

    public void setSource(String value) {
        this.source = value;
    }

    public void setSource(int value) {
        this.source = String.valueOf(value);
    }

    public void setSampleRate(int value) {
        this.sampleRate = value;
    }

    public void setDuration(long value) {
        this.duration = value;
    }

    public void setFileSize(String value) {
        this.fileSize = parseLong(value);
    }

    public void setFileSize(long value) {
        this.fileSize = value;
    }

    public void setExtension(String value) {
        this.extName = value;
    }

    public void setFileHash(String value) {
        this.hash = value;
    }

    public void setSingerName(String value) {
        this.singerName = value;
    }

    public void setArtist(String value) {
        this.singerName = value;
    }

    public void setFileType(int value) {
        this.fileType = value;
    }

    public void setDownloadUrl(String value) {
        this.downloadUrl = value;
    }

    public void setFileId(long value) {
        this.fileId = value;
    }

    public void setQualityType(int value) {
        this.qualityType = value;
    }

    public void setChannels(int value) {
        this.channels = value;
    }

    public void setAddedTime(String value) {
        this.addedTime = value;
    }

    public void setQuality(int value) {
        this.quality = value;
    }

    public void setFileKey(String value) {
        this.fileUserKey = value;
    }

    public void setSourcePath(String value) {
        this.sourcePath = value;
    }

    public void setSinger(String value) {
        this.singerName = value;
    }

    public void setAlbumName(String value) {
        this.albumName = value;
    }

    public void setSongPinyinName(String value) {
        this.songPinyinName = value;
    }

    public void setBitDepth(int value) {
        this.bitDepth = value;
    }

    public void setDowngradeQuality(int value) {
        this.downgradeQuality = value;
    }

    public void setNeedUpdateInfo(boolean value) {
        this.needUpdateInfo = value;
    }

    public void setFileUrl(String value) {
        this.fileUrl = value;
    }

    public void setSourceUrl(String value) {
        this.sourceUrl = value;
    }

    public void setFromType(int value) {
        this.fromType = value;
    }

    public void setFileUserKey(String value) {
        this.fileUserKey = value;
    }

    public void setParentPath(String value) {
        this.parentPath = value;
    }

    public void setMusicHash(String value) {
        this.musicHash = value;
        if (TextUtils.isEmpty(hash)) {
            this.hash = value;
        }
    }

    public void setSingerPinyinName(String value) {
        this.singerPinyinName = value;
    }

    public void setNameCharType(int value) {
        this.nameCharType = value;
    }

    public void setTrackName(String value) {
        this.songName = value;
    }

    public void setHash(String value) {
        this.hash = value;
    }

    public void setStatus(int value) {
        this.status = value;
    }

    public void setNetworkFile(boolean value) {
        this.networkFile = value;
    }

    public void setViewMode(int value) {
        this.viewMode = value;
    }

    public void setRawBitsPerSample(int value) {
        this.rawBitsPerSample = value;
    }

    public void setFilePinyinName(String value) {
        this.filePinyinName = value;
    }

    public void setFilePinyinNameSimple(String value) {
        this.filePinyinNameSimple = value;
    }

    public void setFileDigitName(String value) {
        this.fileDigitName = value;
    }

    public void setFileDigitNameSimple(String value) {
        this.fileDigitNameSimple = value;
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

    public void setArtistPart(String value) {
        this.artistPart = value;
    }

    public void setSongPart(String value) {
        this.songPart = value;
    }

    public void setArtistInitials(String value) {
        this.artistInitials = value;
    }

    public void setSongInitials(String value) {
        this.songInitials = value;
    }

    public void setArtistPrefix(String value) {
        this.artistPrefix = value;
    }

    public void setArtistSuffix(String value) {
        this.artistSuffix = value;
    }

    public void setArtistPrefixInitials(String value) {
        this.artistPrefixInitials = value;
    }

    public void setArtistSuffixInitials(String value) {
        this.artistSuffixInitials = value;
    }

    public void setSongPrefix(String value) {
        this.songPrefix = value;
    }

    public void setSongSuffix(String value) {
        this.songSuffix = value;
    }

    public void setSongPrefixInitials(String value) {
        this.songPrefixInitials = value;
    }

    public void setSongSuffixInitials(String value) {
        this.songSuffixInitials = value;
    }

    public void setFree(boolean value) {
        this.free = value;
    }

    public void setChargeable(boolean value) {
        this.chargeable = value;
    }

    public void setTitle(String value) {
        this.songName = value;
    }

    public void setAutoStart(boolean value) {
        this.autoStart = value;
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

    public void setSampleFormat(int value) {
        this.sampleFormat = value;
    }

    public void setDownloadMode(int value) {
        this.downloadMode = value;
    }

    public void setCompletedFlag(boolean value) {
        this.completedFlag = value;
    }

    public void setNeedFee(boolean value) {
        this.needFee = value;
    }

    public void setQualityCode(int value) {
        this.qualityCode = value;
    }

    public void setTrackNumber(int value) {
        this.trackNumber = value;
    }

    public void setUrl(String value) {
        this.url = value;
    }

    public void setFromLocal(boolean value) {
        this.fromLocal = value;
    }

    public void setFirstPart(String value) {
        this.firstPart = value;
    }

    public void setSecondPart(String value) {
        this.secondPart = value;
    }

    public void setFirstKeypad(String value) {
        this.firstKeypad = value;
    }

    public void setSecondKeypad(String value) {
        this.secondKeypad = value;
    }

    public void setSingerPinyinShort(String value) {
        this.singerPinyinShort = value;
    }

    public void setSingerPinyinFull(String value) {
        this.singerPinyinFull = value;
    }

    public void setSingerDigitsShort(String value) {
        this.singerDigitsShort = value;
    }

    public void setSingerDigitsFull(String value) {
        this.singerDigitsFull = value;
    }

    public void setSongPinyinShort(String value) {
        this.songPinyinShort = value;
    }

    public void setSongPinyinFull(String value) {
        this.songPinyinFull = value;
    }

    public void setDisplayPinyinShort(String value) {
        this.displayPinyinShort = value;
    }

    public void setDisplayPinyinFull(String value) {
        this.displayPinyinFull = value;
    }

    public void setQualityLevel(int value) {
        this.qualityLevel = value;
    }

    public void setDownloadHash(String value) {
        this.downloadHash = value;
    }

    public void setDownloadSource(String value) {
        this.downloadSource = value;
    }

    public void setSourceName(String value) {
        this.sourceName = value;
    }

    public void setErrorCode(int value) {
        this.errorCode = value;
    }

    public void setTrialFlag(int value) {
        this.trialFlag = value;
    }

    public void setHashType(int value) {
        this.hashType = value;
    }

    public void setCached(boolean value) {
        this.cached = value;
    }

    public void setAddTime(long value) {
        this.addTime = value;
    }

    public void setCloudFile(boolean value) {
        this.cloudFile = value;
    }

    public void setEncrypted(boolean value) {
        this.encrypted = value;
    }

    public void setListId(int value) {
        this.listId = value;
    }

    public void setLocal(boolean value) {
        this.local = value;
    }

    public void setDownloadState(int value) {
        this.downloadState = value;
    }

    public void setPlayFrom(int value) {
        this.playFrom = value;
    }

    public void setTemporary(boolean value) {
        this.temporary = value;
    }

    public void setSampleFmt(int value) {
        this.sampleFmt = value;
    }

    public void setLastModifyTime(String value) {
        this.lastModifyTime = value;
    }

    public void setAuthorId(int value) {
        this.authorId = value;
    }

    public void setThumbnail(String value) {
        this.thumbnail = value;
    }

    public void setForceDownload(boolean value) {
        this.forceDownload = value;
    }

    public void setQueueKey(String value) {
        this.queueKey = value;
    }

    public void setResourceType(int value) {
        this.resourceType = value;
    }

    public void setDownloadType(int value) {
        this.downloadType = value;
    }

    public void setResourceId(String value) {
        this.resourceId = value;
    }

    public void setSourceTag(String value) {
        this.sourceTag = value;
    }

    public void setPinyinName(String value) {
        this.pinyinName = value;
    }

    public void setPinyinNameSimple(String value) {
        this.pinyinNameSimple = value;
    }

    public void setDigitName(String value) {
        this.digitName = value;
    }

    public void setDigitNameSimple(String value) {
        this.digitNameSimple = value;
    }

    public void setAlbumId(String value) {
        this.albumId = value;
    }

    public void setFromYueku(boolean value) {
        this.fromYueku = value;
    }

    public void setSpecialFormat(int value) {
        this.specialFormat = value;
    }

    /** Whether the scan found this file to be of a special format (FileTypeUtils.isSpecialFormat). */
    public boolean isSpecialFile() {
        return specialFormat != 0;
    }

    public void setHasMv(boolean value) {
        this.hasMv = value;
    }

    public void setBackgroundDownload(boolean value) {
        this.backgroundDownload = value;
    }

    public void setFileSource(String value) {
        this.fileSource = value;
    }

    public void setPaid(boolean value) {
        this.paid = value;
    }

    public void setPlayHash(String value) {
        this.playHash = value;
    }

    public void setListenTag(String value) {
        this.listenTag = value;
    }

    public void setOnlineFile(boolean value) {
        this.onlineFile = value;
    }

    public void setResourceTag(String value) {
        this.resourceTag = value;
    }

    public void setType(int value) {
        this.type = value;
    }

    public void setExtraInfo(String value) {
        this.extraInfo = value;
    }

    /** A song's int extra info (KGMusic.getExtraInfo), kept as its text. */
    public void setExtraInfo(int value) {
        this.extraInfo = String.valueOf(value);
    }

    public void setChargeInfo(int value) {
        this.chargeInfo = value;
    }

    public void setPayType(int value) {
        this.payType = value;
    }

    public void setMusicTransParamEnenty(MusicTransParamEnenty value) {
        this.musicTransParamEnenty = value;
    }

    public void setSongSource(int value) {
        this.songSource = value;
    }

    public void setCharged(boolean value) {
        this.charged = value;
    }

    public void setQualityInfo(int value) {
        this.qualityInfo = value;
    }

    public void setMixId(long value) {
        this.mixId = value;
    }

    public void setHashValue(String value) {
        this.hash = value;
    }

    public void setPrivilegeInfo(int value) {
        this.privilegeInfo = value;
    }

    public void setPrice(int value) {
        this.price = value;
    }

    public void setFeeFlag(int value) {
        this.feeFlag = value;
    }

    public void setExtraFlag(int value) {
        this.extraFlag = value;
    }

    public void setAlbumAudioId(long value) {
        this.mixId = value;
    }

    public void setPublishTime(long value) {
        this.publishTime = value;
    }

    public void setGroupIndex(int value) {
        this.groupIndex = value;
    }

    public void setPrivilege(int value) {
        this.privilege = value;
    }

    public void setMimeType(String value) {
        this.mimeType = value;
    }

    public void setFeeType(int value) {
        this.feeType = value;
    }

    public void setMusicId(long value) {
        this.musicId = value;
    }

    public void setLiked(boolean value) {
        this.liked = value;
    }

    public void setSecondPlay(boolean value) {
        this.secondPlay = value;
    }

    public void setNeedPay(boolean value) {
        this.needPay = value;
    }

    private static long parseLong(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    protected KGFile(Parcel in) {
        fileId = in.readLong();
        fileSize = in.readLong();
        mixId = in.readLong();
        duration = in.readLong();
        sampleRate = in.readInt();
        albumId = in.readString();
        sourceId = in.readString();
        sourceType = in.readInt();
        source = in.readString();
        extra = in.readString();
        feeType = in.readInt();
        sqSize = in.readLong();
        hiResSize = in.readLong();
        dsdSize = in.readLong();
        type = in.readInt();
        id = in.readInt();
        audioId = in.readLong();
        musicTransParamEnenty = (MusicTransParamEnenty) in.readValue(KGFile.class.getClassLoader());
        singerId = in.readLong();
        classId = in.readInt();
        path = in.readString();
        filePath = in.readString();
        displayName = in.readString();
        songName = in.readString();
        musicName = in.readString();
        bitrate = in.readInt();
        fileName = in.readString();
        extName = in.readString();
        hash = in.readString();
        singerName = in.readString();
        fileType = in.readInt();
        downloadUrl = in.readString();
        qualityType = in.readInt();
        channels = in.readInt();
        addedTime = in.readString();
        quality = in.readInt();
        fileKey = in.readString();
        sourcePath = in.readString();
        albumName = in.readString();
        songPinyinName = in.readString();
        bitDepth = in.readInt();
        downgradeQuality = in.readInt();
        needUpdateInfo = in.readInt() != 0;
        fileUrl = in.readString();
        sourceUrl = in.readString();
        fromType = in.readInt();
        fileUserKey = in.readString();
        parentPath = in.readString();
        singerPinyinName = in.readString();
        nameCharType = in.readInt();
        status = in.readInt();
        networkFile = in.readInt() != 0;
        viewMode = in.readInt();
        rawBitsPerSample = in.readInt();
        filePinyinName = in.readString();
        filePinyinNameSimple = in.readString();
        fileDigitName = in.readString();
        fileDigitNameSimple = in.readString();
        songPinyinNameSimple = in.readString();
        songDigitName = in.readString();
        songDigitNameSimple = in.readString();
        artistPart = in.readString();
        songPart = in.readString();
        artistInitials = in.readString();
        songInitials = in.readString();
        artistPrefix = in.readString();
        artistSuffix = in.readString();
        artistPrefixInitials = in.readString();
        artistSuffixInitials = in.readString();
        songPrefix = in.readString();
        songSuffix = in.readString();
        songPrefixInitials = in.readString();
        songSuffixInitials = in.readString();
        free = in.readInt() != 0;
        chargeable = in.readInt() != 0;
        kgFile = (KGFile) in.readValue(KGFile.class.getClassLoader());
        autoStart = in.readInt() != 0;
        singerPinyinNameSimple = in.readString();
        singerDigitName = in.readString();
        singerDigitNameSimple = in.readString();
        sampleFormat = in.readInt();
        downloadMode = in.readInt();
        completedFlag = in.readInt() != 0;
        needFee = in.readInt() != 0;
        qualityCode = in.readInt();
        trackNumber = in.readInt();
        url = in.readString();
        fromLocal = in.readInt() != 0;
        firstPart = in.readString();
        secondPart = in.readString();
        firstKeypad = in.readString();
        secondKeypad = in.readString();
        singerPinyinShort = in.readString();
        singerPinyinFull = in.readString();
        singerDigitsShort = in.readString();
        singerDigitsFull = in.readString();
        songPinyinShort = in.readString();
        songPinyinFull = in.readString();
        displayPinyinShort = in.readString();
        displayPinyinFull = in.readString();
        qualityLevel = in.readInt();
        downloadHash = in.readString();
        downloadSource = in.readString();
        sourceName = in.readString();
        errorCode = in.readInt();
        trialFlag = in.readInt();
        hashType = in.readInt();
        cached = in.readInt() != 0;
        addTime = in.readLong();
        cloudFile = in.readInt() != 0;
        encrypted = in.readInt() != 0;
        listId = in.readInt();
        local = in.readInt() != 0;
        downloadState = in.readInt();
        playFrom = in.readInt();
        temporary = in.readInt() != 0;
        sampleFmt = in.readInt();
        lastModifyTime = in.readString();
        authorId = in.readInt();
        thumbnail = in.readString();
        forceDownload = in.readInt() != 0;
        queueKey = in.readString();
        resourceType = in.readInt();
        downloadType = in.readInt();
        resourceId = in.readString();
        sourceTag = in.readString();
        pinyinName = in.readString();
        pinyinNameSimple = in.readString();
        digitName = in.readString();
        digitNameSimple = in.readString();
        fromYueku = in.readInt() != 0;
        specialFormat = in.readInt();
        hasMv = in.readInt() != 0;
        backgroundDownload = in.readInt() != 0;
        fileSource = in.readString();
        paid = in.readInt() != 0;
        playHash = in.readString();
        listenTag = in.readString();
        onlineFile = in.readInt() != 0;
        resourceTag = in.readString();
        extraInfo = in.readString();
        chargeInfo = in.readInt();
        payType = in.readInt();
        songSource = in.readInt();
        charged = in.readInt() != 0;
        qualityInfo = in.readInt();
        privilegeInfo = in.readInt();
        price = in.readInt();
        feeFlag = in.readInt();
        extraFlag = in.readInt();
        publishTime = in.readLong();
        groupIndex = in.readInt();
        privilege = in.readInt();
        mimeType = in.readString();
        musicId = in.readLong();
        liked = in.readInt() != 0;
        secondPlay = in.readInt() != 0;
        needPay = in.readInt() != 0;
        key = in.readString();
        sizeText = in.readString();
        mvHash = in.readString();
        savePath = in.readString();
        songId = in.readLong();
        preferDone = in.readInt() != 0;
        directory = in.readInt();
        retryTimes = in.readInt();
        downloadKey = in.readString();
        formattedSize = in.readLong();
        downloadModule = in.readInt() != 0;
        storagePath = in.readString();
        cloudFileId = in.readLong();
        hiResFileSize = in.readLong();
        dsdFileSize = in.readLong();
        thumbnailUrl = in.readString();
        imgUrl = in.readString();
        format = in.readString();
        album = in.readString();
        idString = in.readString();
        playable = in.readInt() != 0;
        tempName = in.readString();
        groupId = in.readLong();
        highQuality = in.readInt() != 0;
        cacheable = in.readInt() != 0;
        category = in.readInt();
        lastModified = in.readInt();
        notifyOnly = in.readInt() != 0;
        extraKey = in.readString();
        newFile = in.readInt() != 0;
        name = in.readString();
        fullHash = in.readString();
        audioKey = in.readString();
        artistHint = in.readInt();
        streamable = in.readInt() != 0;
        progress = in.readInt();
        superQualityHash = in.readString();
        bitsPerSample = in.readInt();
        feeKey = in.readString();
        externalImport = in.readInt() != 0;
        codecType = in.readInt();
        hiResHash = in.readString();
        superHash = in.readString();
        highestHash = in.readString();
        sqBitrate = in.readInt();
        hiResBitrate = in.readInt();
        dsdBitrate = in.readInt();
        musicKey = in.readString();
        fileState = in.readInt();
        shareModule = in.readInt() != 0;
        fileSourceType = in.readInt();
        fileExtension = in.readString();
        netDuration = in.readLong();
        fileSizeString = in.readString();
        downloadedSize = in.readLong();
        formYueku = in.readInt() != 0;
        playMode = in.readInt();
        downloadSize = in.readLong();
        sdType = in.readInt();
        albumID = in.readLong();
        qualityMask = in.readInt();
        albumAudioID = in.readLong();
        taskKey = in.readString();
        hash320 = in.readInt();
        standardQualityHash = in.readString();
        cloudId = in.readLong();
        pinyinType = in.readInt();
        originTitle = in.readString();
        mainTitle = in.readString();
        originSinger = in.readString();
        mainSinger = in.readString();
        lyricist = in.readString();
        arranger = in.readString();
        composer = in.readString();
        producer = in.readString();
        hashKey = in.readString();
        songDigitsShort = in.readString();
        songDigitsFull = in.readString();
        displayDigitsShort = in.readString();
        displayDigitsFull = in.readString();
        feeCode = in.readString();
        extraId = in.readString();
        md5 = in.readString();
        musicHash = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(fileId);
        dest.writeLong(fileSize);
        dest.writeLong(mixId);
        dest.writeLong(duration);
        dest.writeInt(sampleRate);
        dest.writeString(albumId);
        dest.writeString(sourceId);
        dest.writeInt(sourceType);
        dest.writeString(source);
        dest.writeString(extra);
        dest.writeInt(feeType);
        dest.writeLong(sqSize);
        dest.writeLong(hiResSize);
        dest.writeLong(dsdSize);
        dest.writeInt(type);
        dest.writeInt(id);
        dest.writeLong(audioId);
        dest.writeValue(musicTransParamEnenty);
        dest.writeLong(singerId);
        dest.writeInt(classId);
        dest.writeString(path);
        dest.writeString(filePath);
        dest.writeString(displayName);
        dest.writeString(songName);
        dest.writeString(musicName);
        dest.writeInt(bitrate);
        dest.writeString(fileName);
        dest.writeString(extName);
        dest.writeString(hash);
        dest.writeString(singerName);
        dest.writeInt(fileType);
        dest.writeString(downloadUrl);
        dest.writeInt(qualityType);
        dest.writeInt(channels);
        dest.writeString(addedTime);
        dest.writeInt(quality);
        dest.writeString(fileKey);
        dest.writeString(sourcePath);
        dest.writeString(albumName);
        dest.writeString(songPinyinName);
        dest.writeInt(bitDepth);
        dest.writeInt(downgradeQuality);
        dest.writeInt(needUpdateInfo ? 1 : 0);
        dest.writeString(fileUrl);
        dest.writeString(sourceUrl);
        dest.writeInt(fromType);
        dest.writeString(fileUserKey);
        dest.writeString(parentPath);
        dest.writeString(singerPinyinName);
        dest.writeInt(nameCharType);
        dest.writeInt(status);
        dest.writeInt(networkFile ? 1 : 0);
        dest.writeInt(viewMode);
        dest.writeInt(rawBitsPerSample);
        dest.writeString(filePinyinName);
        dest.writeString(filePinyinNameSimple);
        dest.writeString(fileDigitName);
        dest.writeString(fileDigitNameSimple);
        dest.writeString(songPinyinNameSimple);
        dest.writeString(songDigitName);
        dest.writeString(songDigitNameSimple);
        dest.writeString(artistPart);
        dest.writeString(songPart);
        dest.writeString(artistInitials);
        dest.writeString(songInitials);
        dest.writeString(artistPrefix);
        dest.writeString(artistSuffix);
        dest.writeString(artistPrefixInitials);
        dest.writeString(artistSuffixInitials);
        dest.writeString(songPrefix);
        dest.writeString(songSuffix);
        dest.writeString(songPrefixInitials);
        dest.writeString(songSuffixInitials);
        dest.writeInt(free ? 1 : 0);
        dest.writeInt(chargeable ? 1 : 0);
        dest.writeValue(kgFile);
        dest.writeInt(autoStart ? 1 : 0);
        dest.writeString(singerPinyinNameSimple);
        dest.writeString(singerDigitName);
        dest.writeString(singerDigitNameSimple);
        dest.writeInt(sampleFormat);
        dest.writeInt(downloadMode);
        dest.writeInt(completedFlag ? 1 : 0);
        dest.writeInt(needFee ? 1 : 0);
        dest.writeInt(qualityCode);
        dest.writeInt(trackNumber);
        dest.writeString(url);
        dest.writeInt(fromLocal ? 1 : 0);
        dest.writeString(firstPart);
        dest.writeString(secondPart);
        dest.writeString(firstKeypad);
        dest.writeString(secondKeypad);
        dest.writeString(singerPinyinShort);
        dest.writeString(singerPinyinFull);
        dest.writeString(singerDigitsShort);
        dest.writeString(singerDigitsFull);
        dest.writeString(songPinyinShort);
        dest.writeString(songPinyinFull);
        dest.writeString(displayPinyinShort);
        dest.writeString(displayPinyinFull);
        dest.writeInt(qualityLevel);
        dest.writeString(downloadHash);
        dest.writeString(downloadSource);
        dest.writeString(sourceName);
        dest.writeInt(errorCode);
        dest.writeInt(trialFlag);
        dest.writeInt(hashType);
        dest.writeInt(cached ? 1 : 0);
        dest.writeLong(addTime);
        dest.writeInt(cloudFile ? 1 : 0);
        dest.writeInt(encrypted ? 1 : 0);
        dest.writeInt(listId);
        dest.writeInt(local ? 1 : 0);
        dest.writeInt(downloadState);
        dest.writeInt(playFrom);
        dest.writeInt(temporary ? 1 : 0);
        dest.writeInt(sampleFmt);
        dest.writeString(lastModifyTime);
        dest.writeInt(authorId);
        dest.writeString(thumbnail);
        dest.writeInt(forceDownload ? 1 : 0);
        dest.writeString(queueKey);
        dest.writeInt(resourceType);
        dest.writeInt(downloadType);
        dest.writeString(resourceId);
        dest.writeString(sourceTag);
        dest.writeString(pinyinName);
        dest.writeString(pinyinNameSimple);
        dest.writeString(digitName);
        dest.writeString(digitNameSimple);
        dest.writeInt(fromYueku ? 1 : 0);
        dest.writeInt(specialFormat);
        dest.writeInt(hasMv ? 1 : 0);
        dest.writeInt(backgroundDownload ? 1 : 0);
        dest.writeString(fileSource);
        dest.writeInt(paid ? 1 : 0);
        dest.writeString(playHash);
        dest.writeString(listenTag);
        dest.writeInt(onlineFile ? 1 : 0);
        dest.writeString(resourceTag);
        dest.writeString(extraInfo);
        dest.writeInt(chargeInfo);
        dest.writeInt(payType);
        dest.writeInt(songSource);
        dest.writeInt(charged ? 1 : 0);
        dest.writeInt(qualityInfo);
        dest.writeInt(privilegeInfo);
        dest.writeInt(price);
        dest.writeInt(feeFlag);
        dest.writeInt(extraFlag);
        dest.writeLong(publishTime);
        dest.writeInt(groupIndex);
        dest.writeInt(privilege);
        dest.writeString(mimeType);
        dest.writeLong(musicId);
        dest.writeInt(liked ? 1 : 0);
        dest.writeInt(secondPlay ? 1 : 0);
        dest.writeInt(needPay ? 1 : 0);
        dest.writeString(key);
        dest.writeString(sizeText);
        dest.writeString(mvHash);
        dest.writeString(savePath);
        dest.writeLong(songId);
        dest.writeInt(preferDone ? 1 : 0);
        dest.writeInt(directory);
        dest.writeInt(retryTimes);
        dest.writeString(downloadKey);
        dest.writeLong(formattedSize);
        dest.writeInt(downloadModule ? 1 : 0);
        dest.writeString(storagePath);
        dest.writeLong(cloudFileId);
        dest.writeLong(hiResFileSize);
        dest.writeLong(dsdFileSize);
        dest.writeString(thumbnailUrl);
        dest.writeString(imgUrl);
        dest.writeString(format);
        dest.writeString(album);
        dest.writeString(idString);
        dest.writeInt(playable ? 1 : 0);
        dest.writeString(tempName);
        dest.writeLong(groupId);
        dest.writeInt(highQuality ? 1 : 0);
        dest.writeInt(cacheable ? 1 : 0);
        dest.writeInt(category);
        dest.writeInt(lastModified);
        dest.writeInt(notifyOnly ? 1 : 0);
        dest.writeString(extraKey);
        dest.writeInt(newFile ? 1 : 0);
        dest.writeString(name);
        dest.writeString(fullHash);
        dest.writeString(audioKey);
        dest.writeInt(artistHint);
        dest.writeInt(streamable ? 1 : 0);
        dest.writeInt(progress);
        dest.writeString(superQualityHash);
        dest.writeInt(bitsPerSample);
        dest.writeString(feeKey);
        dest.writeInt(externalImport ? 1 : 0);
        dest.writeInt(codecType);
        dest.writeString(hiResHash);
        dest.writeString(superHash);
        dest.writeString(highestHash);
        dest.writeInt(sqBitrate);
        dest.writeInt(hiResBitrate);
        dest.writeInt(dsdBitrate);
        dest.writeString(musicKey);
        dest.writeInt(fileState);
        dest.writeInt(shareModule ? 1 : 0);
        dest.writeInt(fileSourceType);
        dest.writeString(fileExtension);
        dest.writeLong(netDuration);
        dest.writeString(fileSizeString);
        dest.writeLong(downloadedSize);
        dest.writeInt(formYueku ? 1 : 0);
        dest.writeInt(playMode);
        dest.writeLong(downloadSize);
        dest.writeInt(sdType);
        dest.writeLong(albumID);
        dest.writeInt(qualityMask);
        dest.writeLong(albumAudioID);
        dest.writeString(taskKey);
        dest.writeInt(hash320);
        dest.writeString(standardQualityHash);
        dest.writeLong(cloudId);
        dest.writeInt(pinyinType);
        dest.writeString(originTitle);
        dest.writeString(mainTitle);
        dest.writeString(originSinger);
        dest.writeString(mainSinger);
        dest.writeString(lyricist);
        dest.writeString(arranger);
        dest.writeString(composer);
        dest.writeString(producer);
        dest.writeString(hashKey);
        dest.writeString(songDigitsShort);
        dest.writeString(songDigitsFull);
        dest.writeString(displayDigitsShort);
        dest.writeString(displayDigitsFull);
        dest.writeString(feeCode);
        dest.writeString(extraId);
        dest.writeString(md5);
        dest.writeString(musicHash);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setDownloadTag(String value) {
        this.downloadTag = value;
    }

    public String getFeeCode() {
        return feeCode;
    }

    public void setFeeCode(String value) {
        this.feeCode = value;
    }

    public String getExtraId() {
        return extraId;
    }

    public void setExtra(String value) {
        this.extra = value;
    }

    public void setSongDigitsShort(String value) {
        this.songDigitsShort = value;
    }

    public void setSongDigitsFull(String value) {
        this.songDigitsFull = value;
    }

    public void setDisplayDigitsShort(String value) {
        this.displayDigitsShort = value;
    }

    public void setDisplayDigitsFull(String value) {
        this.displayDigitsFull = value;
    }

    public void setMd5(String value) {
        this.md5 = value;
    }

    public void setExtraParams(String value) {
        this.extraParams = value;
    }

    public void setFeeDownload(boolean value) {
        this.feeDownload = value;
    }

    public static final Parcelable.Creator<KGFile> CREATOR = new Parcelable.Creator<KGFile>() {
        @Override
        public KGFile createFromParcel(Parcel in) {
            return new KGFile(in);
        }

        @Override
        public KGFile[] newArray(int size) {
            return new KGFile[size];
        }
    };
}
