package com.zaltatro.android.mv.quality;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.utils.MvCacheUtils;
import com.zaltatro.android.common.widget.MvSelectDialog;
import com.zaltatro.common.entity.FileFormat;
import com.zaltatro.common.entity.SoundQuality;
import com.zaltatro.common.filemanager.entity.KGFile;

import java.io.File;
import java.util.List;

/**
 * Builds the quality entity of an MV with the cache state of each of its files, and tells whether
 * the file an entity points at is a downloaded copy of that MV. The delete dialogs of the MV
 * favourites use it to find the local files to delete. It reads the database: call it off the
 * main thread where possible.
 */
public class MvSelectHelper {

    private MvSelectHelper() {
    }

    /**
     * The MV's sizes per quality (as MvPresenter.checkDownload fills them) and, per quality, the
     * highest cache state of its stored files. Null for a null MV or one without an MV hash.
     */
    public static MvSelectDialog.MvSelectEntity createEntity(MV mv) {
        if (mv == null || TextUtils.isEmpty(mv.getMvHash())) {
            return null;
        }
        MvSelectDialog.MvSelectEntity entity = new MvSelectDialog.MvSelectEntity();
        entity.title = mv.getMvName();
        entity.leSize = mv.getLeSize();
        entity.sdSize = mv.getSdSize();
        entity.hdSize = mv.getHdSize();
        entity.sqSize = mv.getSqSize();
        entity.rqSize = mv.getRqSize();
        List<KGFile> files = MvCacheUtils.getMvFiles(mv);
        if (files != null) {
            for (KGFile file : files) {
                entity.updateMaxQuality(MvCacheUtils.getCacheState(file, false),
                        SoundQuality.fromValue(file.getQuality()));
            }
        }
        return entity;
    }

    /**
     * The entity's chosen quality has a downloaded file; a local path set on it must exist, and a
     * format set on it must be a video format.
     */
    public static boolean matches(MvSelectDialog.MvSelectEntity entity) {
        if (entity == null || entity.quality == null) {
            return false;
        }
        int state;
        switch (entity.quality) {
            case LE:
                state = entity.leQuality;
                break;
            case SD:
                state = entity.sdQuality;
                break;
            case HD:
                state = entity.hdQuality;
                break;
            case SQ:
                state = entity.sqQuality;
                break;
            case RQ:
                state = entity.rqQuality;
                break;
            default:
                return false;
        }
        if (state != MvCacheUtils.STATE_DOWNLOADED) {
            return false;
        }
        if (entity.localPath != null && !new File(entity.localPath).exists()) {
            return false;
        }
        return entity.format == null || entity.format != FileFormat.UNKNOWN;
    }
}
