package com.zaltatro.android.common.entity;

import android.os.Parcel;
import android.os.Parcelable;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.musicfees.entity.MusicTransParamEnenty;
import com.zaltatro.framework.musicfees.privilege.MusicTransParamUtils.MusicTransParamHolder;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A song as the local lists, playlists and the play queue keep it; it parcels all its fields.
 */
public class KGMusic implements Parcelable, Serializable, MusicTransParamHolder, Cloneable {
    protected int mediaType;

    private static final long serialVersionUID = 1L;

    protected int id;
    protected long mixId;
    /** "0" until set: the readers parse it as a number (SongDao.insertMusic) and take 0 for no album. */
    protected String albumId = "0";
    protected long fileSize;
    protected long size320;
    protected long duration;
    protected long sqSize;
    protected MusicTransParamEnenty musicTransParamEnenty;
    protected long superSize;
    protected long audioId;
    protected long trackId;
    protected long artistId;
    protected long m4aSize;
    protected String extra;
    protected String source;
    protected long fileId;
    protected int feeType;
    protected long dsdSize;
    protected long hiResSize;
    protected int sampleRate;
    protected int songType;
    protected long singerId;
    protected KGFile kgFile;
    protected String sourcePath;
    protected int bitrate;
    protected String hash;
    protected String albumName;
    protected String hash320;
    protected int downloadSource;
    protected String displayName;
    protected String singerName;
    protected String songName;
    protected String sqHash;
    protected int feeFlag;
    protected int sqBitrate;
    protected String mvHash;
    protected String fileName;
    protected int superBitrate;
    protected int addType;
    protected int fromType;
    protected long sqDuration;
    protected long resDuration;
    protected long superDuration;
    protected int channel;
    protected String sourceName;
    protected long timestamp;
    protected String genre;
    protected String m4aHash;
    protected String m4aUrl;
    protected String resHash;
    protected long resSize;
    protected int resBitrate;
    protected String superHash;
    protected int mvTrack;
    protected int mvType;
    protected long mvMatchTime;
    protected String accompanimentHash;
    protected long accompanimentTime;
    protected int genreId;
    protected String imgUrl;
    protected long durationFlac;
    protected int bitrateFlac;
    protected long durationHigh;
    protected int highBitrate;
    protected long fileSizeHigh;
    protected long durationSuper;
    protected int vipOnlyTag;
    protected boolean fromLocal;
    protected int musicSource;
    protected int downloadTraceId;
    protected int typeCode;
    protected String resFileHash;
    protected long resFileSize;
    protected int highestQuality;
    protected int providerMask;
    protected int specialId;
    protected String globalCollectionId;
    protected int qualityGrade;
    protected String avatarPath;
    protected long viperClearSize;
    protected long viperMasterSize;
    protected String avatar;
    protected int statusCode;
    protected long musicId;
    protected int referCode;
    protected String pagePath;
    protected String sourceId;
    protected String filePath;
    protected String hash640;
    protected int size640;
    protected boolean hasLocalFile;
    protected boolean checked;
    protected int favoriteCode;
    protected int playlistId;
    protected long playlistCreateTime;
    protected int playlistSongCount;
    protected int playlistPosition;
    protected int playlistMediaType;
    protected String playlistName;
    protected int playlistPlayMode;
    protected int playlistCollectCount;
    protected String playlistIntroduction;
    protected String playlistExtraInfo;
    protected int addSource;
    protected boolean clickPlay;
    protected boolean playByClick;
    protected int moduleId;
    protected long standardId;
    protected int qualityFlags;
    protected String feeAlbumId;
    protected int payType;
    protected long feeUpdateTime;
    protected int failProcess;
    protected int privilege;
    protected int highPrivilege;
    protected int superPrivilege;
    protected int oldCpy;
    protected int origin;
    protected int qualityMap;
    protected int serverHashType;
    protected int charge;
    protected int flag;
    protected String titleName;
    protected int quality;
    protected int type;
    protected boolean userSelected;
    protected long viperTapePrice;
    protected long viperClearPrice;
    protected String authorName;
    protected int qualityIndex;
    protected int lyricVersion;
    protected String lyricSourceType;
    protected long songId;
    protected int qualityInfo;
    protected int price;
    protected int chargeInfo;
    protected int extraInfo;
    protected String moduleName;
    protected String mimeType;
    protected int listId;
    protected long ownerId;
    protected long creatorId;
    protected int listSource;
    protected int listType;
    protected String listName;
    protected long ownerListId;
    protected long musicAudioId;
    protected int traceSource;
    protected int chargeType;
    protected String remark;
    protected long musicSqlId;
    protected int extraData;
    protected String hiResHash;
    protected String dsdHash;
    protected String viperClearHash;
    protected String viperMasterHash;
    protected String lyricUrl;
    protected int fileFlag;
    protected String creatorName;
    protected String listImageUrl;
    protected int songExtra;
    protected int tagInfo;
    protected String hashKey;
    protected int qualityValue;
    protected String viperTapeValue;
    protected String viperClearValue;
    protected long addTime;
    protected String musicKey;
    protected long authorId;
    protected String name;
    protected int musicType;
    protected String highestHash;
    protected String album;
    protected int playCount;
    protected int status;
    protected int sn;
    protected int fo;
    protected MusicCloudInfo musicCloudInfo;
    protected int qualityType;
    protected int songSource;
    protected long createTime;
    protected String idString;
    protected String playUrl;
    protected String alias;
    protected String oldHash;
    protected String originalHash;
    protected String audioKey;
    protected int feeFlags;
    protected int uploadFlag;
    protected int sortIndex;
    protected int sampleFormat;
    protected boolean downloaded;
    protected String cloudKey;
    protected String feeKey;
    protected int playRecordFlag;
    protected String backupHash;
    protected int size128;
    protected String audioName;
    protected long totalDuration;
    protected boolean localOrCloud;
    protected long rowId;
    protected long albumID;
    protected int qualityMask;
    protected long albumAudioID;
    protected long globalId;
    protected String displayHash;
    protected int songNameAlt;
    protected String albumCoverUrl;
    protected long networkId;
    protected String albumImageUrl;
    protected int bitDepth;
    protected int channelCount;
    protected long collectionId;
    protected int ugcExtra;
    protected String kpiSource;
    public int kpiSourceId;
    protected int playFrom;
    protected String ktvHash;
    protected int musicExtra;
    protected String feeCode;
    protected int fileType;
    protected String extraId;
    protected int qualityLevel;
    protected long localId;
    protected String artistDisplayName;
    protected int originType;
    public int favoriteType;
    protected String downloadTag;
    public int sourceType;
    public int playSource;
    public int extraFlag;
    public String sourceCode;
    protected long coverId;
    protected long lyricId;
    protected long cloudId;
    protected String extName;
    protected long userId;
    protected int requestCode;
    protected String mediaInfo;
    protected String mediaExtra;
    protected String musicHash;
    protected long musicMixId;

    public KGMusic() {
    }

    public KGMusic(String source) {
        this.source = source;
    }

