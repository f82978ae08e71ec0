/*
 * Holds one track's data for several quality tiers: a base tier, 128, 320, flac, high and super.
 * Each tier has its own hash, file size, privilege bits, hide flag, duration, pay type and fail
 * value, all filled through plain setters. toKgSong copies the main, 320, flac, high and super
 * hashes and sizes into a new KGSong, taking the 128 hash over the base one whenever it is
 * present. getHighestQualityHash and the two hasTopHash methods walk the tiers from super down to
 * base and pick the first one whose hash is non-empty and whose size is positive. The privilege
 * checks read the low four bits of a tier's privilege value: bits 8 and 4 block listening, and
 * bits 2 and 1 block downloading.
 */
package com.zaltatro.hw.biz.repo.entity;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.framework.musicfees.entity.MusicTransParamEnenty;
import com.zaltatro.framework.musicfees.privilege.MusicTransParamUtils;

import java.io.Serializable;
import java.util.List;

/**
 * Implements MusicTransParamHolder through the two overridden accessors below, which just store
 * and return the musicTransParamEnenty field.
 */
public  class HifiSong implements MusicTransParamUtils.MusicTransParamHolder {

    private static final int LISTEN_ALLOW_MASK = 1;
    private static final int LISTEN_ASK_MASK = 2;
    private static final int DOWNLOAD_ALLOW_MASK = 4;
    private static final int DOWNLOAD_ASK_MASK = 8;

    /**
     * Candidate values for the level field, in rising order; the sequence has no value 3.
     */
    public static final int HIFI_SONG_LEVEL_LOW = 1;
    public static final int HIFI_SONG_LEVEL_NORMAL = 2;
    public static final int HIFI_SONG_LEVEL_HQ = 4;
    public static final int HIFI_SONG_LEVEL_SQ = 5;
    public static final int HIFI_SONG_LEVEL_HIGHRES = 6;
    public static final int HIFI_SONG_LEVEL_DSD = 7;

    private boolean isCached;   //是否有缓存
    private String hash;
    private int privilege;
    /**
     * Base-tier size: with hash it decides whether the base tier counts as available in the tier
     * walks, and toKgSong uses it as the song size when hash_128 is empty.
     */
    private int filesize;
    private int old_hide;
    private int timelength;
    private int level;
    private int fail_process;
    private int is_publish;
    private int audio_id;
    private String audio_name;
    private String author_name;
    private String video_hash;
    private int video_id;
    private int video_filesize;
    private int video_track;
    private int video_timelength;
    private int cid;
    private String remark;//备注
    private int has_obbligato;
    private int audio_group_id;
    private int sort;
    private int bitrate;
    private String extname;
    private int disc;
    private int album_id;
    /**
     * 128 tier: toKgSong prefers hash_128 and filesize_128 over the base hash and size whenever
     * hash_128 is non-empty.
     */
    private String hash_128;
    private int privilege_128;
    private int old_hide_128;
    private int filesize_128;
    private int timelength_128;

    /**
     * 320 tier: its hash, size and privilege go into the KGSong HQ fields and the second privilege
     * argument, set even when hash_320 is empty or null.
     */
    private String hash_320;
    private int filesize_320;
    private int privilege_320;
    private int old_hide_320;
    private int timelength_320;

    private String hash_flac;
    /**
     * The flac, high and super sizes are long, while the base, 128 and 320 sizes are int.
     */
    private long filesize_flac;
    private int privilege_flac;
    private int old_hide_flac;
    private int timelength_flac;

    /**
     * High tier, checked after super and before flac in the tier walks; bitrate_high is kept apart
     * from the base bitrate.
     */
    private String hash_high;
    private long filesize_high;
    private int privilege_high;
    private int old_hide_high;
    private int timelength_high;
    private int bitrate_high;

    /**
     * Super tier, the first one the tier walks look at.
     */
    private String hash_super;
    private long filesize_super;
    private int privilege_super;
    private int old_hide_super;
    private int timelength_super;
    private int bitrate_super;

    //专辑名称
    private String albumName;
    private String rp_type;
    /**
     * Pay type per tier, stored and returned by the accessors; the tier walks and privilege checks
     * below do not consult them.
     */
    private int pay_type;
    private int pay_type_128;
    private int pay_type_320;
    private int pay_type_flac;
    private int pay_type_high;
    private int pay_type_super;


