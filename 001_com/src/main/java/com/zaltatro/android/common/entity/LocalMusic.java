package com.zaltatro.android.common.entity;

import android.os.Parcel;
import android.os.Parcelable;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.service.util.DownloadFacade;

/**
 * A song file on this device: a KGMusic with its KGFile and local scan data.
 */
public class LocalMusic extends KGMusic {

    protected String lyricsUrl;
    protected int viewMode;
    protected String language;
    protected boolean synced;
    protected boolean modified;
    protected int downloadType;
    protected long updateTime;
    protected long albumMatchTime;
    protected String publishYear;
    protected long publishYearMatchTime;
    protected boolean userSetPublishYear;
    protected long languageMatchTime;
    protected boolean userSetLanguage;
    protected boolean forceDownload;
    protected String pendingTag;
    protected int pendingState;
    protected String highlightTag;
    protected int highlightState;
    protected boolean matchCloud;
    protected long publishTime;
    protected boolean forceDownloadMp3;
    protected long modifyTime;
    protected boolean finishCorrectSong;
    protected boolean needCorrectSong;
    protected int specialFormat;
    protected int normalFileFlag;
    protected boolean userAdded;
    protected long sortTime;
    protected String label;
    protected long playDuration;
    protected int audioType;
    protected int audioQuality;
    protected long originalId;
    protected String sourceTag;
    protected boolean fileExist;
    protected boolean local;
    /** A song plays until something marks it otherwise (the list pages grey out and skip the rest). */
    protected boolean playable = true;
    protected boolean fileExists;
    protected boolean available;
    protected int cloudState;
    protected boolean albumCandidate;
    protected long localMusicId;
    protected boolean uploadable;
    protected boolean localAvailable;
    protected String dlink;
    protected long extFileId;
    protected boolean deleted;
    protected int cloudFile;
    protected String url;
    protected String uploadToken;
    protected long lastPlayTime;
    protected int sourceFlag;
    protected long syncTime;
    protected String sizableCover;
    protected boolean invalid;
    protected int groupIndex;
    protected long playId;
    protected String lyricPath;
    protected String downloadKey;
    protected boolean validFee;
    protected int identity;
    protected int itemType;
    protected String imageName;

    public LocalMusic() {
    }

    public LocalMusic(String source) {
        super(source);
    }

    /** Whether two display names name the same song: equal apart from case and outer blanks. */
    public static boolean isSameName(String name1, String name2) {
        if (name1 == null || name2 == null) {
            return false;
        }
        return name1.trim().equalsIgnoreCase(name2.trim());
    }

    /** A copy with all fields and the bound file; null when the copy fails. */
    public LocalMusic copy() {
        Parcel parcel = Parcel.obtain();
        try {
            writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return new LocalMusic(parcel);
        } catch (RuntimeException e) {
            return null;
        } finally {
            parcel.recycle();
        }
    }

    public LocalMusic cloneMusic() {
        return copy();
    }

    public KGFile getKGFile() {
        return kgFile;
    }

    public KGFile getKgFile() {
        return kgFile;
    }

    /** The song itself as a KGMusic, as the upgrade list reads it. */
    public KGMusic getKGMusic() {
        return this;
    }

    /** The song's file (path, folder, size, quality), as its callers read it. */
    public KGFile getFileInfo() {
        return kgFile;
    }

    public boolean isFileExist() {
        return fileExist;
    }

    public void setFileExist(boolean value) {
        this.fileExist = value;
    }

    public KGFile getLocalFile() {
        return kgFile;
    }

    /**
     * What the list's letter index reads: the file, whose pinyin names and name char type the
     * local music query fills for the current sort order.
     */
    public KGFile getSortInfo() {
        return kgFile;
    }

    /** Whether the song's file is on the device: the same fact as isFileExist, under the name the local pages read. */
    public boolean isLocal() {
        return fileExist;
    }

    public int getCloudStatus() {
        return cloudState;
    }

    public int getMatchState() {
        return cloudState;
    }

    public int getMatchType() {
        return cloudState;
    }

    public boolean isPlayable() {
        return playable;
    }

    public boolean isFileExists() {
        return fileExists;
    }

    public String getMusicHash() {
        return hash;
    }

    public boolean isAvailable() {
        return available;
    }

