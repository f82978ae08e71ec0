/*
 * Static lookups over the file database that choose a ringtone source file by hash and quality.
 * Two helpers fill a blank path from the local scan and pick the quality to fetch.
 */
package com.zaltatro.framework.musicfees.task.ringtone;

import android.text.TextUtils;

import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.filemanager.dao.KGFileDao;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.List;

/**
 * 铃声文件帮助类
 */
public class RingtoneFileHelper {
    /**
     * With exactly one record, that file is returned only if it has a local file entry, whatever
     * its quality. With several records, the first non-super one is returned without checking
     * local presence. No records or no match gives null.
     */
    public static KGFile findPlayableFile(String fileHash) {
        List<KGFile> files = KGFileDao.queryByHash(fileHash);
        if (files.size() > 0) {
            // 只有一个文件，不管什么般文件都给返回去
            if (files.size() == 1) {
                // 文件存在就直接可以返回
                if (ScanUtil.hasLocalFileEntry(files.get(0))) {
                    return files.get(0);
                }
            } else {
                // 找出非无损文件即可
                for (KGFile f : files) {
                    if (f.getQuality() != AudioQuality.QUALITY_SUPER.getCode()) {
                        return f;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Unlike findPlayableFile, this never checks whether the file exists locally, even when only
     * one record matches.
     */
    public static KGFile findNonSuperFile(String fileHash) {
        List<KGFile> files = KGFileDao.queryByHash(fileHash);
        if (files.size() > 0) {
            // 找出非无损文件即可
            for (KGFile f : files) {
                if (f.getQuality() != AudioQuality.QUALITY_SUPER.getCode()) {
                    return f;
                }
            }
        }
        return null;
    }

    public static void fillMissingPath(KGFile file) {
        if (TextUtils.isEmpty(file.getFilePath())) {
            // 从本地文件查询可用path
            file.setFilePath(ScanUtil.getLocalPath(file));
        }
    }


    /**
     * Maps the current playback quality, lowering super to high. For example, super becomes
     * QUALITY_HIGH, while any other code passes unchanged through AudioQuality.fromCode.
     */
    public static AudioQuality getRingtoneQuality() {
        int curQuality = PlaybackServiceUtil.getCurrentQuality();
        // 无损统一降低为高品质
        if (curQuality == AudioQuality.QUALITY_SUPER.getCode())
            curQuality = AudioQuality.QUALITY_HIGH.getCode();
        return AudioQuality.fromCode(curQuality);
    }
}
