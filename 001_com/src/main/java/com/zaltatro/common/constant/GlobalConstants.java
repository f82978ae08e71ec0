package com.zaltatro.common.constant;

/**
 * Files of the radio (FM) pages.
 */
public class GlobalConstants {

	/** Screenshot of the FM play page, shared from the channel detail page. */
	public static final String FM_SHARE_SCREENSHOT_PATH = CommonConstants.SHARE_IMAGE_DIR + "fm_share_screenshot.png";
}
