/*
 * Holds two fixed file paths in the lyric guide directory, a video file and its temp name, both
 * resolved once when the class loads.
 */
package com.zaltatro.android.app.deskwidget;

import com.zaltatro.common.constant.CommonConstants;

public class LyricGuidePaths {
    public static final String guideVideoPath = CommonConstants.getDirPath(CommonConstants.DIR_LYRIC_GUIDE) + "/lyric_guide_new.mp4";
    public static final String guideTempPath = CommonConstants.getDirPath(CommonConstants.DIR_LYRIC_GUIDE) + "/lyric_guide_new.temp";
}
