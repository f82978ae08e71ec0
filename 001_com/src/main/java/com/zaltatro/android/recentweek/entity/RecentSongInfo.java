package com.zaltatro.android.recentweek.entity;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.zaltatro.framework.musicfees.entity.MusicTransParamEnenty;
import com.zaltatro.framework.musicfees.privilege.MusicTransParamUtils;

/**
 * One song of the recent-week list, as RecentSongParser reads it from the server's "lists" entry.
 * SongListUtils turns it into a KGSong. Quality codes follow the file tables: 1 standard, 2 the
 * 320 file, 3 the SQ file; 0 when that file is missing.
 */
public class RecentSongInfo implements MusicTransParamUtils.MusicTransParamHolder {
    private long id;
    private long duration;
    private int fileSize;
    private int bitrate;
    private String extName;
    private int privilege;
    private String name;
    private String singerName;
    private int listenCount;
    private String hash;
    private String hashSq;
    private int fileSizeSq;
    private int privilegeSq;
    private String hash320;
    private int fileSize320;
    private int privilege320;
    private String mvHash;
    private String type;
    private int failProcess;
    private int payType;
    private int feeType;
    private float density;
    private int oldCpy;
    private String image;
    private String hashHigh;
    private int fileSizeHigh;
    private int privilegeHigh;
    private String hashSuper;
    private int fileSizeSuper;
    private int privilegeSuper;
    private int quality;
    private int blockState;
    private long albumAudioId;
    private long audioId;
    private String albumId;
    private String albumName;
    private MusicTransParamEnenty transParam;

    public void setId(long id) {
        this.id = id;
    }

    public long getSongId() {
        return id;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    /** The same duration as getDuration, under the name SongListUtils reads last. */
    public long getTimeLength() {
        return duration;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public void setExtName(String extName) {
        this.extName = extName;
    }

    public String getExtName() {
        return extName;
    }

    /** The MIME type that belongs to the file extension, or null for an unknown one. */
    public String getMimeType() {
        if (TextUtils.isEmpty(extName)) {
            return null;
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extName.toLowerCase());
    }

    public void setPrivilege(int privilege) {
        this.privilege = privilege;
    }

    public int getPrivilege() {
        return privilege;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSongName() {
        return name;
    }

    public String getTrackName() {
        return name;
    }

    public void setSingerName(String singerName) {
        this.singerName = singerName;
    }

    public String getSingerName() {
        return singerName;
    }

    /** "singer - name", the form the app's display names take; just the name without a singer. */
    public String getFullName() {
        if (TextUtils.isEmpty(singerName)) {
            return name;
        }
        return singerName + " - " + name;
    }

    public String getDisplayName() {
        return getFullName();
    }

    public void setListenCount(int listenCount) {
        this.listenCount = listenCount;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getHash() {
        return hash;
    }

    /** The list has one hash per song; the mix and file hash are that hash. */
    public String getMixHash() {
        return hash;
    }

    public String getFileHash() {
        return hash;
    }

    public void setHashSq(String hashSq) {
        this.hashSq = hashSq;
    }

    public String getSqHash() {
        return hashSq;
    }

    public String getLosslessHash() {
        return hashSq;
    }

    public void setFileSizeSq(int fileSizeSq) {
        this.fileSizeSq = fileSizeSq;
    }

    public void setPrivilegeSq(int privilegeSq) {
        this.privilegeSq = privilegeSq;
    }

    public void setHash320(String hash320) {
        this.hash320 = hash320;
    }

    public String getHqHash() {
        return hash320;
    }

    public void setFileSize320(int fileSize320) {
        this.fileSize320 = fileSize320;
    }

    public long getHqFileSize() {
        return fileSize320;
    }

    /** kbps of the 320 file, from its size and the duration in seconds; 0 when either is missing. */
    public int getHqBitrate() {
        if (fileSize320 <= 0 || duration <= 0) {
            return 0;
        }
        return (int) (fileSize320 * 8L / duration / 1000L);
    }

    public void setPrivilege320(int privilege320) {
        this.privilege320 = privilege320;
    }

    public void setMvHash(String mvHash) {
        this.mvHash = mvHash;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setFailProcess(int failProcess) {
        this.failProcess = failProcess;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public int getPayType() {
        return payType;
    }

    public void setFeeType(int feeType) {
        this.feeType = feeType;
    }

    public int getFeeType() {
        return feeType;
    }

    public void setDensity(float density) {
        this.density = density;
    }

    public void setOldCpy(int oldCpy) {
        this.oldCpy = oldCpy;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /** The song's cover address; it may hold a "{size}" for the size to fill in. */
    public String getImage() {
        return image;
    }

    public void setHashHigh(String hashHigh) {
        this.hashHigh = hashHigh;
    }

    public String getHighResHash() {
        return hashHigh;
    }

    public void setFileSizeHigh(int fileSizeHigh) {
        this.fileSizeHigh = fileSizeHigh;
    }

    public void setPrivilegeHigh(int privilegeHigh) {
        this.privilegeHigh = privilegeHigh;
    }

    public void setHashSuper(String hashSuper) {
        this.hashSuper = hashSuper;
    }

    public void setFileSizeSuper(int fileSizeSuper) {
        this.fileSizeSuper = fileSizeSuper;
    }

    public void setPrivilegeSuper(int privilegeSuper) {
        this.privilegeSuper = privilegeSuper;
    }

    /** 1 when the standard file has a hash, else 0. */
    public int getStandardQuality() {
        return TextUtils.isEmpty(hash) ? 0 : 1;
    }

    /** 2 when the 320 file has a hash and a size, else 0. */
    public int getHighQuality() {
        return !TextUtils.isEmpty(hash320) && fileSize320 > 0 ? 2 : 0;
    }

    /** 3 when the SQ file has a hash and a size, else 0. */
    public int getSuperQuality() {
        return !TextUtils.isEmpty(hashSq) && fileSizeSq > 0 ? 3 : 0;
    }

    /** Keeps the best of the qualities the song has files for. */
    public void updateQuality(int standard, int superQuality, int high) {
        quality = Math.max(standard, Math.max(superQuality, high));
    }

    public int getQuality() {
        return quality;
    }

    public void setBlockState(int blockState) {
        this.blockState = blockState;
    }

    public void setAlbumAudioId(long albumAudioId) {
        this.albumAudioId = albumAudioId;
    }

    public void setAudioId(long audioId) {
        this.audioId = audioId;
    }

    public long getAudioId() {
        return audioId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getAlbumName() {
        return albumName;
    }

    public MusicTransParamEnenty getTransParam() {
        return transParam;
    }

    @Override
    public void setMusicTransParamEnenty(MusicTransParamEnenty p) {
        transParam = p;
    }

    @Override
    public MusicTransParamEnenty getMusicTransParamEnenty() {
        return transParam;
    }
}
