package com.zaltatro.android.common.entity;

import com.zaltatro.framework.database.utils.MusicInfo;
import android.os.Parcel;
import android.os.Parcelable;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.musicfees.mediastore.entity.FeeSong;
import com.zaltatro.framework.musicfees.entity.MusicTransParamEnenty;
import com.zaltatro.framework.musicfees.privilege.MusicTransParamUtils.MusicTransParamHolder;
import java.io.Serializable;
import org.json.JSONObject;

/**
 * A song as the net lists, the player and the download queue hand it around; it parcels all its fields.
 */
public class KGSong implements Parcelable, Serializable, MusicTransParamHolder {
    /** The cloud copy of a local song: its hash, size, id, url, key and bit rate. */
    protected String cloudHash;
    protected long cloudFileSize;
    protected long cloudId;
    protected String cloudUrl;
    protected String cloudKey;
    protected int cloudBitrate;
    /** The singers of the song, one per entry of the lists' "singerinfo" array. */
    protected SingerInfo[] singerInfos;
    /** What the song was listed with on this device: cover px size, screen scale and type, list flags. */
    protected int coverSize;
    protected float screenScale;
    protected int screenType;
    protected int defaultFlag;
    protected int displayFlag;
    protected int displayMode;

    private static final long serialVersionUID = 1L;

    protected long mixId;
    protected long fileSize;
    protected long size320;
    protected long audioId;
    protected long duration;
    protected int feeType;
    protected MusicTransParamEnenty musicTransParamEnenty;
    protected String albumId;
    protected long hiResSize;
    protected long superSize;
    protected long fileId;
    protected KGFile kgFile;
    protected long dsdSize;
    protected long m4aSize;
    protected int playlistId;
    protected int id;
    protected int type;
    protected long sqSize;
    protected String extra;
    protected int songType;
    protected long singerId;
    protected long trackId;
    protected long artistId;
    protected int bitrate;
    protected String extName;
    protected String displayName;
    protected String sqHash;
    protected String hash;
    protected int payType;
    protected int failProcess;
    protected String mvHash;
    protected String sourcePath;
    protected String hash320;
    protected String singerName;
    protected String m4aHash;
    protected String albumName;
    protected String superHash;
    protected String topic;
    protected int inList;
    protected int oldCpy;
    protected int hasAccompany;
    protected String rpType;
    protected String songName;
    protected int qualityLevel;
    protected long songId;
    protected String imgUrl;
    protected boolean downloaded;
    protected int quality;
    protected int oldCopyright;
    protected int privilege;
    protected int mvType;
    protected String sourceName;
    protected String filePath;
    protected int netType;
    protected String networkType;
    protected String clientVersion;
    protected int appVersion;
    protected String recommendDate;
    protected int mvTrack;
    protected String remark;
    protected int inListState;
    protected String playType;
    protected MusicCloudInfo cloudInfo;
    protected String fileName;
    protected String mimeType;
    protected int specialId;
    protected int maxQuality;
    protected String pinyinName;
    protected int superBitrate;
    protected String sourceCode;
    protected long ownerCount;
    protected int downloadSource;
    protected int downloadState;
    protected String fullName;
    protected boolean hasMv;
    protected int isNew;
    protected String globalCollectionId;
    protected int vip;
    protected long sid;
    protected String resHash;
    protected long resSize;
    protected String losslessHash;
    protected int highBitrate;
    protected String sourceFlag;
    protected int highlightColor;
    protected int srcType;
    protected int offlineState;
    protected boolean clicked;
    protected String sourceId;
    protected String pagePath;
    protected String pinyinNameSimple;
    protected String digitName;
    protected String digitNameSimple;
    protected int downloadFlag;
    protected boolean fileDownloaded;
    protected int albumInfoId;
    protected String dsdHash;
    protected int dsdBitrate;
    protected String hiResHash;
    protected int hiResBitrate;
    protected long highDuration;
    protected long superDuration;
    protected String sourceHash;
    protected int qualityFeeSource;
    protected int charge;
    protected int code;
    protected int first;
    protected int hashType;
    protected int playCount;
    protected int weight;
    protected int score;
    protected int grayColor;
    protected String htmlSongName;
    protected String htmlSingerName;
    protected String htmlTopic;
    protected long fileSizeHigh;
    protected int inListFlag;
    protected int bitDepth;
    protected int copyrightListState;
    protected int extraFlag;
    protected int listType;
    protected boolean localFlag;
    protected long losslessSize;
    protected int qualityType;
    protected String apeHash;
    protected int isOriginal;
    protected int lyricMatchIndex;
    protected int hashFlag;
    protected int downloadable;
    protected String onlineFlag;
    protected int accompany;
    protected String artistPrefix;
    protected String artistSuffix;
    protected String artistPrefixInitials;
    protected String artistSuffixInitials;
    protected String path;
    protected String playPath;
    protected int songSheetId;
    protected boolean firstPublish;
    protected int shareType;
    protected String fileSourceName;
    protected int specialListId;
    protected int bitrateLevel;
    protected int rightFlag;
    protected int hasAccompaniment;
    protected String mediaType;
    protected int mediaOldCopyright;
    protected int transBlockState;
    protected int superPrivilege;
    protected int highPrivilege;
    protected int statusCode;
    protected int itemType;
    protected int feeFlag;
    protected long owner;
    protected long accompanimentTime;
    protected long addTime;
    protected long authorId;
    protected int buy;
    protected int buyCount;
    protected int error;
    protected int expire;
    protected String feeAlbumId;
    protected float hotValue;
    protected boolean cloud;
    protected boolean exclusivePublish;
    protected boolean insertPlay;
    protected boolean playlist;
    protected int sameWithOther;
    protected int listVersion;
    protected int localListId;
    protected int lyricPosition;
    protected String module;
    protected long mvMatchTime;
    protected int rankId;
    protected int songQuality;
    protected long sysId;
    protected long thirdSongSourceId;
    protected int typeTitle;
    protected int ugcReviewed;
    protected int searchSource;
    protected String album;
    protected int publish;
    protected String type2;
    protected int rateType;
    protected boolean disableFlag;
    protected String statPath;
    protected long vfid;
    protected String payInfoType;
    protected int qualityPrivilege;
    protected int fromType;
    protected String hashApe;
    protected long fileSizeApe;
    protected int groupType;
    protected boolean fromAlbum;
    protected String folderPath;
    protected boolean userClicked;
    protected boolean playClicked;
    protected String feeSource;
    protected boolean fromClick;
    protected int channel;
    protected int netFlag;
    protected long durationHigh;
    protected long durationSuper;
    protected String extNameSuper;
    protected int publishState;
    protected int hasObbligato;
    protected int saleModeDownload;
    protected int statusFlag;
    protected String albumInfoName;
    protected int copyrightStatus;
    protected int sqBitrate;
    protected int fromCode;
    protected String times;
    protected String freeVote;
    protected String lyricHash;
    protected int sampleRate;
    protected boolean playFlag;
    protected int feeState;
    protected int moduleId;
    protected String albumAudioRemark;
    protected int typeFlag;
    protected int downloadType;
    protected int hashLevel;
    protected int track;
    protected int alternateSize;
    protected int flags;
    protected String shareText;
    protected long ownerId;
    protected int overseaFlag;
    protected int musicType;
    protected int lowSize;
    protected boolean fromPackageTab;
    protected String buySourcePath;
    protected int playable;
    protected int defaultBitrate;
    protected int vipFlag;
    protected int trac;
    protected int category;
    protected int songLevel;
    protected String ext;
    protected int apeSize;
    protected String pic;
    protected String sourceTag;
    protected boolean local;
    protected String fileTitle;
    protected int channels;
    protected int trackNumber;
    protected int qualityCode;
    protected String folder;
    protected long mp3Size;
    protected String mime;
    protected long updateFeeStatusTime;
    protected String musicFeeType;
    protected String curMark;
    protected int sizeSq;
    protected int hQFileSize;
    protected String hQHash;
    protected String reportPath;
    protected String playSourcePath;
    protected boolean playing;
    protected boolean fromListClick;
    protected boolean selected;
    protected String userKey;
    protected String audioName;
    protected String hash128;
    protected String authorName;
    protected int flacDuration;
    protected int flacBitrate;
    protected String superExtName;
    protected int feeStatus;
    protected String collectionId;
    protected String categoryLabel;
    protected String albumCoverUrl;
    protected long resFileSize;
    protected String resFileHash;
    protected String listTitle;
    protected int traceSource;
    protected String originHash;
    protected long updateTime;
    protected int defaultQuality;
    protected String downloadHash;
    protected long downloadFileSize;
    protected String albumPic;
    protected long titleTime;
    protected String viperMasterHash;
    protected String viperClearHash;
    protected String highlightedFullName;
    protected String highlightedSingerName;
    protected String highlightedSongName;
    protected String plainDisplayName;
    protected String plainAlbumName;
    protected String plainRemark;
    protected String plainSingerName;
    protected String plainIndexedName;
    protected String originalName;
    protected String albumImgUrl;
    protected String audioKey;
    protected int feeLevel;
    protected String resourceType;
    protected int payFlags;
    protected String lowHash;
    protected String extraInfo;
    protected KGFile cloudFile;
    protected int feeInfo;
    protected boolean localSong;
    protected long key;
    protected int privilegeFlags;
    protected int songFlag;
    protected String trackKey;
    protected long lowQualitySize;
    protected int chargeInfo;
    protected long viperClearSize;
    protected long expireTime;
    protected int downloadStatus;
    protected int imageSource;
    protected int privilegeInfo;
    protected int qualityFlags;
    protected int chargeStatus;
    protected String titleName;
    protected String highestHash;
    protected long viperMasterSize;
    protected int price;
    protected int chargeType;
    protected long playDuration;
    protected String similarText;
    protected String topQualityHash;
    protected String url;
    protected int originalFlag;
    protected String fileKey;
    protected String musicKey;
    protected boolean offlineAvailable;
    protected int publishFlag;
    protected String subTitle;
    protected boolean cache;
    protected boolean globalAvailable;
    protected boolean unavailable;
    protected boolean localAvailable;
    protected String songKey;
    protected String parentPath;
    protected boolean vipExpired;
    protected boolean fullFile;
    protected String hashKey;
    protected int typeCode;
    protected boolean available;
    protected int fileType;
    /** The fee code of the song's file, as the fee query answers it. */
    protected String feeCode;
    protected String lowSizeText;
    protected String highSizeText;
    protected String highestSizeText;
    protected String superSizeText;
    protected long musicSqlId;
    protected int extraData;
    protected String playHash;
    protected String favoriteKey;
    protected String savePath;
    protected long highestSize;
    protected String remixName;
    protected int similarity;
    protected String alias;
    protected String altName;
    protected boolean priorityFlag;
    protected String mvName;
    protected String idString;
    protected boolean localOrCloud;
    protected String playUrl;
    /** The address of this song's lyrics, where the FM song list gives one. */
    protected String lrcUrl;
    protected String indexText;
    protected String markedName;
    protected int tagType;
    protected int expireFlag;
    protected int passerbyVotes;
    protected int fanVotes;
    protected String tagHash;
    protected String uniqueKey;
    protected int trialFlag;
    protected boolean menuDisabled;
    protected boolean chargeSong;
    protected int songExtra;
    protected int tagInfo;
    protected boolean inCopyrightList;
    protected boolean free;
    protected String topicName;
    protected String topicLink;
    protected int resultType;
    protected int qualityValue;
    protected int sameListenFlag;
    protected int accompanyFlag;
    protected String parsedSingerName;
    protected int debugInfo;
    protected long kgId;
    protected boolean completed;
    protected int playlistSortIndex;
    protected int playlistWeight;
    protected boolean localFirst;
    protected String genre;
    protected String m4aUrl;
    protected int serverHashType;
    protected String accompanimentHash;
    protected long sqDuration;
    protected long resDuration;
    protected int resBitrate;
    protected int qualityMap;
    protected String feeKey;
    protected int feeFlags;
    protected int currentFeeSong;
    protected FeeSong feeSong;
    protected long albumID;
    protected int qualityMask;
    protected long albumAudioID;
    protected long globalId;
    protected int albumIdValue;
    protected String name;
    protected int fileHashValue;
    protected int originalBitrate;
    protected int originalFlacBitrate;
    protected int originalHighBitrate;
    protected int originalSuperBitrate;
    public int playSource;
    public int sourceType;
    public int songSource;
    public int playFrom;
    public String source;
    public int playSourceType;
    public int fromPage;

