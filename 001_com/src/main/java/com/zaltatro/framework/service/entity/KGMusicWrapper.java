package com.zaltatro.framework.service.entity;

import android.os.Parcel;
import android.os.Parcelable;
import com.zaltatro.android.common.entity.AlbumItem;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.musicfees.mediastore.entity.HashOffset;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.player.manager.IMedia;
import com.zaltatro.common.player.manager.Media;
import com.zaltatro.common.player.manager.PlayMode;
import com.zaltatro.common.musicfees.mediastore.entity.FeeSong;
import com.zaltatro.framework.musicfees.entity.MusicTransParamEnenty;
import com.zaltatro.framework.scan.FileTypeUtils;
import java.io.Serializable;
import org.json.JSONObject;

/**
 * Entity that holds and hands back its fields.
 */
public class KGMusicWrapper extends Media implements Parcelable, Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    private KGMusic kgMusic;
    private KGFile kgFile;
    private MusicTransParamEnenty musicTransParam;
    private String moduleName;
    private int scanState;
    private boolean partPlay;
    private boolean selectable;
    private boolean canSelect;
    private boolean addedBySingle;
    private boolean autoAdded;
    private int chargeType;
    private boolean marked;
    private boolean insertOnly;
    private boolean insertPlay;
    private int source;
    private int cueType;
    private long startTime;
    private long endTime;
    private int playType;
    private int sourceType;
    private int trackId;
    private boolean feeChecked;
    private boolean needAuth;
    private int wrapperHash;
    private boolean needRefreshPrivilege;
    private int sqState;
    private int wrapperId;
    private boolean qualitySwitch;
    private boolean liked;
    private boolean activePlay;
    private String hash;
    private String displayName;
    private AlbumItem sourceInfo;
    private String filePath;
    private long mixId;
    private int quality;
    private long fileId;
    private int specialType;
    private String songName;
    private String hashValue;
    private int bitrate;
    private String extName;
    private boolean local;
    private String path;
    private long audioId;
    private FeeSong song;
    private long albumAudioId;
    private String fileKey;
    private String name;
    private long fileSize;
    private int qualityCode;
    private int extraInfo;
    private long songId;
    private int traceSource;
    private int id;
    private boolean noCopyright;
    private String albumName;
    private int duration;
    private String audioKey;
    private String downloadKey;
    private String sourceTag;
    private int playSource;
    private boolean available;
    private boolean remote;
    private String sourcePath;
    private String trackName;
    private int qualityType;
    private long feeType;
    private String musicHash;
    private String fileHash;
    private String sourceName;
    private int feeSource;
    private int logInfo;
    private String hashKey;
    private boolean cloud;
    private int audioType;
    private long cloudId;
    private long localMusicId;
    private long playTime;
    private boolean constructFromKGFile;
    private boolean constructFromKGMusic;
    private String singerName;
    private boolean fromCloud;
    private String extension;
    private boolean userSelQuality;
    private int songQuality;
    private boolean invalid;
    private long size;
    private long specialId;
    private String globalCollectionId;
    private int queueIndex;
    private boolean loaded;
    private boolean onlineMusic;
    private boolean directPlay;
    private AudioQuality directQuality;
    private int type;
    private String remotePath;
    private String fileName;
    private int maskOfForceDownload;
    private int listenFlag;
    private String songExtraKey;
    private int price;
    private int status;
    private int feeStatus;
    private boolean deletable;
    private boolean playLater;
    private boolean allowedAbroad;
    private String artistName;
    private boolean cloudDiskSong;
    private String remark;
    private long mixSongId;
    private int netType;
    private boolean fromNet;
    private int playMode;
    private boolean ringBack;
    private int feeInfo;
    private boolean cloudSource;
    private boolean cloudSong;
    private boolean sourceFixed;
    private int privilegeLevel;
    private String altHash;
    private boolean cached;
    private boolean placeholder;
    private int transFeeInfo;
    private boolean musicType;
    private boolean fileType;
    private String label;
    private int transType;
    private int identity;
    private String sqHash;
    private int privilegeStatus;
    private int feeFlag;
    private long taskId;
    private int userSelectedQuality;
    private int retries;
    private boolean qualityNone;
    private boolean cloudOwned;
    private boolean qualityCached;
    private int musicSource;
    private String localPath;
    private boolean localCopy;
    private boolean cue;
    private int privilege;
    private String localFilePath;
    private int playSourceType;
    private String posChecksum;
    private int stateCode;
    private int sn;
    private String baseName;
    private long musicId;

    public KGMusicWrapper() {
    }

    public KGMusicWrapper(KGMusic music) {
        this.kgMusic = music;
        this.constructFromKGMusic = true;
        refreshInfo();
    }

    public KGMusicWrapper(KGMusic music, String moduleName) {
        this.kgMusic = music;
        this.moduleName = moduleName;
        this.constructFromKGMusic = true;
        refreshInfo();
    }

    public KGMusicWrapper(KGFile file, String moduleName) {
        this.kgFile = file;
        this.moduleName = moduleName;
        this.constructFromKGFile = true;
        refreshInfo();
    }

    public KGMusicWrapper(JSONObject json) {
        this.kgMusic = KGMusic.fromJson(json);
        this.constructFromKGMusic = true;
        refreshInfo();
    }

    /** Takes the names, hash and file data anew from the wrapped music, or else from the wrapped file. */
    public void refreshInfo() {
        if (kgMusic != null) {
            hash = kgMusic.getHash();
            hashValue = kgMusic.getHashValue();
            displayName = kgMusic.getDisplayName();
            songName = kgMusic.getSongName();
            trackName = kgMusic.getTrackName();
            singerName = kgMusic.getSingerName();
            albumName = kgMusic.getAlbumName();
            filePath = kgMusic.getFilePath();
            sourcePath = kgMusic.getSourcePath();
            mixId = kgMusic.getMixId();
            musicId = kgMusic.getMusicId();
            audioId = kgMusic.getAudioId();
            fileId = kgMusic.getFileId();
            fileSize = kgMusic.getFileSize();
            duration = (int) kgMusic.getDuration();
        } else if (kgFile != null) {
            hash = kgFile.getHash();
            hashValue = kgFile.getHashValue();
            displayName = kgFile.getDisplayName();
            songName = kgFile.getSongName();
            trackName = kgFile.getTrackName();
            singerName = kgFile.getSingerName();
            albumName = kgFile.getAlbumName();
            filePath = kgFile.getFilePath();
            extName = kgFile.getExtName();
            mixId = kgFile.getMixId();
            musicId = kgFile.getMusicId();
            audioId = kgFile.getAudioId();
            fileId = kgFile.getFileId();
            fileSize = kgFile.getFileSize();
            duration = (int) kgFile.getDuration();
        }
        name = displayName;
    }

    /** Marks this item as one track of a cue sheet. */
    public void markCueTrack() {
        this.cue = true;
    }

    /** Set by the fee tasks (setFeeChecked) for the songs that they hand on to the fee check. */
    public boolean needCheckFee() {
        return feeChecked;
    }

    public void setHashWithQuality(String hash, AudioQuality quality) {
        this.hash = hash;
        if (quality != null) {
            this.quality = quality.getCode();
        }
    }

    /** Takes param as the transfer params, and with toSource also hands it to the wrapped music and file. */
    public void updateTransParam(boolean toSource, MusicTransParamEnenty param) {
        this.musicTransParam = param;
        if (toSource) {
            if (kgMusic != null) {
                kgMusic.setMusicTransParamEnenty(param);
            }
            if (kgFile != null) {
                kgFile.setMusicTransParamEnenty(param);
            }
        }
    }

    public JSONObject toJson() {
        return kgMusic != null ? kgMusic.toJson() : new JSONObject();
    }

    /** The wrapped music; for a wrapper made from a file, a music made once from that file. */
    public KGMusic getMusic() {
        if (kgMusic == null && kgFile != null && fileMusic == null) {
            fileMusic = kgFile.toKGMusic();
        }
        return kgMusic != null ? kgMusic : fileMusic;
    }

    private transient KGMusic fileMusic;

    public String getHash() {
        return hash;
    }

    public KGFile getFile() {
        return getKGFile();
    }

    /** The wrapped file; for a wrapper made from a music, a network file made once from that music. */
    public KGFile getKGFile() {
        if (kgFile == null && kgMusic != null && musicFile == null) {
            musicFile = kgMusic.toKGFile(AudioQuality.fromCode(quality));
        }
        return kgFile != null ? kgFile : musicFile;
    }

    private transient KGFile musicFile;

    public String getDisplayName() {
        return displayName;
    }

    /** Replaces the shown title (the display name) of the item being played. */
    public void setTitle(String title) {
        this.displayName = title;
    }

    /** The list or album this item was played from. */
    public AlbumItem getSourceInfo() {
        return sourceInfo;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getMixId() {
        return mixId;
    }

    /** The quality range that playback may choose from; both ends are -1 until one is set. */
    public static class QualityInfo implements Serializable {
        private int rangeStart = -1;
        private int rangeEnd = -1;

        public int getRangeStart() {
            return rangeStart;
        }

        public int getRangeEnd() {
            return rangeEnd;
        }
    }

    private QualityInfo qualityInfo;

    /** The item's quality range; with create, an unset range is made first, else it stays null. */
    public QualityInfo getQualityInfo(boolean create) {
        if (qualityInfo == null && create) {
            qualityInfo = new QualityInfo();
        }
        return qualityInfo;
    }

    public KGMusic getKGMusic() {
        return getMusic();
    }

    /** The song whose info (hashes, sizes, quality) this item plays: its music. */
    public KGMusic getSongInfo() {
        return kgMusic;
    }

    public boolean hasSongInfo() {
        return kgMusic != null;
    }

    /** Where the song plays from: 0 a local file; a wrapper made from a music with none set streams it (1). */
    public int getSourceType() {
        return sourceType == 0 && isNetMusic() ? 1 : sourceType;
    }

    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public long getFileId() {
        return fileId;
    }

    public MusicTransParamEnenty getTransParam() {
        return musicTransParam;
    }

    /** The part of the song to play, as its fee parameters give it; null plays it whole. */
    public HashOffset getHashOffset() {
        return musicTransParam != null ? musicTransParam.getHashOffset() : null;
    }

    public int getSpecialType() {
        return specialType;
    }

    public KGMusic getKgMusic() {
        return kgMusic;
    }

    public String getSongName() {
        return songName;
    }

    public int getSource() {
        return source;
    }

    public String getHashValue() {
        return hashValue;
    }

    public int getBitrate() {
        if (kgMusic != null) {
            return kgMusic.getBitrate();
        }
        if (kgFile != null) {
            return kgFile.getBitrate();
        }
        return bitrate;
    }

    public String getExtName() {
        return extName;
    }

    public boolean isLocal() {
        return local;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean hasMusic() {
        return kgMusic != null;
    }

    public long getAudioId() {
        return audioId;
    }

    public FeeSong getSong() {
        return song;
    }

    public long getAlbumAudioId() {
        if (kgMusic != null) {
            return kgMusic.getAlbumAudioId();
        }
        if (kgFile != null) {
            return kgFile.getAlbumAudioId();
        }
        return albumAudioId;
    }

    public KGFile getKgFile() {
        return getKGFile();
    }

    /** Made for a local file (its KGFile), not for an online song. */
    public boolean isLocalMusic() {
        return constructFromKGFile;
    }

    public String getFileKey() {
        if (kgFile != null) {
            return kgFile.getFileKey();
        }
        return fileKey;
    }

    public String getName() {
        return name;
    }

    public boolean isMusic() {
        return kgMusic != null;
    }

    public MusicTransParamEnenty getFeeParams() {
        return musicTransParam;
    }

    public long getFileSize() {
        return fileSize;
    }

    public int getQualityCode() {
        if (kgFile != null) {
            return kgFile.getQualityCode();
        }
        return qualityCode;
    }

    public boolean isLocalFile() {
        return kgFile != null;
    }

    public int getExtraInfo() {
        return extraInfo;
    }

    public long getSongId() {
        if (kgMusic != null) {
            return kgMusic.getSongId();
        }
        if (kgFile != null) {
            return kgFile.getSongId();
        }
        return songId;
    }

    /** A cue track's start in its file (ms), as CueFileParser sets it. */
    public int getStartPosition() {
        return (int) startTime;
    }

    /** The length of the song (ms), from its music or file. */
    public long getTotalLength() {
        return duration;
    }

    /** The song this item plays, as an entity (its music). */
    public KGMusic getSongEntity() {
        return kgMusic;
    }

    public int getTraceSource() {
        return traceSource;
    }

    public int getId() {
        return id;
    }

    public boolean isNoCopyright() {
        return noCopyright;
    }

    public String getAlbumName() {
        return albumName;
    }

    /** The album id that the song's music or file holds, as a number; 0 without one. */
    public long getAlbumId() {
        String id = kgMusic != null ? kgMusic.getAlbumId() : kgFile != null ? kgFile.getAlbumId() : null;
        if (id == null || id.length() == 0) {
            return 0;
        }
        try {
            return Long.parseLong(id.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Whether the song is one of the user's music-cloud songs, as MusicCloudManager holds them. */
    public boolean isCloudMusic() {
        return MusicCloudManager.getInstance().isWrapperCloud(this, false);
    }

    public boolean isFile() {
        return kgFile != null;
    }

    public int getDuration() {
        return duration;
    }

    /** The online song this item plays. */
    public KGMusic getOnlineSong() {
        return kgMusic;
    }

    public String getAudioKey() {
        if (kgMusic != null) {
            return kgMusic.getAudioKey();
        }
        if (kgFile != null) {
            return kgFile.getAudioKey();
        }
        return audioKey;
    }

    /** Made for an online song (its KGMusic). */
    public boolean isNetMusic() {
        return constructFromKGMusic;
    }

    /** Whether the song's file is an encrypted audio file, as the scan tells it by its extension. */
    public boolean isEncrypted() {
        return FileTypeUtils.hasEncryptedAudioExtension(filePath);
    }

    public String getDownloadKey() {
        if (kgFile != null) {
            return kgFile.getDownloadKey();
        }
        return downloadKey;
    }

    public String getSourceTag() {
        if (kgFile != null) {
            return kgFile.getSourceTag();
        }
        return sourceTag;
    }

    /** 1 for a track cut from a cue sheet (CueFileParser), else 0. */
    public int getTrackType() {
        return cueType;
    }

    public int getPlaySource() {
        return playSource;
    }

    public boolean isAvailable() {
        return available;
    }

    public boolean hasKGMusic() {
        return kgMusic != null;
    }

    public boolean isRemote() {
        return remote;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public String getTrackName() {
        return trackName;
    }

    public boolean hasLocalFile() {
        return kgFile != null;
    }

    public String getModuleName() {
        return moduleName;
    }

    public int getQualityType() {
        if (kgMusic != null) {
            return kgMusic.getQualityType();
        }
        if (kgFile != null) {
            return kgFile.getQualityType();
        }
        return qualityType;
    }

    /**
     * The fee type that the fee task set on the wrapped music, or else on the wrapped file (as the
     * play queue reads it); the type set on the wrapper itself when it wraps neither.
     */
    public long getFeeType() {
        if (kgMusic != null) {
            return kgMusic.getFeeType();
        }
        if (kgFile != null) {
            return kgFile.getFeeType();
        }
        return feeType;
    }

    public String getMusicHash() {
        if (kgFile != null) {
            return kgFile.getMusicHash();
        }
        return musicHash;
    }

    public String getFileHash() {
        if (kgMusic != null) {
            return kgMusic.getFileHash();
        }
        if (kgFile != null) {
            return kgFile.getFileHash();
        }
        return fileHash;
    }

    public String getSourceName() {
        if (kgMusic != null) {
            return kgMusic.getSourceName();
        }
        if (kgFile != null) {
            return kgFile.getSourceName();
        }
        return sourceName;
    }

    public int getFeeSource() {
        return feeSource;
    }

    /** The local file this item plays. */
    public KGFile getLocalMusic() {
        return kgFile;
    }

    public boolean isOnlineSong() {
        return kgMusic != null;
    }

    public int getLogInfo() {
        return logInfo;
    }

    public String getHashKey() {
        if (kgFile != null) {
            return kgFile.getHashKey();
        }
        return hashKey;
    }

    public int getSqState() {
        return sqState;
    }

    public boolean isCloud() {
        return cloud;
    }

    public int getAudioType() {
        return audioType;
    }

    public int getWrapperId() {
        return wrapperId;
    }

    public long getCloudId() {
        if (kgMusic != null) {
            return kgMusic.getCloudId();
        }
        if (kgFile != null) {
            return kgFile.getCloudId();
        }
        return cloudId;
    }

    /** The key that play records and statistics use for the song: its hash. */
    public String getSongKey() {
        return hash;
    }

    public long getLocalMusicId() {
        return localMusicId;
    }

    public long getPlayTime() {
        return playTime;
    }

    public boolean isConstructFromKGFile() {
        return constructFromKGFile;
    }

    public boolean isConstructFromKGMusic() {
        return constructFromKGMusic;
    }

    public String getSingerName() {
        return singerName;
    }

    public KGFile getMusicFile() {
        return kgFile;
    }

    public boolean isFromCloud() {
        return fromCloud;
    }

    public String getExtension() {
        if (kgFile != null) {
            return kgFile.getExtension();
        }
        return extension;
    }

    public boolean isUserSelQuality() {
        return userSelQuality;
    }

    /** The quality the user picked for this item (see isUserSelQuality). */
    public AudioQuality getUserSelQuality() {
        return AudioQuality.fromCode(userSelectedQuality);
    }

    public int getSongQuality() {
        return songQuality;
    }

    public boolean isInvalid() {
        return invalid;
    }

    public long getSize() {
        if (kgMusic != null) {
            return kgMusic.getSize();
        }
        if (kgFile != null) {
            return kgFile.getSize();
        }
        return size;
    }

    public long getSpecialId() {
        return specialId;
    }

    public String getGlobalCollectionId() {
        return globalCollectionId;
    }

    public KGFile getLocalFile() {
        return kgFile;
    }

    public int getQueueIndex() {
        return queueIndex;
    }

    public boolean hasFile() {
        return kgFile != null;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isOnlineMusic() {
        return onlineMusic;
    }

    public boolean isPartPlay() {
        return partPlay;
    }

    /** A cue track's start in its file (ms), as CueFileParser sets it; 0 for other songs. */
    public int getSpecialStartMs() {
        return (int) startTime;
    }

    /** A cue track's end in its file (ms), as CueFileParser sets it; 0 for other songs. */
    public int getSpecialEndMs() {
        return (int) endTime;
    }

    public boolean isDirectPlay() {
        return directPlay;
    }

    public AudioQuality getDirectQuality() {
        return directQuality;
    }

    public int getType() {
        return type;
    }

    public String getRemotePath() {
        return remotePath;
    }

    public String getFileName() {
        if (kgMusic != null) {
            return kgMusic.getFileName();
        }
        if (kgFile != null) {
            return kgFile.getFileName();
        }
        return fileName;
    }

    /** A cue track's end in its file (ms), as CueFileParser sets it. */
    public int getEndPosition() {
        return (int) endTime;
    }

    public int getMaskOfForceDownload() {
        return maskOfForceDownload;
    }

    public int getListenFlag() {
        return listenFlag;
    }

    public boolean hasSongEntity() {
        return kgMusic != null;
    }

    public String getSongExtraKey() {
        return songExtraKey;
    }

    public boolean hasLocalMusic() {
        return constructFromKGFile;
    }

    public int getPrice() {
        return price;
    }

    public int getStatus() {
        return status;
    }

    public int getFeeStatus() {
        return feeStatus;
    }

    public boolean isDeletable() {
        return deletable;
    }

    public boolean isPlayLater() {
        return playLater;
    }

    public boolean isAllowedAbroad() {
        return allowedAbroad;
    }

    public String getArtistName() {
        if (kgMusic != null) {
            return kgMusic.getArtistName();
        }
        if (kgFile != null) {
            return kgFile.getArtistName();
        }
        return artistName;
    }

    public boolean isCloudDiskSong() {
        return cloudDiskSong;
    }

    public String getRemark() {
        return remark;
    }

    public long getMixSongId() {
        if (kgMusic != null) {
            return kgMusic.getMixSongId();
        }
        return mixSongId;
    }

    public int getNetType() {
        return netType;
    }

    public boolean isFromNet() {
        return fromNet;
    }

    public int getPlayMode() {
        return playMode;
    }

    public boolean isRingBack() {
        return ringBack;
    }

    public int getFeeInfo() {
        return feeInfo;
    }

    public boolean isCloudSource() {
        return cloudSource;
    }

    public boolean isCloudSong() {
        return cloudSong;
    }

    public boolean isSourceFixed() {
        return sourceFixed;
    }

    public int getPrivilegeLevel() {
        return privilegeLevel;
    }

    public String getAltHash() {
        return altHash;
    }

    public boolean isCached() {
        return cached;
    }

    /** Made for a local file (its KGFile). */
    public boolean isFromFile() {
        return constructFromKGFile;
    }

    public String getSongIdString() {
        return String.valueOf(getSongId());
    }

    public boolean hasSong() {
        return song != null;
    }

    public boolean isPlaceholder() {
        return placeholder;
    }

    public MusicTransParamEnenty getMusicTransParam() {
        return musicTransParam;
    }

    public int getTransFeeInfo() {
        return transFeeInfo;
    }

    /** The song's fee state: what the play fee query (MusicFeeUpdater, as the song loads) answered; null without one. */
    public FeeSong getFeeState() {
        return song;
    }

    public void setFeeState(FeeSong value) {
        this.song = value;
    }

    public KGFile hasKgFile() {
        return kgFile;
    }

    public boolean isMusicType() {
        return musicType;
    }

    public boolean isFileType() {
        return fileType;
    }

    public String getLabel() {
        return label;
    }

    public int getTransType() {
        return transType;
    }

    public int getIdentity() {
        return identity;
    }

    public String getSqHash() {
        if (kgMusic != null) {
            return kgMusic.getSqHash();
        }
        return sqHash;
    }

    public int getPrivilegeStatus() {
        return privilegeStatus;
    }

    public int getFeeFlag() {
        return feeFlag;
    }

    public boolean isKGMusic() {
        return kgMusic != null;
    }

    public String getAudioIdString() {
        return String.valueOf(audioId);
    }

    public long getTaskId() {
        return taskId;
    }

    public int getUserSelectedQuality() {
        return userSelectedQuality;
    }

    public int getRetries() {
        return retries;
    }

    public boolean isQualityNone() {
        return qualityNone;
    }

    public boolean isCloudOwned() {
        return cloudOwned;
    }

    public MusicTransParamEnenty getFeeParam() {
        return musicTransParam;
    }

    public boolean isQualityCached() {
        return qualityCached;
    }

    public int getMusicSource() {
        return musicSource;
    }

    public String getLocalPath() {
        if (kgMusic != null) {
            return kgMusic.getLocalPath();
        }
        if (kgFile != null) {
            return kgFile.getLocalPath();
        }
        return localPath;
    }

    public boolean isLiked() {
        return liked;
    }

    public boolean isLocalCopy() {
        return localCopy;
    }

    public long getStartTime() {
        return startTime;
    }

    public boolean isCue() {
        return cue;
    }

    /** What makes two queued songs the same song: the hash, or for a file without one its path. */
    public String getUniqueKey() {
        if (hash != null && hash.length() > 0) {
            return hash;
        }
        return String.valueOf(filePath);
    }

    public int getPrivilege() {
        if (kgMusic != null) {
            return kgMusic.getPrivilege();
        }
        if (kgFile != null) {
            return kgFile.getPrivilege();
        }
        return privilege;
    }

    public String getLocalFilePath() {
        if (kgFile != null) {
            return kgFile.getLocalFilePath();
        }
        return localFilePath;
    }

    public int getPlaySourceType() {
        return playSourceType;
    }

    /** What the notification hands its buttons for the song (the fav button's "hash"): its hash. */
    public String getMusicPath() {
        return hash;
    }

    public String getPosChecksum() {
        return posChecksum;
    }

    public int getStateCode() {
        return stateCode;
    }

    public int getSn() {
        return sn;
    }

    public boolean isActivePlay() {
        return activePlay;
    }

    public String getBaseName() {
        return baseName;
    }

    public long getMusicId() {
        return musicId;
    }

    /** Holds the mode by its ordinal, as getPlayMode hands it back. */
    public void setPlayMode(PlayMode mode) {
        this.playMode = mode.ordinal();
    }

    public void setScanState(int value) {
        this.scanState = value;
    }

    public void setPartPlay(boolean value) {
        this.partPlay = value;
    }

    public void setSelectable(boolean value) {
        this.selectable = value;
    }

    public void setCanSelect(boolean value) {
        this.canSelect = value;
    }

    public void setAddedBySingle(boolean value) {
        this.addedBySingle = value;
    }

    public void setTransParam(MusicTransParamEnenty value) {
        this.musicTransParam = value;
    }

    /** As updateTransParam. */
    public void setTransParam(boolean toSource, MusicTransParamEnenty param) {
        updateTransParam(toSource, param);
    }

    public void setAutoAdded(boolean value) {
        this.autoAdded = value;
    }

    public void setChargeType(int value) {
        this.chargeType = value;
    }

    public void setFeeType(long value) {
        this.feeType = value;
    }

    /** Set when the server forbids the song (no copyright); the queue shows it disabled. */
    public void setNoCopyright(boolean value) {
        this.noCopyright = value;
    }

    /** A shallow copy: the copy shares the wrapped music and file. */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public void setMarked(boolean value) {
        this.marked = value;
    }

    public void setInsertOnly(boolean value) {
        this.insertOnly = value;
    }

    public void setInsertPlay(boolean value) {
        this.insertPlay = value;
    }

    public void setSource(int value) {
        this.source = value;
    }

    public void setCueType(int value) {
        this.cueType = value;
    }

    public void setStartTime(long value) {
        this.startTime = value;
    }

    public void setEndTime(long value) {
        this.endTime = value;
    }

    public void setPlayType(int value) {
        this.playType = value;
    }

    public void setSourceType(int value) {
        this.sourceType = value;
    }

    public void setTrackId(int value) {
        this.trackId = value;
    }

    public void setFeeChecked(boolean value) {
        this.feeChecked = value;
    }

    public void setNeedAuth(boolean value) {
        this.needAuth = value;
    }

    /** Whether this song still waits for its full listen authorisation, as the fee task marked it. */
    public boolean needAuth() {
        return needAuth;
    }

    public void setWrapperHash(int value) {
        this.wrapperHash = value;
    }

    /** The code the fee task stamped on this wrapper (setWrapperHash); the queue names songs by it. */
    public int getMusicWrapperCode() {
        return wrapperHash;
    }

    /** Marks the song for the next privilege refresh of the play queue (PlayQueueRefresher). */
    public void setNeedRefreshPrivilege(boolean value) {
        this.needRefreshPrivilege = value;
    }

    public boolean isNeedRefreshPrivilege() {
        return needRefreshPrivilege;
    }

    public boolean hasKGFile() {
        return kgFile != null;
    }

    /** Whether the song was taken from a playlist (special), as its KGMusic holds it. */
    public boolean isSpecialSource() {
        return kgMusic != null && kgMusic.getSpecialId() != 0;
    }

    /** The playlist the song was queued from, as its KGMusic holds it; 0 without one. */
    public int getPlayListId() {
        return kgMusic != null ? kgMusic.getPlaylistId() : 0;
    }

    public void setSqState(int value) {
        this.sqState = value;
    }

    public void setKGFile(KGFile value) {
        this.kgFile = value;
    }

    public void setWrapperId(int value) {
        this.wrapperId = value;
    }

    public void setQualitySwitch(boolean value) {
        this.qualitySwitch = value;
    }

    public void setLiked(boolean value) {
        this.liked = value;
    }

    public void setActivePlay(boolean value) {
        this.activePlay = value;
    }

    protected KGMusicWrapper(Parcel in) {
        kgMusic = (KGMusic) in.readValue(KGMusicWrapper.class.getClassLoader());
        kgFile = (KGFile) in.readValue(KGMusicWrapper.class.getClassLoader());
        musicTransParam = (MusicTransParamEnenty) in.readValue(KGMusicWrapper.class.getClassLoader());
        moduleName = in.readString();
        scanState = in.readInt();
        partPlay = in.readInt() != 0;
        selectable = in.readInt() != 0;
        canSelect = in.readInt() != 0;
        addedBySingle = in.readInt() != 0;
        autoAdded = in.readInt() != 0;
        chargeType = in.readInt();
        marked = in.readInt() != 0;
        insertOnly = in.readInt() != 0;
        insertPlay = in.readInt() != 0;
        source = in.readInt();
        cueType = in.readInt();
        startTime = in.readLong();
        endTime = in.readLong();
        playType = in.readInt();
        sourceType = in.readInt();
        trackId = in.readInt();
        feeChecked = in.readInt() != 0;
        needAuth = in.readInt() != 0;
        wrapperHash = in.readInt();
        sqState = in.readInt();
        wrapperId = in.readInt();
        qualitySwitch = in.readInt() != 0;
        liked = in.readInt() != 0;
        activePlay = in.readInt() != 0;
        hash = in.readString();
        displayName = in.readString();
        sourceInfo = (AlbumItem) in.readSerializable();
        filePath = in.readString();
        mixId = in.readLong();
        quality = in.readInt();
        fileId = in.readLong();
        specialType = in.readInt();
        songName = in.readString();
        hashValue = in.readString();
        bitrate = in.readInt();
        extName = in.readString();
        local = in.readInt() != 0;
        path = in.readString();
        audioId = in.readLong();
        song = (FeeSong) in.readValue(KGMusicWrapper.class.getClassLoader());
        albumAudioId = in.readLong();
        fileKey = in.readString();
        name = in.readString();
        fileSize = in.readLong();
        qualityCode = in.readInt();
        extraInfo = in.readInt();
        songId = in.readLong();
        traceSource = in.readInt();
        id = in.readInt();
        noCopyright = in.readInt() != 0;
        albumName = in.readString();
        duration = in.readInt();
        audioKey = in.readString();
        downloadKey = in.readString();
        sourceTag = in.readString();
        playSource = in.readInt();
        available = in.readInt() != 0;
        remote = in.readInt() != 0;
        sourcePath = in.readString();
        trackName = in.readString();
        qualityType = in.readInt();
        feeType = in.readLong();
        musicHash = in.readString();
        fileHash = in.readString();
        sourceName = in.readString();
        feeSource = in.readInt();
        logInfo = in.readInt();
        hashKey = in.readString();
        cloud = in.readInt() != 0;
        audioType = in.readInt();
        cloudId = in.readLong();
        localMusicId = in.readLong();
        playTime = in.readLong();
        constructFromKGFile = in.readInt() != 0;
        constructFromKGMusic = in.readInt() != 0;
        singerName = in.readString();
        fromCloud = in.readInt() != 0;
        extension = in.readString();
        userSelQuality = in.readInt() != 0;
        songQuality = in.readInt();
        invalid = in.readInt() != 0;
        size = in.readLong();
        specialId = in.readLong();
        globalCollectionId = in.readString();
        queueIndex = in.readInt();
        loaded = in.readInt() != 0;
        onlineMusic = in.readInt() != 0;
        directPlay = in.readInt() != 0;
        directQuality = (AudioQuality) in.readSerializable();
        type = in.readInt();
        remotePath = in.readString();
        fileName = in.readString();
        maskOfForceDownload = in.readInt();
        listenFlag = in.readInt();
        songExtraKey = in.readString();
        price = in.readInt();
        status = in.readInt();
        feeStatus = in.readInt();
        deletable = in.readInt() != 0;
        playLater = in.readInt() != 0;
        allowedAbroad = in.readInt() != 0;
        artistName = in.readString();
        cloudDiskSong = in.readInt() != 0;
        remark = in.readString();
        mixSongId = in.readLong();
        netType = in.readInt();
        fromNet = in.readInt() != 0;
        playMode = in.readInt();
        ringBack = in.readInt() != 0;
        feeInfo = in.readInt();
        cloudSource = in.readInt() != 0;
        cloudSong = in.readInt() != 0;
        sourceFixed = in.readInt() != 0;
        privilegeLevel = in.readInt();
        altHash = in.readString();
        cached = in.readInt() != 0;
        placeholder = in.readInt() != 0;
        transFeeInfo = in.readInt();
        musicType = in.readInt() != 0;
        fileType = in.readInt() != 0;
        label = in.readString();
        transType = in.readInt();
        identity = in.readInt();
        sqHash = in.readString();
        privilegeStatus = in.readInt();
        feeFlag = in.readInt();
        taskId = in.readLong();
        userSelectedQuality = in.readInt();
        retries = in.readInt();
        qualityNone = in.readInt() != 0;
        cloudOwned = in.readInt() != 0;
        qualityCached = in.readInt() != 0;
        musicSource = in.readInt();
        localPath = in.readString();
        localCopy = in.readInt() != 0;
        cue = in.readInt() != 0;
        privilege = in.readInt();
        localFilePath = in.readString();
        playSourceType = in.readInt();
        posChecksum = in.readString();
        stateCode = in.readInt();
        sn = in.readInt();
        baseName = in.readString();
        musicId = in.readLong();
        // The inherited sourceBox is final, so the parcelled box is copied into it.
        sourceBox.copyFrom((IMedia.SourceBox) in.readParcelable(IMedia.SourceBox.class.getClassLoader()));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(kgMusic);
        dest.writeValue(kgFile);
        dest.writeValue(musicTransParam);
        dest.writeString(moduleName);
        dest.writeInt(scanState);
        dest.writeInt(partPlay ? 1 : 0);
        dest.writeInt(selectable ? 1 : 0);
        dest.writeInt(canSelect ? 1 : 0);
        dest.writeInt(addedBySingle ? 1 : 0);
        dest.writeInt(autoAdded ? 1 : 0);
        dest.writeInt(chargeType);
        dest.writeInt(marked ? 1 : 0);
        dest.writeInt(insertOnly ? 1 : 0);
        dest.writeInt(insertPlay ? 1 : 0);
        dest.writeInt(source);
        dest.writeInt(cueType);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeInt(playType);
        dest.writeInt(sourceType);
        dest.writeInt(trackId);
        dest.writeInt(feeChecked ? 1 : 0);
        dest.writeInt(needAuth ? 1 : 0);
        dest.writeInt(wrapperHash);
        dest.writeInt(sqState);
        dest.writeInt(wrapperId);
        dest.writeInt(qualitySwitch ? 1 : 0);
        dest.writeInt(liked ? 1 : 0);
        dest.writeInt(activePlay ? 1 : 0);
        dest.writeString(hash);
        dest.writeString(displayName);
        dest.writeSerializable(sourceInfo);
        dest.writeString(filePath);
        dest.writeLong(mixId);
        dest.writeInt(quality);
        dest.writeLong(fileId);
        dest.writeInt(specialType);
        dest.writeString(songName);
        dest.writeString(hashValue);
        dest.writeInt(bitrate);
        dest.writeString(extName);
        dest.writeInt(local ? 1 : 0);
        dest.writeString(path);
        dest.writeLong(audioId);
        dest.writeValue(song);
        dest.writeLong(albumAudioId);
        dest.writeString(fileKey);
        dest.writeString(name);
        dest.writeLong(fileSize);
        dest.writeInt(qualityCode);
        dest.writeInt(extraInfo);
        dest.writeLong(songId);
        dest.writeInt(traceSource);
        dest.writeInt(id);
        dest.writeInt(noCopyright ? 1 : 0);
        dest.writeString(albumName);
        dest.writeInt(duration);
        dest.writeString(audioKey);
        dest.writeString(downloadKey);
        dest.writeString(sourceTag);
        dest.writeInt(playSource);
        dest.writeInt(available ? 1 : 0);
        dest.writeInt(remote ? 1 : 0);
        dest.writeString(sourcePath);
        dest.writeString(trackName);
        dest.writeInt(qualityType);
        dest.writeLong(feeType);
        dest.writeString(musicHash);
        dest.writeString(fileHash);
        dest.writeString(sourceName);
        dest.writeInt(feeSource);
        dest.writeInt(logInfo);
        dest.writeString(hashKey);
        dest.writeInt(cloud ? 1 : 0);
        dest.writeInt(audioType);
        dest.writeLong(cloudId);
        dest.writeLong(localMusicId);
        dest.writeLong(playTime);
        dest.writeInt(constructFromKGFile ? 1 : 0);
        dest.writeInt(constructFromKGMusic ? 1 : 0);
        dest.writeString(singerName);
        dest.writeInt(fromCloud ? 1 : 0);
        dest.writeString(extension);
        dest.writeInt(userSelQuality ? 1 : 0);
        dest.writeInt(songQuality);
        dest.writeInt(invalid ? 1 : 0);
        dest.writeLong(size);
        dest.writeLong(specialId);
        dest.writeString(globalCollectionId);
        dest.writeInt(queueIndex);
        dest.writeInt(loaded ? 1 : 0);
        dest.writeInt(onlineMusic ? 1 : 0);
        dest.writeInt(directPlay ? 1 : 0);
        dest.writeSerializable(directQuality);
        dest.writeInt(type);
        dest.writeString(remotePath);
        dest.writeString(fileName);
        dest.writeInt(maskOfForceDownload);
        dest.writeInt(listenFlag);
        dest.writeString(songExtraKey);
        dest.writeInt(price);
        dest.writeInt(status);
        dest.writeInt(feeStatus);
        dest.writeInt(deletable ? 1 : 0);
        dest.writeInt(playLater ? 1 : 0);
        dest.writeInt(allowedAbroad ? 1 : 0);
        dest.writeString(artistName);
        dest.writeInt(cloudDiskSong ? 1 : 0);
        dest.writeString(remark);
        dest.writeLong(mixSongId);
        dest.writeInt(netType);
        dest.writeInt(fromNet ? 1 : 0);
        dest.writeInt(playMode);
        dest.writeInt(ringBack ? 1 : 0);
        dest.writeInt(feeInfo);
        dest.writeInt(cloudSource ? 1 : 0);
        dest.writeInt(cloudSong ? 1 : 0);
        dest.writeInt(sourceFixed ? 1 : 0);
        dest.writeInt(privilegeLevel);
        dest.writeString(altHash);
        dest.writeInt(cached ? 1 : 0);
        dest.writeInt(placeholder ? 1 : 0);
        dest.writeInt(transFeeInfo);
        dest.writeInt(musicType ? 1 : 0);
        dest.writeInt(fileType ? 1 : 0);
        dest.writeString(label);
        dest.writeInt(transType);
        dest.writeInt(identity);
        dest.writeString(sqHash);
        dest.writeInt(privilegeStatus);
        dest.writeInt(feeFlag);
        dest.writeLong(taskId);
        dest.writeInt(userSelectedQuality);
        dest.writeInt(retries);
        dest.writeInt(qualityNone ? 1 : 0);
        dest.writeInt(cloudOwned ? 1 : 0);
        dest.writeInt(qualityCached ? 1 : 0);
        dest.writeInt(musicSource);
        dest.writeString(localPath);
        dest.writeInt(localCopy ? 1 : 0);
        dest.writeInt(cue ? 1 : 0);
        dest.writeInt(privilege);
        dest.writeString(localFilePath);
        dest.writeInt(playSourceType);
        dest.writeString(posChecksum);
        dest.writeInt(stateCode);
        dest.writeInt(sn);
        dest.writeString(baseName);
        dest.writeLong(musicId);
        dest.writeParcelable(this.sourceBox, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<KGMusicWrapper> CREATOR = new Parcelable.Creator<KGMusicWrapper>() {
        @Override
        public KGMusicWrapper createFromParcel(Parcel in) {
            return new KGMusicWrapper(in);
        }

        @Override
        public KGMusicWrapper[] newArray(int size) {
            return new KGMusicWrapper[size];
        }
    };
}
