package com.zaltatro.framework.quality;

import com.zaltatro.framework.musicfees.privilege.QualityPrivilege;

/**
 * Quality rules of the download resume pass.
 */
public class QualityChecker {

    /**
     * A quality that only a signed-in user may download: one of the qualities whose download is
     * privilege-gated (QualityPrivilege.isQualityPrivileged).
     */
    public static boolean isLoginRequired(int quality) {
        return QualityPrivilege.isQualityPrivileged(quality);
    }
}
