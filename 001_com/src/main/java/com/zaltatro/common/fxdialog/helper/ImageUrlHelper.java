package com.zaltatro.common.fxdialog.helper;

import com.zaltatro.fanxing.util.ImageUrlUtils;

/** The address of an anchor's logo at the size the follow lists show it. */
public class ImageUrlHelper {

    private static final String LOGO_SIZE = "100x100";

    public static String getImageUrl(String logo) {
        return ImageUrlUtils.processUserLogo(logo, LOGO_SIZE);
    }
}