    public KGSong(String source) {
        this.source = source;
    }

    public static KGSong fromMusic(KGMusic music) {
        return music == null ? null : music.toKGSong();
    }

    public static KGSong fromMusicForUI(KGMusicForUI music) {
        return fromMusic(music);
    }

    public static KGSong fromKGMusic(KGMusic music) {
        return fromMusic(music);
    }

    public static KGSong fromLocalMusic(LocalMusic music) {
        return fromMusic(music);
    }

    public KGMusic toKGMusic() {
        return KGMusic.fromSong(this);
    }

    public KGMusic toMusic() {
        return toKGMusic();
    }

    /** A playlist entry for this song, added from the given source. */
    public KGPlaylistMusic toPlaylistMusic(String source) {
        return new KGPlaylistMusic(this, source);
    }

    public KGMusic getKGMusic() {
        return toKGMusic();
    }

    public KGMusic getMusic() {
        return toKGMusic();
    }

    public static KGSong fromJsonObject(JSONObject json) {
        return KGMusic.fromJson(json).toKGSong();
    }

    /** Key of a song by its hash, in lower case. */
    public static String getPrimaryKey(KGSong song) {
        return song == null || song.hash == null ? "" : song.hash.toLowerCase();
    }

    /** Key of a song by its display name, for songs that lack a hash. */
    public static String getSecondaryKey(KGSong song) {
        return song == null || song.displayName == null ? "" : song.displayName.trim().toLowerCase();
    }

    public String getHash() {
        return hash;
    }