    /** The song's online state that CloudToolHelper.matchOnline sets: 0 unknown, 1 known to the library, 2 not known. */
    public int getCloudState() {
        return cloudState;
    }

    public void setCloudState(int value) {
        this.cloudState = value;
    }

    public String getPublishYear() {
        return publishYear;
    }

    public String getLanguage() {
        return language;
    }

    public boolean isAlbumCandidate() {
        return albumCandidate;
    }

    /** Whether the bound file is still to be loaded: there is a file id but no file yet. */
    public boolean needsInit() {
        return kgFile == null && fileId > 0;
    }

    /** Loads the bound file from the file manager by its file id. */
    public void init() {
        kgFile = DownloadFacade.getFileById(fileId);
    }

    public boolean hasLocalFile() {
        return kgFile != null;
    }

    public long getLocalMusicId() {
        return localMusicId;
    }

    /** The local music row's id, which the local music queries fill through setId. */
    @Override
    public long getLocalId() {
        return getId();
    }

    public long getFileid() {
        return fileId;
    }

    public String getHqHash() {
        return hash320;
    }

    public long getHqFileSize() {
        return size320;
    }

    public long getSqFileSize() {
        return sqSize;
    }

    public int getExistStatus() {
        return cloudState;
    }

    public boolean isUploadable() {
        return uploadable;
    }

    public boolean isLocalAvailable() {
        return localAvailable;
    }

    public String getLocalFilePath() {
        return filePath;
    }

    public String getDlink() {
        return dlink;
    }

    public long getKGFileId() {
        return fileId;
    }

    public boolean isFinishCorrectSong() {
        return finishCorrectSong;
    }

    public int getServerHash() {
        return serverHashType;
    }

