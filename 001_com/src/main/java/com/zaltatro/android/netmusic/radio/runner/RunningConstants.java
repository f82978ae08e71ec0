/*
 * Defines where the running-path image is stored inside the common image folder.
 */
package com.zaltatro.android.netmusic.radio.runner;

import com.zaltatro.common.constant.CommonConstants;

public class RunningConstants {

    public final static String IMAGE_PATH = CommonConstants.IMAGE_DIR + "/running_path_image.png";
}