    public String getHashValue() {
        return hash;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** The key of this song in the favourite maps: its hash and mix id. */
    public MusicInfo getMusicInfo() {
        MusicInfo info = new MusicInfo();
        info.setMixId(mixId);
        info.setHashValue(hash);
        return info;
    }

    public String getSongName() {
        return songName;
    }

    public long getSongId() {
        return songId;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getSingerName() {
        return singerName;
    }

    public long getMixId() {
        return mixId;
    }

    public long getSize() {
        return fileSize;
    }

    public int getQuality() {
        return quality;
    }

    public long getSize320() {
        return size320;
    }

    public long getAudioId() {
        return audioId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * The quality a download of this song gets for the requested one: the requested quality when
     * the song has a hash for it (the hashes FeeChecker.applyQualityInfo fills per quality), else
     * the next lower one it has; with none, the requested quality.
     */
    public AudioQuality matchQuality(AudioQuality quality) {
        AudioQuality[] order = {AudioQuality.QUALITY_DSD, AudioQuality.QUALITY_HI_RES, AudioQuality.QUALITY_SUPER,
                AudioQuality.QUALITY_HIGHEST, AudioQuality.QUALITY_HIGH, AudioQuality.QUALITY_LOW};
        String[] hashes = {dsdHash, hiResHash, superHash, hash320, hash, lowHash};
        boolean reached = false;
        for (int i = 0; i < order.length; i++) {
            reached = reached || order[i] == quality;
            if (reached && !android.text.TextUtils.isEmpty(hashes[i])) {
                return order[i];
            }
        }
        return quality;
    }

    public String getSqHash() {
        return sqHash;
    }

    /** The song's file in the music cloud, or null. */
    /** The song's local file record, or null when it has none. */
    public KGFile getLocalFile() {
        return kgFile;
    }

    public KGFile getCloudFile() {
        return cloudFile;
    }

    public int getSourceType() {
        return sourceType;
    }

    public int getFeeInfo() {
        return feeInfo;
    }

    public String getHash320() {
        return hash320;
    }

    public String getSuperHash() {
        return superHash;
    }

    public String getExtName() {
        return extName;
    }

    public String getHiResHash() {
        return hiResHash;
    }

    public int getFeeType() {
        return feeType;
    }

    public int getPrivilege() {
        return privilege;
    }

    /**
     * A fee song (fee flag above 0) whose privilege has neither play bit: playing it is limited.
     */
    public boolean isPrivilegeLimited() {
        return feeFlag > 0 && !com.zaltatro.framework.musicfees.privilege.MusicFeeUtils.isPrivileged(privilege);
    }

    public String getMvHash() {
        return mvHash;
    }

    public String getTopic() {
        return topic;
    }

    public int getBitrate() {
        return bitrate;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public int getLowSize() {
        return lowSize;
    }

    public boolean isLocalSong() {
        return localSong;
    }

    public MusicTransParamEnenty getMusicTransParamEnenty() {
        return musicTransParamEnenty;
    }

    public long getKey() {
        return key;
    }

    public String getAlbumId() {
        return albumId;
    }

    public String getHqHash() {
        return hash320;
    }

    public int getPrivilegeFlags() {
        return privilegeFlags;
    }

    public String getHighHash() {
        return hash320;
    }

    public String getPath() {
        return path;
    }

    public int getSongFlag() {
        return songFlag;
    }

    public long getHiResSize() {
        return hiResSize;
    }

    public String getDsdHash() {
        return dsdHash;
    }

    public String getTrackKey() {
        return trackKey;
    }

    public String getSource() {
        return source;
    }

    public long getLosslessSize() {
        return losslessSize;
    }

    public long getLowQualitySize() {
        return lowQualitySize;
    }

    public long getSuperQualitySize() {
        return superSize;
    }

    public int getSizeSq() {
        return sizeSq;
    }

    public int getChargeInfo() {
        return chargeInfo;
    }

    public String getExtension() {
        return extName;
    }

    public long getFileId() {
        return fileId;
    }

    public boolean hasLocalFile() {
        return kgFile != null;
    }

    public String getFullName() {
        return fullName;
    }

    public String getArtistName() {
        return singerName;
    }

    public String getMvHashValue() {
        return mvHash;
    }

    public String getResHash() {
        return resHash;
    }

    public long getHighSize() {
        return size320;
    }

    public long getViperClearSize() {
        return viperClearSize;
    }

    public long getDsdSize() {
        return dsdSize;
    }

    public long getM4aSize() {
        return m4aSize;
    }

    public int getMvTrack() {
        return mvTrack;
    }

    public int getMvType() {
        return mvType;
    }

    public MusicTransParamEnenty getTransParam() {
        return musicTransParamEnenty;
    }

    public int getPlaylistId() {
        return playlistId;
    }

    public long getFileSize() {
        return fileSize;
    }

    public long getResFileSize() {
        return resFileSize;
    }

    public String getFileName() {
        return fileName;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int value) {
        this.downloadStatus = value;
    }

    public String getTrackName() {
        return songName;
    }

    public String getPinyinName() {
        return pinyinName;
    }

    public int getId() {
        return id;
    }

    public String getAudioKey() {
        return audioKey;
    }

    public String getViperClearHash() {
        return viperClearHash;
    }

    public String getViperMasterHash() {
        return viperMasterHash;
    }

    public int getNetType() {
        return netType;
    }

    public int getPrivilegeInfo() {
        return privilegeInfo;
    }

    public int getPayType() {
        return payType;
    }

    public long getSuperSize() {
        return superSize;
    }

    public String getImageUrl() {
        return imgUrl;
    }

    public int getQualityFlags() {
        return qualityFlags;
    }

    public String getRemark() {
        return remark;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public int getOfflineState() {
        return offlineState;
    }

    public int getInListState() {
        return inListState;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public int getChargeStatus() {
        return chargeStatus;
    }

    public String getCoverUrl() {
        return imgUrl;
    }

    public String getTitleName() {
        return titleName;
    }

    public String getHighestHash() {
        return highestHash;
    }

    public long getViperMasterSize() {
        return viperMasterSize;
    }

    public int getPrice() {
        return price;
    }

    public int getFeeFlag() {
        return feeFlag;
    }

    public int getChargeType() {
        return chargeType;
    }

    public int getCopyrightListState() {
        return copyrightListState;
    }

    public int getMusicType() {
        return musicType;
    }

    public int getInList() {
        return inList;
    }

    public long getPlayDuration() {
        return playDuration;
    }

    public String getSimilarText() {
        return similarText;
    }

    public long getMixSongId() {
        return mixId;
    }

    public String getTopQualityHash() {
        return topQualityHash;
    }

    public String getUrl() {
        return url;
    }

    public long getSuperFileSize() {
        return superSize;
    }

    public int getOriginalFlag() {
        return originalFlag;
    }

    public int getHighlightColor() {
        return highlightColor;
    }

    public String getHtmlSongName() {
        return htmlSongName;
    }

    public String getHtmlSingerName() {
        return htmlSingerName;
    }

    public String getHtmlTopic() {
        return htmlTopic;
    }

    public String getFileHash() {
        return hash;
    }

    public String getFileKey() {
        return fileKey;
    }

    public String getMusicKey() {
        return musicKey;
    }

    public boolean isOfflineAvailable() {
        return offlineAvailable;
    }

    public int getVipFlag() {
        return vipFlag;
    }

    public int getPublishFlag() {
        return publishFlag;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public boolean hasCache() {
        return cache;
    }

    public boolean isGlobalAvailable() {
        return globalAvailable;
    }

    public boolean isUnavailable() {
        return unavailable;
    }

    public boolean isLocalAvailable() {
        return localAvailable;
    }

    public int getItemType() {
        return itemType;
    }

    public String getSongKey() {
        return songKey;
    }

    public boolean isLocal() {
        return local;
    }

    public long getSizeM4a() {
        return m4aSize;
    }

    public long getSizeHiRes() {
        return hiResSize;
    }

    public long getSizeDsd() {
        return dsdSize;
    }

    public String getParentPath() {
        return parentPath;
    }

    public int getType() {
        return type;
    }

    public String getM4aHash() {
        return m4aHash;
    }

    public long getSqSize() {
        return sqSize;
    }

    public String getExtra() {
        return extra;
    }

    public boolean isVipExpired() {
        return vipExpired;
    }

    public boolean hasFullFile() {
        return fullFile;
    }

    public String getHashKey() {
        return hashKey;
    }

    public int getHashType() {
        return hashType;
    }

    public int getTypeCode() {
        return typeCode;
    }

    public boolean isAvailable() {
        return available;
    }

    public int getFileType() {
        return fileType;
    }

    public String getLowSizeText() {
        return lowSizeText;
    }

    public String getHighSizeText() {
        return highSizeText;
    }

    public String getHighestSizeText() {
        return highestSizeText;
    }

    public String getSuperSizeText() {
        return superSizeText;
    }

    public String getMimeType() {
        return mimeType;
    }

    public long getMusicSqlId() {
        return musicSqlId;
    }

    public int getExtraData() {
        return extraData;
    }

    public String getPlayHash() {
        return playHash;
    }

    public int getHighPrivilege() {
        return highPrivilege;
    }

    public int getSuperPrivilege() {
        return superPrivilege;
    }

    public String getFavoriteKey() {
        return favoriteKey;
    }

    public String getSavePath() {
        return savePath;
    }

    public long getHighestSize() {
        return highestSize;
    }

    public String getSongPath() {
        return filePath;
    }

    public int getSongType() {
        return songType;
    }

    public long getSingerId() {
        return singerId;
    }

    public String getAlbumIdText() {
        return albumId;
    }

    public String getRemixName() {
        return remixName;
    }

    public long getTimeLength() {
        return duration;
    }

    public int getSimilarity() {
        return similarity;
    }

    public String getAlias() {
        return alias;
    }

    public String getAltName() {
        return altName;
    }

    public String getCover() {
        return imgUrl;
    }

    public String getLowHash() {
        return lowHash;
    }

    public boolean hasPriorityFlag() {
        return priorityFlag;
    }

    public String getMvName() {
        return mvName;
    }

    public int getGrayColor() {
        return grayColor;
    }

    public long getVfid() {
        return vfid;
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

    public boolean isLocalOrCloud() {
        return localOrCloud;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public boolean isLocalFile() {
        return kgFile != null;
    }

    public String getIndexText() {
        return indexText;
    }

    public String getMarkedName() {
        return markedName;
    }

    public int getBuyCount() {
        return buyCount;
    }

    public int getTagType() {
        return tagType;
    }

    public int getExpireFlag() {
        return expireFlag;
    }

    public int getPasserbyVotes() {
        return passerbyVotes;
    }

    public int getFanVotes() {
        return fanVotes;
    }

    public String getTagHash() {
        return tagHash;
    }

    public String getUniqueKey() {
        return uniqueKey;
    }

    public int getTrialFlag() {
        return trialFlag;
    }

    public boolean isMenuDisabled() {
        return menuDisabled;
    }

    public int getPublishState() {
        return publishState;
    }

    public String getRpType() {
        return rpType;
    }

    public int getFeeStatus() {
        return feeStatus;
    }

    public int getHqPrivilege() {
        return highPrivilege;
    }

    public int getSqPrivilege() {
        return superPrivilege;
    }

    public boolean isChargeSong() {
        return chargeSong;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public int getSongExtra() {
        return songExtra;
    }

    public int getTagInfo() {
        return tagInfo;
    }

    public boolean isInCopyrightList() {
        return inCopyrightList;
    }

    public boolean isFree() {
        return free;
    }

    public String getTopicName() {
        return topicName;
    }

    public String getTopicLink() {
        return topicLink;
    }

    public int getResultType() {
        return resultType;
    }

    public int getQualityValue() {
        return qualityValue;
    }

    public int getSameListenFlag() {
        return sameListenFlag;
    }

    public int getAccompanyFlag() {
        return accompanyFlag;
    }

    public String getParsedSingerName() {
        return parsedSingerName;
    }

    public int getDebugInfo() {
        return debugInfo;
    }

    public long getKgId() {
        return kgId;
    }

    public boolean isCompleted() {
        return completed;
    }

    public int getPlaylistSortIndex() {
        return playlistSortIndex;
    }

    public void setPlaylistSortIndex(int value) {
        this.playlistSortIndex = value;
    }

    public int getPlaylistWeight() {
        return playlistWeight;
    }

    public long getAddTime() {
        return addTime;
    }

    public String getSinger() {
        return singerName;
    }

    public String getPinyinNameSimple() {
        return pinyinNameSimple;
    }

    public String getDigitName() {
        return digitName;
    }

    public String getDigitNameSimple() {
        return digitNameSimple;
    }

    public boolean isLocalFirst() {
        return localFirst;
    }

    public long getResSize() {
        return resSize;
    }

    public long getTrackId() {
        return trackId;
    }

    public String getGenre() {
        return genre;
    }

    public long getArtistId() {
        return artistId;
    }

    public String getM4aUrl() {
        return m4aUrl;
    }

    public long getMvMatchTime() {
        return mvMatchTime;
    }

    public int getServerHashType() {
        return serverHashType;
    }

    public void setServerHashType(int value) {
        this.serverHashType = value;
    }

    public void setGenre(String value) {
        this.genre = value;
    }

    public void setM4aUrl(String value) {
        this.m4aUrl = value;
    }

    public String getAccompanimentHash() {
        return accompanimentHash;
    }

    public long getAccompanimentTime() {
        return accompanimentTime;
    }

    public long getSqDuration() {
        return sqDuration;
    }

    public int getSqBitrate() {
        return sqBitrate;
    }

    public long getResDuration() {
        return resDuration;
    }

    public int getResBitrate() {
        return resBitrate;
    }

    public long getSuperDuration() {
        return superDuration;
    }

    public int getSuperBitrate() {
        return superBitrate;
    }

    public int getQualityMap() {
        return qualityMap;
    }

    public String getFeeKey() {
        return feeKey;
    }

    public int getFeeFlags() {
        return feeFlags;
    }

    public int getQualityCode() {
        return qualityCode;
    }

    public String getLosslessHash() {
        return losslessHash;
    }

    public FeeSong getFeeSong() {
        return feeSong;
    }

    public long getAlbumID() {
        return albumID;
    }

    public int getQualityMask() {
        return qualityMask;
    }

    public long getAlbumAudioID() {
        return albumAudioID;
    }

    public long getGlobalId() {
        return globalId;
    }

    public int getAlbumIdValue() {
        return albumIdValue;
    }

    public String getName() {
        return name;
    }

    public int getMaxQuality() {
        return maxQuality;
    }

    public boolean isFileDownloaded() {
        return fileDownloaded;
    }

    public boolean hasArtist() {
        return !android.text.TextUtils.isEmpty(singerName);
    }

    /** The song's original file name, as a scan sets it from the path (SongDao.insertSong). */
    public String getFileHashValue() {
        return fileName;
    }

    public long getMp3Size() {
        return mp3Size;
    }

    public String getMime() {
        return mime;
    }

    public int getWeight() {
        return weight;
    }

    public String getHashSq() {
        return sqHash;
    }

    public String getSourceHash() {
        return sourceHash;
    }

    public int getFailProcess() {
        return failProcess;
    }

    public String getMusicFeeType() {
        return musicFeeType;
    }

    public long getUpdateFeeStatusTime() {
        return updateFeeStatusTime;
    }

    public int getOldCpy() {
        return oldCpy;
    }

    public String getCurMark() {
        return curMark;
    }

    public String getAlbumCoverUrl() {
        return albumCoverUrl;
    }

    public String getFlacHash() {
        return sqHash;
    }

    public int getOriginalBitrate() {
        return originalBitrate;
    }

    public int getOriginalFlacBitrate() {
        return originalFlacBitrate;
    }

    public int getOriginalHighBitrate() {
        return originalHighBitrate;
    }

    public int getOriginalSuperBitrate() {
        return originalSuperBitrate;
    }

    public String getHashHigh() {
        return hash320;
    }

    public String getMusicHash() {
        return hash;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setBitrate(int value) {
        this.bitrate = value;
    }

    public void setExtName(String value) {
        this.extName = value;
    }

    public void setDuration(long value) {
        this.duration = value;
    }

    public void setSourceType(String value) {
        this.sourceType = parseInt(value);
    }

    public void setSourceType(int value) {
        this.sourceType = value;
    }

    public void setDisplayName(String value) {
        this.displayName = value;
    }

    public void setSqHash(String value) {
        this.sqHash = value;
    }

    public void setHash(String value) {
        this.hash = value;
    }

    public void setHashValue(String value) {
        this.hash = value;
    }

    public void setPayType(int value) {
        this.payType = value;
    }

    public void setFailProcess(int value) {
        this.failProcess = value;
    }

    public void setM4aSize(long value) {
        this.m4aSize = value;
    }

    public void setMvHash(String value) {
        this.mvHash = value;
    }

    public void setSourcePath(String value) {
        this.sourcePath = value;
    }

    public void setHash320(String value) {
        this.hash320 = value;
    }

    public void setFileSize(long value) {
        this.fileSize = value;
    }

    public void setSize(long value) {
        this.fileSize = value;
    }

    public void setSongType(String value) {
        this.songType = parseInt(value);
    }

    public void setSongType(int value) {
        this.songType = value;
    }

    public void setAlbumId(Integer value) {
        this.albumId = String.valueOf(value);
    }

    public void setAlbumId(String value) {
        this.albumId = value;
    }

    public void setAlbumId(int value) {
        this.albumId = String.valueOf(value);
    }

    public void setAlbumAudioId(long value) {
        this.mixId = value;
    }

    public void setSingerName(String value) {
        this.singerName = value;
    }

    public void setM4aHash(String value) {
        this.m4aHash = value;
    }

    public void setFeeType(int value) {
        this.feeType = value;
    }

    public void setFeeType(long value) {
        this.feeType = (int) value;
    }

    public void setAlbumName(String value) {
        this.albumName = value;
    }

    public void setSuperHash(String value) {
        this.superHash = value;
    }

    public void setTopic(String value) {
        this.topic = value;
    }

    public void setSqFileSize(long value) {
        this.sqSize = value;
    }

    public void setSize320(long value) {
        this.size320 = value;
    }

    public void setType(String value) {
        this.type = parseInt(value);
    }

    public void setType(int value) {
        this.type = value;
    }

    public void setInList(int value) {
        this.inList = value;
    }

    public void setSource(String value) {
        this.source = value;
    }

    public void setSource(int value) {
        this.source = String.valueOf(value);
    }

    public void setOldCpy(int value) {
        this.oldCpy = value;
    }

    public void setSqSize(long value) {
        this.sqSize = value;
    }

    public void setMixSongId(long value) {
        this.mixId = value;
    }

    public void setHighHash(String value) {
        this.hash320 = value;
    }

    public void setHasAccompany(int value) {
        this.hasAccompany = value;
    }

    public void setRpType(String value) {
        this.rpType = value;
    }

    public void setSongName(String value) {
        this.songName = value;
    }

    public void setFileSize320(long value) {
        this.size320 = value;
    }

    public void setQualityLevel(int value) {
        this.qualityLevel = value;
    }

    public void setSongId(long value) {
        this.songId = value;
    }

    public void setImgUrl(String value) {
        this.imgUrl = value;
    }

    public void setDownloaded(boolean value) {
        this.downloaded = value;
    }

    public void setHqHash(String value) {
        this.hash320 = value;
    }

    public void setSuperSize(long value) {
        this.superSize = value;
    }

    public void setQuality(int value) {
        this.quality = value;
    }

    public void setOldCopyright(int value) {
        this.oldCopyright = value;
    }

    public void setImageUrl(String value) {
        this.imgUrl = value;
    }

    public void setTrackName(String value) {
        this.songName = value;
    }

    public void setArtistName(String value) {
        this.singerName = value;
    }

    public void setPrivilege(int value) {
        this.privilege = value;
    }

    public void setMvType(int value) {
        this.mvType = value;
    }

    public void setSourceName(String value) {
        this.sourceName = value;
    }

    public void setMvHashValue(String value) {
        this.mvHash = value;
    }

    public void setFilePath(String value) {
        this.filePath = value;
    }

    public void setNetType(int value) {
        this.netType = value;
    }

    /** The network type and client version that the song list was loaded with. */
    public void setNetworkType(String value) {
        this.networkType = value;
    }

    public void setClientVersion(String value) {
        this.clientVersion = value;
    }

    public void setAppVersion(int value) {
        this.appVersion = value;
    }

    public void setRecommendDate(String value) {
        this.recommendDate = value;
    }

    public void setMvTrack(int value) {
        this.mvTrack = value;
    }

    public void setRemark(String value) {
        this.remark = value;
    }

    public void setCoverUrl(String value) {
        this.imgUrl = value;
    }

    public void setHighFileSize(long value) {
        this.size320 = value;
    }

    public void setId(int value) {
        this.id = value;
    }

    public void setId(long value) {
        this.id = (int) value;
    }

    public void setInListState(int value) {
        this.inListState = value;
    }

    public void setCloudInfo(MusicCloudInfo value) {
        this.cloudInfo = value;
    }

    public void setPlayType(String value) {
        this.playType = value;
    }

    public void setFileName(String value) {
        this.fileName = value;
    }

    public void setMimeType(String value) {
        this.mimeType = value;
    }

    public void setSpecialId(int value) {
        this.specialId = value;
    }

    public void setSingerId(long value) {
        this.singerId = value;
    }

    public void setSuperFileSize(long value) {
        this.superSize = value;
    }

    public void setMaxQuality(int value) {
        this.maxQuality = value;
    }

    public void setAlbumIdString(String value) {
        this.albumId = value;
    }

    public void setPinyinName(String value) {
        this.pinyinName = value;
    }

    public void setM4aFileSize(long value) {
        this.m4aSize = value;
    }

    public void setSuperBitrate(int value) {
        this.superBitrate = value;
    }

    public void setFileId(long value) {
        this.fileId = value;
    }

    public void setSourceCode(String value) {
        this.sourceCode = value;
    }

    public void setSourceCode(int value) {
        this.sourceCode = String.valueOf(value);
    }

    public void setOwnerCount(long value) {
        this.ownerCount = value;
    }

    public void setDownloadSource(int value) {
        this.downloadSource = value;
    }

    public void setDownloadState(int value) {
        this.downloadState = value;
    }

    public void setFullName(String value) {
        this.fullName = value;
    }

    public void setHasMv(boolean value) {
        this.hasMv = value;
    }

    public int getIsNew() {
        return isNew;
    }

    public void setIsNew(int value) {
        this.isNew = value;
    }

    public void setGlobalCollectionId(String value) {
        this.globalCollectionId = value;
    }

    /** The search parser's highlight colour, that the search row compares with the skin's (getHighlightColor). */
    public void setHeadlineColor(int value) {
        this.highlightColor = value;
    }

    public void setAudioId(long value) {
        this.audioId = value;
    }

    public void setHqFileSize(long value) {
        this.size320 = value;
    }

    public void setVip(int value) {
        this.vip = value;
    }

    public void setSid(long value) {
        this.sid = value;
    }

    public void setResHash(String value) {
        this.resHash = value;
    }

    public void setResSize(long value) {
        this.resSize = value;
    }

    public void setLosslessHash(String value) {
        this.losslessHash = value;
    }

    public void setCover(String value) {
        this.imgUrl = value;
    }

    public void setAlbumIdText(String value) {
        this.albumId = value;
    }

    public void setDsdSize(long value) {
        this.dsdSize = value;
    }

    public void setHiResSize(long value) {
        this.hiResSize = value;
    }

    public void setHighBitrate(int value) {
        this.highBitrate = value;
    }

    public void setSourceFlag(String value) {
        this.sourceFlag = value;
    }

    public void setSourceFlag(int value) {
        this.sourceFlag = String.valueOf(value);
    }

    public void setHighlightColor(int value) {
        this.highlightColor = value;
    }

    public void setPlaylistId(int value) {
        this.playlistId = value;
    }

    public void setSrcType(int value) {
        this.srcType = value;
    }

    public void setExtension(String value) {
        this.extName = value;
    }

    /** The search parser's grey, that the search row compares with the skin's (getGrayColor). */
    public void setSecondaryColor(int value) {
        this.grayColor = value;
    }

    public void setOfflineState(int value) {
        this.offlineState = value;
    }

    public void setClicked(boolean value) {
        this.clicked = value;
    }

    public void setHqSize(long value) {
        this.size320 = value;
    }

    public void setSourceId(String value) {
        this.sourceId = value;
    }

    public void setSourceId(int value) {
        this.sourceId = String.valueOf(value);
    }

    public void setSourceId(long value) {
        this.sourceId = String.valueOf(value);
    }

    public void setPagePath(String value) {
        this.pagePath = value;
    }

    public void setSQHash(String value) {
        this.sqHash = value;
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

    public void setDownloadFlag(int value) {
        this.downloadFlag = value;
    }

    public void setFileDownloaded(boolean value) {
        this.fileDownloaded = value;
    }

    public void setHashSq(String value) {
        this.sqHash = value;
    }

    public void setFileSizeSq(long value) {
        this.sqSize = value;
    }

    public void setAlbumInfoId(int value) {
        this.albumInfoId = value;
    }

    public void setDsdHash(String value) {
        this.dsdHash = value;
    }

    public void setDsdBitrate(int value) {
        this.dsdBitrate = value;
    }

    public void setHiResHash(String value) {
        this.hiResHash = value;
    }

    public void setHiResBitrate(int value) {
        this.hiResBitrate = value;
    }

    public void set320Hash(String value) {
        this.hash320 = value;
    }

    public void set320FileSize(long value) {
        this.size320 = value;
    }

    public void setMixId(long value) {
        this.mixId = value;
    }

    public void setHighDuration(long value) {
        this.highDuration = value;
    }

    public void setSuperDuration(long value) {
        this.superDuration = value;
    }

    public void setSourceHash(String value) {
        this.sourceHash = value;
    }

    public void setQualityFeeSource(int value) {
        this.qualityFeeSource = value;
    }

    public void setCharge(int value) {
        this.charge = value;
    }

    public void setCode(int value) {
        this.code = value;
    }

    public void setFirst(int value) {
        this.first = value;
    }

    public void setHashType(int value) {
        this.hashType = value;
    }

    public void setPlayCount(int value) {
        this.playCount = value;
    }

    public void setWeight(int value) {
        this.weight = value;
    }

    public void setScore(int value) {
        this.score = value;
    }

    public void setFlacHash(String value) {
        this.sqHash = value;
    }

    public void setFlacFileSize(long value) {
        this.sqSize = value;
    }

    public void setGrayColor(int value) {
        this.grayColor = value;
    }

    public void setHtmlSongName(String value) {
        this.htmlSongName = value;
    }

    public void setHtmlSingerName(String value) {
        this.htmlSingerName = value;
    }

    public void setHtmlTopic(String value) {
        this.htmlTopic = value;
    }

    public void setStandardHash(String value) {
        this.hash = value;
    }

    public void setStandardSize(long value) {
        this.fileSize = value;
    }

    public void setHighResHash(String value) {
        this.hiResHash = value;
    }

    public void setHighResSize(long value) {
        this.hiResSize = value;
    }

    public void setHashFlac(String value) {
        this.sqHash = value;
    }

    public void setFileSizeFlac(long value) {
        this.sqSize = value;
    }

    public void setHashHigh(String value) {
        this.hash320 = value;
    }

    public void setFileSizeHigh(long value) {
        this.fileSizeHigh = value;
    }

    public void setHashSuper(String value) {
        this.superHash = value;
    }

    public void setFileSizeSuper(long value) {
        this.superSize = value;
    }

    public void setInListFlag(int value) {
        this.inListFlag = value;
    }

    public void setBitDepth(int value) {
        this.bitDepth = value;
    }

    public void setCopyrightListState(int value) {
        this.copyrightListState = value;
    }

    public void setSQFileSize(long value) {
        this.sqSize = value;
    }

    public void setHighSize(long value) {
        this.size320 = value;
    }

    public int getExtraFlag() {
        return extraFlag;
    }

    public void setExtraFlag(int value) {
        this.extraFlag = value;
    }

    public void setListType(int value) {
        this.listType = value;
    }

    public void setLocalFlag(boolean value) {
        this.localFlag = value;
    }

    public void setLosslessSize(long value) {
        this.losslessSize = value;
    }

    public void setQualityType(int value) {
        this.qualityType = value;
    }

    public void setApeHash(String value) {
        this.apeHash = value;
    }

    public void setIsOriginal(int value) {
        this.isOriginal = value;
    }

    public void setLyricMatchIndex(int value) {
        this.lyricMatchIndex = value;
    }

    public void setHashFlag(int value) {
        this.hashFlag = value;
    }

    public void setDownloadable(int value) {
        this.downloadable = value;
    }

    public void setOnlineFlag(String value) {
        this.onlineFlag = value;
    }

    public void setOnlineFlag(int value) {
        this.onlineFlag = String.valueOf(value);
    }

    public void setAccompany(int value) {
        this.accompany = value;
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

    public void setPath(String value) {
        this.path = value;
    }

    public void setPlayPath(String value) {
        this.playPath = value;
    }

    public void setSongSheetId(int value) {
        this.songSheetId = value;
    }

    public void setFirstPublish(boolean value) {
        this.firstPublish = value;
    }

    public void setFirstPublish(int value) {
        this.firstPublish = value != 0;
    }

    public void setShareType(int value) {
        this.shareType = value;
    }

    public void setFileSourceName(String value) {
        this.fileSourceName = value;
    }

    public void setSpecialListId(int value) {
        this.specialListId = value;
    }

    public void setBitrateLevel(int value) {
        this.bitrateLevel = value;
    }

    public void setRightFlag(int value) {
        this.rightFlag = value;
    }

    public void setHasAccompaniment(int value) {
        this.hasAccompaniment = value;
    }

    public void setMediaType(String value) {
        this.mediaType = value;
    }

    public void setMediaOldCopyright(int value) {
        this.mediaOldCopyright = value;
    }

    public void setTransBlockState(int value) {
        this.transBlockState = value;
    }

    public void setSuperPrivilege(int value) {
        this.superPrivilege = value;
    }

    public void setHighPrivilege(int value) {
        this.highPrivilege = value;
    }

    /** Sets the standard, 320k (high) and lossless (super) privileges that the song lists carry together. */
    public void setPrivileges(int privilege, int highPrivilege, int superPrivilege) {
        this.privilege = privilege;
        this.highPrivilege = highPrivilege;
        this.superPrivilege = superPrivilege;
    }

    public void setMusicTrack(int value) {
        this.mvTrack = value;
    }

    public void setStatusCode(int value) {
        this.statusCode = value;
    }

    public void setItemType(int value) {
        this.itemType = value;
    }

    public void setFeeFlag(int value) {
        this.feeFlag = value;
    }

    public void setOwner(long value) {
        this.owner = value;
    }

    public void setAccompanimentTime(long value) {
        this.accompanimentTime = value;
    }

    public void setAccompanimentHash(String value) {
        this.accompanimentHash = value;
    }

    public void setAddTime(long value) {
        this.addTime = value;
    }

    public void setArtistId(long value) {
        this.artistId = value;
    }

    public void setAuthorId(long value) {
        this.authorId = value;
    }

    public void setBuy(int value) {
        this.buy = value;
    }

    public void setBuyCount(int value) {
        this.buyCount = value;
    }

    public void setError(int value) {
        this.error = value;
    }

    public void setExpire(int value) {
        this.expire = value;
    }

    public void setExtra(String value) {
        this.extra = value;
    }

    public void setExtra(int value) {
        this.extra = String.valueOf(value);
    }

    public void setFeeAlbumId(String value) {
        this.feeAlbumId = value;
    }

    public void setHotValue(float value) {
        this.hotValue = value;
    }

    public void setCloud(boolean value) {
        this.cloud = value;
    }

    public void setExclusivePublish(boolean value) {
        this.exclusivePublish = value;
    }

    public void setInsertPlay(boolean value) {
        this.insertPlay = value;
    }

    public void setPlaylist(boolean value) {
        this.playlist = value;
    }

    public void setSameWithOther(int value) {
        this.sameWithOther = value;
    }

    public void setListVersion(int value) {
        this.listVersion = value;
    }

    public void setLocalListId(int value) {
        this.localListId = value;
    }

    public void setLyricPosition(int value) {
        this.lyricPosition = value;
    }

    public void setModule(String value) {
        this.module = value;
    }

    public void setMvMatchTime(long value) {
        this.mvMatchTime = value;
    }

    public void setMvTracks(int value) {
        this.mvTrack = value;
    }

    public void setRankId(int value) {
        this.rankId = value;
    }

    public void setSongQuality(int value) {
        this.songQuality = value;
    }

    public void setSongSource(int value) {
        this.songSource = value;
    }

    public void setSysId(long value) {
        this.sysId = value;
    }

    public void setThirdSongSourceId(long value) {
        this.thirdSongSourceId = value;
    }

    public void setTrackId(long value) {
        this.trackId = value;
    }

    public void setTypeTitle(int value) {
        this.typeTitle = value;
    }

    public void setUgcReviewed(int value) {
        this.ugcReviewed = value;
    }

    public void setSearchSource(int value) {
        this.searchSource = value;
    }

    public void setAlbum(String value) {
        this.album = value;
    }

    public void setPublish(int value) {
        this.publish = value;
    }

    public void setTitle(String value) {
        this.songName = value;
    }

    public void setType2(String value) {
        this.type2 = value;
    }

    public void setRateType(int value) {
        this.rateType = value;
    }

    public void setForPcHash(String value) {
        this.hash320 = value;
    }

    public void setForPcFileSize(long value) {
        this.size320 = value;
    }

    public void setSqFileHash(String value) {
        this.sqHash = value;
    }

    public void setDisableFlag(boolean value) {
        this.disableFlag = value;
    }

    public void setStatPath(String value) {
        this.statPath = value;
    }

    public void setSongHash(String value) {
        this.hash = value;
    }

    public void setVfid(long value) {
        this.vfid = value;
    }

    public void setPayInfoType(String value) {
        this.payInfoType = value;
    }

    public void setQualityPrivilege(int value) {
        this.qualityPrivilege = value;
    }

    public void setFromType(int value) {
        this.fromType = value;
    }

    public void setMusicTrac(int value) {
        this.mvTrack = value;
    }

    public void setHashApe(String value) {
        this.hashApe = value;
    }

    public void setFileSizeApe(long value) {
        this.fileSizeApe = value;
    }

    public void setGroupType(int value) {
        this.groupType = value;
    }

    public void setFromAlbum(boolean value) {
        this.fromAlbum = value;
    }

    public void setFolderPath(String value) {
        this.folderPath = value;
    }

    public void setUserClicked(boolean value) {
        this.userClicked = value;
    }

    public void setPlayClicked(boolean value) {
        this.playClicked = value;
    }

    public void setFeeSource(String value) {
        this.feeSource = value;
    }

    public void setFeeSource(int value) {
        this.feeSource = String.valueOf(value);
    }

    public void setFromClick(boolean value) {
        this.fromClick = value;
    }

    public void setChannel(int value) {
        this.channel = value;
    }

    public void setNetFlag(int value) {
        this.netFlag = value;
    }

    public void setDurationHigh(long value) {
        this.durationHigh = value;
    }

    public void setBitrateHigh(int value) {
        this.highBitrate = value;
    }

    public void setDurationSuper(long value) {
        this.durationSuper = value;
    }

    public void setBitrateSuper(int value) {
        this.superBitrate = value;
    }

    public void setExtNameSuper(String value) {
        this.extNameSuper = value;
    }

    public void setPublishState(int value) {
        this.publishState = value;
    }

    public void setHasObbligato(int value) {
        this.hasObbligato = value;
    }

    public void setVideoHash(String value) {
        this.mvHash = value;
    }

    public void setSaleModeDownload(int value) {
        this.saleModeDownload = value;
    }

    public void setStatusFlag(int value) {
        this.statusFlag = value;
    }

    public void setAlbumInfoName(String value) {
        this.albumInfoName = value;
    }

    public void setCopyrightStatus(int value) {
        this.copyrightStatus = value;
    }

    public void setSqBitrate(int value) {
        this.sqBitrate = value;
    }

    public void setSqPrivilege(int value) {
        this.superPrivilege = value;
    }

    public void setHqPrivilege(int value) {
        this.highPrivilege = value;
    }

    public void setFromCode(int value) {
        this.fromCode = value;
    }

    public void setTimes(String value) {
        this.times = value;
    }

    public void setFreeVote(String value) {
        this.freeVote = value;
    }

    public void setLyricHash(String value) {
        this.lyricHash = value;
    }

    public void setSampleRate(int value) {
        this.sampleRate = value;
    }

    public void setSampleRate(long value) {
        this.sampleRate = (int) value;
    }

    public void setBitRate(int value) {
        this.bitrate = value;
    }

    public void setHighQualityHash(String value) {
        this.hash320 = value;
    }

    public void setHighQualityFileSize(long value) {
        this.size320 = value;
    }

    public void setPlayFlag(boolean value) {
        this.playFlag = value;
    }

    public void setFeeState(int value) {
        this.feeState = value;
    }

    public void setModuleId(int value) {
        this.moduleId = value;
    }

    public void setAlbumAudioRemark(String value) {
        this.albumAudioRemark = value;
    }

    public void setTypeFlag(int value) {
        this.typeFlag = value;
    }

    public void setDownloadType(int value) {
        this.downloadType = value;
    }

    public void setHashLevel(int value) {
        this.hashLevel = value;
    }

    public void setTrack(int value) {
        this.track = value;
    }

    public void setAlternateSize(int value) {
        this.alternateSize = value;
    }

    public void setFlags(int value) {
        this.flags = value;
    }

    public void setShareText(String value) {
        this.shareText = value;
    }

    public String getShareText() {
        return shareText;
    }

    public void setOwnerId(long value) {
        this.ownerId = value;
    }

    public void setAddDate(long value) {
        this.addTime = value;
    }

    public void setOverseaFlag(int value) {
        this.overseaFlag = value;
    }

    public void setMusicType(int value) {
        this.musicType = value;
    }

    public void setLowSize(int value) {
        this.lowSize = value;
    }

    public void setFromPackageTab(boolean value) {
        this.fromPackageTab = value;
    }

    public void setBuySourcePath(String value) {
        this.buySourcePath = value;
    }

    public void setPlayable(int value) {
        this.playable = value;
    }

    public void setDefaultBitrate(int value) {
        this.defaultBitrate = value;
    }

    public void setVipFlag(int value) {
        this.vipFlag = value;
    }

    public void setTrac(int value) {
        this.trac = value;
    }

    public void setCategory(int value) {
        this.category = value;
    }

    public void setSongLevel(int value) {
        this.songLevel = value;
    }

    public void setExt(String value) {
        this.ext = value;
    }

    public void set320Size(long value) {
        this.size320 = value;
    }

    public void setApeSize(int value) {
        this.apeSize = value;
    }

    public void setPic(String value) {
        this.pic = value;
    }

    public void setSourceTag(String value) {
        this.sourceTag = value;
    }

    public void setLocal(boolean value) {
        this.local = value;
    }

    public void setFileTitle(String value) {
        this.fileTitle = value;
    }

    public void setChannels(int value) {
        this.channels = value;
    }

    public void setTrackNumber(int value) {
        this.trackNumber = value;
    }

    public void setQualityCode(int value) {
        this.qualityCode = value;
    }

    public void setFolder(String value) {
        this.folder = value;
    }

    public void setMp3Size(long value) {
        this.mp3Size = value;
    }

    public void setMime(String value) {
        this.mime = value;
    }

    public void setUpdateFeeStatusTime(long value) {
        this.updateFeeStatusTime = value;
    }

    public void setMusicFeeType(String value) {
        this.musicFeeType = value;
    }

    public void setCurMark(String value) {
        this.curMark = value;
    }

    public void setSizeSq(int value) {
        this.sizeSq = value;
    }

    public void setHQFileSize(int value) {
        this.hQFileSize = value;
    }

    public void setHQHash(String value) {
        this.hQHash = value;
    }

    public void setReportPath(String value) {
        this.reportPath = value;
    }

    public void setPlaySourcePath(String value) {
        this.playSourcePath = value;
    }

    public void setPlaying(boolean value) {
        this.playing = value;
    }

    public void setFromListClick(boolean value) {
        this.fromListClick = value;
    }

    public void setSelected(boolean value) {
        this.selected = value;
    }

    public void setUserKey(String value) {
        this.userKey = value;
    }

    public void setAudioName(String value) {
        this.audioName = value;
    }

    public void setHash128(String value) {
        this.hash128 = value;
    }

    public void setAuthorName(String value) {
        this.authorName = value;
    }

    public void setFlacDuration(int value) {
        this.flacDuration = value;
    }

    public void setFlacBitrate(int value) {
        this.flacBitrate = value;
    }

    public void setSuperExtName(String value) {
        this.superExtName = value;
    }

    public void setFeeStatus(int value) {
        this.feeStatus = value;
    }

    public void setCollectionId(String value) {
        this.collectionId = value;
    }

    public void setCollectionId(int value) {
        this.collectionId = String.valueOf(value);
    }

    public void setMusicTransParamEnenty(MusicTransParamEnenty value) {
        this.musicTransParamEnenty = value;
    }

    public void setCategoryLabel(String value) {
        this.categoryLabel = value;
    }

    public void setAlbumCoverUrl(String value) {
        this.albumCoverUrl = value;
    }

    public void setResFileSize(long value) {
        this.resFileSize = value;
    }

    public void setResFileHash(String value) {
        this.resFileHash = value;
    }

    public void setSuperFileHash(String value) {
        this.superHash = value;
    }

    public String getListTitle() {
        return listTitle;
    }

    public void setListTitle(String value) {
        this.listTitle = value;
    }

    /** The search row's song name line, marked by the search parser (getHtmlSongName). */
    public void setFullNameHighlight(String value) {
        this.htmlSongName = value;
    }

    /** The search row's second line (name and album), marked by the search parser (getHtmlSingerName). */
    public void setTitleHighlight(String value) {
        this.htmlSingerName = value;
    }

    /** The search row's topic, marked by the search parser (getHtmlTopic). */
    public void setTopicHighlight(String value) {
        this.htmlTopic = value;
    }

    public void setTraceSource(int value) {
        this.traceSource = value;
    }

    public void setOriginHash(String value) {
        this.originHash = value;
    }

    public void setUpdateTime(long value) {
        this.updateTime = value;
    }

    public void setDefaultQuality(int value) {
        this.defaultQuality = value;
    }

    public void setDownloadHash(String value) {
        this.downloadHash = value;
    }

    public void setDownloadFileSize(long value) {
        this.downloadFileSize = value;
    }

    public void setAlbumPic(String value) {
        this.albumPic = value;
    }

    public void setTitleTime(long value) {
        this.titleTime = value;
    }

    public void setViperMasterHash(String value) {
        this.viperMasterHash = value;
    }

    public void setViperClearHash(String value) {
        this.viperClearHash = value;
    }

    public void setViperMasterSize(long value) {
        this.viperMasterSize = value;
    }

    public void setViperClearSize(long value) {
        this.viperClearSize = value;
    }

    public void setFileKey(String value) {
        this.fileKey = value;
    }

    public void setFileType(int value) {
        this.fileType = value;
    }

    public String getFeeCode() {
        return feeCode;
    }

    public void setFeeCode(String value) {
        this.feeCode = value;
    }

    /** The id that a fee query sends beside hash and album id: the album-audio (mix) id, null when unknown. */
    public String getExtraId() {
        return mixId > 0 ? String.valueOf(mixId) : null;
    }

    /** The bracket part of the song's title, shown after its name in the lists. */
    public void setSubTitle(String value) {
        this.subTitle = value;
    }

    /** The song as the JSON that {@link #fromJsonObject} reads back. */
    public JSONObject toJsonObject() {
        return toKGMusic().toJson();
    }

    public void setHighlightedFullName(String value) {
        this.highlightedFullName = value;
    }

    public void setHighlightedSingerName(String value) {
        this.highlightedSingerName = value;
    }

    public void setHighlightedSongName(String value) {
        this.highlightedSongName = value;
    }

    public void setPlainDisplayName(String value) {
        this.plainDisplayName = value;
    }

    public void setPlainAlbumName(String value) {
        this.plainAlbumName = value;
    }

    public void setPlainRemark(String value) {
        this.plainRemark = value;
    }

    public void setPlainSingerName(String value) {
        this.plainSingerName = value;
    }

    public void setPlainIndexedName(String value) {
        this.plainIndexedName = value;
    }

    public void setOriginalName(String value) {
        this.originalName = value;
    }

    public void setAlbumImgUrl(String value) {
        this.albumImgUrl = value;
    }

    public void setAudioKey(String value) {
        this.audioKey = value;
    }

    public void setFeeLevel(int value) {
        this.feeLevel = value;
    }

    public void setResourceType(String value) {
        this.resourceType = value;
    }

    public void setPayFlags(int value) {
        this.payFlags = value;
    }

    public void setLowHash(String value) {
        this.lowHash = value;
    }

    public void setFileHash(String value) {
        this.hash = value;
    }

    public void setExtraInfo(String value) {
        this.extraInfo = value;
    }

    private static int parseInt(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    protected KGSong(Parcel in) {
        mixId = in.readLong();
        fileSize = in.readLong();
        size320 = in.readLong();
        audioId = in.readLong();
        duration = in.readLong();
        feeType = in.readInt();
        musicTransParamEnenty = (MusicTransParamEnenty) in.readValue(KGSong.class.getClassLoader());
        albumId = in.readString();
        hiResSize = in.readLong();
        superSize = in.readLong();
        fileId = in.readLong();
        kgFile = (KGFile) in.readValue(KGSong.class.getClassLoader());
        dsdSize = in.readLong();
        m4aSize = in.readLong();
        playlistId = in.readInt();
        id = in.readInt();
        type = in.readInt();
        sqSize = in.readLong();
        extra = in.readString();
        songType = in.readInt();
        singerId = in.readLong();
        trackId = in.readLong();
        artistId = in.readLong();
        bitrate = in.readInt();
        extName = in.readString();
        displayName = in.readString();
        sqHash = in.readString();
        hash = in.readString();
        payType = in.readInt();
        failProcess = in.readInt();
        mvHash = in.readString();
        sourcePath = in.readString();
        hash320 = in.readString();
        singerName = in.readString();
        m4aHash = in.readString();
        albumName = in.readString();
        superHash = in.readString();
        topic = in.readString();
        inList = in.readInt();
        oldCpy = in.readInt();
        hasAccompany = in.readInt();
        rpType = in.readString();
        songName = in.readString();
        qualityLevel = in.readInt();
        songId = in.readLong();
        imgUrl = in.readString();
        downloaded = in.readInt() != 0;
        quality = in.readInt();
        oldCopyright = in.readInt();
        privilege = in.readInt();
        mvType = in.readInt();
        sourceName = in.readString();
        filePath = in.readString();
        netType = in.readInt();
        mvTrack = in.readInt();
        remark = in.readString();
        inListState = in.readInt();
        playType = in.readString();
        cloudInfo = in.readParcelable(MusicCloudInfo.class.getClassLoader());
        fileName = in.readString();
        mimeType = in.readString();
        specialId = in.readInt();
        maxQuality = in.readInt();
        pinyinName = in.readString();
        superBitrate = in.readInt();
        sourceCode = in.readString();
        ownerCount = in.readLong();
        downloadSource = in.readInt();
        downloadState = in.readInt();
        fullName = in.readString();
        hasMv = in.readInt() != 0;
        isNew = in.readInt();
        globalCollectionId = in.readString();
        vip = in.readInt();
        sid = in.readLong();
        resHash = in.readString();
        resSize = in.readLong();
        losslessHash = in.readString();
        highBitrate = in.readInt();
        sourceFlag = in.readString();
        highlightColor = in.readInt();
        srcType = in.readInt();
        offlineState = in.readInt();
        clicked = in.readInt() != 0;
        sourceId = in.readString();
        pagePath = in.readString();
        pinyinNameSimple = in.readString();
        digitName = in.readString();
        digitNameSimple = in.readString();
        downloadFlag = in.readInt();
        fileDownloaded = in.readInt() != 0;
        albumInfoId = in.readInt();
        dsdHash = in.readString();
        dsdBitrate = in.readInt();
        hiResHash = in.readString();
        hiResBitrate = in.readInt();
        highDuration = in.readLong();
        superDuration = in.readLong();
        sourceHash = in.readString();
        qualityFeeSource = in.readInt();
        charge = in.readInt();
        code = in.readInt();
        first = in.readInt();
        hashType = in.readInt();
        playCount = in.readInt();
        weight = in.readInt();
        score = in.readInt();
        grayColor = in.readInt();
        htmlSongName = in.readString();
        htmlSingerName = in.readString();
        htmlTopic = in.readString();
        fileSizeHigh = in.readLong();
        inListFlag = in.readInt();
        bitDepth = in.readInt();
        copyrightListState = in.readInt();
        extraFlag = in.readInt();
        listType = in.readInt();
        localFlag = in.readInt() != 0;
        losslessSize = in.readLong();
        qualityType = in.readInt();
        apeHash = in.readString();
        isOriginal = in.readInt();
        lyricMatchIndex = in.readInt();
        hashFlag = in.readInt();
        downloadable = in.readInt();
        onlineFlag = in.readString();
        accompany = in.readInt();
        artistPrefix = in.readString();
        artistSuffix = in.readString();
        artistPrefixInitials = in.readString();
        artistSuffixInitials = in.readString();
        path = in.readString();
        playPath = in.readString();
        songSheetId = in.readInt();
        firstPublish = in.readInt() != 0;
        shareType = in.readInt();
        fileSourceName = in.readString();
        specialListId = in.readInt();
        bitrateLevel = in.readInt();
        rightFlag = in.readInt();
        hasAccompaniment = in.readInt();
        mediaType = in.readString();
        mediaOldCopyright = in.readInt();
        transBlockState = in.readInt();
        superPrivilege = in.readInt();
        highPrivilege = in.readInt();
        statusCode = in.readInt();
        itemType = in.readInt();
        feeFlag = in.readInt();
        owner = in.readLong();
        accompanimentTime = in.readLong();
        addTime = in.readLong();
        authorId = in.readLong();
        buy = in.readInt();
        buyCount = in.readInt();
        error = in.readInt();
        expire = in.readInt();
        feeAlbumId = in.readString();
        hotValue = in.readFloat();
        cloud = in.readInt() != 0;
        exclusivePublish = in.readInt() != 0;
        insertPlay = in.readInt() != 0;
        playlist = in.readInt() != 0;
        sameWithOther = in.readInt();
        listVersion = in.readInt();
        localListId = in.readInt();
        lyricPosition = in.readInt();
        module = in.readString();
        mvMatchTime = in.readLong();
        rankId = in.readInt();
        songQuality = in.readInt();
        sysId = in.readLong();
        thirdSongSourceId = in.readLong();
        typeTitle = in.readInt();
        ugcReviewed = in.readInt();
        searchSource = in.readInt();
        album = in.readString();
        publish = in.readInt();
        type2 = in.readString();
        rateType = in.readInt();
        disableFlag = in.readInt() != 0;
        statPath = in.readString();
        vfid = in.readLong();
        payInfoType = in.readString();
        qualityPrivilege = in.readInt();
        fromType = in.readInt();
        hashApe = in.readString();
        fileSizeApe = in.readLong();
        groupType = in.readInt();
        fromAlbum = in.readInt() != 0;
        folderPath = in.readString();
        userClicked = in.readInt() != 0;
        playClicked = in.readInt() != 0;
        feeSource = in.readString();
        fromClick = in.readInt() != 0;
        channel = in.readInt();
        netFlag = in.readInt();
        durationHigh = in.readLong();
        durationSuper = in.readLong();
        extNameSuper = in.readString();
        publishState = in.readInt();
        hasObbligato = in.readInt();
        saleModeDownload = in.readInt();
        statusFlag = in.readInt();
        albumInfoName = in.readString();
        copyrightStatus = in.readInt();
        sqBitrate = in.readInt();
        fromCode = in.readInt();
        times = in.readString();
        freeVote = in.readString();
        lyricHash = in.readString();
        sampleRate = in.readInt();
        playFlag = in.readInt() != 0;
        feeState = in.readInt();
        moduleId = in.readInt();
        albumAudioRemark = in.readString();
        typeFlag = in.readInt();
        downloadType = in.readInt();
        hashLevel = in.readInt();
        track = in.readInt();
        alternateSize = in.readInt();
        flags = in.readInt();
        shareText = in.readString();
        ownerId = in.readLong();
        overseaFlag = in.readInt();
        musicType = in.readInt();
        lowSize = in.readInt();
        fromPackageTab = in.readInt() != 0;
        buySourcePath = in.readString();
        playable = in.readInt();
        defaultBitrate = in.readInt();
        vipFlag = in.readInt();
        trac = in.readInt();
        category = in.readInt();
        songLevel = in.readInt();
        ext = in.readString();
        apeSize = in.readInt();
        pic = in.readString();
        sourceTag = in.readString();
        local = in.readInt() != 0;
        fileTitle = in.readString();
        channels = in.readInt();
        trackNumber = in.readInt();
        qualityCode = in.readInt();
        folder = in.readString();
        mp3Size = in.readLong();
        mime = in.readString();
        updateFeeStatusTime = in.readLong();
        musicFeeType = in.readString();
        curMark = in.readString();
        sizeSq = in.readInt();
        hQFileSize = in.readInt();
        hQHash = in.readString();
        reportPath = in.readString();
        playSourcePath = in.readString();
        playing = in.readInt() != 0;
        fromListClick = in.readInt() != 0;
        selected = in.readInt() != 0;
        userKey = in.readString();
        audioName = in.readString();
        hash128 = in.readString();
        authorName = in.readString();
        flacDuration = in.readInt();
        flacBitrate = in.readInt();
        superExtName = in.readString();
        feeStatus = in.readInt();
        collectionId = in.readString();
        categoryLabel = in.readString();
        albumCoverUrl = in.readString();
        resFileSize = in.readLong();
        resFileHash = in.readString();
        listTitle = in.readString();
        traceSource = in.readInt();
        originHash = in.readString();
        updateTime = in.readLong();
        defaultQuality = in.readInt();
        downloadHash = in.readString();
        downloadFileSize = in.readLong();
        albumPic = in.readString();
        titleTime = in.readLong();
        viperMasterHash = in.readString();
        viperClearHash = in.readString();
        highlightedFullName = in.readString();
        highlightedSingerName = in.readString();
        highlightedSongName = in.readString();
        plainDisplayName = in.readString();
        plainAlbumName = in.readString();
        plainRemark = in.readString();
        plainSingerName = in.readString();
        plainIndexedName = in.readString();
        originalName = in.readString();
        albumImgUrl = in.readString();
        audioKey = in.readString();
        feeLevel = in.readInt();
        resourceType = in.readString();
        payFlags = in.readInt();
        lowHash = in.readString();
        extraInfo = in.readString();
        cloudFile = (KGFile) in.readValue(KGSong.class.getClassLoader());
        feeInfo = in.readInt();
        localSong = in.readInt() != 0;
        key = in.readLong();
        privilegeFlags = in.readInt();
        songFlag = in.readInt();
        trackKey = in.readString();
        lowQualitySize = in.readLong();
        chargeInfo = in.readInt();
        viperClearSize = in.readLong();
        expireTime = in.readLong();
        downloadStatus = in.readInt();
        imageSource = in.readInt();
        privilegeInfo = in.readInt();
        qualityFlags = in.readInt();
        chargeStatus = in.readInt();
        titleName = in.readString();
        highestHash = in.readString();
        viperMasterSize = in.readLong();
        price = in.readInt();
        chargeType = in.readInt();
        playDuration = in.readLong();
        similarText = in.readString();
        topQualityHash = in.readString();
        url = in.readString();
        originalFlag = in.readInt();
        fileKey = in.readString();
        musicKey = in.readString();
        offlineAvailable = in.readInt() != 0;
        publishFlag = in.readInt();
        subTitle = in.readString();
        cache = in.readInt() != 0;
        globalAvailable = in.readInt() != 0;
        unavailable = in.readInt() != 0;
        localAvailable = in.readInt() != 0;
        songKey = in.readString();
        parentPath = in.readString();
        vipExpired = in.readInt() != 0;
        fullFile = in.readInt() != 0;
        hashKey = in.readString();
        typeCode = in.readInt();
        available = in.readInt() != 0;
        fileType = in.readInt();
        feeCode = in.readString();
        lowSizeText = in.readString();
        highSizeText = in.readString();
        highestSizeText = in.readString();
        superSizeText = in.readString();
        musicSqlId = in.readLong();
        extraData = in.readInt();
        playHash = in.readString();
        favoriteKey = in.readString();
        savePath = in.readString();
        highestSize = in.readLong();
        remixName = in.readString();
        similarity = in.readInt();
        alias = in.readString();
        altName = in.readString();
        priorityFlag = in.readInt() != 0;
        mvName = in.readString();
        idString = in.readString();
        localOrCloud = in.readInt() != 0;
        playUrl = in.readString();
        indexText = in.readString();
        markedName = in.readString();
        tagType = in.readInt();
        expireFlag = in.readInt();
        passerbyVotes = in.readInt();
        fanVotes = in.readInt();
        tagHash = in.readString();
        uniqueKey = in.readString();
        trialFlag = in.readInt();
        menuDisabled = in.readInt() != 0;
        chargeSong = in.readInt() != 0;
        songExtra = in.readInt();
        tagInfo = in.readInt();
        inCopyrightList = in.readInt() != 0;
        free = in.readInt() != 0;
        topicName = in.readString();
        topicLink = in.readString();
        resultType = in.readInt();
        qualityValue = in.readInt();
        sameListenFlag = in.readInt();
        accompanyFlag = in.readInt();
        parsedSingerName = in.readString();
        debugInfo = in.readInt();
        kgId = in.readLong();
        completed = in.readInt() != 0;
        playlistSortIndex = in.readInt();
        playlistWeight = in.readInt();
        localFirst = in.readInt() != 0;
        genre = in.readString();
        m4aUrl = in.readString();
        serverHashType = in.readInt();
        accompanimentHash = in.readString();
        sqDuration = in.readLong();
        resDuration = in.readLong();
        resBitrate = in.readInt();
        qualityMap = in.readInt();
        feeKey = in.readString();
        feeFlags = in.readInt();
        currentFeeSong = in.readInt();
        feeSong = (FeeSong) in.readValue(KGSong.class.getClassLoader());
        albumID = in.readLong();
        qualityMask = in.readInt();
        albumAudioID = in.readLong();
        globalId = in.readLong();
        albumIdValue = in.readInt();
        name = in.readString();
        fileHashValue = in.readInt();
        originalBitrate = in.readInt();
        originalFlacBitrate = in.readInt();
        originalHighBitrate = in.readInt();
        originalSuperBitrate = in.readInt();
        playSource = in.readInt();
        sourceType = in.readInt();
        songSource = in.readInt();
        playFrom = in.readInt();
        source = in.readString();
        playSourceType = in.readInt();
        fromPage = in.readInt();
        cloudHash = in.readString();
        cloudFileSize = in.readLong();
        cloudId = in.readLong();
        cloudUrl = in.readString();
        cloudKey = in.readString();
        cloudBitrate = in.readInt();
        singerInfos = in.createTypedArray(SingerInfo.CREATOR);
        lrcUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mixId);
        dest.writeLong(fileSize);
        dest.writeLong(size320);
        dest.writeLong(audioId);
        dest.writeLong(duration);
        dest.writeInt(feeType);
        dest.writeValue(musicTransParamEnenty);
        dest.writeString(albumId);
        dest.writeLong(hiResSize);
        dest.writeLong(superSize);
        dest.writeLong(fileId);
        dest.writeValue(kgFile);
        dest.writeLong(dsdSize);
        dest.writeLong(m4aSize);
        dest.writeInt(playlistId);
        dest.writeInt(id);
        dest.writeInt(type);
        dest.writeLong(sqSize);
        dest.writeString(extra);
        dest.writeInt(songType);
        dest.writeLong(singerId);
        dest.writeLong(trackId);
        dest.writeLong(artistId);
        dest.writeInt(bitrate);
        dest.writeString(extName);
        dest.writeString(displayName);
        dest.writeString(sqHash);
        dest.writeString(hash);
        dest.writeInt(payType);
        dest.writeInt(failProcess);
        dest.writeString(mvHash);
        dest.writeString(sourcePath);
        dest.writeString(hash320);
        dest.writeString(singerName);
        dest.writeString(m4aHash);
        dest.writeString(albumName);
        dest.writeString(superHash);
        dest.writeString(topic);
        dest.writeInt(inList);
        dest.writeInt(oldCpy);
        dest.writeInt(hasAccompany);
        dest.writeString(rpType);
        dest.writeString(songName);
        dest.writeInt(qualityLevel);
        dest.writeLong(songId);
        dest.writeString(imgUrl);
        dest.writeInt(downloaded ? 1 : 0);
        dest.writeInt(quality);
        dest.writeInt(oldCopyright);
        dest.writeInt(privilege);
        dest.writeInt(mvType);
        dest.writeString(sourceName);
        dest.writeString(filePath);
        dest.writeInt(netType);
        dest.writeInt(mvTrack);
        dest.writeString(remark);
        dest.writeInt(inListState);
        dest.writeString(playType);
        dest.writeParcelable(cloudInfo, flags);
        dest.writeString(fileName);
        dest.writeString(mimeType);
        dest.writeInt(specialId);
        dest.writeInt(maxQuality);
        dest.writeString(pinyinName);
        dest.writeInt(superBitrate);
        dest.writeString(sourceCode);
        dest.writeLong(ownerCount);
        dest.writeInt(downloadSource);
        dest.writeInt(downloadState);
        dest.writeString(fullName);
        dest.writeInt(hasMv ? 1 : 0);
        dest.writeInt(isNew);
        dest.writeString(globalCollectionId);
        dest.writeInt(vip);
        dest.writeLong(sid);
        dest.writeString(resHash);
        dest.writeLong(resSize);
        dest.writeString(losslessHash);
        dest.writeInt(highBitrate);
        dest.writeString(sourceFlag);
        dest.writeInt(highlightColor);
        dest.writeInt(srcType);
        dest.writeInt(offlineState);
        dest.writeInt(clicked ? 1 : 0);
        dest.writeString(sourceId);
        dest.writeString(pagePath);
        dest.writeString(pinyinNameSimple);
        dest.writeString(digitName);
        dest.writeString(digitNameSimple);
        dest.writeInt(downloadFlag);
        dest.writeInt(fileDownloaded ? 1 : 0);
        dest.writeInt(albumInfoId);
        dest.writeString(dsdHash);
        dest.writeInt(dsdBitrate);
        dest.writeString(hiResHash);
        dest.writeInt(hiResBitrate);
        dest.writeLong(highDuration);
        dest.writeLong(superDuration);
        dest.writeString(sourceHash);
        dest.writeInt(qualityFeeSource);
        dest.writeInt(charge);
        dest.writeInt(code);
        dest.writeInt(first);
        dest.writeInt(hashType);
        dest.writeInt(playCount);
        dest.writeInt(weight);
        dest.writeInt(score);
        dest.writeInt(grayColor);
        dest.writeString(htmlSongName);
        dest.writeString(htmlSingerName);
        dest.writeString(htmlTopic);
        dest.writeLong(fileSizeHigh);
        dest.writeInt(inListFlag);
        dest.writeInt(bitDepth);
        dest.writeInt(copyrightListState);
        dest.writeInt(extraFlag);
        dest.writeInt(listType);
        dest.writeInt(localFlag ? 1 : 0);
        dest.writeLong(losslessSize);
        dest.writeInt(qualityType);
        dest.writeString(apeHash);
        dest.writeInt(isOriginal);
        dest.writeInt(lyricMatchIndex);
        dest.writeInt(hashFlag);
        dest.writeInt(downloadable);
        dest.writeString(onlineFlag);
        dest.writeInt(accompany);
        dest.writeString(artistPrefix);
        dest.writeString(artistSuffix);
        dest.writeString(artistPrefixInitials);
        dest.writeString(artistSuffixInitials);
        dest.writeString(path);
        dest.writeString(playPath);
        dest.writeInt(songSheetId);
        dest.writeInt(firstPublish ? 1 : 0);
        dest.writeInt(shareType);
        dest.writeString(fileSourceName);
        dest.writeInt(specialListId);
        dest.writeInt(bitrateLevel);
        dest.writeInt(rightFlag);
        dest.writeInt(hasAccompaniment);
        dest.writeString(mediaType);
        dest.writeInt(mediaOldCopyright);
        dest.writeInt(transBlockState);
        dest.writeInt(superPrivilege);
        dest.writeInt(highPrivilege);
        dest.writeInt(statusCode);
        dest.writeInt(itemType);
        dest.writeInt(feeFlag);
        dest.writeLong(owner);
        dest.writeLong(accompanimentTime);
        dest.writeLong(addTime);
        dest.writeLong(authorId);
        dest.writeInt(buy);
        dest.writeInt(buyCount);
        dest.writeInt(error);
        dest.writeInt(expire);
        dest.writeString(feeAlbumId);
        dest.writeFloat(hotValue);
        dest.writeInt(cloud ? 1 : 0);
        dest.writeInt(exclusivePublish ? 1 : 0);
        dest.writeInt(insertPlay ? 1 : 0);
        dest.writeInt(playlist ? 1 : 0);
        dest.writeInt(sameWithOther);
        dest.writeInt(listVersion);
        dest.writeInt(localListId);
        dest.writeInt(lyricPosition);
        dest.writeString(module);
        dest.writeLong(mvMatchTime);
        dest.writeInt(rankId);
        dest.writeInt(songQuality);
        dest.writeLong(sysId);
        dest.writeLong(thirdSongSourceId);
        dest.writeInt(typeTitle);
        dest.writeInt(ugcReviewed);
        dest.writeInt(searchSource);
        dest.writeString(album);
        dest.writeInt(publish);
        dest.writeString(type2);
        dest.writeInt(rateType);
        dest.writeInt(disableFlag ? 1 : 0);
        dest.writeString(statPath);
        dest.writeLong(vfid);
        dest.writeString(payInfoType);
        dest.writeInt(qualityPrivilege);
        dest.writeInt(fromType);
        dest.writeString(hashApe);
        dest.writeLong(fileSizeApe);
        dest.writeInt(groupType);
        dest.writeInt(fromAlbum ? 1 : 0);
        dest.writeString(folderPath);
        dest.writeInt(userClicked ? 1 : 0);
        dest.writeInt(playClicked ? 1 : 0);
        dest.writeString(feeSource);
        dest.writeInt(fromClick ? 1 : 0);
        dest.writeInt(channel);
        dest.writeInt(netFlag);
        dest.writeLong(durationHigh);
        dest.writeLong(durationSuper);
        dest.writeString(extNameSuper);
        dest.writeInt(publishState);
        dest.writeInt(hasObbligato);
        dest.writeInt(saleModeDownload);
        dest.writeInt(statusFlag);
        dest.writeString(albumInfoName);
        dest.writeInt(copyrightStatus);
        dest.writeInt(sqBitrate);
        dest.writeInt(fromCode);
        dest.writeString(times);
        dest.writeString(freeVote);
        dest.writeString(lyricHash);
        dest.writeInt(sampleRate);
        dest.writeInt(playFlag ? 1 : 0);
        dest.writeInt(feeState);
        dest.writeInt(moduleId);
        dest.writeString(albumAudioRemark);
        dest.writeInt(typeFlag);
        dest.writeInt(downloadType);
        dest.writeInt(hashLevel);
        dest.writeInt(track);
        dest.writeInt(alternateSize);
        dest.writeInt(this.flags);
        dest.writeString(shareText);
        dest.writeLong(ownerId);
        dest.writeInt(overseaFlag);
        dest.writeInt(musicType);
        dest.writeInt(lowSize);
        dest.writeInt(fromPackageTab ? 1 : 0);
        dest.writeString(buySourcePath);
        dest.writeInt(playable);
        dest.writeInt(defaultBitrate);
        dest.writeInt(vipFlag);
        dest.writeInt(trac);
        dest.writeInt(category);
        dest.writeInt(songLevel);
        dest.writeString(ext);
        dest.writeInt(apeSize);
        dest.writeString(pic);
        dest.writeString(sourceTag);
        dest.writeInt(local ? 1 : 0);
        dest.writeString(fileTitle);
        dest.writeInt(channels);
        dest.writeInt(trackNumber);
        dest.writeInt(qualityCode);
        dest.writeString(folder);
        dest.writeLong(mp3Size);
        dest.writeString(mime);
        dest.writeLong(updateFeeStatusTime);
        dest.writeString(musicFeeType);
        dest.writeString(curMark);
        dest.writeInt(sizeSq);
        dest.writeInt(hQFileSize);
        dest.writeString(hQHash);
        dest.writeString(reportPath);
        dest.writeString(playSourcePath);
        dest.writeInt(playing ? 1 : 0);
        dest.writeInt(fromListClick ? 1 : 0);
        dest.writeInt(selected ? 1 : 0);
        dest.writeString(userKey);
        dest.writeString(audioName);
        dest.writeString(hash128);
        dest.writeString(authorName);
        dest.writeInt(flacDuration);
        dest.writeInt(flacBitrate);
        dest.writeString(superExtName);
        dest.writeInt(feeStatus);
        dest.writeString(collectionId);
        dest.writeString(categoryLabel);
        dest.writeString(albumCoverUrl);
        dest.writeLong(resFileSize);
        dest.writeString(resFileHash);
        dest.writeString(listTitle);
        dest.writeInt(traceSource);
        dest.writeString(originHash);
        dest.writeLong(updateTime);
        dest.writeInt(defaultQuality);
        dest.writeString(downloadHash);
        dest.writeLong(downloadFileSize);
        dest.writeString(albumPic);
        dest.writeLong(titleTime);
        dest.writeString(viperMasterHash);
        dest.writeString(viperClearHash);
        dest.writeString(highlightedFullName);
        dest.writeString(highlightedSingerName);
        dest.writeString(highlightedSongName);
        dest.writeString(plainDisplayName);
        dest.writeString(plainAlbumName);
        dest.writeString(plainRemark);
        dest.writeString(plainSingerName);
        dest.writeString(plainIndexedName);
        dest.writeString(originalName);
        dest.writeString(albumImgUrl);
        dest.writeString(audioKey);
        dest.writeInt(feeLevel);
        dest.writeString(resourceType);
        dest.writeInt(payFlags);
        dest.writeString(lowHash);
        dest.writeString(extraInfo);
        dest.writeValue(cloudFile);
        dest.writeInt(feeInfo);
        dest.writeInt(localSong ? 1 : 0);
        dest.writeLong(key);
        dest.writeInt(privilegeFlags);
        dest.writeInt(songFlag);
        dest.writeString(trackKey);
        dest.writeLong(lowQualitySize);
        dest.writeInt(chargeInfo);
        dest.writeLong(viperClearSize);
        dest.writeLong(expireTime);
        dest.writeInt(downloadStatus);
        dest.writeInt(imageSource);
        dest.writeInt(privilegeInfo);
        dest.writeInt(qualityFlags);
        dest.writeInt(chargeStatus);
        dest.writeString(titleName);
        dest.writeString(highestHash);
        dest.writeLong(viperMasterSize);
        dest.writeInt(price);
        dest.writeInt(chargeType);
        dest.writeLong(playDuration);
        dest.writeString(similarText);
        dest.writeString(topQualityHash);
        dest.writeString(url);
        dest.writeInt(originalFlag);
        dest.writeString(fileKey);
        dest.writeString(musicKey);
        dest.writeInt(offlineAvailable ? 1 : 0);
        dest.writeInt(publishFlag);
        dest.writeString(subTitle);
        dest.writeInt(cache ? 1 : 0);
        dest.writeInt(globalAvailable ? 1 : 0);
        dest.writeInt(unavailable ? 1 : 0);
        dest.writeInt(localAvailable ? 1 : 0);
        dest.writeString(songKey);
        dest.writeString(parentPath);
        dest.writeInt(vipExpired ? 1 : 0);
        dest.writeInt(fullFile ? 1 : 0);
        dest.writeString(hashKey);
        dest.writeInt(typeCode);
        dest.writeInt(available ? 1 : 0);
        dest.writeInt(fileType);
        dest.writeString(feeCode);
        dest.writeString(lowSizeText);
        dest.writeString(highSizeText);
        dest.writeString(highestSizeText);
        dest.writeString(superSizeText);
        dest.writeLong(musicSqlId);
        dest.writeInt(extraData);
        dest.writeString(playHash);
        dest.writeString(favoriteKey);
        dest.writeString(savePath);
        dest.writeLong(highestSize);
        dest.writeString(remixName);
        dest.writeInt(similarity);
        dest.writeString(alias);
        dest.writeString(altName);
        dest.writeInt(priorityFlag ? 1 : 0);
        dest.writeString(mvName);
        dest.writeString(idString);
        dest.writeInt(localOrCloud ? 1 : 0);
        dest.writeString(playUrl);
        dest.writeString(indexText);
        dest.writeString(markedName);
        dest.writeInt(tagType);
        dest.writeInt(expireFlag);
        dest.writeInt(passerbyVotes);
        dest.writeInt(fanVotes);
        dest.writeString(tagHash);
        dest.writeString(uniqueKey);
        dest.writeInt(trialFlag);
        dest.writeInt(menuDisabled ? 1 : 0);
        dest.writeInt(chargeSong ? 1 : 0);
        dest.writeInt(songExtra);
        dest.writeInt(tagInfo);
        dest.writeInt(inCopyrightList ? 1 : 0);
        dest.writeInt(free ? 1 : 0);
        dest.writeString(topicName);
        dest.writeString(topicLink);
        dest.writeInt(resultType);
        dest.writeInt(qualityValue);
        dest.writeInt(sameListenFlag);
        dest.writeInt(accompanyFlag);
        dest.writeString(parsedSingerName);
        dest.writeInt(debugInfo);
        dest.writeLong(kgId);
        dest.writeInt(completed ? 1 : 0);
        dest.writeInt(playlistSortIndex);
        dest.writeInt(playlistWeight);
        dest.writeInt(localFirst ? 1 : 0);
        dest.writeString(genre);
        dest.writeString(m4aUrl);
        dest.writeInt(serverHashType);
        dest.writeString(accompanimentHash);
        dest.writeLong(sqDuration);
        dest.writeLong(resDuration);
        dest.writeInt(resBitrate);
        dest.writeInt(qualityMap);
        dest.writeString(feeKey);
        dest.writeInt(feeFlags);
        dest.writeInt(currentFeeSong);
        dest.writeValue(feeSong);
        dest.writeLong(albumID);
        dest.writeInt(qualityMask);
        dest.writeLong(albumAudioID);
        dest.writeLong(globalId);
        dest.writeInt(albumIdValue);
        dest.writeString(name);
        dest.writeInt(fileHashValue);
        dest.writeInt(originalBitrate);
        dest.writeInt(originalFlacBitrate);
        dest.writeInt(originalHighBitrate);
        dest.writeInt(originalSuperBitrate);
        dest.writeInt(playSource);
        dest.writeInt(sourceType);
        dest.writeInt(songSource);
        dest.writeInt(playFrom);
        dest.writeString(source);
        dest.writeInt(playSourceType);
        dest.writeInt(fromPage);
        dest.writeString(cloudHash);
        dest.writeLong(cloudFileSize);
        dest.writeLong(cloudId);
        dest.writeString(cloudUrl);
        dest.writeString(cloudKey);
        dest.writeInt(cloudBitrate);
        dest.writeTypedArray(singerInfos, flags);
        dest.writeString(lrcUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setCloudHash(String value) {
        this.cloudHash = value;
    }

    public void setCloudFileSize(long value) {
        this.cloudFileSize = value;
    }

    public void setCloudId(long value) {
        this.cloudId = value;
    }

    public void setCloudUrl(String value) {
        this.cloudUrl = value;
    }

    public void setCloudKey(String value) {
        this.cloudKey = value;
    }

    public void setCloudBitrate(int value) {
        this.cloudBitrate = value;
    }

    public void setChargeStatus(int value) {
        this.chargeStatus = value;
    }

    public SingerInfo[] getSingerInfos() {
        return singerInfos;
    }

    public void setSingerInfos(SingerInfo[] value) {
        this.singerInfos = value;
    }

    public void setCoverSize(int value) {
        this.coverSize = value;
    }

    public void setScreenScale(float value) {
        this.screenScale = value;
    }

    public void setScreenType(int value) {
        this.screenType = value;
    }

    public void setDefaultFlag(int value) {
        this.defaultFlag = value;
    }

    public void setDisplayFlag(int value) {
        this.displayFlag = value;
    }

    public void setDisplayMode(int value) {
        this.displayMode = value;
    }

    public int getLyricMatchIndex() {
        return lyricMatchIndex;
    }

    public String getLrcUrl() {
        return lrcUrl;
    }

    public void setLrcUrl(String value) {
        this.lrcUrl = value;
    }

    /** The title the FM song list gives the song recognised on air (not parcelled). */
    private String distinguishTitle;

    public String getDistinguishTitle() {
        return distinguishTitle;
    }

    public void setDistinguishTitle(String value) {
        this.distinguishTitle = value;
    }

    public int getDownloadable() {
        return downloadable;
    }

    /** The hash of this song's file at the given quality code; null or empty when it has none. */
    public String getHashByQuality(int qualityCode) {
        return toKGMusic().getHashByQuality(AudioQuality.fromCode(qualityCode));
    }

    /** The privilege that covers this song's file at the given quality code. */
    public int getQualityInfo(int qualityCode) {
        return toKGMusic().getFeeInfoForQuality(qualityCode);
    }

    /** A file record for this scanned song: its path, names, album, size, length, bitrate and type, with the given singer. */
    public KGFile toFile(String singer) {
        KGFile file = new KGFile(path);
        file.setFileName(fileName);
        file.setDisplayName(displayName);
        file.setMusicName(displayName);
        file.setSongName(songName);
        file.setSingerName(singer);
        file.setAlbumName(albumName);
        file.setFileSize(fileSize);
        file.setDuration(duration);
        file.setBitrate(bitrate);
        file.setExtName(extName);
        file.setMimeType(mimeType);
        file.setFileHash(hash);
        file.setMixId(mixId);
        return file;
    }

    public static final Parcelable.Creator<KGSong> CREATOR = new Parcelable.Creator<KGSong>() {
        @Override
        public KGSong createFromParcel(Parcel in) {
            return new KGSong(in);
        }

        @Override
        public KGSong[] newArray(int size) {
            return new KGSong[size];
        }
    };
}
