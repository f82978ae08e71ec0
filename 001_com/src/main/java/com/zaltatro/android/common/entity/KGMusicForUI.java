package com.zaltatro.android.common.entity;

import android.os.Parcel;
import android.os.Parcelable;
import com.zaltatro.common.filemanager.entity.KGFile;

/**
 * A KGMusic with the extra state that list items show.
 */
public class KGMusicForUI extends KGMusic {
    protected int chargeFlag;
    protected int qualityPrivilege;
    protected int priceInfo;
    protected String chargeText;
    protected String payTypeText;

    protected int offlineState;
    protected long extraValue;
    protected String listTag;
    protected int downloadFlag;
    protected boolean fileDownloaded;
    protected String playlistIntro;
    protected int statisticsSource;
    protected String suffixName;
    protected boolean encrypted;
    protected String playlistIconUrlTemplate;
    protected long mvTrackTime;
    protected int collectCount;
    protected int downloadState;
    protected String sourceTag;
    protected String playlistTag;
    protected int newFlag;
    protected int itemType;
    protected int fromCode;
    protected String statisFrom;
    protected String playlistIcon;
    protected int playMode;
    protected String statisSource;
    protected int localQuality;
    protected int playQuality;
    protected String statisTag;
    protected int feesSource;
    protected int sourceListType;
    protected String module;
    protected long listUserId;
    protected int cloudListId;
    protected int musiclibId;
    protected String userName;
    protected int weight;
    protected long cloudFileId;
    protected long playlistMusicId;
    protected long localBitrate;
    protected String localExtName;
    protected long localFileSize;
    protected int musicSort;
    protected int cloudSortIndex;
    protected long offlineTime;
    protected int cloudStatus;
    protected String autoLogSource;
    protected int createListId;
    protected int lastPosition;
    protected int params;
    protected int qualityMask128;
    protected int qualityMask320;
    protected int highPrivilege;
    protected int onlyQuality;
    protected int losslessSupport;
    protected int oldCopyright;
    protected int copyrightFlag;
    protected int copyrightSource;
    protected String fromSource;
    protected int copyrightType;
    protected int publishType;
    protected int hiResBitrate;
    protected long hiResFileSize;
    protected int feeInfo;
    protected int kGSong;
    protected int sortPriority;
    protected int sortLevel;
    protected long sortTime;
    protected int sortGroup;
    protected int tagType;
    protected String subSingerName;
    protected boolean marked;
    protected int localFlag;
    protected SingerInfo[] singerInfos;
    protected boolean favorite;
    protected boolean cached;
    protected boolean purchased;
    protected String fileKey;
    protected boolean local;
    protected String suffix;
    protected int cloudFailCount;
    protected String displaySongName;
    protected String fullName;
    protected long playlistSongId;
    protected int cloudFailState;
    protected String relatedName;
    protected int cloudFailFlag;
    protected String showName;
    protected boolean localMusic;
    protected long localMusicId;
    protected KGMusic music;
    protected boolean mv;
    protected int newMarkFlag;
    protected int accompanimentFlag;
    protected boolean encryptedFile;
    protected int privilegeType;
    protected boolean disabled;
    protected boolean unplayable;
    protected int cloudErrorCode;
    protected boolean enabled;
    protected String sourceHash;
    protected int sid;
    /** A song plays until something marks it otherwise (the list pages grey out and skip the rest). */
    protected boolean playable = true;
    protected String nameIndexText;
    protected String singerIndexText;
    protected String nameShortIndexText;
    protected String singerShortIndexText;
    protected String nameSearchText;
    protected String nameShortSearchText;
    protected String singerSearchText;
    protected String singerShortSearchText;
    public String cloudListKey;
    public int favoriteFolder;

    public KGMusicForUI() {
    }

    public KGMusicForUI(KGMusic music) {
        if (music != null) {
            copyFrom(music);
        }
    }

    public int getFeeInfo() {
        return feeInfo;
    }

