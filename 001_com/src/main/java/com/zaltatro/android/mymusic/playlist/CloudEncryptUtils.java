/*
 * Provides static helpers that only act for users who are neither VIP nor in fee-off mode: they
 * mark encrypted songs or files for download again, and they map a playlist name to a favorite
 * code. The list and array helpers skip null or empty input and pass each element to the
 * single-item method, which handles null elements and the fee check itself. The two check/remove
 * methods return early on the same fee condition, and otherwise only log elapsed time when
 * debugging.
 */
package com.zaltatro.android.mymusic.playlist;

import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.KGPlaylistMusic;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.musicfees.privilege.MusicFeeHelper;
import com.zaltatro.framework.scan.FileTypeUtils;

import java.util.List;

public class CloudEncryptUtils {
    /**
     * The list and favorite arguments are not read; in debug builds the logged elapsed time spans
     * only the line above it.
     */
    public static void checkEncryptLocalFiles(List<KGMusicForUI> files, int favorite) {
        if(MusicFeeHelper.isFeeOffOrVip()){
            return;
        }
        long start = System.currentTimeMillis();
        if(DebugLog.isDebug) {
            DebugLog.e("get_local_file_checkEncryptLocalFile", System.currentTimeMillis() - start+"");
        }
    }

    public static void removeEncryptLocalFiles(List<KGPlaylistMusic> files, int favorite) {
        if(MusicFeeHelper.isFeeOffOrVip()){
            return;
        }
        long start = System.currentTimeMillis();
        if(DebugLog.isDebug) {
            DebugLog.e("get_local_file_removeEncryptLocalFile", System.currentTimeMillis() - start+"");
        }
    }

    public static  void forceDownloadFiles(KGFile[] inFiles) {
        if(inFiles == null || inFiles.length < 1) {
            return;
        }
        for (KGFile file : inFiles) {
            forceDownloadFile(file);
        }
    }

    /**
     * The debug log is written before the null and fee checks, so it appears even for calls that
     * change nothing.
     */
    public static void forceDownloadFile(KGFile inFile) {
        if(DebugLog.isDebug) {
            DebugLog.e("CloudMusicEncryptUtils", "checkForceDownload KGFile");
        }
        if(MusicFeeHelper.isFeeOffOrVip() || inFile == null) {
            return;
        }
        // The encryption test here uses the file path's extension, whereas forceDownloadMusic asks
        // the entity itself; download state 0 is written only for encrypted files, and other files
        // keep their state.
        if(FileTypeUtils.hasEncryptedExtension(inFile.getFilePath())) {
            inFile.setDownloadState(0);
        }
    }

    public static void forceDownloadMusics(List<KGMusicForUI> infiles) {
        if(infiles == null || infiles.size() < 1){
            return;
        }
        for (KGMusicForUI file : infiles) {
            forceDownloadMusic(file);
        }
    }

    public static void forceDownloadMusicArray(KGMusicForUI[] infiles) {
        if(infiles == null || infiles.length < 1){
            return;
        }
        for (KGMusicForUI file : infiles) {
            forceDownloadMusic(file);
        }
    }

    public static void forceDownloadMusic(KGMusicForUI inFile) {
        if(DebugLog.isDebug) {
            DebugLog.e("CloudMusicEncryptUtils", "checkForceDownload KGMusicForUI");
        }
        if(MusicFeeHelper.isFeeOffOrVip() || inFile == null) {
            return;
        }
        if(inFile.isEncryptedFile()) {
            inFile.setDownloadState(0);
        }
    }

    /**
     * The two fixed playlist names are tested first, so either name wins over defaultCode; for
     * example, ("默认收藏", 0) gives 1009, not 1011. Any other name gives 1011 when defaultCode is 0
     * and 1010 for every other value.
     */
    public static int resolveFavoriteCode(int defaultCode,String playListName){
        if ("我喜欢".equals(playListName)){
            return 1008;
        }else if ("默认收藏".equals(playListName)){
            return 1009;
        }else if (defaultCode == 0){
            return 1011;
        }
        return  1010;
    }
}