    /** Copies the fields that a KGSong and a KGMusic share. */
    public static KGMusic fromSong(KGSong song) {
        if (song == null) {
            return null;
        }
        KGMusic music = new KGMusic();
        music.mixId = song.mixId;
        music.fileSize = song.fileSize;
        music.size320 = song.size320;
        music.audioId = song.audioId;
        music.duration = song.duration;
        music.sourceType = song.sourceType;
        music.feeType = song.feeType;
        music.musicTransParamEnenty = song.musicTransParamEnenty;
        music.albumId = song.albumId;
        music.hiResSize = song.hiResSize;
        music.source = song.source;
        music.superSize = song.superSize;
        music.fileId = song.fileId;
        music.dsdSize = song.dsdSize;
        music.m4aSize = song.m4aSize;
        music.playlistId = song.playlistId;
        music.id = song.id;
        music.type = song.type;
        music.sqSize = song.sqSize;
        music.extra = song.extra;
        music.songType = song.songType;
        music.singerId = song.singerId;
        music.trackId = song.trackId;
        music.artistId = song.artistId;
        music.bitrate = song.bitrate;
        music.displayName = song.displayName;
        music.sqHash = song.sqHash;
        music.hash = song.hash;
        music.payType = song.payType;
        music.failProcess = song.failProcess;
        music.mvHash = song.mvHash;
        music.sourcePath = song.sourcePath;
        music.hash320 = song.hash320;
        music.singerName = song.singerName;
        music.m4aHash = song.m4aHash;
        music.albumName = song.albumName;
        music.superHash = song.superHash;
        music.oldCpy = song.oldCpy;
        music.songName = song.songName;
        music.songId = song.songId;
        music.imgUrl = song.imgUrl;
        music.downloaded = song.downloaded;
        music.quality = song.quality;
        music.privilege = song.privilege;
        music.highPrivilege = song.highPrivilege;
        music.superPrivilege = song.superPrivilege;
        music.mvType = song.mvType;
        music.sourceName = song.sourceName;
        music.filePath = song.filePath;
        music.mvTrack = song.mvTrack;
        music.fileName = song.fileName;
        music.specialId = song.specialId;
        music.superBitrate = song.superBitrate;
        music.sourceCode = song.sourceCode;
        music.downloadSource = song.downloadSource;
        music.globalCollectionId = song.globalCollectionId;
        music.resHash = song.resHash;
        music.resSize = song.resSize;
        music.highBitrate = song.highBitrate;
        music.sourceId = song.sourceId;
        music.pagePath = song.pagePath;
        music.dsdHash = song.dsdHash;
        music.hiResHash = song.hiResHash;
        music.superDuration = song.superDuration;
        music.charge = song.charge;
        music.playCount = song.playCount;
        music.fileSizeHigh = song.fileSizeHigh;
        music.bitDepth = song.bitDepth;
        music.qualityType = song.qualityType;
        music.statusCode = song.statusCode;
        music.feeFlag = song.feeFlag;
        music.accompanimentTime = song.accompanimentTime;
        music.addTime = song.addTime;
        music.authorId = song.authorId;
        music.feeAlbumId = song.feeAlbumId;
        music.mvMatchTime = song.mvMatchTime;
        music.songSource = song.songSource;
        music.album = song.album;
        music.fromType = song.fromType;
        music.channel = song.channel;
        music.durationHigh = song.durationHigh;
        music.durationSuper = song.durationSuper;
        music.sqBitrate = song.sqBitrate;
        music.sampleRate = song.sampleRate;
        music.moduleId = song.moduleId;
        music.musicType = song.musicType;
        music.audioName = song.audioName;
        music.authorName = song.authorName;
        music.albumCoverUrl = song.albumCoverUrl;
        music.viperClearSize = song.viperClearSize;
        music.resFileSize = song.resFileSize;
        music.audioKey = song.audioKey;
        music.viperClearHash = song.viperClearHash;
        music.viperMasterHash = song.viperMasterHash;
        music.qualityFlags = song.qualityFlags;
        music.titleName = song.titleName;
        music.highestHash = song.highestHash;
        music.viperMasterSize = song.viperMasterSize;
        music.musicKey = song.musicKey;
        music.typeCode = song.typeCode;
        music.alias = song.alias;
        music.idString = song.idString;
        music.localOrCloud = song.localOrCloud;
        music.cloudKey = song.cloudKey;
        music.playUrl = song.playUrl;
        music.genre = song.genre;
        music.m4aUrl = song.m4aUrl;
        music.serverHashType = song.serverHashType;
        music.accompanimentHash = song.accompanimentHash;
        music.sqDuration = song.sqDuration;
        music.resDuration = song.resDuration;
        music.resBitrate = song.resBitrate;
        music.qualityMap = song.qualityMap;
        music.feeKey = song.feeKey;
        music.feeFlags = song.feeFlags;
        music.albumID = song.albumID;
        music.qualityMask = song.qualityMask;
        music.albumAudioID = song.albumAudioID;
        music.globalId = song.globalId;
        music.name = song.name;
        return music;
    }

    public KGSong toKGSong() {
        KGSong song = new KGSong(source);
        song.mixId = mixId;
        song.fileSize = fileSize;
        song.size320 = size320;
        song.audioId = audioId;
        song.duration = duration;
        song.sourceType = sourceType;
        song.feeType = feeType;
        song.musicTransParamEnenty = musicTransParamEnenty;
        song.albumId = albumId;
        song.hiResSize = hiResSize;
        song.source = source;
        song.superSize = superSize;
        song.fileId = fileId;
        song.dsdSize = dsdSize;
        song.m4aSize = m4aSize;
        song.playlistId = playlistId;
        song.id = id;
        song.type = type;
        song.sqSize = sqSize;
        song.extra = extra;
        song.songType = songType;
        song.singerId = singerId;
        song.trackId = trackId;
        song.artistId = artistId;
        song.bitrate = bitrate;
        song.displayName = displayName;
        song.sqHash = sqHash;
        song.hash = hash;
        song.payType = payType;
        song.failProcess = failProcess;
        song.mvHash = mvHash;
        song.sourcePath = sourcePath;
        song.hash320 = hash320;
        song.singerName = singerName;
        song.m4aHash = m4aHash;
        song.albumName = albumName;
        song.superHash = superHash;
        song.oldCpy = oldCpy;
        song.songName = songName;
        song.songId = songId;
        song.imgUrl = imgUrl;
        song.downloaded = downloaded;
        song.quality = quality;
        song.privilege = privilege;
        song.highPrivilege = highPrivilege;
        song.superPrivilege = superPrivilege;
        song.mvType = mvType;
        song.sourceName = sourceName;
        song.filePath = filePath;
        song.mvTrack = mvTrack;
        song.fileName = fileName;
        song.specialId = specialId;
        song.superBitrate = superBitrate;
        song.sourceCode = sourceCode;
        song.downloadSource = downloadSource;
        song.globalCollectionId = globalCollectionId;
        song.resHash = resHash;
        song.resSize = resSize;
        song.highBitrate = highBitrate;
        song.sourceId = sourceId;
        song.pagePath = pagePath;
        song.dsdHash = dsdHash;
        song.hiResHash = hiResHash;
        song.superDuration = superDuration;
        song.charge = charge;
        song.playCount = playCount;
        song.fileSizeHigh = fileSizeHigh;
        song.bitDepth = bitDepth;
        song.qualityType = qualityType;
        song.statusCode = statusCode;
        song.feeFlag = feeFlag;
        song.accompanimentTime = accompanimentTime;
        song.addTime = addTime;
        song.authorId = authorId;
        song.feeAlbumId = feeAlbumId;
        song.mvMatchTime = mvMatchTime;
        song.songSource = songSource;
        song.album = album;
        song.fromType = fromType;
        song.channel = channel;
        song.durationHigh = durationHigh;
        song.durationSuper = durationSuper;
        song.sqBitrate = sqBitrate;
        song.sampleRate = sampleRate;
        song.moduleId = moduleId;
        song.musicType = musicType;
        song.audioName = audioName;
        song.authorName = authorName;
        song.albumCoverUrl = albumCoverUrl;
        song.viperClearSize = viperClearSize;
        song.resFileSize = resFileSize;
        song.audioKey = audioKey;
        song.viperClearHash = viperClearHash;
        song.viperMasterHash = viperMasterHash;
        song.qualityFlags = qualityFlags;
        song.titleName = titleName;
        song.highestHash = highestHash;
        song.viperMasterSize = viperMasterSize;
        song.musicKey = musicKey;
        song.typeCode = typeCode;
        song.alias = alias;
        song.idString = idString;
        song.localOrCloud = localOrCloud;
        song.cloudKey = cloudKey;
        song.playUrl = playUrl;
        song.genre = genre;
        song.m4aUrl = m4aUrl;
        song.serverHashType = serverHashType;
        song.accompanimentHash = accompanimentHash;
        song.sqDuration = sqDuration;
        song.resDuration = resDuration;
        song.resBitrate = resBitrate;
        song.qualityMap = qualityMap;
        song.feeKey = feeKey;
        song.feeFlags = feeFlags;
        song.albumID = albumID;
        song.qualityMask = qualityMask;
        song.albumAudioID = albumAudioID;
        song.globalId = globalId;
        song.name = name;
        return song;
    }

    public KGSong getKGSong() {
        return toKGSong();
    }

    public static KGMusic copyOf(KGMusic music) {
        if (music == null) {
            return null;
        }
        KGMusic copy = new KGMusic();
        copy.copyFrom(music);
        return copy;
    }