    /**
     * Fail-process value per tier which, like the pay types, is only stored and returned here.
     */
    private int fail_process_128;
    private int fail_process_320;
    private int fail_process_super;
    private int fail_process_flac;
    private int fail_process_high;
    private long album_audio_id;
    private int bitrate_flac;
    //来自TransParamUtil里的外层传参
    private MusicTransParamEnenty musicTransParamEnenty;

    private String global_collection_id;

    private int songSheetID;
    private boolean isDownloaded;//是否下载过

    /**
     * Null until setAuthors is called; no empty list is created by default.
     */
    private List<HifiAuthor> authors;


    /**
     * Holds -1 until setDownloadState is called; toKgSong passes it to the KGSong unchanged.
     */
    private int downloadState=-1;

    @Override
    public MusicTransParamEnenty getMusicTransParamEnenty() {
        return musicTransParamEnenty;
    }

    @Override
    public void setMusicTransParamEnenty(MusicTransParamEnenty musicTransParamEnenty) {
        this.musicTransParamEnenty = musicTransParamEnenty;
    }

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public boolean isCached() {
        return isCached;
    }

    public void setCached(boolean cached) {
        isCached = cached;
    }

    /**
     * Backed by album_id, the same field toKgSong passes to setAlbumId.
     */
    public int getAlbumID() {
        return album_id;
    }

    public void setAlbumID(int albumID) {
        this.album_id = albumID;
    }

    public int getPrivilege_128() {
        return privilege_128;
    }

    public void setPrivilege_128(int privilege_128) {
        this.privilege_128 = privilege_128;
    }

    public String getHash_128() {
        return hash_128;
    }

    public void setHash_128(String hash_128) {
        this.hash_128 = hash_128;
    }

    public int getOld_hide_128() {
        return old_hide_128;
    }

    public void setOld_hide_128(int old_hide_128) {
        this.old_hide_128 = old_hide_128;
    }

    public int getFilesize_128() {
        return filesize_128;
    }

    public void setFilesize_128(int filesize_128) {
        this.filesize_128 = filesize_128;
    }

    public int getTimelength_128() {
        return timelength_128;
    }

    public void setTimelength_128(int timelength_128) {
        this.timelength_128 = timelength_128;
    }

    public String getHash_320() {
        return hash_320;
    }

    public void setHash_320(String hash_320) {
        this.hash_320 = hash_320;
    }

    public int getFilesize_320() {
        return filesize_320;
    }

    public void setFilesize_320(int filesize_320) {
        this.filesize_320 = filesize_320;
    }

    public int getPrivilege_320() {
        return privilege_320;
    }

    public void setPrivilege_320(int privilege_320) {
        this.privilege_320 = privilege_320;
    }

    public int getOld_hide_320() {
        return old_hide_320;
    }

    public void setOld_hide_320(int old_hide_320) {
        this.old_hide_320 = old_hide_320;
    }

    public int getTimelength_320() {
        return timelength_320;
    }

    public void setTimelength_320(int timelength_320) {
        this.timelength_320 = timelength_320;
    }

    public String getHash_flac() {
        return hash_flac;
    }

    public void setHash_flac(String hash_flac) {
        this.hash_flac = hash_flac;
    }

    public long getFilesize_flac() {
        return filesize_flac;
    }

    public void setFilesize_flac(long filesize_flac) {
        this.filesize_flac = filesize_flac;
    }

    public int getPrivilege_flac() {
        return privilege_flac;
    }

    public void setPrivilege_flac(int privilege_flac) {
        this.privilege_flac = privilege_flac;
    }

    public int getOld_hide_flac() {
        return old_hide_flac;
    }

    public void setOld_hide_flac(int old_hide_flac) {
        this.old_hide_flac = old_hide_flac;
    }

    public int getTimelength_flac() {
        return timelength_flac;
    }

    public void setTimelength_flac(int timelength_flac) {
        this.timelength_flac = timelength_flac;
    }


    public String getHash() {
        return hash;
    }

    /**
     * Copied into the KGSong by toKgSong through setDownloaded.
     */
    public boolean getIsDownloaded() {
        return isDownloaded;
    }

