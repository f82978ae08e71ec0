/*
 * Answers yes/no questions about fee-free playback and high-quality files. Both fee checks first
 * return false when MusicFeeHelper reports fees off, then require the feature not to be disabled
 * plus one more condition: no QualityPrivilege restriction on an int, or an encrypted file path.
 */
package com.zaltatro.framework.musicfees.privilege;

import android.text.TextUtils;

import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.utils.FileUtils;

public class MusicFeeChecker {
    /**
     * Only i3 reaches QualityPrivilege; the result is true only when fees are on, the feature is
     * enabled and i3 is not restricted.
     */
    public static boolean canPlayWithoutFee(int fee, int i, int i2, int i3) {
        if(!MusicFeeHelper.isFeeEnabled()){
            return false;
        }
        boolean featureEnabled = !MusicFeeHelper.isFeatureDisabled();
        return !QualityPrivilege.isRestricted(i3) && featureEnabled;
    }

    public static boolean isFeeFreeFile(KGFile file) {
        if (file == null) {
            return false;
        } else {
            // A null file returns false; otherwise the path's encryption status goes through
            // isFeeFreeAllowed, so the same global switches apply.
            return isFeeFreeAllowed(FileUtils.isEncrypted(file.getFilePath()));
        }
    }

    // A missing file or path is treated as high quality.
    public static boolean isHighQualityFile(KGFile file) {
        if (file == null) {
            return true;
        } else {
            if (TextUtils.isEmpty(file.getFilePath())) {
                return true;
            }
            // Suffixes are matched case-insensitively on the raw path, so "song.FLAC" or even
            // "xflac" counts. A QUALITY_SUPER code qualifies with any extension, while "song.mp3"
            // with another code returns false.
            if (!(file.getFilePath().toLowerCase().endsWith("flac") || file.getFilePath().toLowerCase().endsWith("kgma") || file.getFilePath().toLowerCase().endsWith("ape") || file.getQualityType() == AudioQuality.QUALITY_SUPER.getCode())) {
                return false;
            }
            return true;
        }
    }

    /**
     * z counts only when fees are on and the feature is not disabled; with fees off, even true
     * gives false.
     */
    public static boolean isFeeFreeAllowed(boolean z) {
        if(!MusicFeeHelper.isFeeEnabled()){
            return false;
        }
        boolean featureEnabled = !MusicFeeHelper.isFeatureDisabled();
        return z && featureEnabled;
    }
}
