/*
 * Decides whether a download task in the "change_down" category is blocked, which happens when
 * UserVipHelper does not report VIP6. It also builds a string tagged with the high-quality code.
 */
package com.zaltatro.framework.musicfees.vip;

import com.zaltatro.android.common.entity.DownloadTask;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.environment.UserVipHelper;

public class DownloadTaskHelper {
    public static boolean isLoggedIn() {
        return UserVipHelper.isVip6();
    }

    public static boolean isChangeDownloadBlocked(DownloadTask downloadTask) {
        if (downloadTask == null) {
            return false;
        } else {
            String categoryName = downloadTask.getCategory();
            // The comparison ignores case, and a null category does not match, so such a task is
            // not blocked.
            if(!"change_down".equalsIgnoreCase(categoryName)){
                return false;
            }
        }

        return !isLoggedIn();
    }

    public static String appendQualitySuffix(String str) {
        // For example, "abc" becomes "abc_" followed by the QUALITY_HIGH code.
        return str + "_" + AudioQuality.QUALITY_HIGH.getCode();
    }

}