    /** Copies the shared song fields and the file of another music into this one. */
    protected void copyFrom(KGMusic music) {
        this.mixId = music.mixId;
        this.fileSize = music.fileSize;
        this.size320 = music.size320;
        this.audioId = music.audioId;
        this.duration = music.duration;
        this.sourceType = music.sourceType;
        this.feeType = music.feeType;
        this.musicTransParamEnenty = music.musicTransParamEnenty;
        this.albumId = music.albumId;
        this.hiResSize = music.hiResSize;
        this.source = music.source;
        this.superSize = music.superSize;
        this.fileId = music.fileId;
        this.dsdSize = music.dsdSize;
        this.m4aSize = music.m4aSize;
        this.playlistId = music.playlistId;
        this.id = music.id;
        this.type = music.type;
        this.sqSize = music.sqSize;
        this.extra = music.extra;
        this.songType = music.songType;
        this.singerId = music.singerId;
        this.trackId = music.trackId;
        this.artistId = music.artistId;
        this.bitrate = music.bitrate;
        this.displayName = music.displayName;
        this.sqHash = music.sqHash;
        this.hash = music.hash;
        this.payType = music.payType;
        this.failProcess = music.failProcess;
        this.mvHash = music.mvHash;
        this.sourcePath = music.sourcePath;
        this.hash320 = music.hash320;
        this.singerName = music.singerName;
        this.m4aHash = music.m4aHash;
        this.albumName = music.albumName;
        this.superHash = music.superHash;
        this.oldCpy = music.oldCpy;
        this.songName = music.songName;
        this.songId = music.songId;
        this.imgUrl = music.imgUrl;
        this.downloaded = music.downloaded;
        this.quality = music.quality;
        this.privilege = music.privilege;
        this.highPrivilege = music.highPrivilege;
        this.superPrivilege = music.superPrivilege;
        this.mvType = music.mvType;
        this.sourceName = music.sourceName;
        this.filePath = music.filePath;
        this.mvTrack = music.mvTrack;
        this.fileName = music.fileName;
        this.specialId = music.specialId;
        this.superBitrate = music.superBitrate;
        this.sourceCode = music.sourceCode;
        this.downloadSource = music.downloadSource;
        this.globalCollectionId = music.globalCollectionId;
        this.resHash = music.resHash;
        this.resSize = music.resSize;
        this.highBitrate = music.highBitrate;
        this.sourceId = music.sourceId;
        this.pagePath = music.pagePath;
        this.dsdHash = music.dsdHash;
        this.hiResHash = music.hiResHash;
        this.superDuration = music.superDuration;
        this.charge = music.charge;
        this.playCount = music.playCount;
        this.fileSizeHigh = music.fileSizeHigh;
        this.bitDepth = music.bitDepth;
        this.qualityType = music.qualityType;
        this.statusCode = music.statusCode;
        this.feeFlag = music.feeFlag;
        this.accompanimentTime = music.accompanimentTime;
        this.addTime = music.addTime;
        this.authorId = music.authorId;
        this.feeAlbumId = music.feeAlbumId;
        this.mvMatchTime = music.mvMatchTime;
        this.songSource = music.songSource;
        this.album = music.album;
        this.fromType = music.fromType;
        this.channel = music.channel;
        this.durationHigh = music.durationHigh;
        this.durationSuper = music.durationSuper;
        this.sqBitrate = music.sqBitrate;
        this.sampleRate = music.sampleRate;
        this.moduleId = music.moduleId;
        this.musicType = music.musicType;
        this.audioName = music.audioName;
        this.authorName = music.authorName;
        this.albumCoverUrl = music.albumCoverUrl;
        this.viperClearSize = music.viperClearSize;
        this.resFileSize = music.resFileSize;
        this.audioKey = music.audioKey;
        this.viperClearHash = music.viperClearHash;
        this.viperMasterHash = music.viperMasterHash;
        this.qualityFlags = music.qualityFlags;
        this.titleName = music.titleName;
        this.highestHash = music.highestHash;
        this.viperMasterSize = music.viperMasterSize;
        this.musicKey = music.musicKey;
        this.typeCode = music.typeCode;
        this.alias = music.alias;
        this.idString = music.idString;
        this.localOrCloud = music.localOrCloud;
        this.cloudKey = music.cloudKey;
        this.playUrl = music.playUrl;
        this.genre = music.genre;
        this.m4aUrl = music.m4aUrl;
        this.serverHashType = music.serverHashType;
        this.accompanimentHash = music.accompanimentHash;
        this.sqDuration = music.sqDuration;
        this.resDuration = music.resDuration;
        this.resBitrate = music.resBitrate;
        this.qualityMap = music.qualityMap;
        this.feeKey = music.feeKey;
        this.feeFlags = music.feeFlags;
        this.albumID = music.albumID;
        this.qualityMask = music.qualityMask;
        this.albumAudioID = music.albumAudioID;
        this.globalId = music.globalId;
        this.name = music.name;
    }

    public static KGMusic fromMusic(KGMusic music) {
        return copyOf(music);
    }

    public static List<KGMusic> fromSongs(List<KGSong> songs) {
        ArrayList<KGMusic> musics = new ArrayList<KGMusic>();
        if (songs != null) {
            for (KGSong song : songs) {
                musics.add(fromSong(song));
            }
        }
        return musics;
    }

    public static List<KGMusic> fromSongList(List<KGSong> songs) {
        return fromSongs(songs);
    }

    public static List<KGMusic> convertSongs(List<KGSong> songs) {
        return fromSongs(songs);
    }

    public static List<KGMusic> toMusicList(List<KGSong> songs) {
        return fromSongs(songs);
    }

    public static List<KGMusic> toMusics(List<KGSong> songs) {
        return fromSongs(songs);
    }

    public static List<KGSong> toSongs(List<? extends KGMusic> musics) {
        ArrayList<KGSong> songs = new ArrayList<KGSong>();
        if (musics != null) {
            for (KGMusic music : musics) {
                songs.add(music == null ? null : music.toKGSong());
            }
        }
        return songs;
    }

