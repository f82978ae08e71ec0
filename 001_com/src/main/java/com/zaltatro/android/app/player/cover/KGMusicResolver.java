/*
 * Turns a playback wrapper into a KGMusic for the player. resolveMusic returns the wrapper's own
 * music when it has one. Otherwise, for a local file with a positive file id, it loads the sorted
 * local record. It then either rebuilds that record as a song carrying cloud data, when the file
 * counts as cloud music, or chooses it by its exist status. resolveMusicWithFallback calls
 * resolveMusic first and on null tries the recent-play record, then the cloud file by path. It
 * stamps source and module name, and in free mode a fee flag on paid types.
 */
package com.zaltatro.android.app.player.cover;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.android.musiccloud.bean.MusicCloudFile;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.LocalMusicDao;
import com.zaltatro.framework.database.RecentPlayDao;
import com.zaltatro.framework.musicfees.FeeChecker;
import com.zaltatro.framework.mymusic.cloudtool.CloudToolHelper;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

public class KGMusicResolver {

    /**
     * Returns null for a null wrapper, for one with neither music nor a local file, for a file id
     * of zero or below, for a missing local record, or when the exist status does not lead to an
     * existing song.
     */
    public static KGMusic resolveMusic(KGMusicWrapper wrapper){

        KGMusic tmpMusic = null;
        if (wrapper != null) {
            if (wrapper.hasKGMusic()) {
                return wrapper.getKGMusic();
            } else if (wrapper.hasLocalFile()) {
                if (wrapper.getFileId() <= 0) {
                    return null;
                }
                LocalMusic localMusic = LocalMusicDao.getSortedLocalMusicByFileId(wrapper.getFileId());
                if (localMusic == null)
                    return null;

                // The cloud test looks at the wrapper's own file, but every field copied below
                // comes from the local record found by file id.
                if (MusicCloudManager.getInstance().isCloudMusicByIdOrPath(
                        wrapper.getFile().getCloudId(), wrapper.getFile().getFilePath())) {
                    KGSong song = new KGSong(wrapper.getModuleName());
                    song.setTrackName(localMusic.getTrackName());
                    song.setFilePath(localMusic.getFilePath());
                    song.setSingerName(localMusic.getSingerName());
                    song.setAlbumId(localMusic.getAlbumId());
                    song.setAlbumName(localMusic.getAlbumName());
                    song.setBitrate((int) localMusic.getBitrate());
                    song.setHashValue(localMusic.getHashValue());
                    song.setFileSize((long) (int) localMusic.getFileSize());
                    song.setHash320(localMusic.getHash320());
                    song.setFileSize320((long) (int) localMusic.getFileSize320());
                    song.setHashSq(localMusic.getHashSq());
                    song.setFileSizeSq((long) (int) localMusic.getFileSizeSq());

                    song.setHighHash(localMusic.getHighHash());
                    song.setHighBitrate(localMusic.getHighBitrate());
                    song.setSuperHash(localMusic.getSuperHash());
                    song.setSuperBitrate(localMusic.getSuperBitrate());
                    if(DebugLog.isDebug)
                    {
                        DebugLog.e("KGMusicWrapper", DebugLog.getCallStack());
                        localMusic.getCloudFile();
                    }

                    song.setQualityLevel((int) localMusic.getQualityLevel());
                    song.setSource(wrapper.getSource());
                    // Second cloud check, this time on the local record. When it passes and the
                    // cloud file has info, the cloud hash, size, info and bitrate are added, and
                    // the cloud path replaces the local path set above.
                    if (MusicCloudManager.getInstance().isCloudMusicEntityWithFlag(
                            (KGMusic) localMusic, false)) {
                        MusicCloudFile cloudFile = MusicCloudManager.getInstance()
                                .getCloudFileById(localMusic.getMusicId());
                        if (cloudFile != null && cloudFile.getCloudInfo() != null) {
                            song.setCloudHash(cloudFile.getCloudInfo().getCloudHash());
                            song.setFilePath(cloudFile.getCloudPath());
                            song.setCloudFileSize(cloudFile.getCloudInfo().getCloudFileSize());
                            song.setCloudInfo(cloudFile.getCloudInfo());
                            song.setCloudBitrate(cloudFile.getCloudInfo().getCloudBitrate());

                        }
                    }

                    // The music id is set on the converted object, after conversion, so the result
                    // keeps the local record's id.
                    tmpMusic = song.toKGMusic();
                    tmpMusic.setMusicId(localMusic.getMusicId());

                } else {
                    boolean exist = true;
                    // Status 0 matches the record online and keeps it only if the matched status
                    // becomes 1. Status 1 uses the local record as it is. Status 2 ends with null.
                    // Any other value leaves tmpMusic null, so null is returned too.
                    switch (localMusic.getExistStatus()) {
                        case 0:
                            LocalMusic resolved = CloudToolHelper.matchOnline(localMusic);
                            tmpMusic = resolved;
                            if (resolved.getExistStatus() != 1) {
                                exist = false;
                            }
                            break;
                        case 1:
                            tmpMusic = localMusic;
                            exist = true;
                            break;
                        case 2:
                            exist = false;
                            break;
                    }

                    if (!exist) {
                        return null;
                    }
                }

            }
        }

        return tmpMusic;
    }

    /**
     * Returns null only when resolveMusic and both fallbacks find nothing. The free flag sets fee
     * flag 2728 on paid fee types, both for the primary result and for the recent-play fallback.
     */
    public static KGMusic resolveMusicWithFallback(KGMusicWrapper wrapper,boolean free){

        KGMusic result=resolveMusic(wrapper);
        if(result==null){
            KGMusic recent=null;

            // This check is needed because resolveMusic also returns null when the wrapper is
            // null.
            if(wrapper!=null){
                recent=RecentPlayDao.getRecentPlayMusicByFileId(wrapper.getFileId());
            }

            if(recent!=null){
                // Recent-play records also take the wrapper's display name, which the primary
                // branch does not set.
                recent.setSource(wrapper.getSource());
                recent.setModuleName(wrapper.getModuleName());
                recent.setDisplayName(wrapper.getDisplayName());

                if(free&&FeeChecker.isPaidType(recent.getFeeType())){
                    recent.setFeeFlag(2728);
                }

                result=recent;

            }else if(MusicCloudManager.getInstance().isWrapperCloud(
                    wrapper, false)){
                // The cloud fallback looks up the wrapper's file path and is returned without a
                // source, module name or fee flag being set.
                if (wrapper.hasLocalFile()) {
                    result=MusicCloudManager.getInstance()
                            .getCloudFileByPath(wrapper.getFile().getFilePath());
                }
            }


        }else{
            // The wrapper cannot be null here, because resolveMusic only returns non-null music
            // for a non-null wrapper.
            result.setSource(wrapper.getSource());
            result.setModuleName(wrapper.getModuleName());

            if(free&&FeeChecker.isPaidType(result.getFeeType())){
                result.setFeeFlag(2728);
            }

        }

        return result;
    }

}
