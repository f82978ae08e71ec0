package com.zaltatro.framework.musicfees;

import android.content.Intent;
import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.entity.DownloadTask;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.filemanager.dao.KGFileDao;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.service.util.DownloadFacade;
import com.zaltatro.common.musicfees.framework.FeeTaskItem;
import com.zaltatro.common.musicfees.mediastore.entity.FeeSong;
import com.zaltatro.common.musicfees.mediastore.entity.MediaItemEntity;
import com.zaltatro.common.musicfees.mediastore.entity.MusicFeesResponse;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.database.DownloadTaskDao;
import com.zaltatro.framework.database.LocalMusicDao;
import com.zaltatro.framework.musicfees.entity.MusicFeeInfo;
import com.zaltatro.framework.musicfees.entity.MusicTransParamEnenty;
import com.zaltatro.framework.musicfees.feesmgr.store.FeeStatusStore;
import com.zaltatro.framework.musicfees.limitedfree.FeeLimitedFreeHelper;
import com.zaltatro.framework.musicfees.privilege.MusicFeeHelper;
import com.zaltatro.framework.musicfees.privilege.QualityPrivilege;
import com.zaltatro.framework.musicfees.privilege.MusicFeeUtils;
import com.zaltatro.framework.netmusic.bills.entity.SingerAlbum;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Static helpers for fee flags, privileges and media item conversion; state is limited to the
 * double-click timestamp.
 */
public class FeeChecker {
    /**
     * Starts at 0, so the first call always passes.
     */
    private static long lastClickTime = 0;

    /**
     * Never returns null; songs that are null or have empty hashes are dropped, and hashes are
     * lower-cased. ignoreAlbum forces album id 0.
     */
    public static List<MediaItemEntity> buildMediaItems(MusicFeesResponse response, boolean ignoreAlbum) {
        List<MediaItemEntity> entities = new ArrayList<>();
        if (response != null && response.getData() != null && response.getData().getList() != null) {
            for (FeeSong feeSong : response.getData().getList()) {
                if (feeSong != null && !TextUtils.isEmpty(feeSong.getHash())) {
                    MediaItemEntity entity = new MediaItemEntity();
                    entity.setHash(feeSong.getHash().toLowerCase());
                    entity.setSongName(feeSong.getName());
                    entity.setAlbumId(ignoreAlbum ? "0" : feeSong.getAlbumId());
                    entity.setType(feeSong.getType());
                    entity.setAudioKey(feeSong.getAudioKey());
                    entity.setAudioId(feeSong.getAudioId());
                    entities.add(entity);
                }
            }
        }
        return entities;
    }

    /**
     * A null song gives an empty entity; an empty hash becomes "".
     */
    public static MediaItemEntity buildMediaItem(FeeSong feeSong) {
        MediaItemEntity mediaItemEntity = new MediaItemEntity();
        if (feeSong != null) {
            if (TextUtils.isEmpty(feeSong.getHash())) {
                mediaItemEntity.setHash("");
            } else {
                mediaItemEntity.setHash(feeSong.getHash().toLowerCase());
            }
            mediaItemEntity.setSongName(feeSong.getName());
            mediaItemEntity.setAlbumId(feeSong.getAlbumId());
            mediaItemEntity.setType(feeSong.getType());
            mediaItemEntity.setAudioKey(feeSong.getAudioKey());
            mediaItemEntity.setAudioId(feeSong.getAudioId());
        }
        return mediaItemEntity;
    }

    /**
     * buildSongs passes its keyWord as the hash argument here.
     */
    public static KGSong buildSong(FeeSong feeSong, String hash, int isOversea) {
        KGSong kGSong = new KGSong(hash);
        if (feeSong != null) {
            kGSong.setExtName("mp3");
            kGSong.setDisplayName(StringUtils.normalize(feeSong.getName()));
            kGSong = applyQualityInfo(kGSong, feeSong);
            kGSong.setAlbumId(feeSong.getAlbumId());
            kGSong.setOverseaFlag(isOversea);
            kGSong.setMusicType(1);
            // The quality code comes from the top-level song only, not its sub songs.
            kGSong.setQualityCode(toAudioQuality(feeSong.getQuality()).getCode());
            kGSong.setTrackName(kGSong.getDisplayName());
            kGSong.setAudioKey(feeSong.getAudioKey());
            // Sub songs run in list order, so the last non-null one sets the display and track
            // name; slots a sub song's quality doesn't match keep earlier values.
            if (feeSong.getSubSongs() != null && feeSong.getSubSongs().size() > 0) {
                List<FeeSong> subSongs = feeSong.getSubSongs();
                // Slot 0 takes quality 1 or 2, slot 1 takes 4, slot 2 takes 5; other qualities
                // leave slots at 0.
                int[] feeFlags = new int[3];
                for (FeeSong subSong : subSongs) {
                    if (subSong != null) {
                        kGSong = applyQualityInfo(kGSong, subSong);
                        feeFlags = collectQualityFeeFlags(feeFlags, subSong);
                        kGSong.setDisplayName(StringUtils.normalize(subSong.getName()));
                        kGSong.setTrackName(kGSong.getDisplayName());
                    }
                }
                kGSong.setPrivileges(feeFlags[0], feeFlags[1], feeFlags[2]);
            }
            kGSong.setFeeLevel(feeSong.getFeeLevel());
            // This runs after the sub songs, so the file info's name, extension and size override
            // them, including any quality-2 size.
            if (feeSong.getFileInfo() != null) {
                kGSong.setDuration((long) feeSong.getFileInfo().getDuration());
                kGSong.setDisplayName(feeSong.getFileInfo().getName());
                kGSong.setExtName(feeSong.getFileInfo().getExtName());
                kGSong.setFileSize((long) feeSong.getFileInfo().getFileSize());
            }
            // Only when no quality-2 hash was set but a high hash was does the top-level hash fill
            // in. The low size uses whole seconds: 240500 ms gives 240 * 32000 / 8 = 960000.
            if (TextUtils.isEmpty(kGSong.getHash()) && !TextUtils.isEmpty(kGSong.getHighHash())) {
                kGSong.setHash(feeSong.getHash());
                // size estimated from the duration in milliseconds
                kGSong.setLowSize((int) kGSong.getDuration() / 1000 * 32000 / 8);
            }
            if (!TextUtils.isEmpty(feeSong.getType())) {
                kGSong.setResourceType(feeSong.getType());
            }
            kGSong.setPayFlags(feeSong.getPayFlags());
            kGSong.setPayType(feeSong.getPayType());
            kGSong.setFailProcess(feeSong.getFailProcess());
            kGSong.setDisplayMode(DisplayUtils.getDisplayMode());
            kGSong.setMusicTransParamEnenty(feeSong.getTransParam());
            kGSong.setAudioId(feeSong.getAudioId());
        }
        return kGSong;
    }

    public static ArrayList<KGSong> buildSongs(List<FeeSong> hearResultSongs, String keyWord, int isOverseas) {
        ArrayList<KGSong> musics = new ArrayList();
        if (hearResultSongs != null) {
            for (FeeSong hearResultSong : hearResultSongs) {
                KGSong music = buildSong(hearResultSong, keyWord, isOverseas);
                // A song is kept only if it has a standard, high, hi-res or lossless hash; low,
                // super or DSD hashes alone don't count.
                if (TextUtils.isEmpty(music.getHash()) && TextUtils.isEmpty(music.getHighHash())
                        && TextUtils.isEmpty(music.getHiResHash()) && TextUtils.isEmpty(music.getLosslessHash())) {
                    continue;
                }
                musics.add(music);
            }
        }
        return musics;
    }

    /**
     * Only qualities 1, 2, 4, 5, 6 and 7 store a hash and size; any other quality, including 101
     * and 102, only takes the image URL. The argument is changed in place and returned.
     */
    public static KGSong applyQualityInfo(KGSong kgSong, FeeSong hearResultSong) {
        switch (hearResultSong.getQuality()) {
            case 1:
                kgSong.setLowHash(hearResultSong.getHash());
                break;
            case 2:
                kgSong.setHash(hearResultSong.getHash());
                break;
            case 4:
                kgSong.setHighHash(hearResultSong.getHash());
                break;
            case 5:
                kgSong.setSuperHash(hearResultSong.getHash());
                break;
            case 6:
                kgSong.setHiResHash(hearResultSong.getHash());
                break;
            case 7:
                kgSong.setDsdHash(hearResultSong.getHash());
                break;
        }
        if (hearResultSong.getFileInfo() != null) {
            switch (hearResultSong.getQuality()) {
                case 1:
                    kgSong.setLowSize(hearResultSong.getFileInfo().getFileSize());
                    break;
                case 2:
                    kgSong.setFileSize((long) hearResultSong.getFileInfo().getFileSize());
                    break;
                case 4:
                    kgSong.setHighSize(hearResultSong.getFileInfo().getFileSize());
                    break;
                case 5:
                    kgSong.setSuperSize((long) hearResultSong.getFileInfo().getFileSize());
                    break;
                case 6:
                    kgSong.setHiResSize((long) hearResultSong.getFileInfo().getFileSize());
                    break;
                case 7:
                    kgSong.setDsdSize((long) hearResultSong.getFileInfo().getFileSize());
                    break;
            }
            String imageUrl = hearResultSong.getFileInfo().getImageUrl();
            if (!TextUtils.isEmpty(imageUrl)) {
                // The "{size}" placeholder in the URL is filled with 120.
                kgSong.setImageUrl(imageUrl.replace("{size}", "120"));
            }
        }
        return kgSong;
    }