    public static List<KGSong> toSongList(List<? extends KGMusic> musics) {
        return toSongs(musics);
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("hash", hash);
            json.put("songname", songName);
            json.put("singername", singerName);
            json.put("filename", displayName);
            json.put("album_id", albumId);
            json.put("mixsongid", mixId);
            json.put("audio_id", audioId);
            json.put("duration", duration);
            json.put("filesize", fileSize);
            json.put("320hash", hash320);
            json.put("320filesize", size320);
            json.put("sqhash", sqHash);
            json.put("sqfilesize", sqSize);
            json.put("img", imgUrl);
            json.put("source", source);
            json.put("bitrate", bitrate);
        } catch (JSONException e) {
            // put only fails on non-finite numbers, which these fields never hold
        }
        return json;
    }

    public static KGMusic fromJson(JSONObject json) {
        KGMusic music = new KGMusic();
        if (json == null) {
            return music;
        }
        music.hash = json.optString("hash", "");
        music.songName = json.optString("songname", "");
        music.singerName = json.optString("singername", "");
        music.displayName = json.optString("filename", "");
        music.albumId = json.optString("album_id", "0");
        music.mixId = json.optLong("mixsongid");
        music.audioId = json.optLong("audio_id");
        music.duration = json.optLong("duration");
        music.fileSize = json.optLong("filesize");
        music.hash320 = json.optString("320hash", "");
        music.size320 = json.optLong("320filesize");
        music.sqHash = json.optString("sqhash", "");
        music.sqSize = json.optLong("sqfilesize");
        music.imgUrl = json.optString("img", "");
        music.source = json.optString("source", "");
        music.bitrate = json.optInt("bitrate");
        return music;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getHashValue() {
        return hash;
    }

    public String getHash() {
        return hash;
    }

    public long getSongId() {
        return songId;
    }

    public int getId() {
        return id;
    }

    public long getMixId() {
        return mixId;
    }

    public String getSqHash() {
        return sqHash;
    }

    public String getAlbumId() {
        return albumId;
    }

    public String getHash320() {
        return hash320;
    }

    public String getSingerName() {
        return singerName;
    }

    public long getSize() {
        return fileSize;
    }

    public long getSize320() {
        return size320;
    }

    public String getTrackName() {
        return songName;
    }

    public String getArtistName() {
        return singerName;
    }

    public long getMusicId() {
        return musicId;
    }

    public String getSongName() {
        return songName;
    }

    public long getDuration() {
        return duration;
    }

    public String getAlbumName() {
        return albumName;
    }

    public int getSourceType() {
        return sourceType;
    }

    public long getSqSize() {
        return sqSize;
    }

    public int getQualityFlags() {
        return qualityFlags;
    }

    public int getBitrate() {
        return bitrate;
    }

    public MusicTransParamEnenty getMusicTransParamEnenty() {
        return musicTransParamEnenty;
    }

    public long getResFileSize() {
        return resFileSize;
    }

    public long getSuperFileSize() {
        return superSize;
    }

    public String getResFileHash() {
        return resFileHash;
    }

    public String getSuperFileHash() {
        return superHash;
    }

    public String getMvHashValue() {
        return mvHash;
    }

    public String getDsdHash() {
        return dsdHash;
    }

    public String getSuperHash() {
        return superHash;
    }

    public int getCharge() {
        return charge;
    }

    public int getMvTrack() {
        return mvTrack;
    }

    public int getMvType() {
        return mvType;
    }

    public int getServerHashType() {
        return serverHashType;
    }

    public String getAccompanimentHash() {
        return accompanimentHash;
    }

    public String getFileName() {
        return fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getMusicKey() {
        return musicKey;
    }

    public long getAudioId() {
        return audioId;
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

    public String getM4aHash() {
        return m4aHash;
    }

    public long getM4aSize() {
        return m4aSize;
    }

    public String getM4aUrl() {
        return m4aUrl;
    }

    public long getMvMatchTime() {
        return mvMatchTime;
    }

    public long getAuthorId() {
        return authorId;
    }

    public long getSqDuration() {
        return sqDuration;
    }

    public int getSqBitrate() {
        return sqBitrate;
    }

    public String getResHash() {
        return resHash;
    }

    public long getResSize() {
        return resSize;
    }

    public long getResDuration() {
        return resDuration;
    }

    public int getResBitrate() {
        return resBitrate;
    }

    public long getSuperSize() {
        return superSize;
    }

    public long getSuperDuration() {
        return superDuration;
    }

    public int getSuperBitrate() {
        return superBitrate;
    }

    public long getAccompanimentTime() {
        return accompanimentTime;
    }

    public int getGenreId() {
        return genreId;
    }

    public String getImageUrl() {
        return imgUrl;
    }

    public String getHighHash() {
        return hash320;
    }

    public String getCoverUrl() {
        return imgUrl;
    }

    public int getExtraInfo() {
        return extraInfo;
    }

    public String getExtra() {
        return extra;
    }

    public String getMvHash() {
        return mvHash;
    }

    public int getPrivilege() {
        return privilege;
    }

    public String getSource() {
        return source;
    }

    public String getHiResHash() {
        return hiResHash;
    }

    public int getQualityMap() {
        return qualityMap;
    }

    public String getName() {
        return name;
    }

    public long getFileId() {
        return fileId;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public long getMixSongId() {
        return mixId;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public int getFeeType() {
        return feeType;
    }

    public String getHiresHash() {
        return hiResHash;
    }

    public int getMusicType() {
        return musicType;
    }

    public long getDsdSize() {
        return dsdSize;
    }

    public String getHighestHash() {
        return highestHash;
    }

    public long getAlbumAudioId() {
        return mixId;
    }

    public String getAlbum() {
        return album;
    }

    public String getAuthorName() {
        return authorName;
    }

    public int getPlayCount() {
        return playCount;
    }

    public int getStatus() {
        return status;
    }

    public int getSn() {
        return sn;
    }

    public int getFo() {
        return fo;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public MusicCloudInfo getMusicCloudInfo() {
        return musicCloudInfo;
    }

    public void setMusicCloudInfo(MusicCloudInfo value) {
        this.musicCloudInfo = value;
    }

    public MusicCloudInfo getCloudInfo() {
        return musicCloudInfo;
    }

    public void setCloudInfo(MusicCloudInfo value) {
        this.musicCloudInfo = value;
    }

    public int getQualityInfo() {
        return qualityInfo;
    }

    public int getQualityType() {
        return qualityType;
    }

    public void setQualityType(int qualityType) {
        this.qualityType = qualityType;
    }

    public long getHiResSize() {
        return hiResSize;
    }

    public String getSinger() {
        return singerName;
    }

    public int getSongSource() {
        return songSource;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long value) {
        this.createTime = value;
    }

    public String getArtist() {
        return singerName;
    }

    public String getIdString() {
        return idString;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String value) {
        this.alias = value;
    }

    public String getOldHash() {
        return oldHash;
    }

    public String getOriginalHash() {
        return originalHash;
    }

    public int getFlag() {
        return flag;
    }

    public String getAudioKey() {
        return audioKey;
    }

    /** The fee flags the pages set with setFeeFlag (e.g. 2730 a fee song, 2728 a free one). */
    public int getFeeFlags() {
        return feeFlag;
    }

    public int getUploadFlag() {
        return uploadFlag;
    }

    public void setUploadFlag(int value) {
        this.uploadFlag = value;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public int getSampleFormat() {
        return sampleFormat;
    }

    public String getMusicName() {
        return songName;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public String getCloudKey() {
        return cloudKey;
    }

    public String getLocalPath() {
        return filePath;
    }

    public String getFeeKey() {
        return feeKey;
    }

    public int getPlayRecordFlag() {
        return playRecordFlag;
    }

    public String getAlbumIdText() {
        return albumId;
    }

    public String getViperClearHash() {
        return viperClearHash;
    }

    public String getViperMasterHash() {
        return viperMasterHash;
    }

    public long getHiresSize() {
        return hiResSize;
    }

    public String get320Hash() {
        return hash320;
    }

    public String getBackupHash() {
        return backupHash;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getFileHash() {
        return hash;
    }

    public String getLyricUrl() {
        return lyricUrl;
    }

    public String getHash640() {
        return hash640;
    }

    public int getSize640() {
        return size640;
    }

    public int getSize128() {
        return size128;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public long getTotalBytes() {
        return fileSize;
    }

    public String getTitle() {
        return songName;
    }

    public String getAudioName() {
        return audioName;
    }

    public long getTotalDuration() {
        return totalDuration;
    }

    public boolean isLocalOrCloud() {
        return localOrCloud;
    }

    public long getViperClearSize() {
        return viperClearSize;
    }

    public long getRowId() {
        return rowId;
    }

    public void setRowId(long rowId) {
        this.rowId = rowId;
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

    public long getOwnerListId() {
        return ownerListId;
    }

    public String getDisplayHash() {
        return displayHash;
    }

    public int getSongNameAlt() {
        return songNameAlt;
    }

    public String getAlbumCoverUrl() {
        return albumCoverUrl;
    }

    public long getNetworkId() {
        return networkId;
    }

    public int getPayType() {
        return payType;
    }

    public int getSongType() {
        return songType;
    }

    public String getAlbumImageUrl() {
        return albumImageUrl;
    }

    public int getBitDepth() {
        return bitDepth;
    }

    public int getChannelCount() {
        return channelCount;
    }

    public int getSamplingRate() {
        return sampleRate;
    }

    public int getBitRate() {
        return bitrate;
    }

    public long getAddTime() {
        return addTime;
    }

    public long getSingerId() {
        return singerId;
    }

    public long getCollectionId() {
        return collectionId;
    }

    public int getQuality() {
        return quality;
    }

    public int getUgcExtra() {
        return ugcExtra;
    }

    public long getMusicSqlId() {
        return musicSqlId;
    }

    public KGFile getFile() {
        return kgFile;
    }

    public void setFile(KGFile value) {
        this.kgFile = value;
    }

    /** The music's fee info as the fee checks read it (MusicFeeInfoConverter), as SearchSongItem checks a song's goods. */
    public com.zaltatro.framework.musicfees.entity.MusicFeeInfo getGoods() {
        return com.zaltatro.framework.musicfees.privilege.MusicFeeInfoConverter.toMusicFeeInfo(this);
    }

    public String getKtvHash() {
        return ktvHash;
    }

    public int getMusicExtra() {
        return musicExtra;
    }

    public String getFeeCode() {
        return feeCode;
    }

    public int getFileType() {
        return fileType;
    }

    public String getExtraId() {
        return extraId;
    }

    public int getQualityLevel() {
        return qualityLevel;
    }

    public long getLocalId() {
        return localId;
    }

    public String getArtistDisplayName() {
        return singerName;
    }

    public int getOriginType() {
        return originType;
    }

    public void setSourceType(int value) {
        this.sourceType = value;
    }

    public void setSourcePath(String value) {
        this.sourcePath = value;
    }

    public void setDuration(long value) {
        this.duration = value;
    }

    public void setBitrate(int value) {
        this.bitrate = value;
    }

    public void setMusicType(int value) {
        this.musicType = value;
    }

    public void setPlayCount(int value) {
        this.playCount = value;
    }

    public void setUgcExtra(int value) {
        this.ugcExtra = value;
    }

    public void setKpiSource(String value) {
        this.kpiSource = value;
    }

    public void setPlayFrom(int value) {
        this.playFrom = value;
    }

    public void setHashValue(String value) {
        this.hash = value;
    }

    public void setAlbumName(String value) {
        this.albumName = value;
    }

    public void setHash320(String value) {
        this.hash320 = value;
    }

    public void setAlbumId(String value) {
        this.albumId = value;
    }

    public void setAlbumId(long value) {
        this.albumId = String.valueOf(value);
    }

    public void setDownloadSource(int value) {
        this.downloadSource = value;
    }

    public void setId(long value) {
        this.id = (int) value;
    }

    public void setDisplayName(String value) {
        this.displayName = value;
    }

    public void setArtistName(String value) {
        this.singerName = value;
    }

    public void setTrackName(String value) {
        this.songName = value;
    }

    public void setFileSize(long value) {
        this.fileSize = value;
    }

    public void setHash(String value) {
        this.hash = value;
    }

    public void setSongName(String value) {
        this.songName = value;
    }

    public void setFileSize320(long value) {
        this.size320 = value;
    }

    public void setSqHash(String value) {
        this.sqHash = value;
    }

    public void setFeeFlag(int value) {
        this.feeFlag = value;
    }

    public void setSqSize(long value) {
        this.sqSize = value;
    }

    public void setSize(long value) {
        this.fileSize = value;
    }

    public void setSingerName(String value) {
        this.singerName = value;
    }

    public void setSqBitrate(int value) {
        this.sqBitrate = value;
    }

    public void setMvHash(String value) {
        this.mvHash = value;
    }

    public void setMixId(long value) {
        this.mixId = value;
    }

    public void setSize320(long value) {
        this.size320 = value;
    }

    public void setFileName(String value) {
        this.fileName = value;
    }

    public void setSuperBitrate(int value) {
        this.superBitrate = value;
    }

    public void setAddType(int value) {
        this.addType = value;
    }

    public void setFromType(int value) {
        this.fromType = value;
    }

    public void setSuperSize(long value) {
        this.superSize = value;
    }

    public void setSqDuration(long value) {
        this.sqDuration = value;
    }

    public void setResDuration(long value) {
        this.resDuration = value;
    }

    public void setSuperDuration(long value) {
        this.superDuration = value;
    }

    public void setChannel(int value) {
        this.channel = value;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String value) {
        this.sourceName = value;
    }

    public void setTimestamp(long value) {
        this.timestamp = value;
    }

    public void setTrackId(long value) {
        this.trackId = value;
    }

    public void setGenre(String value) {
        this.genre = value;
    }

    public void setArtistId(long value) {
        this.artistId = value;
    }

    public void setM4aHash(String value) {
        this.m4aHash = value;
    }

    public void setM4aSize(long value) {
        this.m4aSize = value;
    }

    public void setM4aUrl(String value) {
        this.m4aUrl = value;
    }

    public void setResHash(String value) {
        this.resHash = value;
    }

    public void setResSize(long value) {
        this.resSize = value;
    }

    public void setResBitrate(int value) {
        this.resBitrate = value;
    }

    public void setSuperHash(String value) {
        this.superHash = value;
    }

    public void setMvTrack(int value) {
        this.mvTrack = value;
    }

    public void setMvType(int value) {
        this.mvType = value;
    }

    public void setMvMatchTime(long value) {
        this.mvMatchTime = value;
    }

    public void setAccompanimentHash(String value) {
        this.accompanimentHash = value;
    }

    public void setAccompanimentTime(long value) {
        this.accompanimentTime = value;
    }

    public void setGenreId(int value) {
        this.genreId = value;
    }

    public void setAudioId(long value) {
        this.audioId = value;
    }

    public void setImageUrl(String value) {
        this.imgUrl = value;
    }

    public void setAlbumIdString(String value) {
        this.albumId = value;
    }

    public void setAlbumAudioId(long value) {
        this.mixId = value;
    }

    public void setHashFlac(String value) {
        this.sqHash = value;
    }

    public void setDurationFlac(long value) {
        this.durationFlac = value;
    }

    public void setFileSizeFlac(long value) {
        this.sqSize = value;
    }

    public void setBitrateFlac(int value) {
        this.bitrateFlac = value;
    }

    public void setHashHigh(String value) {
        this.hash320 = value;
    }

    public void setDurationHigh(long value) {
        this.durationHigh = value;
    }

    public void setBitrateHigh(int value) {
        this.highBitrate = value;
    }

    public void setFileSizeHigh(long value) {
        this.fileSizeHigh = value;
    }

    public void setHashSuper(String value) {
        this.superHash = value;
    }

    public void setBitrateSuper(int value) {
        this.superBitrate = value;
    }

    public void setFileSizeSuper(long value) {
        this.superSize = value;
    }

    public void setDurationSuper(long value) {
        this.durationSuper = value;
    }

    public void setVipOnlyTag(int value) {
        this.vipOnlyTag = value;
    }

    public void setFromLocal(boolean value) {
        this.fromLocal = value;
    }

    public void setMusicName(String value) {
        this.songName = value;
    }

    public void setMusicSource(int value) {
        this.musicSource = value;
    }

    public void setDownloadTraceId(int value) {
        this.downloadTraceId = value;
    }

    public void setSourceCode(String value) {
        this.sourceCode = value;
    }

    public void setTypeCode(int value) {
        this.typeCode = value;
    }

    public void setM4aFileSize(long value) {
        this.m4aSize = value;
    }

    public void setSqFileSize(long value) {
        this.sqSize = value;
    }

    public void setResFileHash(String value) {
        this.resFileHash = value;
    }

    public void setResFileSize(long value) {
        this.resFileSize = value;
    }

    public void setSuperFileHash(String value) {
        this.superHash = value;
    }

    public void setSuperFileSize(long value) {
        this.superSize = value;
    }

    public void setHighestQuality(int value) {
        this.highestQuality = value;
    }

    public void setFeeType(String value) {
        this.feeType = parseInt(value);
    }

    public void setFeeType(int value) {
        this.feeType = value;
    }

    public void setProviderMask(int value) {
        this.providerMask = value;
    }

    public void setSpecialId(int value) {
        this.specialId = value;
    }

    /** The playlist (special) the song was taken from, as its loader sets it; 0 without one. */
    public int getSpecialId() {
        return specialId;
    }

    public void setGlobalCollectionId(String value) {
        this.globalCollectionId = value;
    }

    public void setQualityGrade(int value) {
        this.qualityGrade = value;
    }

    public void setAvatarPath(String value) {
        this.avatarPath = value;
    }

    public void setHiresSize(long value) {
        this.hiResSize = value;
    }

    public void setDsdSize(long value) {
        this.dsdSize = value;
    }

    public void setViperClearSize(long value) {
        this.viperClearSize = value;
    }

    public void setViperMasterSize(long value) {
        this.viperMasterSize = value;
    }

    public void setHighQualityHash(String value) {
        this.hash320 = value;
    }

    public void setHighQualitySize(long value) {
        this.size320 = value;
    }

    public void setAvatar(String value) {
        this.avatar = value;
    }

    public void setFileSizeSq(long value) {
        this.sqSize = value;
    }

    public void setHashSq(String value) {
        this.sqHash = value;
    }

    public void setStatusCode(int value) {
        this.statusCode = value;
    }

    public void setHighBitrate(int value) {
        this.highBitrate = value;
    }

    public void setMusicId(long value) {
        this.musicId = value;
    }

    public void setReferCode(int value) {
        this.referCode = value;
    }

    public void setPagePath(String value) {
        this.pagePath = value;
    }

    public void setSourceId(String value) {
        this.sourceId = value;
    }

    public String getSourceId() {
        return sourceId;
    }

    /** The id of the resource the song was played from: its source id. */
    public String getResourceId() {
        return sourceId;
    }

    public void setFilePath(String value) {
        this.filePath = value;
    }

    public void setHash640(String value) {
        this.hash640 = value;
    }

    public void setSize640(int value) {
        this.size640 = value;
    }

    public void setSource(String value) {
        this.source = value;
    }

    public void setSource(int value) {
        this.source = String.valueOf(value);
    }

    /** The source named by text (as "collection" for a song collected into a playlist). */
    public void setSourceType(String value) {
        this.source = value;
    }

    public void setMusicTransParamEnenty(MusicTransParamEnenty value) {
        this.musicTransParamEnenty = value;
    }

    public void setHasLocalFile(boolean value) {
        this.hasLocalFile = value;
    }

    public void setFileHash(String value) {
        this.hash = value;
    }

    public void setChecked(boolean value) {
        this.checked = value;
    }

    public void setFavoriteCode(int value) {
        this.favoriteCode = value;
    }

    public void setPlaylistId(int value) {
        this.playlistId = value;
    }

    public int getPlaylistId() {
        return playlistId;
    }

    public void setPlaylistCreateTime(long value) {
        this.playlistCreateTime = value;
    }

    public void setPlaylistSongCount(int value) {
        this.playlistSongCount = value;
    }

    public void setPlaylistPosition(int value) {
        this.playlistPosition = value;
    }

    public void setPlaylistMediaType(int value) {
        this.playlistMediaType = value;
    }

    public void setPlaylistName(String value) {
        this.playlistName = value;
    }

    public void setPlaylistPlayMode(int value) {
        this.playlistPlayMode = value;
    }

    public void setPlaylistCollectCount(int value) {
        this.playlistCollectCount = value;
    }

    public void setPlaylistIntroduction(String value) {
        this.playlistIntroduction = value;
    }

    public void setPlaylistExtraInfo(String value) {
        this.playlistExtraInfo = value;
    }

    public void setAddSource(int value) {
        this.addSource = value;
    }

    public void setClickPlay(boolean value) {
        this.clickPlay = value;
    }

    public void setPlayByClick(boolean value) {
        this.playByClick = value;
    }

    public void setModuleId(int value) {
        this.moduleId = value;
    }

    public void setStandardId(long value) {
        this.standardId = value;
    }

    public void setStandardSize(long value) {
        this.fileSize = value;
    }

    public void setHighSize(long value) {
        this.size320 = value;
    }

    public void setQualityFlags(int value) {
        this.qualityFlags = value;
    }

    public void setFeeAlbumId(String value) {
        this.feeAlbumId = value;
    }

    public void setIsServerHash(int value) {
        this.serverHashType = value;
    }

    public void setPayType(int value) {
        this.payType = value;
    }

    public void setFeeUpdateTime(long value) {
        this.feeUpdateTime = value;
    }

    public void setFailProcess(int value) {
        this.failProcess = value;
    }

    public void setPrivilege(int value) {
        this.privilege = value;
    }

    /** Sets the standard, 320k (high) and lossless (super) privileges, as KGSong does. */
    public void setPrivileges(int privilege, int highPrivilege, int superPrivilege) {
        this.privilege = privilege;
        this.highPrivilege = highPrivilege;
        this.superPrivilege = superPrivilege;
    }

    public void setOldCpy(int value) {
        this.oldCpy = value;
    }

    public void setOrigin(int value) {
        this.origin = value;
    }

    public void setQualityMap(int value) {
        this.qualityMap = value;
    }

    public void setImgUrl(String value) {
        this.imgUrl = value;
    }

    public void setMvHashValue(String value) {
        this.mvHash = value;
    }

    public void setServerHashType(int value) {
        this.serverHashType = value;
    }

    public void setCharge(int value) {
        this.charge = value;
    }

    public void setFlag(int value) {
        this.flag = value;
    }

    public void setTitleName(String value) {
        this.titleName = value;
    }

    public void setQuality(int value) {
        this.quality = value;
    }

    public void setType(int value) {
        this.type = value;
    }

    public void setUserSelected(boolean value) {
        this.userSelected = value;
    }

    public void setViperTapePrice(long value) {
        this.viperTapePrice = value;
    }

    public void setViperClearPrice(long value) {
        this.viperClearPrice = value;
    }

    public void setAuthorName(String value) {
        this.authorName = value;
    }

    public void setQualityIndex(int value) {
        this.qualityIndex = value;
    }

    public void setCoverUrl(String value) {
        this.imgUrl = value;
    }

    public void setLyricVersion(int value) {
        this.lyricVersion = value;
    }

    public void setLyricSourceType(String value) {
        this.lyricSourceType = value;
    }

    public void setSongId(long value) {
        this.songId = value;
    }

    public void setQualityInfo(int value) {
        this.qualityInfo = value;
    }

    public void setPrice(int value) {
        this.price = value;
    }

    public void setChargeInfo(int value) {
        this.chargeInfo = value;
    }

    public void setExtraInfo(int value) {
        this.extraInfo = value;
    }

    /** A download task's extra info: the trans param it holds becomes the song's (none leaves it unchanged). */
    public void setExtraInfo(MusicTransParamHolder holder) {
        if (holder != null && holder.getMusicTransParamEnenty() != null) {
            this.musicTransParamEnenty = holder.getMusicTransParamEnenty();
        }
    }

    public void setModuleName(String value) {
        this.moduleName = value;
    }

    public void setMimeType(String value) {
        this.mimeType = value;
    }

    public void setListId(int value) {
        this.listId = value;
    }

    public void setOwnerId(long value) {
        this.ownerId = value;
    }

    public void setCreatorId(long value) {
        this.creatorId = value;
    }

    public void setListSource(int value) {
        this.listSource = value;
    }

    public void setListType(int value) {
        this.listType = value;
    }

    public void setListName(String value) {
        this.listName = value;
    }

    public void setOwnerListId(long value) {
        this.ownerListId = value;
    }

    public void setMusicAudioId(long value) {
        this.musicAudioId = value;
    }

    public void setTraceSource(int value) {
        this.traceSource = value;
    }

    public void setChargeType(int value) {
        this.chargeType = value;
    }

    public void setRemark(String value) {
        this.remark = value;
    }

    public void setMusicSqlId(long value) {
        this.musicSqlId = value;
    }

    public void setExtraData(int value) {
        this.extraData = value;
    }

    public void setHiresHash(String value) {
        this.hiResHash = value;
    }

    public void setDsdHash(String value) {
        this.dsdHash = value;
    }

    public void setViperClearHash(String value) {
        this.viperClearHash = value;
    }

    public void setViperMasterHash(String value) {
        this.viperMasterHash = value;
    }

    public void setLyricUrl(String value) {
        this.lyricUrl = value;
    }

    public void setFileFlag(int value) {
        this.fileFlag = value;
    }

    public void setCreatorName(String value) {
        this.creatorName = value;
    }

    public void setListImageUrl(String value) {
        this.listImageUrl = value;
    }

    public void setSongExtra(int value) {
        this.songExtra = value;
    }

    public void setTagInfo(int value) {
        this.tagInfo = value;
    }

    public void setStandardHash(String value) {
        this.hash = value;
    }

    public void setHighHash(String value) {
        this.hash320 = value;
    }

    public void setHashKey(String value) {
        this.hashKey = value;
    }

    public void setQualityValue(int value) {
        this.qualityValue = value;
    }

    public void setViperTapeValue(String value) {
        this.viperTapeValue = value;
    }

    public void setViperClearValue(String value) {
        this.viperClearValue = value;
    }

    public void setAddTime(long value) {
        this.addTime = value;
    }

    private static int parseInt(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    protected KGMusic(Parcel in) {
        id = in.readInt();
        mixId = in.readLong();
        albumId = in.readString();
        fileSize = in.readLong();
        size320 = in.readLong();
        duration = in.readLong();
        sqSize = in.readLong();
        musicTransParamEnenty = (MusicTransParamEnenty) in.readValue(KGMusic.class.getClassLoader());
        superSize = in.readLong();
        audioId = in.readLong();
        trackId = in.readLong();
        artistId = in.readLong();
        m4aSize = in.readLong();
        extra = in.readString();
        source = in.readString();
        fileId = in.readLong();
        feeType = in.readInt();
        dsdSize = in.readLong();
        hiResSize = in.readLong();
        sampleRate = in.readInt();
        songType = in.readInt();
        singerId = in.readLong();
        kgFile = (KGFile) in.readValue(KGMusic.class.getClassLoader());
        sourcePath = in.readString();
        bitrate = in.readInt();
        hash = in.readString();
        albumName = in.readString();
        hash320 = in.readString();
        downloadSource = in.readInt();
        displayName = in.readString();
        singerName = in.readString();
        songName = in.readString();
        sqHash = in.readString();
        feeFlag = in.readInt();
        sqBitrate = in.readInt();
        mvHash = in.readString();
        fileName = in.readString();
        superBitrate = in.readInt();
        addType = in.readInt();
        fromType = in.readInt();
        sqDuration = in.readLong();
        resDuration = in.readLong();
        superDuration = in.readLong();
        channel = in.readInt();
        sourceName = in.readString();
        timestamp = in.readLong();
        genre = in.readString();
        m4aHash = in.readString();
        m4aUrl = in.readString();
        resHash = in.readString();
        resSize = in.readLong();
        resBitrate = in.readInt();
        superHash = in.readString();
        mvTrack = in.readInt();
        mvType = in.readInt();
        mvMatchTime = in.readLong();
        accompanimentHash = in.readString();
        accompanimentTime = in.readLong();
        genreId = in.readInt();
        imgUrl = in.readString();
        durationFlac = in.readLong();
        bitrateFlac = in.readInt();
        durationHigh = in.readLong();
        highBitrate = in.readInt();
        fileSizeHigh = in.readLong();
        durationSuper = in.readLong();
        vipOnlyTag = in.readInt();
        fromLocal = in.readInt() != 0;
        musicSource = in.readInt();
        downloadTraceId = in.readInt();
        typeCode = in.readInt();
        resFileHash = in.readString();
        resFileSize = in.readLong();
        highestQuality = in.readInt();
        providerMask = in.readInt();
        specialId = in.readInt();
        globalCollectionId = in.readString();
        qualityGrade = in.readInt();
        avatarPath = in.readString();
        viperClearSize = in.readLong();
        viperMasterSize = in.readLong();
        avatar = in.readString();
        statusCode = in.readInt();
        musicId = in.readLong();
        referCode = in.readInt();
        pagePath = in.readString();
        sourceId = in.readString();
        filePath = in.readString();
        hash640 = in.readString();
        size640 = in.readInt();
        hasLocalFile = in.readInt() != 0;
        checked = in.readInt() != 0;
        favoriteCode = in.readInt();
        playlistId = in.readInt();
        playlistCreateTime = in.readLong();
        playlistSongCount = in.readInt();
        playlistPosition = in.readInt();
        playlistMediaType = in.readInt();
        playlistName = in.readString();
        playlistPlayMode = in.readInt();
        playlistCollectCount = in.readInt();
        playlistIntroduction = in.readString();
        playlistExtraInfo = in.readString();
        addSource = in.readInt();
        clickPlay = in.readInt() != 0;
        playByClick = in.readInt() != 0;
        moduleId = in.readInt();
        standardId = in.readLong();
        qualityFlags = in.readInt();
        feeAlbumId = in.readString();
        payType = in.readInt();
        feeUpdateTime = in.readLong();
        failProcess = in.readInt();
        privilege = in.readInt();
        highPrivilege = in.readInt();
        superPrivilege = in.readInt();
        oldCpy = in.readInt();
        origin = in.readInt();
        qualityMap = in.readInt();
        serverHashType = in.readInt();
        charge = in.readInt();
        flag = in.readInt();
        titleName = in.readString();
        quality = in.readInt();
        type = in.readInt();
        userSelected = in.readInt() != 0;
        viperTapePrice = in.readLong();
        viperClearPrice = in.readLong();
        authorName = in.readString();
        qualityIndex = in.readInt();
        lyricVersion = in.readInt();
        lyricSourceType = in.readString();
        songId = in.readLong();
        qualityInfo = in.readInt();
        price = in.readInt();
        chargeInfo = in.readInt();
        extraInfo = in.readInt();
        moduleName = in.readString();
        mimeType = in.readString();
        listId = in.readInt();
        ownerId = in.readLong();
        creatorId = in.readLong();
        listSource = in.readInt();
        listType = in.readInt();
        listName = in.readString();
        ownerListId = in.readLong();
        musicAudioId = in.readLong();
        traceSource = in.readInt();
        chargeType = in.readInt();
        remark = in.readString();
        musicSqlId = in.readLong();
        extraData = in.readInt();
        hiResHash = in.readString();
        dsdHash = in.readString();
        viperClearHash = in.readString();
        viperMasterHash = in.readString();
        lyricUrl = in.readString();
        fileFlag = in.readInt();
        creatorName = in.readString();
        listImageUrl = in.readString();
        songExtra = in.readInt();
        tagInfo = in.readInt();
        hashKey = in.readString();
        qualityValue = in.readInt();
        viperTapeValue = in.readString();
        viperClearValue = in.readString();
        addTime = in.readLong();
        musicKey = in.readString();
        authorId = in.readLong();
        name = in.readString();
        musicType = in.readInt();
        highestHash = in.readString();
        album = in.readString();
        playCount = in.readInt();
        status = in.readInt();
        sn = in.readInt();
        fo = in.readInt();
        musicCloudInfo = in.readParcelable(MusicCloudInfo.class.getClassLoader());
        qualityType = in.readInt();
        songSource = in.readInt();
        createTime = in.readLong();
        idString = in.readString();
        playUrl = in.readString();
        alias = in.readString();
        oldHash = in.readString();
        originalHash = in.readString();
        audioKey = in.readString();
        feeFlags = in.readInt();
        uploadFlag = in.readInt();
        sortIndex = in.readInt();
        sampleFormat = in.readInt();
        downloaded = in.readInt() != 0;
        cloudKey = in.readString();
        feeKey = in.readString();
        playRecordFlag = in.readInt();
        backupHash = in.readString();
        size128 = in.readInt();
        audioName = in.readString();
        totalDuration = in.readLong();
        localOrCloud = in.readInt() != 0;
        rowId = in.readLong();
        albumID = in.readLong();
        qualityMask = in.readInt();
        albumAudioID = in.readLong();
        globalId = in.readLong();
        displayHash = in.readString();
        songNameAlt = in.readInt();
        albumCoverUrl = in.readString();
        networkId = in.readLong();
        albumImageUrl = in.readString();
        bitDepth = in.readInt();
        channelCount = in.readInt();
        collectionId = in.readLong();
        ugcExtra = in.readInt();
        ktvHash = in.readString();
        musicExtra = in.readInt();
        feeCode = in.readString();
        fileType = in.readInt();
        extraId = in.readString();
        qualityLevel = in.readInt();
        localId = in.readLong();
        artistDisplayName = in.readString();
        originType = in.readInt();
        favoriteType = in.readInt();
        sourceType = in.readInt();
        playSource = in.readInt();
        extraFlag = in.readInt();
        sourceCode = in.readString();
        mediaType = in.readInt();
        coverId = in.readLong();
        lyricId = in.readLong();
        cloudId = in.readLong();
        extName = in.readString();
        userId = in.readLong();
        requestCode = in.readInt();
        mediaInfo = in.readString();
        mediaExtra = in.readString();
        musicHash = in.readString();
        musicMixId = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeLong(mixId);
        dest.writeString(albumId);
        dest.writeLong(fileSize);
        dest.writeLong(size320);
        dest.writeLong(duration);
        dest.writeLong(sqSize);
        dest.writeValue(musicTransParamEnenty);
        dest.writeLong(superSize);
        dest.writeLong(audioId);
        dest.writeLong(trackId);
        dest.writeLong(artistId);
        dest.writeLong(m4aSize);
        dest.writeString(extra);
        dest.writeString(source);
        dest.writeLong(fileId);
        dest.writeInt(feeType);
        dest.writeLong(dsdSize);
        dest.writeLong(hiResSize);
        dest.writeInt(sampleRate);
        dest.writeInt(songType);
        dest.writeLong(singerId);
        dest.writeValue(kgFile);
        dest.writeString(sourcePath);
        dest.writeInt(bitrate);
        dest.writeString(hash);
        dest.writeString(albumName);
        dest.writeString(hash320);
        dest.writeInt(downloadSource);
        dest.writeString(displayName);
        dest.writeString(singerName);
        dest.writeString(songName);
        dest.writeString(sqHash);
        dest.writeInt(feeFlag);
        dest.writeInt(sqBitrate);
        dest.writeString(mvHash);
        dest.writeString(fileName);
        dest.writeInt(superBitrate);
        dest.writeInt(addType);
        dest.writeInt(fromType);
        dest.writeLong(sqDuration);
        dest.writeLong(resDuration);
        dest.writeLong(superDuration);
        dest.writeInt(channel);
        dest.writeString(sourceName);
        dest.writeLong(timestamp);
        dest.writeString(genre);
        dest.writeString(m4aHash);
        dest.writeString(m4aUrl);
        dest.writeString(resHash);
        dest.writeLong(resSize);
        dest.writeInt(resBitrate);
        dest.writeString(superHash);
        dest.writeInt(mvTrack);
        dest.writeInt(mvType);
        dest.writeLong(mvMatchTime);
        dest.writeString(accompanimentHash);
        dest.writeLong(accompanimentTime);
        dest.writeInt(genreId);
        dest.writeString(imgUrl);
        dest.writeLong(durationFlac);
        dest.writeInt(bitrateFlac);
        dest.writeLong(durationHigh);
        dest.writeInt(highBitrate);
        dest.writeLong(fileSizeHigh);
        dest.writeLong(durationSuper);
        dest.writeInt(vipOnlyTag);
        dest.writeInt(fromLocal ? 1 : 0);
        dest.writeInt(musicSource);
        dest.writeInt(downloadTraceId);
        dest.writeInt(typeCode);
        dest.writeString(resFileHash);
        dest.writeLong(resFileSize);
        dest.writeInt(highestQuality);
        dest.writeInt(providerMask);
        dest.writeInt(specialId);
        dest.writeString(globalCollectionId);
        dest.writeInt(qualityGrade);
        dest.writeString(avatarPath);
        dest.writeLong(viperClearSize);
        dest.writeLong(viperMasterSize);
        dest.writeString(avatar);
        dest.writeInt(statusCode);
        dest.writeLong(musicId);
        dest.writeInt(referCode);
        dest.writeString(pagePath);
        dest.writeString(sourceId);
        dest.writeString(filePath);
        dest.writeString(hash640);
        dest.writeInt(size640);
        dest.writeInt(hasLocalFile ? 1 : 0);
        dest.writeInt(checked ? 1 : 0);
        dest.writeInt(favoriteCode);
        dest.writeInt(playlistId);
        dest.writeLong(playlistCreateTime);
        dest.writeInt(playlistSongCount);
        dest.writeInt(playlistPosition);
        dest.writeInt(playlistMediaType);
        dest.writeString(playlistName);
        dest.writeInt(playlistPlayMode);
        dest.writeInt(playlistCollectCount);
        dest.writeString(playlistIntroduction);
        dest.writeString(playlistExtraInfo);
        dest.writeInt(addSource);
        dest.writeInt(clickPlay ? 1 : 0);
        dest.writeInt(playByClick ? 1 : 0);
        dest.writeInt(moduleId);
        dest.writeLong(standardId);
        dest.writeInt(qualityFlags);
        dest.writeString(feeAlbumId);
        dest.writeInt(payType);
        dest.writeLong(feeUpdateTime);
        dest.writeInt(failProcess);
        dest.writeInt(privilege);
        dest.writeInt(highPrivilege);
        dest.writeInt(superPrivilege);
        dest.writeInt(oldCpy);
        dest.writeInt(origin);
        dest.writeInt(qualityMap);
        dest.writeInt(serverHashType);
        dest.writeInt(charge);
        dest.writeInt(flag);
        dest.writeString(titleName);
        dest.writeInt(quality);
        dest.writeInt(type);
        dest.writeInt(userSelected ? 1 : 0);
        dest.writeLong(viperTapePrice);
        dest.writeLong(viperClearPrice);
        dest.writeString(authorName);
        dest.writeInt(qualityIndex);
        dest.writeInt(lyricVersion);
        dest.writeString(lyricSourceType);
        dest.writeLong(songId);
        dest.writeInt(qualityInfo);
        dest.writeInt(price);
        dest.writeInt(chargeInfo);
        dest.writeInt(extraInfo);
        dest.writeString(moduleName);
        dest.writeString(mimeType);
        dest.writeInt(listId);
        dest.writeLong(ownerId);
        dest.writeLong(creatorId);
        dest.writeInt(listSource);
        dest.writeInt(listType);
        dest.writeString(listName);
        dest.writeLong(ownerListId);
        dest.writeLong(musicAudioId);
        dest.writeInt(traceSource);
        dest.writeInt(chargeType);
        dest.writeString(remark);
        dest.writeLong(musicSqlId);
        dest.writeInt(extraData);
        dest.writeString(hiResHash);
        dest.writeString(dsdHash);
        dest.writeString(viperClearHash);
        dest.writeString(viperMasterHash);
        dest.writeString(lyricUrl);
        dest.writeInt(fileFlag);
        dest.writeString(creatorName);
        dest.writeString(listImageUrl);
        dest.writeInt(songExtra);
        dest.writeInt(tagInfo);
        dest.writeString(hashKey);
        dest.writeInt(qualityValue);
        dest.writeString(viperTapeValue);
        dest.writeString(viperClearValue);
        dest.writeLong(addTime);
        dest.writeString(musicKey);
        dest.writeLong(authorId);
        dest.writeString(name);
        dest.writeInt(musicType);
        dest.writeString(highestHash);
        dest.writeString(album);
        dest.writeInt(playCount);
        dest.writeInt(status);
        dest.writeInt(sn);
        dest.writeInt(fo);
        dest.writeParcelable(musicCloudInfo, flags);
        dest.writeInt(qualityType);
        dest.writeInt(songSource);
        dest.writeLong(createTime);
        dest.writeString(idString);
        dest.writeString(playUrl);
        dest.writeString(alias);
        dest.writeString(oldHash);
        dest.writeString(originalHash);
        dest.writeString(audioKey);
        dest.writeInt(feeFlags);
        dest.writeInt(uploadFlag);
        dest.writeInt(sortIndex);
        dest.writeInt(sampleFormat);
        dest.writeInt(downloaded ? 1 : 0);
        dest.writeString(cloudKey);
        dest.writeString(feeKey);
        dest.writeInt(playRecordFlag);
        dest.writeString(backupHash);
        dest.writeInt(size128);
        dest.writeString(audioName);
        dest.writeLong(totalDuration);
        dest.writeInt(localOrCloud ? 1 : 0);
        dest.writeLong(rowId);
        dest.writeLong(albumID);
        dest.writeInt(qualityMask);
        dest.writeLong(albumAudioID);
        dest.writeLong(globalId);
        dest.writeString(displayHash);
        dest.writeInt(songNameAlt);
        dest.writeString(albumCoverUrl);
        dest.writeLong(networkId);
        dest.writeString(albumImageUrl);
        dest.writeInt(bitDepth);
        dest.writeInt(channelCount);
        dest.writeLong(collectionId);
        dest.writeInt(ugcExtra);
        dest.writeString(ktvHash);
        dest.writeInt(musicExtra);
        dest.writeString(feeCode);
        dest.writeInt(fileType);
        dest.writeString(extraId);
        dest.writeInt(qualityLevel);
        dest.writeLong(localId);
        dest.writeString(artistDisplayName);
        dest.writeInt(originType);
        dest.writeInt(favoriteType);
        dest.writeInt(sourceType);
        dest.writeInt(playSource);
        dest.writeInt(extraFlag);
        dest.writeString(sourceCode);
        dest.writeInt(mediaType);
        dest.writeLong(coverId);
        dest.writeLong(lyricId);
        dest.writeLong(cloudId);
        dest.writeString(extName);
        dest.writeLong(userId);
        dest.writeInt(requestCode);
        dest.writeString(mediaInfo);
        dest.writeString(mediaExtra);
        dest.writeString(musicHash);
        dest.writeLong(musicMixId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setFeeCode(String value) {
        this.feeCode = value;
    }

    public void setFileType(int value) {
        this.fileType = value;
    }

    public void setAlbum(String value) {
        this.album = value;
    }

    public void setIdString(String value) {
        this.idString = value;
    }

    public void setPlayUrl(String value) {
        this.playUrl = value;
    }

    public void setLocalOrCloud(boolean value) {
        this.localOrCloud = value;
    }

    public void setAlbumCoverUrl(String value) {
        this.albumCoverUrl = value;
    }

    public void setAlbumImageUrl(String value) {
        this.albumImageUrl = value;
    }

    public void setSampleRate(int value) {
        this.sampleRate = value;
    }

    public void setBitDepth(int value) {
        this.bitDepth = value;
    }

    public void setChannels(int value) {
        this.channelCount = value;
    }

    public void setSingerId(long value) {
        this.singerId = value;
    }

    public void setName(String value) {
        this.name = value;
    }

    public void setCoverId(long value) {
        this.coverId = value;
    }

    public void setLyricId(long value) {
        this.lyricId = value;
    }

    public long getCloudId() {
        return cloudId;
    }

    public void setCloudId(long value) {
        this.cloudId = value;
    }

    public String getExtName() {
        return extName;
    }

    public void setExtName(String value) {
        this.extName = value;
    }

    public void setUserId(long value) {
        this.userId = value;
    }

    public void setRequestCode(int value) {
        this.requestCode = value;
    }

    public void setMediaInfo(String value) {
        this.mediaInfo = value;
    }

    public void setMediaExtra(String value) {
        this.mediaExtra = value;
    }

    public void setMusicHash(String value) {
        this.musicHash = value;
    }

    public void setMusicMixId(long value) {
        this.musicMixId = value;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int value) {
        this.mediaType = value;
    }

    public void setMusicExtra(int value) {
        this.musicExtra = value;
    }

    /** The hash of this song's file at the given quality; null or empty when it has none. */
    public String getHashByQuality(AudioQuality quality) {
        switch (quality == null ? AudioQuality.QUALITY_NONE : quality) {
            case QUALITY_LOW:
                return m4aHash;
            case QUALITY_HIGH:
            case QUALITY_NORMAL:
                return hash;
            case QUALITY_HIGHEST:
                return hash320;
            case QUALITY_SUPER:
                return sqHash;
            case QUALITY_HI_RES:
                return hiResHash;
            case QUALITY_DSD:
                return dsdHash;
            case QUALITY_VIPER_MASTERTAPE:
                return viperMasterHash;
            case QUALITY_VIPER_CLEAR:
                return viperClearHash;
            default:
                return null;
        }
    }

    private long sizeByQuality(AudioQuality quality) {
        switch (quality) {
            case QUALITY_LOW:
                return m4aSize;
            case QUALITY_HIGHEST:
                return size320;
            case QUALITY_SUPER:
                return sqSize;
            case QUALITY_HI_RES:
                return hiResSize;
            case QUALITY_DSD:
                return dsdSize;
            case QUALITY_VIPER_MASTERTAPE:
                return viperMasterSize;
            case QUALITY_VIPER_CLEAR:
                return viperClearSize;
            default:
                return fileSize;
        }
    }

    /**
     * The quality nearest to the wanted one that this song has a file for: the wanted quality
     * itself, else the next lower one it has, down to QUALITY_HIGH (the standard file). The Viper
     * qualities fall back to QUALITY_SUPER, a missing low-size file to QUALITY_HIGH.
     */
    public AudioQuality resolveQuality(AudioQuality wanted) {
        if (wanted == null || wanted == AudioQuality.QUALITY_NONE || wanted == AudioQuality.QUALITY_NORMAL) {
            return AudioQuality.QUALITY_HIGH;
        }
        String wantedHash = getHashByQuality(wanted);
        if (wantedHash != null && wantedHash.length() > 0) {
            return wanted;
        }
        if (wanted == AudioQuality.QUALITY_VIPER_MASTERTAPE || wanted == AudioQuality.QUALITY_VIPER_CLEAR) {
            wanted = AudioQuality.QUALITY_SUPER;
        }
        AudioQuality[] lower = {AudioQuality.QUALITY_DSD, AudioQuality.QUALITY_HI_RES,
                AudioQuality.QUALITY_SUPER, AudioQuality.QUALITY_HIGHEST};
        boolean below = false;
        for (AudioQuality quality : lower) {
            below = below || quality == wanted;
            String qualityHash = getHashByQuality(quality);
            if (below && qualityHash != null && qualityHash.length() > 0) {
                return quality;
            }
        }
        return AudioQuality.QUALITY_HIGH;
    }

    /** The network file of this song at the quality that resolveQuality gives, with the song's data bound to it. */
    public KGFile toKGFile(AudioQuality wanted) {
        AudioQuality quality = resolveQuality(wanted);
        KGFile file = new KGFile();
        file.setHash(getHashByQuality(quality));
        file.setFileSize(sizeByQuality(quality));
        file.setQuality(quality.getCode());
        // A found song has no scanned file name: its file takes the song's shown name.
        file.setFileName(fileName != null ? fileName : displayName);
        // Its music name is the song's shown name, "singer - song", as a scanned file's is (KGSong.toFile).
        file.setMusicName(displayName);
        file.setNetworkFile(true);
        // A song file (type 1), keyed "<hash>-<quality code>" as the song url answer's key is (SongUrlJob).
        file.setFileType(1);
        if (file.getHash() != null) {
            file.setFileUserKey(file.getHash().toLowerCase() + "-" + quality.getCode());
        }
        file.bindMusic(file, this);
        return file;
    }

    /** The privilege that covers the file of the given quality code: super from lossless up, high for 320k, else standard. */
    public int getFeeInfoForQuality(int qualityCode) {
        switch (AudioQuality.fromCode(qualityCode)) {
            case QUALITY_SUPER:
            case QUALITY_HI_RES:
            case QUALITY_DSD:
            case QUALITY_VIPER_MASTERTAPE:
            case QUALITY_VIPER_CLEAR:
                return superPrivilege;
            case QUALITY_HIGHEST:
                return highPrivilege;
            default:
                return privilege;
        }
    }

    /** Logs the song's name and its hash and size per quality. */
    public void printDebugInfo() {
        DebugLog.debug("KGMusic", displayName + " mixId=" + mixId + " 128=" + hash + "/" + fileSize
                + " 320=" + hash320 + "/" + size320 + " sq=" + sqHash + "/" + sqSize
                + " hires=" + hiResHash + "/" + hiResSize + " privilege=" + privilege);
    }

    public void setDownloadTag(String value) {
        this.downloadTag = value;
    }

    /** A shallow copy: the cloud lists copy a file's song before they give it cloud info. */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public static final Parcelable.Creator<KGMusic> CREATOR = new Parcelable.Creator<KGMusic>() {
        @Override
        public KGMusic createFromParcel(Parcel in) {
            return new KGMusic(in);
        }

        @Override
        public KGMusic[] newArray(int size) {
            return new KGMusic[size];
        }
    };
}