    public int getOfflineState() {
        return offlineState;
    }

    public int getSortPriority() {
        return sortPriority;
    }

    public int getSortLevel() {
        return sortLevel;
    }

    public long getSortTime() {
        return sortTime;
    }

    public int getSortGroup() {
        return sortGroup;
    }

    public int getTagType() {
        return tagType;
    }

    public String getSubSingerName() {
        return subSingerName;
    }

    public int getChargeInfo() {
        return chargeInfo;
    }

    public boolean isMarked() {
        return marked;
    }

    public int getLocalFlag() {
        return localFlag;
    }

    /** The song's singers, as the album song list parses them (KGSong's singer infos). */
    public SingerInfo[] getSingerInfos() {
        return singerInfos;
    }

    public void setSingerInfos(SingerInfo[] singerInfos) {
        this.singerInfos = singerInfos;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public boolean isCached() {
        return cached;
    }

    public boolean isPurchased() {
        return purchased;
    }

    public String getFileKey() {
        return fileKey;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean hasLocalFile() {
        return kgFile != null;
    }

    public int getNewFlag() {
        return newFlag;
    }

    public String getAlbumIdString() {
        return albumId;
    }

    public boolean isLocal() {
        return local;
    }

    public String getSuffix() {
        return suffix;
    }

    public int getPlaylistId() {
        return playlistId;
    }

    public int getCloudFailCount() {
        return cloudFailCount;
    }

    public String getDisplaySongName() {
        return displaySongName;
    }

    public String getFullName() {
        return fullName;
    }

    public long getPlaylistSongId() {
        return playlistSongId;
    }

    public int getCloudFailState() {
        return cloudFailState;
    }

    public String getRelatedName() {
        return relatedName;
    }

    public int getCloudFailFlag() {
        return cloudFailFlag;
    }

    public String getShowName() {
        return showName;
    }

    public boolean isLocalMusic() {
        return localMusic;
    }

    public long getLocalMusicId() {
        return localMusicId;
    }

    public KGMusic getMusic() {
        return music;
    }

    public boolean hasMv() {
        return mv;
    }

    public int getNewMarkFlag() {
        return newMarkFlag;
    }

    public int getAccompanimentFlag() {
        return accompanimentFlag;
    }

    public boolean isEncryptedFile() {
        return encryptedFile;
    }

    public int getPrivilegeType() {
        return privilegeType;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public boolean isUnplayable() {
        return unplayable;
    }

    public int getCloudErrorCode() {
        return cloudErrorCode;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getListId() {
        return listId;
    }

    public String getSourceHash() {
        return sourceHash;
    }

    public String getMusicHash() {
        return hash;
    }

    public boolean isFileDownloaded() {
        return fileDownloaded;
    }

    public int getSid() {
        return sid;
    }

    public boolean isPlayable() {
        return playable;
    }

    public String getNameIndexText() {
        return nameIndexText;
    }

    public String getSingerIndexText() {
        return singerIndexText;
    }

    public String getNameShortIndexText() {
        return nameShortIndexText;
    }

    public String getSingerShortIndexText() {
        return singerShortIndexText;
    }

    public String getNameSearchText() {
        return nameSearchText;
    }

    public String getNameShortSearchText() {
        return nameShortSearchText;
    }

    public String getSingerSearchText() {
        return singerSearchText;
    }

    public String getSingerShortSearchText() {
        return singerShortSearchText;
    }

    public void setOfflineState(int value) {
        this.offlineState = value;
    }

    public void setExtraValue(long value) {
        this.extraValue = value;
    }

    public void setListTag(String value) {
        this.listTag = value;
    }

    public void setDownloadFlag(int value) {
        this.downloadFlag = value;
    }

    public void setFileDownloaded(boolean value) {
        this.fileDownloaded = value;
    }

    public void setPlaylistIntro(String value) {
        this.playlistIntro = value;
    }

    public void setStatisticsSource(int value) {
        this.statisticsSource = value;
    }

    public void setSuffixName(String value) {
        this.suffixName = value;
    }

    public void setHqHash(String value) {
        this.hash320 = value;
    }

    public void setHqFileSize(long value) {
        this.size320 = value;
    }

    public void setHighResHash(String value) {
        this.hiResHash = value;
    }

    public void setHighResFileSize(long value) {
        this.hiResSize = value;
    }

    public void setEncrypted(boolean value) {
        this.encrypted = value;
    }

    public void setPlaylistIconUrlTemplate(String value) {
        this.playlistIconUrlTemplate = value;
    }

    public void setMvTrackTime(long value) {
        this.mvTrackTime = value;
    }

    public void setCollectCount(int value) {
        this.collectCount = value;
    }

    public void setDownloadState(int value) {
        this.downloadState = value;
    }

    public void setSourceTag(String value) {
        this.sourceTag = value;
    }

    public void setMvTime(long value) {
        this.mvMatchTime = value;
    }

    public void setPlaylistTag(String value) {
        this.playlistTag = value;
    }

    public void setNewFlag(int value) {
        this.newFlag = value;
    }

    public void setItemType(int value) {
        this.itemType = value;
    }

    public void setFromCode(int value) {
        this.fromCode = value;
    }

    public void setStatisFrom(String value) {
        this.statisFrom = value;
    }

    public void setPlaylistIcon(String value) {
        this.playlistIcon = value;
    }

    public void setPlayMode(int value) {
        this.playMode = value;
    }

    public void setStatisSource(String value) {
        this.statisSource = value;
    }

    public void setLocalQuality(int value) {
        this.localQuality = value;
    }

    public void setPlayQuality(int value) {
        this.playQuality = value;
    }

    public void setFileId(long value) {
        this.fileId = value;
    }

    public void setStatisTag(String value) {
        this.statisTag = value;
    }

    public void setFeesSource(int value) {
        this.feesSource = value;
    }

    public void setFo(String value) {
        this.fo = parseInt(value);
    }

    public void setSourceListType(int value) {
        this.sourceListType = value;
    }

    public void setModule(String value) {
        this.module = value;
    }

    public void setListUserId(long value) {
        this.listUserId = value;
    }

    public void setCloudListId(int value) {
        this.cloudListId = value;
    }

    public void setMusiclibId(int value) {
        this.musiclibId = value;
    }

    public void setUserName(String value) {
        this.userName = value;
    }

    public void setWeight(int value) {
        this.weight = value;
    }

    public void setCloudFileId(long value) {
        this.cloudFileId = value;
    }

    public void setPlaylistMusicId(long value) {
        this.playlistMusicId = value;
    }

    public void setFavoriteType(int value) {
        this.favoriteType = value;
    }

    public void setSortIndex(int value) {
        this.sortIndex = value;
    }

    public void setLocalBitrate(long value) {
        this.localBitrate = value;
    }

    public void setLocalExtName(String value) {
        this.localExtName = value;
    }

    public void setLocalFilePath(String value) {
        this.filePath = value;
    }

    public void setLocalFileSize(long value) {
        this.localFileSize = value;
    }

    public void setMusicSort(int value) {
        this.musicSort = value;
    }

    public void setCloudSortIndex(int value) {
        this.cloudSortIndex = value;
    }

    public void setOfflineTime(long value) {
        this.offlineTime = value;
    }

    public void setCloudStatus(int value) {
        this.cloudStatus = value;
    }

    public void setAutoLogSource(String value) {
        this.autoLogSource = value;
    }

    public void setCreateListId(int value) {
        this.createListId = value;
    }

    public void setLastPosition(int value) {
        this.lastPosition = value;
    }

    public void setParams(int value) {
        this.params = value;
    }

    public void setQualityMask(int value) {
        this.qualityMask = value;
    }

    public void setQualityMask128(int value) {
        this.qualityMask128 = value;
    }

    public void setQualityMask320(int value) {
        this.qualityMask320 = value;
    }

    public void setHighPrivilege(int value) {
        this.highPrivilege = value;
    }

    public void setOnlyQuality(int value) {
        this.onlyQuality = value;
    }

    public void setLosslessSupport(int value) {
        this.losslessSupport = value;
    }

    public void setOldCopyright(int value) {
        this.oldCopyright = value;
    }

    public void setCopyrightFlag(int value) {
        this.copyrightFlag = value;
    }

    public void setCopyrightSource(int value) {
        this.copyrightSource = value;
    }

    public void setFromSource(String value) {
        this.fromSource = value;
    }

    public void setCopyrightType(int value) {
        this.copyrightType = value;
    }

    public void setPublishType(int value) {
        this.publishType = value;
    }

    public void setOriginType(int value) {
        this.originType = value;
    }

    public void setHighFileSize(long value) {
        this.size320 = value;
    }

    public void setHiResBitrate(int value) {
        this.hiResBitrate = value;
    }

    public void setHiResFileSize(long value) {
        this.hiResFileSize = value;
    }

    private static int parseInt(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    protected KGMusicForUI(Parcel in) {
        super(in);
        offlineState = in.readInt();
        extraValue = in.readLong();
        listTag = in.readString();
        downloadFlag = in.readInt();
        fileDownloaded = in.readInt() != 0;
        playlistIntro = in.readString();
        statisticsSource = in.readInt();
        suffixName = in.readString();
        encrypted = in.readInt() != 0;
        playlistIconUrlTemplate = in.readString();
        mvTrackTime = in.readLong();
        collectCount = in.readInt();
        downloadState = in.readInt();
        sourceTag = in.readString();
        playlistTag = in.readString();
        newFlag = in.readInt();
        itemType = in.readInt();
        fromCode = in.readInt();
        statisFrom = in.readString();
        playlistIcon = in.readString();
        playMode = in.readInt();
        statisSource = in.readString();
        localQuality = in.readInt();
        playQuality = in.readInt();
        statisTag = in.readString();
        feesSource = in.readInt();
        sourceListType = in.readInt();
        module = in.readString();
        listUserId = in.readLong();
        cloudListId = in.readInt();
        musiclibId = in.readInt();
        userName = in.readString();
        weight = in.readInt();
        cloudFileId = in.readLong();
        playlistMusicId = in.readLong();
        localBitrate = in.readLong();
        localExtName = in.readString();
        localFileSize = in.readLong();
        musicSort = in.readInt();
        cloudSortIndex = in.readInt();
        offlineTime = in.readLong();
        cloudStatus = in.readInt();
        autoLogSource = in.readString();
        createListId = in.readInt();
        lastPosition = in.readInt();
        params = in.readInt();
        qualityMask128 = in.readInt();
        qualityMask320 = in.readInt();
        highPrivilege = in.readInt();
        onlyQuality = in.readInt();
        losslessSupport = in.readInt();
        oldCopyright = in.readInt();
        copyrightFlag = in.readInt();
        copyrightSource = in.readInt();
        fromSource = in.readString();
        copyrightType = in.readInt();
        publishType = in.readInt();
        hiResBitrate = in.readInt();
        hiResFileSize = in.readLong();
        feeInfo = in.readInt();
        kGSong = in.readInt();
        sortPriority = in.readInt();
        sortLevel = in.readInt();
        sortTime = in.readLong();
        sortGroup = in.readInt();
        tagType = in.readInt();
        subSingerName = in.readString();
        marked = in.readInt() != 0;
        localFlag = in.readInt();
        singerInfos = in.createTypedArray(SingerInfo.CREATOR);
        favorite = in.readInt() != 0;
        cached = in.readInt() != 0;
        purchased = in.readInt() != 0;
        fileKey = in.readString();
        local = in.readInt() != 0;
        suffix = in.readString();
        cloudFailCount = in.readInt();
        displaySongName = in.readString();
        fullName = in.readString();
        playlistSongId = in.readLong();
        cloudFailState = in.readInt();
        relatedName = in.readString();
        cloudFailFlag = in.readInt();
        showName = in.readString();
        localMusic = in.readInt() != 0;
        localMusicId = in.readLong();
        music = (KGMusic) in.readValue(KGMusicForUI.class.getClassLoader());
        mv = in.readInt() != 0;
        newMarkFlag = in.readInt();
        accompanimentFlag = in.readInt();
        encryptedFile = in.readInt() != 0;
        privilegeType = in.readInt();
        disabled = in.readInt() != 0;
        unplayable = in.readInt() != 0;
        cloudErrorCode = in.readInt();
        enabled = in.readInt() != 0;
        sourceHash = in.readString();
        sid = in.readInt();
        playable = in.readInt() != 0;
        nameIndexText = in.readString();
        singerIndexText = in.readString();
        nameShortIndexText = in.readString();
        singerShortIndexText = in.readString();
        nameSearchText = in.readString();
        nameShortSearchText = in.readString();
        singerSearchText = in.readString();
        singerShortSearchText = in.readString();
        cloudListKey = in.readString();
        favoriteFolder = in.readInt();
        chargeFlag = in.readInt();
        qualityPrivilege = in.readInt();
        priceInfo = in.readInt();
        chargeText = in.readString();
        payTypeText = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(offlineState);
        dest.writeLong(extraValue);
        dest.writeString(listTag);
        dest.writeInt(downloadFlag);
        dest.writeInt(fileDownloaded ? 1 : 0);
        dest.writeString(playlistIntro);
        dest.writeInt(statisticsSource);
        dest.writeString(suffixName);
        dest.writeInt(encrypted ? 1 : 0);
        dest.writeString(playlistIconUrlTemplate);
        dest.writeLong(mvTrackTime);
        dest.writeInt(collectCount);
        dest.writeInt(downloadState);
        dest.writeString(sourceTag);
        dest.writeString(playlistTag);
        dest.writeInt(newFlag);
        dest.writeInt(itemType);
        dest.writeInt(fromCode);
        dest.writeString(statisFrom);
        dest.writeString(playlistIcon);
        dest.writeInt(playMode);
        dest.writeString(statisSource);
        dest.writeInt(localQuality);
        dest.writeInt(playQuality);
        dest.writeString(statisTag);
        dest.writeInt(feesSource);
        dest.writeInt(sourceListType);
        dest.writeString(module);
        dest.writeLong(listUserId);
        dest.writeInt(cloudListId);
        dest.writeInt(musiclibId);
        dest.writeString(userName);
        dest.writeInt(weight);
        dest.writeLong(cloudFileId);
        dest.writeLong(playlistMusicId);
        dest.writeLong(localBitrate);
        dest.writeString(localExtName);
        dest.writeLong(localFileSize);
        dest.writeInt(musicSort);
        dest.writeInt(cloudSortIndex);
        dest.writeLong(offlineTime);
        dest.writeInt(cloudStatus);
        dest.writeString(autoLogSource);
        dest.writeInt(createListId);
        dest.writeInt(lastPosition);
        dest.writeInt(params);
        dest.writeInt(qualityMask128);
        dest.writeInt(qualityMask320);
        dest.writeInt(highPrivilege);
        dest.writeInt(onlyQuality);
        dest.writeInt(losslessSupport);
        dest.writeInt(oldCopyright);
        dest.writeInt(copyrightFlag);
        dest.writeInt(copyrightSource);
        dest.writeString(fromSource);
        dest.writeInt(copyrightType);
        dest.writeInt(publishType);
        dest.writeInt(hiResBitrate);
        dest.writeLong(hiResFileSize);
        dest.writeInt(feeInfo);
        dest.writeInt(kGSong);
        dest.writeInt(sortPriority);
        dest.writeInt(sortLevel);
        dest.writeLong(sortTime);
        dest.writeInt(sortGroup);
        dest.writeInt(tagType);
        dest.writeString(subSingerName);
        dest.writeInt(marked ? 1 : 0);
        dest.writeInt(localFlag);
        dest.writeTypedArray(singerInfos, flags);
        dest.writeInt(favorite ? 1 : 0);
        dest.writeInt(cached ? 1 : 0);
        dest.writeInt(purchased ? 1 : 0);
        dest.writeString(fileKey);
        dest.writeInt(local ? 1 : 0);
        dest.writeString(suffix);
        dest.writeInt(cloudFailCount);
        dest.writeString(displaySongName);
        dest.writeString(fullName);
        dest.writeLong(playlistSongId);
        dest.writeInt(cloudFailState);
        dest.writeString(relatedName);
        dest.writeInt(cloudFailFlag);
        dest.writeString(showName);
        dest.writeInt(localMusic ? 1 : 0);
        dest.writeLong(localMusicId);
        dest.writeValue(music);
        dest.writeInt(mv ? 1 : 0);
        dest.writeInt(newMarkFlag);
        dest.writeInt(accompanimentFlag);
        dest.writeInt(encryptedFile ? 1 : 0);
        dest.writeInt(privilegeType);
        dest.writeInt(disabled ? 1 : 0);
        dest.writeInt(unplayable ? 1 : 0);
        dest.writeInt(cloudErrorCode);
        dest.writeInt(enabled ? 1 : 0);
        dest.writeString(sourceHash);
        dest.writeInt(sid);
        dest.writeInt(playable ? 1 : 0);
        dest.writeString(nameIndexText);
        dest.writeString(singerIndexText);
        dest.writeString(nameShortIndexText);
        dest.writeString(singerShortIndexText);
        dest.writeString(nameSearchText);
        dest.writeString(nameShortSearchText);
        dest.writeString(singerSearchText);
        dest.writeString(singerShortSearchText);
        dest.writeString(cloudListKey);
        dest.writeInt(favoriteFolder);
        dest.writeInt(chargeFlag);
        dest.writeInt(qualityPrivilege);
        dest.writeInt(priceInfo);
        dest.writeString(chargeText);
        dest.writeString(payTypeText);
    }

    public void setChargeFlag(int value) {
        this.chargeFlag = value;
    }

    public void setQualityPrivilege(int value) {
        this.qualityPrivilege = value;
    }

    public void setPriceInfo(int value) {
        this.priceInfo = value;
    }

    public void setChargeText(String value) {
        this.chargeText = value;
    }

    public void setPayTypeText(String value) {
        this.payTypeText = value;
    }

    public long getCloudFileId() {
        return cloudFileId;
    }

    public int getWeight() {
        return weight;
    }

    public void setLocalFlag(int value) {
        this.localFlag = value;
    }

    public void setSingerSearchText(String value) {
        this.singerSearchText = value;
    }

    public void setSingerShortSearchText(String value) {
        this.singerShortSearchText = value;
    }

    public void setSingerIndexText(String value) {
        this.singerIndexText = value;
    }

    public void setSingerShortIndexText(String value) {
        this.singerShortIndexText = value;
    }

    public void setNameSearchText(String value) {
        this.nameSearchText = value;
    }

    public void setNameShortSearchText(String value) {
        this.nameShortSearchText = value;
    }

    public void setNameIndexText(String value) {
        this.nameIndexText = value;
    }

    public void setNameShortIndexText(String value) {
        this.nameShortIndexText = value;
    }

    public static final Parcelable.Creator<KGMusicForUI> CREATOR = new Parcelable.Creator<KGMusicForUI>() {
        @Override
        public KGMusicForUI createFromParcel(Parcel in) {
            return new KGMusicForUI(in);
        }

        @Override
        public KGMusicForUI[] newArray(int size) {
            return new KGMusicForUI[size];
        }
    };
}