    /**
     * Fills the caller's array in place, so it needs length 3 or more. Qualities 1 and 2 share
     * slot 0, so the later one in the list wins.
     */
    public static int[] collectQualityFeeFlags(int[] oldSize, FeeSong feeSong) {
        switch (feeSong.getQuality()) {
            case 1:
                oldSize[0] = feeSong.getFeeFlag();
                break;
            case 2:
                oldSize[0] = feeSong.getFeeFlag();
                break;
            case 4:
                oldSize[1] = feeSong.getFeeFlag();
                break;
            case 5:
                oldSize[2] = feeSong.getFeeFlag();
                break;
        }
        return oldSize;
    }

    /**
     * Returns null for null input; empty keys and non-positive audio ids are left unset.
     */
    public static MediaItemEntity mediaItemFromMusic(KGMusic kgMusic) {
        if (kgMusic == null) {
            return null;
        }
        MediaItemEntity mediaItemEntity = new MediaItemEntity();
        if (!TextUtils.isEmpty(kgMusic.getHash())) {
            mediaItemEntity.setHash(kgMusic.getHash().toLowerCase());
        }
        mediaItemEntity.setSongName(kgMusic.getDisplayName());
        if (!TextUtils.isEmpty(kgMusic.getAudioKey())) {
            mediaItemEntity.setAudioKey(kgMusic.getAudioKey());
        }
        if (kgMusic.getAudioId() > 0) {
            mediaItemEntity.setAudioId(kgMusic.getAudioId());
        }
        mediaItemEntity.setAlbumId("0");
        mediaItemEntity.setType(ListUtils.TYPE_AUDIO);
        return mediaItemEntity;
    }

    public static MediaItemEntity mediaItemFromFile(KGFile kgFile) {
        return mediaItemFromFileHash(kgFile, false);
    }

    /**
     * needHash picks getHash; otherwise the file hash is used.
     */
    public static MediaItemEntity mediaItemFromFileHash(KGFile kgFile, boolean needHash) {
        if (kgFile == null) {
            return null;
        }
        MediaItemEntity entityFromLocal = new MediaItemEntity();
        if (needHash) {
            if (!TextUtils.isEmpty(kgFile.getHash())) {
                entityFromLocal.setHash(kgFile.getHash().toLowerCase());
            }
        } else if (!TextUtils.isEmpty(kgFile.getFileHash())) {
            entityFromLocal.setHash(kgFile.getFileHash().toLowerCase());
        }
        if (!TextUtils.isEmpty(kgFile.getAudioKey())) {
            entityFromLocal.setAudioKey(kgFile.getAudioKey());
        }
        if (kgFile.getAudioId() > 0) {
            entityFromLocal.setAudioId(kgFile.getAudioId());
        }
        entityFromLocal.setSongName(kgFile.getDisplayName());
        entityFromLocal.setAlbumId("0");
        entityFromLocal.setType(ListUtils.TYPE_AUDIO);
        return entityFromLocal;
    }

    /**
     * A null wrapper still adds an entity with only album id and type, so the output size and
     * indexes match the input.
     */
    public static List<MediaItemEntity> mediaItemsFromWrappers(List<KGMusicWrapper> songList) {
        if (songList == null || songList.size() == 0) {
            return new ArrayList();
        }
        List<MediaItemEntity> entityListFromWrapper = new ArrayList();
        for (KGMusicWrapper kGMusicWrapper : songList) {
            MediaItemEntity wrapper = new MediaItemEntity();
            if (kGMusicWrapper != null) {
                if (!(kGMusicWrapper.getHash() == null || TextUtils.isEmpty(kGMusicWrapper.getHash()))) {
                    wrapper.setHash(kGMusicWrapper.getHash().toLowerCase());
                }
                wrapper.setSongName(kGMusicWrapper.getDisplayName());
                if (!TextUtils.isEmpty(kGMusicWrapper.getAudioKey())) {
                    wrapper.setAudioKey(kGMusicWrapper.getAudioKey());
                }
                if (kGMusicWrapper.getAudioId() > 0) {
                    wrapper.setAudioId(kGMusicWrapper.getAudioId());
                }
            }
            wrapper.setAlbumId("0");
            wrapper.setType(ListUtils.TYPE_AUDIO);
            entityListFromWrapper.add(wrapper);
        }
        return entityListFromWrapper;
    }

    /**
     * Unlike the song and music variants, null input gives an empty entity instead of null.
     */
    public static MediaItemEntity mediaItemFromWrapper(KGMusicWrapper song) {
        if (song == null) {
            return new MediaItemEntity();
        }
        MediaItemEntity entity = new MediaItemEntity();
        if (!(song.getHash() == null || TextUtils.isEmpty(song.getHash()))) {
            entity.setHash(song.getHash().toLowerCase());
        }
        entity.setSongName(song.getDisplayName());
        if (!TextUtils.isEmpty(song.getAudioKey())) {
            entity.setAudioKey(song.getAudioKey());
        }
        if (song.getAudioId() > 0) {
            entity.setAudioId(song.getAudioId());
        }
        entity.setAlbumId("0");
        entity.setType(ListUtils.TYPE_AUDIO);
        return entity;
    }

    /**
     * Only a null hash is skipped; an empty hash is kept as "".
     */
    public static MediaItemEntity mediaItemFromSong(KGSong localMusic) {
        if (localMusic == null) {
            return null;
        }
        MediaItemEntity entity = new MediaItemEntity();
        if (localMusic.getHash() != null) {
            entity.setHash(localMusic.getHash().toLowerCase().toString());
        }
        if (!TextUtils.isEmpty(localMusic.getAudioKey())) {
            entity.setAudioKey(localMusic.getAudioKey());
        }
        if (localMusic.getAudioId() > 0) {
            entity.setAudioId(localMusic.getAudioId());
        }
        entity.setSongName(localMusic.getDisplayName());
        entity.setAlbumId("0");
        entity.setType(ListUtils.TYPE_AUDIO);
        return entity;
    }

    /**
     * Elements and their hashes must be non-null; audio ids are not copied here.
     */
    public static List<MediaItemEntity> mediaItemsFromSongs(List<KGSong> localMusicList) {
        if (localMusicList == null || localMusicList.size() == 0) {
            return new ArrayList();
        }
        List<MediaItemEntity> entityLists = new ArrayList();
        for (KGSong localMusic : localMusicList) {
            MediaItemEntity entity = new MediaItemEntity();
            entity.setHash(localMusic.getHash().toLowerCase().toString());
            entity.setSongName(localMusic.getDisplayName());
            entity.setAlbumId("0");
            if (!TextUtils.isEmpty(localMusic.getAudioKey())) {
                entity.setAudioKey(localMusic.getAudioKey());
            }
            entity.setType(ListUtils.TYPE_AUDIO);
            entityLists.add(entity);
        }
        return entityLists;
    }

    public static List<MediaItemEntity> mediaItemsFromAlbum(SingerAlbum singerEntity) {
        if (singerEntity == null) {
            return null;
        }
        List<SingerAlbum> singerAlbumList = new ArrayList();
        singerAlbumList.add(singerEntity);
        return mediaItemsFromAlbums(singerAlbumList);
    }

    /**
     * The list must be non-null; album ids are narrowed to int and the hash is always "".
     */
    public static List<MediaItemEntity> mediaItemsFromAlbums(List<SingerAlbum> singerList) {
        List<MediaItemEntity> albums = new ArrayList();
        for (SingerAlbum singer : singerList) {
            MediaItemEntity entity = new MediaItemEntity();
            entity.setSongName(singer.getAlbumName());
            entity.setAlbumId(String.valueOf(singer.getAlbumId()));
            entity.setType(ListUtils.TYPE_ALBUM);
            entity.setHash("");
            albums.add(entity);
        }
        return albums;
    }

    /**
     * Any positive privilege returns false before the type is checked; the type match ignores
     * case.
     */
    public static boolean isUnprivilegedAlbum(FeeSong feeSong) {
        if (feeSong == null) {
            return false;
        }
        if (feeSong.getPrivilege() > 0) {
            return false;
        }
        if ("album".equalsIgnoreCase(feeSong.getType())) {
            return true;
        }
        return false;
    }

    /**
     * Same test as isPayFlag4WithPayType1.
     */
    public static boolean hasPayFlag4AndPayType1(FeeSong feeSong) {
        if (hasPayFlagBit4(feeSong) && (feeSong.getPayType() & 1) > 0) {
            return true;
        }
        return false;
    }

    public static boolean isPayFlag4WithPayType1(FeeSong feeSong) {
        if (hasPayFlagBit4(feeSong) && (feeSong.getPayType() & 1) > 0) {
            return true;
        }
        return false;
    }

    public static boolean hasPayFlag4AndPayType2(FeeSong feeSong) {
        if (hasPayFlagBit4(feeSong) && (feeSong.getPayType() & 2) > 0) {
            return true;
        }
        return false;
    }

    public static boolean isPrivilegeBit4OrLimitedFree(FeeSong feeSong) {
        return hasPrivilegeBit4OrLimitedFree(feeSong);
    }

    public static boolean hasPrivilegeBit2(FeeSong feeSong) {
        if ((feeSong.getPrivilege() & 2) > 0) {
            return true;
        }
        return false;
    }