    public void setIsDownloaded(boolean downloaded) {
        this.isDownloaded = downloaded;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public int getPrivilege() {
        return privilege;
    }

    public void setPrivilege(int privilege) {
        this.privilege = privilege;
    }

    public int getFilesize() {
        return filesize;
    }

    public void setFilesize(int filesize) {
        this.filesize = filesize;
    }

    public int getOld_hide() {
        return old_hide;
    }

    public void setOld_hide(int old_hide) {
        this.old_hide = old_hide;
    }

    public int getTimelength() {
        return timelength;
    }

    public void setTimelength(int timelength) {
        this.timelength = timelength;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getAudio_id() {
        return audio_id;
    }

    public void setAudio_id(int audio_id) {
        this.audio_id = audio_id;
    }


    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getAudio_name() {
        return audio_name;
    }

    public void setAudio_name(String audio_name) {
        this.audio_name = audio_name;
    }

    public int getIs_publish() {
        return is_publish;
    }

    public void setIs_publish(int publish) {
        is_publish = publish;
    }

    public String getAuthor_name() {
        return author_name;
    }

    public void setAuthor_name(String author_name) {
        this.author_name = author_name;
    }


    public String getVideo_hash() {
        return video_hash;
    }

    public void setVideo_hash(String video_hash) {
        this.video_hash = video_hash;
    }

    public int getVideo_id() {
        return video_id;
    }

    public void setVideo_id(int video_id) {
        this.video_id = video_id;
    }

    public int getVideo_filesize() {
        return video_filesize;
    }

    public void setVideo_filesize(int video_filesize) {
        this.video_filesize = video_filesize;
    }

    public int getVideo_track() {
        return video_track;
    }

    public void setVideo_track(int video_track) {
        this.video_track = video_track;
    }

    public int getVideo_timelength() {
        return video_timelength;
    }

    public void setVideo_timelength(int video_timelength) {
        this.video_timelength = video_timelength;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getHas_obbligato() {
        return has_obbligato;
    }

    public void setHas_obbligato(int has_obbligato) {
        this.has_obbligato = has_obbligato;
    }

    public int getAudio_group_id() {
        return audio_group_id;
    }

    public void setAudio_group_id(int audio_group_id) {
        this.audio_group_id = audio_group_id;
    }

    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public String getExtname() {
        return extname;
    }

    public void setExtname(String extname) {
        this.extname = extname;
    }

    public int getDisc() {
        return disc;
    }

    public void setDisc(int disc) {
        this.disc = disc;
    }

    public String getHash_high() {
        return hash_high;
    }

    public void setHash_high(String hash_high) {
        this.hash_high = hash_high;
    }

    public String getHash_super() {
        return hash_super;
    }

    public void setHash_super(String hash_super) {
        this.hash_super = hash_super;
    }

    public String getExtname_super() {
        return extname_super;
    }

    public void setExtname_super(String extname_super) {
        this.extname_super = extname_super;
    }

    private String extname_super;//超品的后缀名
    public long getFilesize_high() {
        return filesize_high;
    }

    public void setFilesize_high(long filesize_high) {
        this.filesize_high = filesize_high;
    }

    public int getPrivilege_high() {
        return privilege_high;
    }

    public void setPrivilege_high(int privilege_high) {
        this.privilege_high = privilege_high;
    }

    public int getOld_hide_high() {
        return old_hide_high;
    }

    public void setOld_hide_high(int old_hide_high) {
        this.old_hide_high = old_hide_high;
    }

    public int getTimelength_high() {
        return timelength_high;
    }

    public void setTimelength_high(int timelength_high) {
        this.timelength_high = timelength_high;
    }

    public int getBitrate_high() {
        return bitrate_high;
    }

    public void setBitrate_high(int bitrate_high) {
        this.bitrate_high = bitrate_high;
    }

    public long getFilesize_super() {
        return filesize_super;
    }

    public void setFilesize_super(long filesize_super) {
        this.filesize_super = filesize_super;
    }

    public int getPrivilege_super() {
        return privilege_super;
    }

    public void setPrivilege_super(int privilege_super) {
        this.privilege_super = privilege_super;
    }

    public int getOld_hide_super() {
        return old_hide_super;
    }

    public void setOld_hide_super(int old_hide_super) {
        this.old_hide_super = old_hide_super;
    }

    public int getTimelength_super() {
        return timelength_super;
    }

    public void setTimelength_super(int timelength_super) {
        this.timelength_super = timelength_super;
    }

    public int getBitrate_super() {
        return bitrate_super;
    }

    public void setBitrate_super(int bitrate_super) {
        this.bitrate_super = bitrate_super;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    /**
     * Builds a fresh KGSong on each call and keeps no reference to it. Every result gets the same
     * fixed label in the constructor, source type 1 and source id 300, whatever the song.
     */
    public KGSong toKgSong() {
        KGSong song = new KGSong("数字音乐商城/最新单曲");
        // String concatenation turns a null name into the text null, so author_name "A" with a
        // null audio_name gives "A - null".
        song.setDisplayName(author_name+" - "+audio_name);
        song.setTrackName(audio_name);
        song.setArtistName(author_name);
        song.setExtName(extname);
        song.setHQFileSize(filesize_320);
        // TextUtils.isEmpty is true for null or "", and the result selects the 128 tier or the
        // base tier for both the main hash and the size. For example, hash_128 "x" with
        // filesize_128 3000 gives hash "x" and size 3000 even when hash and filesize are also set.
        boolean isEmpty128= TextUtils.isEmpty(hash_128);
        song.setHashValue(isEmpty128?hash:hash_128);
        song.setSize((long) (isEmpty128?filesize:filesize_128));
        // The 320 hash is passed without an emptiness check, unlike the flac, high and super
        // hashes below.
        song.setHQHash(hash_320);
        song.setMvHashValue("");
        song.setAudioId((long) audio_id);
        // Duration always comes from the base timelength, not from the chosen tier's own
        // timelength.
        song.setDuration((long) timelength);

        // Becomes the third argument of setPrivileges: privilege_flac when a flac hash
        // exists, otherwise 0. The high and super privileges are never passed on.
        int normalPrivilege=0;
        if (!TextUtils.isEmpty(hash_flac)) {
            song.setSQHash(hash_flac);
            // A tier's size is set only when positive, so a zero size leaves whatever size KGSong
            // already holds while the hash is still set.
            if (filesize_flac>0) song.setSQFileSize(filesize_flac);
            normalPrivilege=privilege_flac;
        }
        if (!TextUtils.isEmpty(hash_high)) {
            song.setHighHash(hash_high);
            if (filesize_high>0) song.setHighFileSize(filesize_high);
        }
        if (!TextUtils.isEmpty(hash_super)) {
            song.setSuperHash(hash_super);
            if (filesize_super>0) song.setSuperFileSize(filesize_super);
        }
        // Argument order is base privilege, then 320 privilege, then normalPrivilege;
        // privilege_128 is not passed even when the 128 hash was chosen above.
        song.setPrivileges(privilege, privilege_320, normalPrivilege);
        song.setSourceType(1);
        song.setSourceId(300);
        song.setDownloaded(isDownloaded);
        song.setDownloadState(downloadState);
        song.setAlbumId(album_id);
        return song;
    }



    /**
     * Returns the hash of the highest tier with both a non-empty hash and a positive size, in the
     * order super, high, flac, 320, 128, base, or null when none qualifies. Example: hash_super
     * "s" with filesize_super 0 and hash_high "h" with filesize_high 5000 returns "h", because the
     * super tier fails the size test.
     */
    public String getHighestQualityHash(){

        if (!TextUtils.isEmpty(hash_super)&&filesize_super>0){
            return hash_super;
        }
        if (!TextUtils.isEmpty(hash_high)&&filesize_high>0){
            return hash_high;
        }
        if (!TextUtils.isEmpty(hash_flac)&& filesize_flac>0){
            return hash_flac;
        }
        if (!TextUtils.isEmpty(hash_320)&&filesize_320>0){
            return hash_320;
        }
        if (!TextUtils.isEmpty(hash_128)&&filesize_128>0){
            return hash_128;
        }
        if (!TextUtils.isEmpty(hash)&&filesize>0){
            return hash;
        }

        return null;
    }

    /**
     * Picks the top available tier by the same order and test as getHighestQualityHash, then
     * returns only that tier's listen check, so a refusal there does not fall back to a lower
     * tier. Example: super available with privilege_super 4 returns false even if privilege_320 is
     * 0. No available tier gives false.
     */
    public boolean hasTopHashListenPrivilege() {
        if (filesize_super > 0 && !TextUtils.isEmpty(hash_super)) {
            return hasSuperListenPrivilege();

        } else if (filesize_high > 0 && !TextUtils.isEmpty(hash_high)) {
            return hasHighListenPrivilege();

        } else if (filesize_flac > 0 && !TextUtils.isEmpty(hash_flac)) {
            return hasFlacListenPrivilege();

        } else if (filesize_320 > 0 && !TextUtils.isEmpty(hash_320)) {
            return hasHash320ListenPrivilege();

        } else if (filesize_128 > 0 && !TextUtils.isEmpty(hash_128)) {
            return hasHash128ListenPrivilege();

        } else if (filesize > 0 && !TextUtils.isEmpty(hash)) {
            return hasNormalListenPrivilege();

        }
        return false;
    }

    /**
     * Same tier choice as hasTopHashListenPrivilege, but returns the chosen tier's download check;
     * privilege_super 8 still allows download here because only bits 2 and 1 are tested.
     */
    public boolean hasTopHashDownloadPrivilege() {

        if (filesize_super > 0 && !TextUtils.isEmpty(hash_super)) {
            return hasSuperDownloadPrivilege();

        } else if (filesize_high > 0 && !TextUtils.isEmpty(hash_high)) {
            return hasHighDownloadPrivilege();

        } else if (filesize_flac > 0 && !TextUtils.isEmpty(hash_flac)) {
            return hasFlacDownloadPrivilege();

        } else if (filesize_320 > 0 && !TextUtils.isEmpty(hash_320)) {
            return hasHash320DownloadPrivilege();

        } else if (filesize_128 > 0 && !TextUtils.isEmpty(hash_128)) {
            return hasHash128DownloadPrivilege();

        } else if (filesize > 0 && !TextUtils.isEmpty(hash)) {
            return hasNormalDownloadPrivilege();

        }
        return false;
    }

    /**
     * Listening is allowed when bits 8 and 4 of privilege are both clear; the shifts only move the
     * masked bit to position 0 and do not change the zero test. Example: privilege 3 gives true,
     * while 4 or 12 gives false.
     */
    public boolean hasNormalListenPrivilege() {
        return ((privilege & 0x8) >> 3) == 0
                && ((privilege & 0x4) >> 2) == 0;
    }

    /**
     * Download is allowed when bits 2 and 1 are both clear, independently of the listen bits:
     * privilege 8 allows download but blocks listening, and privilege 1 does the reverse.
     */
    public boolean hasNormalDownloadPrivilege() {

        return ((privilege & 0x2) >> 1) == 0
                && (privilege & 0x1) == 0;
    }

    /**
     * Listening on the 128 tier needs bits 8 and 4 of privilege_128 clear.
     */
    public boolean hasHash128ListenPrivilege() {
        return ((privilege_128 & 0x8) >> 3) == 0
                && ((privilege_128 & 0x4) >> 2) == 0;
    }

    /**
     * Download on the 128 tier needs bits 2 and 1 of privilege_128 clear.
     */
    public boolean hasHash128DownloadPrivilege() {

        return ((privilege_128 & 0x2) >> 1) == 0
                && (privilege_128 & 0x1) == 0;
    }

    /**
     * Listening on the 320 tier needs bits 8 and 4 of privilege_320 clear.
     */
    public boolean hasHash320ListenPrivilege() {
        return ((privilege_320 & 0x8) >> 3) == 0
                && ((privilege_320 & 0x4) >> 2) == 0;
    }

    /**
     * Download on the 320 tier needs bits 2 and 1 of privilege_320 clear.
     */
    public boolean hasHash320DownloadPrivilege() {

        return ((privilege_320 & 0x2) >> 1) == 0
                && (privilege_320 & 0x1) == 0;
    }

    /**
     * Listening on the flac tier needs bits 8 and 4 of privilege_flac clear.
     */
    public boolean hasFlacListenPrivilege() {
        return ((privilege_flac & 0x8) >> 3) == 0
                && ((privilege_flac & 0x4) >> 2) == 0;

    }

    /**
     * Download on the flac tier needs bits 2 and 1 of privilege_flac clear.
     */
    public boolean hasFlacDownloadPrivilege() {

        return ((privilege_flac & 0x2) >> 1) == 0
                && (privilege_flac & 0x1) == 0;
    }

    /**
     * Listening on the high tier needs bits 8 and 4 of privilege_high clear.
     */
    public boolean hasHighListenPrivilege() {
        return ((privilege_high & 0x8) >> 3) == 0
                && ((privilege_high & 0x4) >> 2) == 0;
    }

    /**
     * Download on the high tier needs bits 2 and 1 of privilege_high clear.
     */
    public boolean hasHighDownloadPrivilege() {

        return ((privilege_high & 0x2) >> 1) == 0
                && (privilege_high & 0x1) == 0;
    }

    /**
     * Listening on the super tier needs bits 8 and 4 of privilege_super clear;
     * hasTopHashListenPrivilege calls this first when the super tier is available.
     */
    public boolean hasSuperListenPrivilege() {
        return ((privilege_super & 0x8) >> 3) == 0
                && ((privilege_super & 0x4) >> 2) == 0;
    }

    /**
     * Download on the super tier needs bits 2 and 1 of privilege_super clear.
     */
    public boolean hasSuperDownloadPrivilege() {

        return ((privilege_super & 0x2) >> 1) == 0
                && (privilege_super & 0x1) == 0;
    }




    public int getSongSheetID() {
        return songSheetID;
    }

    public void setSongSheetID(int songSheetID) {
        this.songSheetID = songSheetID;
    }

    /**
     * The accessor name differs from the field it backs, global_collection_id.
     */
    public String getGlobalCollectionId() {
        return global_collection_id;
    }

    public void setGlobalCollectionId(String globalCollectionId) {
        this.global_collection_id = globalCollectionId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }
    public String getRp_type() {
        return rp_type;
    }

    public void setRp_type(String rp_type) {
        this.rp_type = rp_type;
    }


    public int getPay_type() {
        return pay_type;
    }

    public void setPay_type(int pay_type) {
        this.pay_type = pay_type;
    }


    public int getPay_type_128() {
        return pay_type_128;
    }

    public void setPay_type_128(int pay_type_128) {
        this.pay_type_128 = pay_type_128;
    }

    public int getPay_type_flac() {
        return pay_type_flac;
    }

    public void setPay_type_flac(int pay_type_flac) {
        this.pay_type_flac = pay_type_flac;
    }

    public int getPay_type_high() {
        return pay_type_high;
    }

    public void setPay_type_high(int pay_type_high) {
        this.pay_type_high = pay_type_high;
    }

    public int getPay_type_320() {
        return pay_type_320;
    }

    public void setPay_type_320(int pay_type_320) {
        this.pay_type_320 = pay_type_320;
    }

    public int getPay_type_super() {
        return pay_type_super;
    }

    public void setPay_type_super(int pay_type_super) {
        this.pay_type_super = pay_type_super;
    }
    public int getFail_process() {
        return fail_process;
    }

    public void setFail_process(int fail_process) {
        this.fail_process = fail_process;
    }

    public int getFail_process_flac() {
        return fail_process_flac;
    }

    public void setFail_process_flac(int fail_process_flac) {
        this.fail_process_flac = fail_process_flac;
    }

    public int getFail_process_128() {
        return fail_process_128;
    }

    public void setFail_process_128(int fail_process_128) {
        this.fail_process_128 = fail_process_128;
    }

    public int getFail_process_super() {
        return fail_process_super;
    }

    public void setFail_process_super(int fail_process_super) {
        this.fail_process_super = fail_process_super;
    }

    public int getFail_process_high() {
        return fail_process_high;
    }

    public void setFail_process_high(int fail_process_high) {
        this.fail_process_high = fail_process_high;
    }

    public int getFail_process_320() {
        return fail_process_320;
    }

    public void setFail_process_320(int fail_process_320) {
        this.fail_process_320 = fail_process_320;
    }

    public int getBitrate_flac() {
        return bitrate_flac;
    }

    public void setBitrate_flac(int bitrate_flac) {
        this.bitrate_flac = bitrate_flac;
    }

    /**
     * Kept as long, while audio_id is an int.
     */
    public long getAlbum_audio_id() {
        return album_audio_id;
    }

    public void setAlbum_audio_id(long album_audio_id) {
        this.album_audio_id = album_audio_id;
    }

    public List<HifiAuthor> getAuthors() {
        return authors;
    }

    public void setAuthors(List<HifiAuthor> authors) {
        this.authors = authors;
    }
    /**
     * Name and id of one performer, held in the authors list. As a non-static inner class, each
     * instance is created through an enclosing HifiSong instance.
     */
    public class HifiAuthor implements Serializable{
        private String author_name;
        private int author_id;

        public String getAuthor_name() {
            return author_name;
        }

        public void setAuthor_name(String author_name) {
            this.author_name = author_name;
        }

        public int getAuthor_id() {
            return author_id;
        }

        public void setAuthor_id(int author_id) {
            this.author_id = author_id;
        }
    }
}
