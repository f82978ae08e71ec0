/*
 * Maps any of five song entity types onto a new MusicFeeInfo with the six fee fields: album id,
 * privilege, quality mask, album audio id, extra and trans param entity. Fee checks can then read
 * one shape whatever entity they started from. toMusicFeeInfo tests the input against each type in
 * turn and fills the result from that type's getters. Null input, or input of any other type,
 * yields null.
 */
package com.zaltatro.framework.musicfees.privilege;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.musicfees.entity.MusicFeeInfo;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

/**
 * 将KGMusic，KGSong等实体类转换成MusicFeeInfo
 */
public class MusicFeeInfoConverter {

    /**
     *
     * @param origin 待转换的实体
     * @return The transformation result could be null if the input origin's
     * type is not one of KGMusicForUI/KGMusic/KGFile/KGSong/KGMusicWrapper
     */
    public static MusicFeeInfo toMusicFeeInfo(Object origin) {
        // Null input returns null before any type test, so callers must handle a null result from
        // either path.
        if (origin == null) return null;
        // Types are tested in a fixed order and the first match wins, so an object that is an
        // instance of more than one listed type is read through the earliest branch; check this
        // before reordering the tests.
        if (origin instanceof KGMusicForUI) {
            MusicFeeInfo info = new MusicFeeInfo();
            KGMusicForUI music = (KGMusicForUI) origin;
            info.albumID = music.getAlbumID();
            info.privilege = music.getPrivilege();
            info.qualityMask = music.getQualityMask();
            info.albumAudioID = music.getAlbumAudioID();
            info.extra = music.getExtra();
            info.musicTransParamEnenty = music.getMusicTransParamEnenty();
            return info;
        }
        if (origin instanceof KGMusic) {
            MusicFeeInfo info = new MusicFeeInfo();
            KGMusic music = (KGMusic) origin;
            info.albumID = music.getAlbumID();
            info.privilege = music.getPrivilege();
            info.qualityMask = music.getQualityMask();
            info.albumAudioID = music.getAlbumAudioID();
            info.extra = music.getExtra();
            info.musicTransParamEnenty = music.getMusicTransParamEnenty();
            return info;
        }
        if (origin instanceof KGFile) {
            MusicFeeInfo info = new MusicFeeInfo();
            KGFile file = (KGFile) origin;
            info.albumID = file.getAlbumID();
            info.privilege = file.getPrivilege();
            info.qualityMask = file.getQualityMask();
            info.albumAudioID = file.getAlbumAudioID();
            info.extra = file.getExtra();
            info.musicTransParamEnenty = file.getMusicTransParamEnenty();
            return info;
        }
        if (origin instanceof KGSong) {
            MusicFeeInfo info = new MusicFeeInfo();
            KGSong song = (KGSong) origin;
            info.albumID = song.getAlbumID();
            info.privilege = song.getPrivilege();
            info.qualityMask = song.getQualityMask();
            info.albumAudioID = song.getAlbumAudioID();
            info.extra = song.getExtra();
            info.musicTransParamEnenty = song.getMusicTransParamEnenty();
            return info;
        }
        // A wrapper holds either a KGMusic or a KGFile. isKGMusic picks the KGMusic to supply the
        // six fields, and otherwise the KGFile supplies them.
        if (origin instanceof KGMusicWrapper) {
            MusicFeeInfo info = new MusicFeeInfo();
            KGMusicWrapper wrapper = (KGMusicWrapper) origin;
            if (wrapper.isKGMusic()) {
                info.albumAudioID = wrapper.getKGMusic().getAlbumAudioID();
                info.qualityMask = wrapper.getKGMusic().getQualityMask();
                info.privilege = wrapper.getKGMusic().getPrivilege();
                info.albumID = wrapper.getKGMusic().getAlbumID();
                info.extra = wrapper.getKGMusic().getExtra();
                info.musicTransParamEnenty = wrapper.getKGMusic().getMusicTransParamEnenty();
            } else {
                info.albumAudioID = wrapper.getKGFile().getAlbumAudioID();
                info.qualityMask = wrapper.getKGFile().getQualityMask();
                info.privilege = wrapper.getKGFile().getPrivilege();
                info.albumID = wrapper.getKGFile().getAlbumID();
                info.extra = wrapper.getKGFile().getExtra();
                info.musicTransParamEnenty = wrapper.getKGFile().getMusicTransParamEnenty();
            }
            return info;
        }
        // Reached only for an unsupported type. Debug builds log the class name to show what was
        // passed, and null is returned.
        if (DebugLog.isDebug()) {
            DebugLog.e("feeinfo-log", "exception:" + origin.getClass().getName());
        }
        return null;
    }
}