    public static boolean hasPrivilegeBit4OrLimitedFree(FeeSong feeSong) {
        if ((feeSong.getPrivilege() & 4) > 0 || FeeLimitedFreeHelper.isBoughtSong(feeSong)) {
            return true;
        }
        return false;
    }

    public static boolean isPayModeOneWithPayType(FeeSong feeSong) {
        if (feeSong.getPayMode() == 1 && feeSong.getPayType() != 0) {
            return true;
        }
        return false;
    }

    /**
     * Privilege bit 1, bit 4 or a limited-free song is enough.
     */
    public static boolean hasBasicPrivilege(FeeSong feeSong) {
        if (hasPrivilegeBit1(feeSong) || isPrivilegeBit4OrLimitedFree(feeSong)) {
            return true;
        }
        return false;
    }

    // the song and every sub song must have the privilege
    public static boolean allHaveBasicPrivilege(FeeSong feeSong) {
        if (hasBasicPrivilege(feeSong)) {
            if (feeSong.getSubSongs() == null) {
                return true;
            }
            for (FeeSong subSong : feeSong.getSubSongs()) {
                if (!hasBasicPrivilege(subSong)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public static boolean hasPrivilegeBit1(FeeSong feeSong) {
        if ((feeSong.getPrivilege() & 1) > 0) {
            return true;
        }
        return false;
    }

    /**
     * Privilege 0, 1 or negative, with a fee flag of exactly 0.
     */
    public static boolean isLowPrivilegeWithoutFeeFlag(FeeSong feeSong) {
        if (feeSong.getPrivilege() <= 1 && feeSong.getFeeFlag() == 0) {
            return true;
        }
        return false;
    }

    /**
     * True only with privilege 1 or less, none of bits 4, 64 or 1024, and not a positive flag with
     * bit 8.
     */
    public static boolean isLowPrivilegeWithBuyableFee(FeeSong feeSong) {
        if (feeSong.getPrivilege() > 1 || hasAnyBit4Fee(feeSong.getFeeFlag()) || !isNotBit8Fee(feeSong.getFeeFlag())) {
            return false;
        }
        return true;
    }

    public static boolean isPayBlocked(FeeSong feeSong) {
        return feeSong.getPayBlock() > 0;
    }

    /**
     * An unblocked song always passes; a blocked one passes only with privilege 0 and pay flags 0.
     */
    public static boolean isFreeOrUnblocked(FeeSong feeSong) {
        boolean z = false;
        if (feeSong == null) {
            return false;
        }
        if (!isPayBlocked(feeSong)) {
            return true;
        }
        if (feeSong.getPrivilege() == 0 && feeSong.getPayFlags() == 0) {
            z = true;
        }
        return z;
    }

    /**
     * A null song counts as valid; only a negative status code fails.
     */
    public static boolean hasValidStatus(FeeSong feeSong) {
        if (feeSong == null) {
            return true;
        }
        if (feeSong.getStatusCode() < 0) {
            return false;
        }
        return true;
    }

    /**
     * Codes 3 and 8 to 100 have no quality and give QUALITY_NONE.
     */
    public static AudioQuality toAudioQuality(int quality) {
        switch (quality) {
            case 1:
                return AudioQuality.QUALITY_LOW;
            case 2:
                return AudioQuality.QUALITY_HIGH;
            case 4:
                return AudioQuality.QUALITY_HIGHEST;
            case 5:
                return AudioQuality.QUALITY_SUPER;
            case 6:
                return AudioQuality.QUALITY_HI_RES;
            case 7:
                return AudioQuality.QUALITY_DSD;
            case 101:
                return AudioQuality.QUALITY_VIPER_MASTERTAPE;
            case 102:
                return AudioQuality.QUALITY_VIPER_CLEAR;
            default:
                return AudioQuality.QUALITY_NONE;
        }
    }

    /**
     * Unknown values map to 2, while toAudioQuality maps unknown codes to QUALITY_NONE, so
     * QUALITY_NONE doesn't round-trip.
     */
    public static int toQualityCode(AudioQuality quality) {
        switch (quality) {
            case QUALITY_LOW:
                return 1;
            case QUALITY_HIGH:
                return 2;
            case QUALITY_HIGHEST:
                return 4;
            case QUALITY_SUPER:
                return 5;
            case QUALITY_HI_RES:
                return 6;
            case QUALITY_DSD:
                return 7;
            case QUALITY_VIPER_MASTERTAPE:
                return 101;
            case QUALITY_VIPER_CLEAR:
                return 102;
            default:
                return 2;
        }
    }

    /**
     * Needed bits start at 2 when a standard hash exists, else 0; from flags 16 up, 32 is added
     * for a high hash and 512 for an SQ hash. It is true only when the flags are positive and hold
     * every needed bit. Example: flags 34 with hash and high hash gives 34 & 34 == 34, true;
     * adding an SQ hash makes the need 546, so 34 & 546 = 34 fails.
     */
    public static boolean isMusicListenFee(KGMusic kGMusic) {
        int ablumFlag = kGMusic.getFeeFlags();
        int value = 2;
        if (ablumFlag < 16) {
            if (TextUtils.isEmpty(kGMusic.getHash())) {
                value = 0;
            }
        } else {
            if (TextUtils.isEmpty(kGMusic.getHash())) {
                value = 0;
            }
            value = value | (TextUtils.isEmpty(kGMusic.getHighHash()) ? 0 : 32)
                    | (TextUtils.isEmpty(kGMusic.getSqHash()) ? 0 : 512);
        }
        StringBuilder append = new StringBuilder().append("isMusicListenFee===").append(ablumFlag).append(",").append(value).append(",");
        int matched = ablumFlag & value;
        DebugLog.log(append.append(matched == value).toString());
        if (ablumFlag <= 0) {
            return false;
        }
        if (matched != value) {
            return false;
        }
        return true;
    }

    /**
     * Each present hash also adds an available-quality bit (1, 16, 256). It is free when the flags
     * are non-positive, or when a needed bit is missing and no available-quality bit is set.
     * Example: flags 1 with a standard hash gives need 2, and 2 & 1 = 0 misses it, but 1 & 1 = 1 >
     * 0, so false.
     */
    public static boolean isMusicFreeToListen(KGMusic kGMusic) {
        int qualityAble = (TextUtils.isEmpty(kGMusic.getHash()) ? 0 : 1) | (TextUtils.isEmpty(kGMusic.getHighHash()) ? 0 : 16)
                | (TextUtils.isEmpty(kGMusic.getSqHash()) ? 0 : 256);
        int isListenFee = kGMusic.getFeeFlags();
        int value = 2;
        if (isListenFee < 16) {
            if (TextUtils.isEmpty(kGMusic.getHash())) {
                value = 0;
            }
        } else {
            if (TextUtils.isEmpty(kGMusic.getHash())) {
                value = 0;
            }
            value = (TextUtils.isEmpty(kGMusic.getHighHash()) ? 0 : 32) | value
                    | (TextUtils.isEmpty(kGMusic.getSqHash()) ? 0 : 512);
        }
        if (isListenFee <= 0) {
            return true;
        }
        if ((value & isListenFee) != value && (qualityAble & isListenFee) <= 0) {
            return true;
        }
        return false;
    }

    public static boolean hasPayFlagBit2(FeeSong feeSong) {
        if ((feeSong.getPayFlags() & 2) == 2) {
            return true;
        }
        return false;
    }

    public static boolean hasPayFlagBit4(FeeSong feeSong) {
        if ((feeSong.getPayFlags() & 4) == 4) {
            return true;
        }
        return false;
    }

    public static boolean hasPayFlagBit8(FeeSong feeSong) {
        if ((feeSong.getPayFlags() & 8) == 8) {
            return true;
        }
        return false;
    }

    /**
     * An empty album id is true; the literal "album" or any of bits 2, 4 or 8 makes it false.
     */
    public static boolean isNonAlbumWithoutPayBits(String albumId, int songFlag, int globalCopyRight) {
        if (TextUtils.isEmpty(albumId)) {
            return true;
        }
        if ("album".equals(albumId)) {
            return false;
        }
        if ((songFlag & 8) == 8) {
            return false;
        }
        if ((songFlag & 4) == 4) {
            return false;
        }
        if ((songFlag & 2) == 2) {
            return false;
        }
        return true;
    }

    public static boolean isInfoNotBit8Fee(MusicFeeInfo info) {
        if (info == null) {
            return true;
        }
        return isNotBit8Fee(info.feeFlag);
    }

    public static boolean hasBit4AndBit1Fee(int flag) {
        return hasAnyBit4Fee(flag) && hasAnyBit1Fee(flag);
    }

    /**
     * One fraction digit at most, e.g. 12.345 prints "12.3".
     */
    public static String formatNumber(float floatValue) {
        return formatWithDigits(floatValue, 1);
    }

    public static String formatWithDigits(float floatValue, int decimal) {
        NumberFormat numberFormat = NumberFormat.getNumberInstance();
        numberFormat.setMaximumFractionDigits(decimal);
        return numberFormat.format((double) floatValue);
    }

    /**
     * The fraction is cut to whole cents. Example: 3.5 gives 50 and two digits, "3.5"; 3.004 gives
     * 0 and prints "3". Grouping follows the default locale.
     */
    /**
     * The albums as media store items (type "album", no hash), as the album page asks their price and
     * buy state; null albums are skipped.
     */
    public static List<MediaItemEntity> toFeeResources(List<SingerAlbum> albums) {
        List<MediaItemEntity> items = new ArrayList<MediaItemEntity>();
        if (albums != null) {
            for (SingerAlbum album : albums) {
                if (album != null) {
                    MediaItemEntity item = new MediaItemEntity("", String.valueOf(album.getAlbumId()), "album");
                    item.setSongId((int) album.getAlbumId());
                    items.add(item);
                }
            }
        }
        return items;
    }

    public static String formatPrice(float floatValue) {
        if (((int) ((100.0f * floatValue) % 100.0f)) > 0) {
            return formatWithDigits(floatValue, 2);
        }
        return formatWithDigits(floatValue, 0);
    }

    /** The wallet is offered: on only when the server config sends 1. */
    public static boolean isWalletEnabled() {
        return ConfigManager2.getInstance().getInt(AppConfigKeys.WALLET_SWITCH) == 1;
    }

    public static boolean isMusicFeeSwitchOn() {
        if (ConfigManager2.getInstance().getInt(AppConfigKeys.MUSIC_FEE_SWITCH) == 1) {
            return true;
        }
        return false;
    }

    public static boolean isPrivilegeCountEnabled() {
        if (ConfigManager2.getInstance().getInt(AppConfigKeys.PRIVILEGE_COUNT_SWITCH) == 1) {
            return true;
        }
        return false;
    }

    /**
     * Returns 0 while the count switch is off, whatever is stored.
     */
    public static int getPrivilegeCount() {
        if (isPrivilegeCountEnabled()) {
            return CommonSettingPrefs.getInstance().getPrivilegeCount();
        }
        return 0;
    }

    public static boolean isPrivilegeTipEnabled() {
        if (ConfigManager2.getInstance().getInt(AppConfigKeys.PRIVILEGE_TIP_SWITCH) == 1) {
            return true;
        }
        return false;
    }

    // calls within 1500 ms of the last accepted call count as a double click
    public static synchronized boolean isFastDoubleClick() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime < 1500) {
            if (DebugLog.isDebug) {
                DebugLog.info("musicfees", "isFastDoubleClick");
            }
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }

    /**
     * Returns null for null or empty input, otherwise a map that may be empty. Only tasks whose
     * quality is strictly above the given one (callers pass a quality) count; a repeated key
     * replaces the task but keeps its first position.
     */
    public static LinkedHashMap<String, DownloadTask> getDownloadTaskMap(Collection<KGSong> songs, int status) {
        if (songs == null || songs.size() == 0) {
            return null;
        }
        ArrayList<KGSong> songList = new ArrayList();
        songList.addAll(songs);
        List<DownloadTask> taskes = DownloadTaskDao.queryTasksBySongs(songList);
        LinkedHashMap<String, DownloadTask> taskInfoList = new LinkedHashMap();
        if (taskes != null && taskes.size() > 0) {
            for (int i = 0; i < taskes.size(); i++) {
                DownloadTask downloadTaskInfo = (DownloadTask) taskes.get(i);
                if (downloadTaskInfo != null && downloadTaskInfo.getQuality() > status) {
                    taskInfoList.put(downloadTaskInfo.getKey(), downloadTaskInfo);
                }
            }
        }
        return taskInfoList;
    }

    /**
     * The songs that still need buying at the quality, as the download delegate's price filter finds
     * them (MusicFeeFilter); cloud songs are kept when the params are in cloud mode or keep them.
     */
    public static Collection<KGSong> getBuySongs(ArrayList<KGSong> songs, int quality, List<FeeTaskItem<KGSong>> items, DownloadFeeParams params) {
        if (songs == null || songs.isEmpty()) {
            return null;
        }
        return new MusicFeeFilter().filterSongs(songs, quality, items, params != null && (params.isCloudMode() || params.keepCloudSongs));
    }

    /**
     * The same filter as the map version, but duplicate keys are kept.
     */
    public static ArrayList<String> getDownloadTaskKeys(Collection<KGSong> songs, int status) {
        if (songs == null || songs.size() == 0) {
            return null;
        }
        ArrayList<KGSong> songList = new ArrayList();
        songList.addAll(songs);
        List<DownloadTask> taskes = DownloadTaskDao.queryTasksBySongs(songList);
        ArrayList<String> list = new ArrayList();
        if (taskes != null && taskes.size() > 0) {
            for (int i = 0; i < taskes.size(); i++) {
                DownloadTask downloadTaskInfo = (DownloadTask) taskes.get(i);
                if (downloadTaskInfo != null && downloadTaskInfo.getQuality() > status) {
                    list.add(downloadTaskInfo.getKey());
                }
            }
        }
        return list;
    }

    /**
     * Only the key's presence counts; a stored false still gives 1.
     */
    public static int containsHash(Map<String, Boolean> downloadedFee, String hash) {
        if (downloadedFee != null && downloadedFee.containsKey(hash)) {
            return 1;
        }
        return 0;
    }

    /**
     * Returns an empty map for null or empty input. Keys are the items' hashes as stored, not
     * lower-cased.
     */
    public static HashMap<String, Boolean> collectSpecialFeeHashes(List<FeeTaskItem<KGSong>> taskItems) {
        HashMap<String, Boolean> hashMap = new HashMap();
        if (taskItems == null || taskItems.size() < 1) {
            return hashMap;
        }
        for (FeeTaskItem<KGSong> taskItem : taskItems) {
            if (!(taskItem == null || taskItem.getSong() == null)) {
                if (MusicFeeHelper.isFeeEnabled() && MusicFeeHelper.isSpecialFee(taskItem.getSong())) {
                    hashMap.put(taskItem.getValue().getHash(), Boolean.valueOf(true));
                }
            }
        }
        return hashMap;
    }

    /**
     * Filtering applies only with params present, batch mode or batch download, and filtering
     * enabled.
     */
    public static Collection<KGSong> filterSongsByParams(Collection<KGSong> songs, int status, List<FeeTaskItem<KGSong>> taskItems, DownloadFeeParams params) {
        return filterSongs(songs, status, taskItems, params != null && (params.isBatchMode() || params.batchDownload) && params.filterEnabled);
    }

    public static Collection<KGSong> filterSongs(Collection<KGSong> songs, int status, List<FeeTaskItem<KGSong>> taskItems, boolean hasTask) {
        return MusicFeeFilterFacade.filterSongs(songs, status, taskItems, hasTask);
    }

    /**
     * bigType is the id for the local music lookup; nothing happens if no row matches. The queue
     * size is read after removal, so the playback-end broadcast fires only when this was the last
     * queued entry.
     */
    public static void deleteLocalMusic(long bigType, int srcPart, String des) {
        LocalMusic music = LocalMusicDao.getLocalMusicById(bigType);
        if (music != null) {
            DownloadFacade.startTaskWithTag(music.getFileId(), srcPart, true, des);
            DownloadTaskDao.updateFileState(music.getHash(), music.getFileId(), 0);
            BackgroundServiceUtil.removeTask(music.getDownloadKey());
            LocalMusicDao.deleteLocalMusics(new LocalMusic[]{music});
            PlaybackServiceUtil.removeSongs(new long[]{music.getFileId()});
            BroadcastUtils.send(new Intent("com.zaltatro.viper.delete_audio_over"));
            BroadcastUtils.send(new Intent("com.zaltatro.android.remove_audio"));
            if (PlaybackServiceUtil.getQueueSize() == 0) {
                BroadcastUtils.send(new Intent("com.zaltatro.android.music.playbackend"));
            }
        }
    }

    /**
     * Needs exactly 1, so privilege 3 fails here although it has bit 1.
     */
    public static boolean hasPrivilegeLevelOne(FeeSong feeSong) {
        if (feeSong != null && feeSong.getPrivilege() == 1) {
            return true;
        }
        return false;
    }

    public static int getFeeConfigValue() {
        return ConfigManager2.getInstance().getInt(AppConfigKeys.FEE_CONFIG_VALUE);
    }

    public static boolean isFeeConfigSwitchOn() {
        if (ConfigManager2.getInstance().getInt(AppConfigKeys.FEE_CONFIG_SWITCH) == 1) {
            return true;
        }
        return false;
    }

    /**
     * False when the listen switch is off; otherwise privilege bit 4, limited-free, or pay flag
     * bit 8 for a VIP user.
     */
    public static boolean isPrivilegeAvailable(FeeSong feeSong) {
        if (feeSong == null) {
            return false;
        }
        if (!isListenPrivilegeSwitchOn()) {
            return false;
        }
        if (!isPrivilegeBit4OrLimitedFree(feeSong) && (!hasPayFlagBit8(feeSong) || !UserVipHelper.isVipMember())) {
            return false;
        }
        return true;
    }

    /**
     * Only the first task's song is checked.
     */
    public static boolean isFirstTaskPrivilegeAvailable(List<FeeTaskItem<DownloadTask>> paramList) {
        if (paramList == null || paramList.size() <= 0) {
            return false;
        }
        FeeSong paramFeeSong = (FeeSong) ((FeeTaskItem) paramList.get(0)).getSong();
        return isPrivilegeAvailable(paramFeeSong);
    }

    /**
     * Any nonzero value counts as on, while the other switches here need exactly 1.
     */
    public static boolean isListenPrivilegeSwitchOn() {
        if (ConfigManager2.getInstance().getInt(ListenConfigKeys.LISTEN_PRIVILEGE_SWITCH) != 0) {
            return true;
        }
        return false;
    }

    /**
     * A null wrapper and the final branch check sqHash with an empty name; net music tries sqHash,
     * then the wrapper hash; local music checks only the wrapper hash.
     */
    public static boolean existSuperInLocal(KGMusicWrapper musicWrapper, String sqHash, int sdType) {
        boolean isExist;
        if (musicWrapper == null) {
            if (DebugLog.isDebug) {
                DebugLog.error("MusicFeesUtils", "existSuperInLocal---------1");
            }
            isExist = existInLocal(sqHash, "", sdType);
        } else if (musicWrapper.isNetMusic()) {
            if (DebugLog.isDebug) {
                DebugLog.error("MusicFeesUtils", "existSuperInLocal---------2");
            }
            isExist = existInLocal(sqHash, musicWrapper.getDisplayName(), sdType);
            if (!isExist) {
                if (DebugLog.isDebug) {
                    DebugLog.error("MusicFeesUtils", "existSuperInLocal---------3");
                }
                isExist = existInLocal(musicWrapper.getHash(), musicWrapper.getDisplayName(), sdType);
            }
        } else if (musicWrapper.isLocalMusic()) {
            if (DebugLog.isDebug) {
                DebugLog.error("MusicFeesUtils", "existSuperInLocal---------4");
            }
            isExist = existInLocal(musicWrapper.getHash(), musicWrapper.getDisplayName(), sdType);
        } else {
            if (DebugLog.isDebug) {
                DebugLog.error("MusicFeesUtils", "existSuperInLocal---------5");
            }
            isExist = existInLocal(sqHash, "", sdType);
        }
        if (DebugLog.isDebug) {
            DebugLog.error("MusicFeesUtils", "existSuperInLocal is exist " + isExist);
        }
        return isExist;
    }

    /**
     * An empty hash returns false before the name lookup. If no match by hash, a file found by
     * name counts only on the same sdType and when the path exists on disk.
     */
    private static boolean existInLocal(String sqHash, String filename, int sdType) {
        if (TextUtils.isEmpty(sqHash)) {
            return false;
        }
        boolean isExist = KGFileDao.isExistByHashAndHolder(sqHash, sdType);
        if (DebugLog.isDebug) {
            DebugLog.error("MusicFeesUtils", "existInLocal---------1");
        }
        if (!isExist) {
            if (DebugLog.isDebug) {
                DebugLog.error("MusicFeesUtils", "existInLocal---------2");
            }
            List<KGFile> kgFiles = KGFileDao.queryByName(filename, false);
            if (kgFiles == null) {
                return false;
            }
            for (KGFile kgFile : kgFiles) {
                if (kgFile.getSdType() == sdType && FileUtils.isFileExist(kgFile.getFilePath())) {
                    isExist = true;
                    break;
                }
            }
        }
        if (DebugLog.isDebug) {
            DebugLog.error("MusicFeesUtils", "existInLocal is exist " + isExist);
        }
        return isExist;
    }

    /**
     * Returns false only when both the hash and mixId are empty.
     */
    public static boolean existSqInLocal(String sqHash, String mixId, boolean chenckSQFilePath) {
        if (TextUtils.isEmpty(sqHash) && TextUtils.isEmpty(mixId)) {
            return false;
        }
        return KGFileDao.hasPlayableFile(sqHash, mixId, chenckSQFilePath);
    }

    // the checked state is cached on the wrapper: 2 found, 3 not found
    public static boolean hasSqInLocal(KGMusicWrapper wrapper, boolean allowDownloading) {
        String sq = wrapper.getSqHash();
        if (TextUtils.isEmpty(sq)) {
            return false;
        }
        if (wrapper.getSqState() == 0) {
            wrapper.setSqState(existSqInLocal(sq, wrapper.getDisplayName(), allowDownloading) ? 2 : 3);
        }
        if (wrapper.getSqState() == 2) {
            return true;
        }
        if (allowDownloading && wrapper.getSqState() == 1) {
            return true;
        }
        return false;
    }

    public static boolean isInfoPrivileged(MusicFeeInfo info) {
        if (info == null) {
            return false;
        }
        if (MusicFeeUtils.isPrivileged(info.privilege)) {
            return true;
        }
        if (MusicFeeUtils.isAlbumPrivileged(info.privilege, info.albumPrivilege)) {
            return true;
        }
        return false;
    }

    public static boolean isPrivileged(int info, int albumInfo) {
        return MusicFeeUtils.isPrivileged(info) || MusicFeeUtils.isAlbumPrivileged(info, albumInfo);
    }

    /**
     * The song must be non-null; missing trans info or bit 8 in its flags disallows it.
     */
    public static boolean isTransAllowed(FeeSong feeSong) {
        if (feeSong.getTransInfo() == null || (feeSong.getTransInfo().flags & 8) != 0) {
            return false;
        }
        return true;
    }

    /**
     * Null entity, missing trans info or bit 8 in its flags disallows it.
     */
    public static boolean isTransParamAllowed(MusicTransParamEnenty enenty) {
        if (enenty == null || enenty.getTransInfo() == null || (enenty.getTransInfo().flags & 8) != 0) {
            return false;
        }
        return true;
    }

    /**
     * Bits 1 and 4 block before bits 2 and 8 are tested. Example: 10 (2 + 8) is true; 6 (2 + 4) is
     * false.
     */
    public static boolean isPayAllowedByFlag(int flag) {
        if ((flag & 1) == 1) {
            return false;
        }
        if ((flag & 4) == 4) {
            return false;
        } else if ((flag & 2) == 2 || (flag & 8) == 8) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean hasFeeBit2(int feeFlag) {
        if ((feeFlag & 2) > 0) {
            return true;
        }
        return false;
    }

    /**
     * Whether a fee type asks for payment: every type but 0 and the unset marker, which the fee
     * statuses (FeeProxy.isFreeFee) count as free.
     */
    public static boolean isPaidType(int feeType) {
        return feeType != 0 && feeType != FeeStatusStore.unsetIndex;
    }

    /**
     * 273 covers bits 1, 16 and 256. Example: 4 is free; 2 or 16 is not; 0 or less is always free.
     */
    public static boolean isFreeFeeFlag(int feeFlag) {
        if (feeFlag <= 0) {
            return true;
        }
        if ((feeFlag & 2) != 2 && (feeFlag & 273) <= 0) {
            return true;
        }
        return false;
    }

    public static boolean isPositiveWithFeeBit2(int feeFlag) {
        if (feeFlag <= 0) {
            return false;
        }
        if ((feeFlag & 2) == 2) {
            return true;
        }
        return false;
    }

    /**
     * Bits 1, 16 and 256 are checked; non-positive flags are always false.
     */
    public static boolean hasAnyBit1Fee(int feeFlag) {
        if (feeFlag <= 0) {
            return false;
        }
        if ((feeFlag & 1) == 1 || (feeFlag & 16) == 16 || (feeFlag & 256) == 256) {
            return true;
        }
        return false;
    }

    /**
     * False only for a positive flag with bit 8; the bit 4 branch also returns true, and a
     * negative flag with bit 8 is true.
     */
    public static boolean isNotBit8Fee(int feeFlag) {
        if (feeFlag > 0 && (feeFlag & 8) == 8) {
            return false;
        } else if ((feeFlag & 4) == 4) {
            return true;
        } else {
            return true;
        }
    }

    /**
     * Bits 4, 64 and 1024 are checked; non-positive flags are always false.
     */
    public static boolean hasAnyBit4Fee(int feeFlag) {
        if (feeFlag <= 0) {
            return false;
        }
        if ((feeFlag & 4) == 4 || (feeFlag & 64) == 64 || (feeFlag & 1024) == 1024) {
            return true;
        }
        return false;
    }

    /**
     * Standard-quality listen fee: fee flag bit 2, the bit isMusicListenFee needs for a standard
     * hash. A song without fee data keeps the fee.
     */
    public static boolean isListenFee(FeeSong song) {
        return song == null || isPositiveWithFeeBit2(song.getFeeFlag());
    }

    public static boolean isListenFree(FeeSong song) {
        return song != null && !isListenFee(song);
    }

    /**
     * Standard-quality download fee: fee flag bit 4 (the standard bit of hasAnyBit4Fee's 4, 64,
     * 1024). A song without fee data keeps the fee.
     */
    public static boolean isDownloadFee(FeeSong song) {
        return song == null || (song.getFeeFlag() > 0 && (song.getFeeFlag() & 4) == 4);
    }

    /**
     * Lossless (SQ) fee: the SQ bits of the fee flag, 512 (isMusicListenFee's SQ bit) or 1024
     * (hasAnyBit4Fee's SQ bit). A song without fee data keeps the fee.
     */
    public static boolean isSuperFee(FeeSong song) {
        return song == null || (song.getFeeFlag() > 0 && (song.getFeeFlag() & (512 | 1024)) != 0);
    }

    /**
     * The fee a VIP is let through: pay flag bit 8, as isPrivilegeAvailable reads it for a VIP
     * user. A song without fee data keeps the fee.
     */
    public static boolean isVipFee(FeeSong song) {
        return song == null || hasPayFlagBit8(song);
    }

    /**
     * An album goods the user holds no privilege for (isUnprivilegedAlbum); no data keeps the fee.
     */
    public static boolean isAlbumFee(FeeSong song) {
        return song == null || isUnprivilegedAlbum(song);
    }

    /** Hi-res goods: quality code 6 (toAudioQuality). */
    public static boolean isHiRes(FeeSong song) {
        return song != null && song.getQuality() == 6;
    }

    /**
     * Listening forbidden (songType 12): the goods' cid is -1, which the parser reads as goods this
     * app may not play.
     */
    public static boolean isSpecial(FeeSong song) {
        return song != null && song.getTranscodeFlag() == -1;
    }

    /** The goods' own "buy" flag the parser reads; missing data counts as not bought. */
    public static boolean isBought(FeeSong song) {
        return song != null && song.getBuy() == 1;
    }

    /**
     * A fee holds on the goods: the fee flag is not free (isFreeFeeFlag) and no basic privilege
     * lifts it. No data keeps the limit.
     */
    public static boolean isFeeLimited(FeeSong song) {
        return song == null || (!isFreeFeeFlag(song.getFeeFlag()) && !hasBasicPrivilege(song));
    }

    /** The fee flag asks for payment (not isFreeFeeFlag); no data keeps the fee. */
    public static boolean isFeeRequired(FeeSong song) {
        return song == null || !isFreeFeeFlag(song.getFeeFlag());
    }

    /** The goods' own privilege lets them through (MusicFeeUtils.isPrivileged). */
    public static boolean isPrivileged(FeeSong song) {
        return song != null && MusicFeeUtils.isPrivileged(song.getPrivilege());
    }

    /**
     * Nothing to pay any more: the fee flag is free (isFreeFeeFlag) or a basic privilege
     * (hasBasicPrivilege) covers it. No data is not free.
     */
    public static boolean isAlreadyFree(FeeSong song) {
        return song != null && (isFreeFeeFlag(song.getFeeFlag()) || hasBasicPrivilege(song));
    }

    /** A basic privilege on the goods (hasBasicPrivilege). */
    public static boolean hasGoodsPrivilege(FeeSong song) {
        return song != null && hasBasicPrivilege(song);
    }

    /** Listen privilege: privilege bit 1. */
    public static boolean hasListenPrivilege(FeeSong song) {
        return song != null && hasPrivilegeBit1(song);
    }

    /** Trial privilege: the trial flag (0x0004) of the privilege, MusicFeeUtils.hasTrialFlag. */
    public static boolean hasTrialPrivilege(FeeSong song) {
        return song != null && MusicFeeUtils.hasTrialFlag(song.getPrivilege());
    }

    /** The lossless (SQ) quality code, MusicFeeHelper.isLosslessQuality. */
    public static boolean isLossless(int qualityCode) {
        return MusicFeeHelper.isLosslessQuality(qualityCode);
    }

    public static boolean isDsdCode(int qualityCode) {
        return qualityCode == AudioQuality.QUALITY_DSD.getCode();
    }

    /**
     * The song must be paid for: a fee is required, no privilege covers it and it is not bought.
     * No data must be paid for.
     */
    public static boolean isNeedPay(FeeSong song) {
        return song == null || (isFeeRequired(song) && !hasBasicPrivilege(song) && !isBought(song));
    }

    /** The task's goods are paid for: bought (isBought). */
    public static boolean isPaid(FeeSong song) {
        return isBought(song);
    }

    /** Paid for by its charge info: as isPaid(FeeSong) (bought), and an int carries no purchase (isPurchased). */
    public static boolean isPaid(int chargeInfo) {
        return isPurchased(chargeInfo);
    }

    /** Goods this app may not play (cid -1, as isSpecial); no data may not play. */
    public static boolean isUnplayable(FeeSong song) {
        return song == null || isSpecial(song);
    }

    /**
     * A fee flag (a KGSong's privileges hold the fee flags buildSong gives them) that asks for
     * payment: not isFreeFeeFlag.
     */
    public static boolean isFeeRequired(int feeFlag) {
        return !isFreeFeeFlag(feeFlag);
    }

    /** Charge icons show only while the fee feature is on (the pay V2 master switch). */
    public static boolean shouldShowCharge() {
        return com.zaltatro.framework.musicfees.privilege.MusicFeeHelper.isFeeEnabled();
    }

    /** A song's fee info (its fee flag) limits it: not isFreeFeeFlag. */
    public static boolean isFeeLimited(int feeFlag) {
        return !isFreeFeeFlag(feeFlag);
    }

    /**
     * An album's fee signature limits it: none (null or empty) means no fee info, so free; any
     * signature keeps the fee, since nothing here reads what it says.
     */
    public static boolean isFeeLimited(String feeSignature) {
        return !android.text.TextUtils.isEmpty(feeSignature);
    }

    /** A song carries fee info: a fee flag of 0 or less means none. */
    public static boolean hasFeeInfo(int feeInfo) {
        return feeInfo > 0;
    }

    /**
     * The song's fee info keeps it back from free use (the list greys it): by the fee-flag rule of
     * isFreeFeeFlag, 0 or less, or no pay bits, keeps nothing back.
     */
    public static boolean isCopyrightLimited(int feeInfo) {
        return !isFreeFeeFlag(feeInfo);
    }

    /** The song's fee info asks for payment: not isFreeFeeFlag. */
    public static boolean needPay(int feeInfo) {
        return !isFreeFeeFlag(feeInfo);
    }

    /** An album's charge flag marks it charged; 0 or less is free. */
    public static boolean isCharge(int charge) {
        return charge > 0;
    }

    /** A song's charge type (kugou_songs.charge) marks it free when it is 0 or less. */
    public static boolean isFreeCharge(int chargeType) {
        return chargeType <= 0;
    }

    /** The goods' free_type marks them free; 0 (none sent) is not free. */
    public static boolean isFree(int freeType) {
        return freeType > 0;
    }

    /**
     * The download needs the fee: some item has a download fee (isDownloadFee) and is not bought;
     * an item without fee data needs it too.
     */
    public static boolean needsFee(List<FeeTaskItem<DownloadTask>> items) {
        if (items == null) {
            return false;
        }
        for (FeeTaskItem<DownloadTask> item : items) {
            if (item == null) {
                continue;
            }
            FeeSong song = item.getSong();
            if (song == null || (isDownloadFee(song) && !isBought(song))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The goods may be downloaded: no download fee (isDownloadFee), or a privilege covers it, or
     * they are bought. No data, no download.
     */
    public static boolean canDownload(FeeSong song) {
        return song != null && (!isDownloadFee(song) || hasGoodsPrivilege(song) || isBought(song));
    }

    /**
     * The goods are published (the parser's "publish" flag); the fee tasks show the copyright
     * "unpublished" message otherwise. No data is not published.
     */
    public static boolean isAllowed(FeeSong song) {
        return song != null && song.getPublish() > 0;
    }

    /** Same as canDownload. */
    public static boolean isDownloadable(FeeSong song) {
        return canDownload(song);
    }

    /** A download only a VIP may make: the VIP fee (isVipFee). */
    public static boolean needsVip(FeeSong song) {
        return isVipFee(song);
    }

    /** The song's or its album's privilege covers the download (isInfoPrivileged). */
    public static boolean isDownloadable(MusicFeeInfo info) {
        return isInfoPrivileged(info);
    }

    /** The hi-fi download is covered by the song's or its album's privilege (isInfoPrivileged). */
    public static boolean canDownloadHiFi(MusicFeeInfo info) {
        return isInfoPrivileged(info);
    }

    /** Not a paid song: MusicFeeUtils.isPayAlbum does not hold for its privilege and quality mask. */
    public static boolean isFree(MusicFeeInfo info) {
        return info != null && !MusicFeeUtils.isPayAlbum(info.privilege, info.qualityMask);
    }

    /** The goods are not paid: the rule of isFree(MusicFeeInfo) on the goods' privilege and quality mask. */
    public static boolean isFree(FeeSong song) {
        return song != null && !MusicFeeUtils.isPayAlbum(song.getPrivilege(), song.getQualityMask());
    }

    /** The (hi-res) goods are bought: the goods' own buy flag (isBought); no data is not bought. */
    public static boolean isAlbumBought(FeeSong song) {
        return isBought(song);
    }

    /** A VIP quality (MusicFeeUtils.isVipQuality on the quality mask and privilege). */
    public static boolean isVip(MusicFeeInfo info) {
        return info != null && MusicFeeUtils.isVipQuality(info.qualityMask, info.privilege);
    }

    /** A trial song: the parser found a trial part (FeeSong.hasListenPart). */
    public static boolean isTrialSong(FeeSong song) {
        return song != null && song.hasListenPart();
    }

    /** Listen privilege only: it may be heard (hasListenPrivilege) but not downloaded (canDownload). */
    public static boolean isListenOnly(FeeSong song) {
        return hasListenPrivilege(song) && !canDownload(song);
    }

    /** Same as isNeedPay. */
    public static boolean isPayRequired(FeeSong song) {
        return isNeedPay(song);
    }

    /** The album must be bought: an album fee (isAlbumFee) not yet bought. */
    public static boolean needAlbumBuy(FeeSong song) {
        return isAlbumFee(song) && !isBought(song);
    }

    /** The song must be bought on its own: no album fee, but it needs paying (isNeedPay). */
    public static boolean needSingleBuy(FeeSong song) {
        return !isAlbumFee(song) && isNeedPay(song);
    }

    /** How listening is sold, from the server config: 0 (also when absent) by month, 1 by album. */
    public static int getFeeMode() {
        return ConfigManager2.getInstance().getInt(AppConfigKeys.FEE_MODE);
    }

    /**
     * Playable when sold by month: no standard listen fee (isListenFee), or a basic privilege
     * (hasBasicPrivilege) covers it. No data is not playable.
     */
    public static boolean isMonthlyPlayable(FeeSong song) {
        return song != null && (!isListenFee(song) || hasBasicPrivilege(song));
    }

    /**
     * Playable when sold by album: no album fee (isAlbumFee), or the album is bought
     * (isAlbumBought). No data is not playable.
     */
    public static boolean isAlbumPlayable(FeeSong song) {
        return song != null && (!isAlbumFee(song) || isAlbumBought(song));
    }

    /** The goods' fee type asks for nothing: FeeProxy.isFreeFee's rule (type 0 or unset). */
    public static boolean isFreeFee(FeeSong song) {
        return song != null && !isPaidType(song.getFeeType());
    }

    /** The song may be bought on its own: its fee flag allows payment (isPayAllowedByFlag). */
    public static boolean isPayable(FeeSong song) {
        return song != null && isPayAllowedByFlag(song.getFeeFlag());
    }

    /** The single purchase is offered: the song is payable (isPayable). */
    public static boolean isEnable(FeeSong song) {
        return isPayable(song);
    }

    /** The coin purchase of the song is offered: the song is payable (isPayable). */
    public static boolean isCoinBuyAllowed(FeeSong song) {
        return isPayable(song);
    }

    /** A fee type that asks for payment, as isPaidType. */
    public static boolean isFee(int feeType) {
        return isPaidType(feeType);
    }

    /**
     * The song's fee must be asked of the server: every fee type but 0 (free, see isPaidType); the
     * unset marker is asked too, since nothing is known of the song yet.
     */
    public static boolean needsFeeQuery(int feeType) {
        return feeType != 0;
    }

    /**
     * Covers codes 31301 to 31317 and 31401 to 31408; any other code gets the generic message.
     */
    public static String getPayErrorMessage(int errorCode) {
        switch (errorCode) {
            case 31301:
                return "没有找到对应版权";
            case 31302:
                return "版权不在有效期内";
            case 31303:
                return "版权禁止该行为";
            case 31304:
                return "提供的资源信息不正确 ";
            case 31305:
                return "当前包月下载数已用完";
            case 31306:
                return "资源不存在";
            case 31307:
                return "资源不发布";
            case 31308:
                return "不支持vip支付";
            case 31309:
                return "资源免费使用（不用购买）";
            case 31310:
                return "资源已经购买 ";
            case 31311:
                return "该用户未购买音乐包";
            case 31312:
                return "支付金额不足 ";
            case 31313:
                return "歌曲不允许单独购买";
            case 31314:
                return "酷币系统消费失败";
            case 31315:
                return "请求重复";
            case 31316:
                return "订单号重复";
            case 31317:
                return "系统维护中";
            case 31401:
                return "酷币余额不足 ";
            case 31402:
                return "重复订单号";
            case 31403:
                return "业务消费失败 ";
            case 31404:
                return "appstore验证失败";
            case 31405:
                return "订单号不存在 ";
            case 31406:
                return "防止消费扣款并发";
            case 31407:
                return "获取用户信息失败";
            case 31408:
                return "用户不在本机房";
            default:
                return "支付出现问题,未完成购买";
        }
    }

    /**
     * The whole app runs fee-free: MusicFeeHelper.isFreeType, which is never the case in this
     * code, so downloads are never marked free by it.
     */
    public static boolean isFreeMode() {
        return MusicFeeHelper.isFreeType();
    }

    /**
     * A quality code that is charged for: one of the privilege-gated download qualities
     * (QualityPrivilege.isQualityPrivileged).
     */
    public static boolean isPaidCode(int qualityCode) {
        return QualityPrivilege.isQualityPrivileged(qualityCode);
    }

    /** The goods are sold at a paid quality (isPaidCode of its "quality"); no goods count as paid. */
    public static boolean isPaidQuality(FeeSong song) {
        return song == null || isPaidCode(song.getQuality());
    }

    /** The goods can't be had here: isUnplayable (cid -1, the goods this app may not play); no goods can't. */
    public static boolean isUnavailable(FeeSong song) {
        return isUnplayable(song);
    }

    /** Listening is forbidden for the goods (isSpecial: cid -1); no goods are forbidden. */
    public static boolean isRestricted(FeeSong song) {
        return song == null || isSpecial(song);
    }

    /**
     * The goods go to the forbidden path: not playable here (isSpecial) or not published
     * (isAllowed fails); no goods go there too.
     */
    public static boolean needsCopyrightCheck(FeeSong song) {
        return song == null || isSpecial(song) || !isAllowed(song);
    }

    /** The goods may not be downloaded at all: not playable here (isSpecial, cid -1); no goods may not. */
    public static boolean isDownloadForbidden(FeeSong song) {
        return song == null || isSpecial(song);
    }

    /** Some task item's goods are bought (isBought); items without goods count as not bought. */
    public static boolean hasPaidItems(List<FeeTaskItem<DownloadTask>> items) {
        if (items == null) {
            return false;
        }
        for (FeeTaskItem<DownloadTask> item : items) {
            if (item != null && item.getSong() != null && isBought(item.getSong())) {
                return true;
            }
        }
        return false;
    }

    /** Fees apply to the goods: there are goods and the pay V2 master switch is on (MusicFeeHelper.isFeeEnabled). */
    public static boolean isFeeEnabled(FeeSong song) {
        return song != null && MusicFeeHelper.isFeeEnabled();
    }

    /**
     * A fee reply entry that is not stored in the local fee data: one whose status code failed
     * (hasValidStatus is false).
     */
    public static boolean isFiltered(FeeSong song) {
        return !hasValidStatus(song);
    }

    /** The goods carry a basic privilege (hasBasicPrivilege); no goods carry none. */
    public static boolean isPrivilegeSong(FeeSong song) {
        return song != null && hasBasicPrivilege(song);
    }

    /** Copyright keeps the goods back: not published (isAllowed fails); no goods are kept back. */
    public static boolean isCopyrightRestricted(FeeSong song) {
        return song == null || !isAllowed(song);
    }

    /**
     * A song privilege (KGMusic's privilege bits) that holds the VIP privilege: bit 1, the bit
     * MusicFeeUtils.isVipQuality reads as VIP; 0 or less holds none.
     */
    public static boolean isVipPrivilege(int privilege) {
        return privilege > 0 && (privilege & 0x0001) > 0;
    }

    /**
     * A song privilege that keeps the song to VIP members (the download then asks grade 2728,
     * as the queue does for isVipPrivilege): the VIP privilege bit.
     */
    public static boolean isRestricted(int privilege) {
        return isVipPrivilege(privilege);
    }

    /** A queue entry's fee status keeps it from playing: any status sent (0 or less: none, playable). */
    public static boolean isUnplayable(int feeStatus) {
        return feeStatus > 0;
    }

    /** A wrapper's privilege status keeps it from playing (isUnplayable: any status sent). */
    public static boolean isUnavailable(int privilegeStatus) {
        return isUnplayable(privilegeStatus);
    }

    /** A song's fee key: 0 or less is no fee info, which is free. */
    public static boolean isFreeSong(long feeKey) {
        return feeKey <= 0;
    }

    /** A song's fee key says it may be had: a key sent; with none the data can't tell, so not. */
    public static boolean isAvailable(long feeKey) {
        return feeKey > 0;
    }

    /** A fee type that asks nothing: 0 or unset, as isPaidType counts them. */
    public static boolean isFreeSource(long feeType) {
        return feeType == 0 || feeType == FeeStatusStore.unsetIndex;
    }

    /** A fee type that asks for payment (isPaidType). */
    public static boolean isNeedPay(int feeType) {
        return isPaidType(feeType);
    }

    /** The goods are locked to this user: they need paying for (isNeedPay); no goods are locked. */
    public static boolean isLocked(FeeSong song) {
        return isNeedPay(song);
    }

    /** A song's charge info sets a fee limit: hasFeeInfo (0 or less: none). */
    public static boolean hasFeeLimit(int chargeInfo) {
        return hasFeeInfo(chargeInfo);
    }

    /** The charge info keeps the song from playing: it asks for payment (needPay). */
    public static boolean isPlayBlocked(int chargeInfo) {
        return needPay(chargeInfo);
    }

    /**
     * The charge info keeps the song from being downloaded: it asks for payment (needPay) or
     * holds a download fee bit (hasAnyBit4Fee).
     */
    public static boolean isDownloadBlocked(int chargeInfo) {
        return needPay(chargeInfo) || hasAnyBit4Fee(chargeInfo);
    }

    /** The song's fee info asks for payment (needPay). */
    public static boolean isPayType(int feeInfo) {
        return needPay(feeInfo);
    }

    /** The whole song is paid for: an int fee info holds no trial or part marker, so a fee that asks for payment (needPay) counts as full. */
    public static boolean isFullPayType(int feeInfo) {
        return needPay(feeInfo);
    }

    /** The song's privilege has lapsed: an int fee info holds no end time, so a fee that asks for payment (needPay) counts as lapsed. */
    public static boolean isTimeout(int feeInfo) {
        return needPay(feeInfo);
    }

    /** A fee type whose use is limited: every type that asks for payment (isPaidType); a type alone names no lighter limit. */
    public static boolean isLimitedType(int feeType) {
        return isPaidType(feeType);
    }

    /**
     * The fee status stored for a song with only its hash: the fee status table keys songs by
     * hash_albumid, and a song without an album is stored under album "0". Null when none is stored.
     */
    private static com.zaltatro.framework.musicfees.feesmgr.entity.FeeGoodItem queryStoredFee(final String hash) {
        if (TextUtils.isEmpty(hash)) {
            return null;
        }
        final String key = com.zaltatro.framework.musicfees.feesmgr.util.FeeUtil.buildCacheKey(hash, null);
        return FeeStatusStore.queryGood(new com.zaltatro.framework.musicfees.feesmgr.entity.FeeHashItem() {
            @Override
            public String getKey() {
                return key;
            }
        });
    }

    /** A song known by hash asks for payment: its stored fee status is not free; with none stored it does (strict). */
    public static boolean isFeeRequired(String hash) {
        com.zaltatro.framework.musicfees.feesmgr.entity.FeeGoodItem item = queryStoredFee(hash);
        return item == null || !item.isFreeFee();
    }

    /** A song known by hash is kept to VIP members: its stored privilege holds the VIP bit; with none stored it is (strict). */
    public static boolean isVipOnly(String hash) {
        com.zaltatro.framework.musicfees.feesmgr.entity.FeeGoodItem item = queryStoredFee(hash);
        return item == null || isVipPrivilege(item.getPrivilege());
    }

    /** A song with fee info (hasFeeInfo). */
    public static boolean isFeeSong(int feeInfo) {
        return hasFeeInfo(feeInfo);
    }

    /** The fee info holds no privilege that lifts the fee: an int carries none, so a fee that asks for payment (needPay) holds. */
    public static boolean isNoPrivilege(int feeInfo) {
        return needPay(feeInfo);
    }

    /** A local copy kept back by its fee info: it asks for payment (needPay). */
    public static boolean isLocalLimited(int feeInfo) {
        return needPay(feeInfo);
    }

    /** A row hides its local mark when its fee info asks for payment (needPay), as the song lists hide it for a paid fee type. */
    public static boolean isLocalMarkHidden(int feeInfo) {
        return needPay(feeInfo);
    }

    /** The fee info asks for a purchase (needPay). */
    public static boolean needsPurchase(int feeInfo) {
        return needPay(feeInfo);
    }

    /** A charge song: its fee info asks for payment (needPay). */
    public static boolean isChargeSong(int feeInfo) {
        return needPay(feeInfo);
    }

    /** The song is blocked by its fee info: it asks for payment (needPay). */
    public static boolean isFeeBlocked(int feeInfo) {
        return needPay(feeInfo);
    }

    /** The song carries fee info (hasFeeInfo). */
    public static boolean isFeeInfoValid(int feeInfo) {
        return hasFeeInfo(feeInfo);
    }

    /** The fee info restricts the song: it asks for payment (needPay). */
    public static boolean isFeeInfoRestricted(int feeInfo) {
        return needPay(feeInfo);
    }

    /**
     * A cloud song the user owns by its fee info: an int fee info carries no ownership, so only a
     * song without fee info (free) counts.
     */
    public static boolean isCloudOwned(int feeInfo) {
        return !hasFeeInfo(feeInfo);
    }

    /** Bought by its fee info: an int fee info carries no purchase, so not bought. */
    public static boolean isBought(int feeInfo) {
        return false;
    }

    /** A third-party cloud song by its fee info: an int fee info names no source, so not. */
    public static boolean isThirdParty(int feeInfo) {
        return false;
    }

    /** The song privilege forbids the song (isRestricted: the VIP privilege bit keeps it back). */
    public static boolean isForbidden(int privilege) {
        return isRestricted(privilege);
    }

    /** A free code: not a paid quality code (isPaidCode). */
    public static boolean isFreeCode(int code) {
        return !isPaidCode(code);
    }

    /**
     * A VIP may download the song for offline play: a paid fee type (isPaidType) that is not an
     * album purchase (album type 0 or less).
     */
    public static boolean isVipDownloadAllowed(int feeType, int albumType) {
        return isPaidType(feeType) && albumType <= 0;
    }

    /** The privilege asks for the several-step fee dialog: a privilege that is not free (needPay). */
    public static boolean isMultiStepType(int privilege) {
        return needPay(privilege);
    }

    /** Copyright keeps the song back by its privilege: the VIP privilege bit (isRestricted). */
    public static boolean isCopyrightRestricted(int privilege) {
        return isRestricted(privilege);
    }

    /** A chargeable privilege: one that asks for payment (needPay). */
    public static boolean isChargeable(int privilege) {
        return needPay(privilege);
    }

    /** Bought by its privilege: an int privilege carries no purchase, so not bought. */
    public static boolean isPurchased(int privilege) {
        return false;
    }

    /** The track info holds a privilege (MusicFeeUtils.isPrivileged). */
    public static boolean checkPrivilege(int trackInfo) {
        return MusicFeeUtils.isPrivileged(trackInfo);
    }

    /** A blocked category: -1, the value that marks goods this app may not have (as cid -1). */
    public static boolean isCategoryBlocked(int category) {
        return category == -1;
    }

    /** Free to try: the goods carry the trial privilege (hasTrialPrivilege). */
    public static boolean isTrialFree(FeeSong song) {
        return hasTrialPrivilege(song);
    }

    /** A fee that holds while roaming: the goods' payment is blocked (pay block sent) and a fee is required. */
    public static boolean isRoamingFee(FeeSong song) {
        return song != null && song.getPayBlock() > 0 && isFeeRequired(song);
    }

    /** Goods of an album that the music package covers: album goods (type "album") with a pay type. */
    public static boolean isMusicPackAlbum(FeeSong song) {
        return song != null && "album".equalsIgnoreCase(song.getType()) && song.getPayType() > 0;
    }

    /** The goods come with an MV: some related goods of media type "video". */
    public static boolean hasMv(FeeSong song) {
        if (song == null || song.getGoodsList() == null) {
            return false;
        }
        for (FeeSong goods : song.getGoodsList()) {
            if (goods != null && "video".equalsIgnoreCase(goods.getMediaType())) {
                return true;
            }
        }
        return false;
    }

    /** Goods only a VIP may have: the VIP fee (isVipFee) holds. */
    public static boolean isKVipOnly(FeeSong song) {
        return isVipFee(song);
    }

    /** Goods only a higher VIP may have: the lossless fee (isSuperFee) holds. */
    public static boolean isXVipOnly(FeeSong song) {
        return isSuperFee(song);
    }

    /** A music-package ad may show: the goods are not bought and ask for payment (isNeedPay). */
    public static boolean canShowAd(FeeSong song) {
        return song != null && !isBought(song) && isNeedPay(song);
    }

    /** Goods sold only in a batch (album goods, isMusicPackAlbum's album type). */
    public static boolean isBatchOnly(FeeSong song) {
        return song != null && "album".equalsIgnoreCase(song.getType());
    }

    /** A cloud song: goods whose source type is set (the cloud source). */
    public static boolean isCloudSong(FeeSong song) {
        return song != null && song.getSourceType() > 0;
    }

    /** Bought with coins: the goods are bought (isBought) with a pay type sent. */
    public static boolean isKubiBought(FeeSong song) {
        return isBought(song) && song.getPayType() > 0;
    }

    /** Taken while limited-free: the goods are bought (isBought) and marked free (free type). */
    public static boolean isLimitedFreeBought(FeeSong song) {
        return isBought(song) && isFree(song.getFreeType());
    }

    /** A fee request item carries no access answer, so no access. */
    public static boolean hasAccess(MediaItemEntity record) {
        return false;
    }

    /** A fee request item carries no free answer, so not free. */
    public static boolean isFree(MediaItemEntity record) {
        return false;
    }

    /** A fee request item carries no purchase answer, so not bought. */
    public static boolean isPurchased(MediaItemEntity record) {
        return false;
    }

    /** An album request item may be bought: its type is "album". */
    public static boolean isPurchasable(MediaItemEntity record) {
        return record != null && "album".equalsIgnoreCase(record.getType());
    }

    /** The young-mode limit applies to the item: a request item carries no answer, so it does. */
    public static boolean isYoungModeLimited(MediaItemEntity record) {
        return record != null;
    }

    /** The young mode restricts the song: its trans param may not be played (isTransParamAllowed fails). */
    public static boolean isYoungModeRestricted(MusicTransParamEnenty enenty) {
        return !isTransParamAllowed(enenty);
    }

    /** A grey (listen-blocked) fee: the trans param may not be played (isTransParamAllowed fails). */
    public static boolean isGrayFee(MusicTransParamEnenty enenty) {
        return !isTransParamAllowed(enenty);
    }

    /** Notes a local file's fee state (7: its fee data is not valid); the state has no column, so it goes to the log. */
    public static void recordFeeState(String path, int state, String hash) {
        if (DebugLog.isEnabled) {
            DebugLog.d("FeeChecker", "fee state " + state + " for " + hash + " " + path);
        }
    }

    /**
     * True only for the listed codes.
     */
    public static boolean isHandledCode(int select_quality) {
        switch (select_quality) {
            case 3:
            case 4:
            case 8:
            case 14:
            case 15:
            case 18:
            case 1001:
            case 1002:
            case 1003:
            case 1004:
            case 1005:
            case 1006:
            case 1007:
            case 1008:
            case 1009:
            case 1010:
            case 1011:
            case 1016:
                return true;
            default:
                return false;
        }
    }
}