    public long getExtFileId() {
        return extFileId;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isUserAdded() {
        return userAdded;
    }

    /** The time length in ms, as the local music queries fill it into duration. */
    public int getDurationMs() {
        return (int) duration;
    }

    public long getFileSize320() {
        return size320;
    }

    public String getHashSq() {
        return sqHash;
    }

    public long getFileSizeSq() {
        return sqSize;
    }

    public int getHighBitrate() {
        return highBitrate;
    }

    public int getCloudFile() {
        return cloudFile;
    }

    public String getUrl() {
        return url;
    }

    public String getUploadToken() {
        return uploadToken;
    }

    public long getLocalFileId() {
        return fileId;
    }

    public long getPlayDuration() {
        return playDuration;
    }

    public int getAudioType() {
        return audioType;
    }

    public int getAudioQuality() {
        return audioQuality;
    }

    public long getLastPlayTime() {
        return lastPlayTime;
    }

    public String getFeeAlbumId() {
        return feeAlbumId;
    }

    public long getAlbumMatchTime() {
        return albumMatchTime;
    }

    public long getOriginalId() {
        return originalId;
    }

    public String getVideoHash() {
        return mvHash;
    }

    public int getSourceFlag() {
        return sourceFlag;
    }

    public String getSourceTag() {
        return sourceTag;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public long getSyncTime() {
        return syncTime;
    }

    public String getSizableCover() {
        return sizableCover;
    }

    public boolean isLocalFile() {
        return kgFile != null;
    }

    public boolean isInvalid() {
        return invalid;
    }

    public int getGroupIndex() {
        return groupIndex;
    }

    public long getPlayId() {
        return playId;
    }

    public String getLyricPath() {
        return lyricPath;
    }

    public boolean isUserAdd() {
        return userAdded;
    }

    public boolean isUserSetPublishYear() {
        return userSetPublishYear;
    }

    public boolean isUserSetLanguage() {
        return userSetLanguage;
    }

    public String getAlbumIdString() {
        return albumId;
    }

    public boolean isNeedCorrectSong() {
        return needCorrectSong;
    }

    public String getDownloadKey() {
        return downloadKey;
    }

    public boolean isValidFee() {
        return validFee;
    }

    public int getFeeFlag() {
        return feeFlag;
    }

    public int getIdentity() {
        return identity;
    }

    public int getItemType() {
        return itemType;
    }

    public String getImageName() {
        return imageName;
    }

    public void setServerHash(int value) {
        this.serverHashType = value;
    }

    public void setKgFile(KGFile value) {
        this.kgFile = value;
    }

    public void setLyricsUrl(String value) {
        this.lyricsUrl = value;
    }

    public void setFileId(long value) {
        this.fileId = value;
    }

    public void setMusicType(int value) {
        this.musicType = value;
    }

    public void setViewMode(int value) {
        this.viewMode = value;
    }

    public void setLanguage(String value) {
        this.language = value;
    }

    public void setSynced(boolean value) {
        this.synced = value;
    }

    public void setModified(boolean value) {
        this.modified = value;
    }

    public void setDownloadType(int value) {
        this.downloadType = value;
    }

    public void setQualityType(int value) {
        this.qualityType = value;
    }

    public void setUpdateTime(long value) {
        this.updateTime = value;
    }

    public void setAlbumMatchTime(long value) {
        this.albumMatchTime = value;
    }

    public void setPublishYear(String value) {
        this.publishYear = value;
    }

    public void setPublishYearMatchTime(long value) {
        this.publishYearMatchTime = value;
    }

    public void setUserSetPublishYear(boolean value) {
        this.userSetPublishYear = value;
    }

    public void setLanguageMatchTime(long value) {
        this.languageMatchTime = value;
    }

    public void setUserSetLanguage(boolean value) {
        this.userSetLanguage = value;
    }

    public void setForceDownload(boolean value) {
        this.forceDownload = value;
    }

    public void setPendingTag(String value) {
        this.pendingTag = value;
    }

    public void setPendingState(int value) {
        this.pendingState = value;
    }

    public void setHighlightTag(String value) {
        this.highlightTag = value;
    }

    public void setHighlightState(int value) {
        this.highlightState = value;
    }

    public void setMatchCloud(boolean value) {
        this.matchCloud = value;
    }

    public void setKGFile(KGFile value) {
        this.kgFile = value;
    }

    public void setMusicHash(String value) {
        this.hash = value;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(long value) {
        this.publishTime = value;
    }

    public void setForceDownloadMp3(boolean value) {
        this.forceDownloadMp3 = value;
    }

    public void setModifyTime(long value) {
        this.modifyTime = value;
    }

    public void setFinishCorrectSong(boolean value) {
        this.finishCorrectSong = value;
    }

    public void setNeedCorrectSong(boolean value) {
        this.needCorrectSong = value;
    }

    public void setSpecialFormat(int value) {
        this.specialFormat = value;
    }

    public void setNormalFileFlag(int value) {
        this.normalFileFlag = value;
    }

    public void setUserAdded(boolean value) {
        this.userAdded = value;
    }

    public void setSortTime(long value) {
        this.sortTime = value;
    }

    public void setLabel(String value) {
        this.label = value;
    }

    public void setPlayCount(int value) {
        this.playCount = value;
    }

    public void setPlayDuration(long value) {
        this.playDuration = value;
    }

    public void setAudioType(int value) {
        this.audioType = value;
    }

    public void setAudioQuality(int value) {
        this.audioQuality = value;
    }

    public void setOriginalId(long value) {
        this.originalId = value;
    }

    public void setSourceTag(String value) {
        this.sourceTag = value;
    }

    public void setName(String value) {
        this.name = value;
    }

    protected LocalMusic(Parcel in) {
        super(in);
        lyricsUrl = in.readString();
        viewMode = in.readInt();
        language = in.readString();
        synced = in.readInt() != 0;
        modified = in.readInt() != 0;
        downloadType = in.readInt();
        updateTime = in.readLong();
        albumMatchTime = in.readLong();
        publishYear = in.readString();
        publishYearMatchTime = in.readLong();
        userSetPublishYear = in.readInt() != 0;
        languageMatchTime = in.readLong();
        userSetLanguage = in.readInt() != 0;
        forceDownload = in.readInt() != 0;
        pendingTag = in.readString();
        pendingState = in.readInt();
        highlightTag = in.readString();
        highlightState = in.readInt();
        matchCloud = in.readInt() != 0;
        publishTime = in.readLong();
        forceDownloadMp3 = in.readInt() != 0;
        modifyTime = in.readLong();
        finishCorrectSong = in.readInt() != 0;
        needCorrectSong = in.readInt() != 0;
        specialFormat = in.readInt();
        normalFileFlag = in.readInt();
        userAdded = in.readInt() != 0;
        sortTime = in.readLong();
        label = in.readString();
        playDuration = in.readLong();
        audioType = in.readInt();
        audioQuality = in.readInt();
        originalId = in.readLong();
        sourceTag = in.readString();
        fileExist = in.readInt() != 0;
        local = in.readInt() != 0;
        playable = in.readInt() != 0;
        fileExists = in.readInt() != 0;
        available = in.readInt() != 0;
        cloudState = in.readInt();
        albumCandidate = in.readInt() != 0;
        localMusicId = in.readLong();
        uploadable = in.readInt() != 0;
        localAvailable = in.readInt() != 0;
        dlink = in.readString();
        extFileId = in.readLong();
        deleted = in.readInt() != 0;
        cloudFile = in.readInt();
        url = in.readString();
        uploadToken = in.readString();
        lastPlayTime = in.readLong();
        sourceFlag = in.readInt();
        syncTime = in.readLong();
        sizableCover = in.readString();
        invalid = in.readInt() != 0;
        groupIndex = in.readInt();
        playId = in.readLong();
        lyricPath = in.readString();
        downloadKey = in.readString();
        validFee = in.readInt() != 0;
        identity = in.readInt();
        itemType = in.readInt();
        imageName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(lyricsUrl);
        dest.writeInt(viewMode);
        dest.writeString(language);
        dest.writeInt(synced ? 1 : 0);
        dest.writeInt(modified ? 1 : 0);
        dest.writeInt(downloadType);
        dest.writeLong(updateTime);
        dest.writeLong(albumMatchTime);
        dest.writeString(publishYear);
        dest.writeLong(publishYearMatchTime);
        dest.writeInt(userSetPublishYear ? 1 : 0);
        dest.writeLong(languageMatchTime);
        dest.writeInt(userSetLanguage ? 1 : 0);
        dest.writeInt(forceDownload ? 1 : 0);
        dest.writeString(pendingTag);
        dest.writeInt(pendingState);
        dest.writeString(highlightTag);
        dest.writeInt(highlightState);
        dest.writeInt(matchCloud ? 1 : 0);
        dest.writeLong(publishTime);
        dest.writeInt(forceDownloadMp3 ? 1 : 0);
        dest.writeLong(modifyTime);
        dest.writeInt(finishCorrectSong ? 1 : 0);
        dest.writeInt(needCorrectSong ? 1 : 0);
        dest.writeInt(specialFormat);
        dest.writeInt(normalFileFlag);
        dest.writeInt(userAdded ? 1 : 0);
        dest.writeLong(sortTime);
        dest.writeString(label);
        dest.writeLong(playDuration);
        dest.writeInt(audioType);
        dest.writeInt(audioQuality);
        dest.writeLong(originalId);
        dest.writeString(sourceTag);
        dest.writeInt(fileExist ? 1 : 0);
        dest.writeInt(local ? 1 : 0);
        dest.writeInt(playable ? 1 : 0);
        dest.writeInt(fileExists ? 1 : 0);
        dest.writeInt(available ? 1 : 0);
        dest.writeInt(cloudState);
        dest.writeInt(albumCandidate ? 1 : 0);
        dest.writeLong(localMusicId);
        dest.writeInt(uploadable ? 1 : 0);
        dest.writeInt(localAvailable ? 1 : 0);
        dest.writeString(dlink);
        dest.writeLong(extFileId);
        dest.writeInt(deleted ? 1 : 0);
        dest.writeInt(cloudFile);
        dest.writeString(url);
        dest.writeString(uploadToken);
        dest.writeLong(lastPlayTime);
        dest.writeInt(sourceFlag);
        dest.writeLong(syncTime);
        dest.writeString(sizableCover);
        dest.writeInt(invalid ? 1 : 0);
        dest.writeInt(groupIndex);
        dest.writeLong(playId);
        dest.writeString(lyricPath);
        dest.writeString(downloadKey);
        dest.writeInt(validFee ? 1 : 0);
        dest.writeInt(identity);
        dest.writeInt(itemType);
        dest.writeString(imageName);
    }

    public static final Parcelable.Creator<LocalMusic> CREATOR = new Parcelable.Creator<LocalMusic>() {
        @Override
        public LocalMusic createFromParcel(Parcel in) {
            return new LocalMusic(in);
        }

        @Override
        public LocalMusic[] newArray(int size) {
            return new LocalMusic[size];
        }
    };
}
