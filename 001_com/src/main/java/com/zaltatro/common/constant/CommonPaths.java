package com.zaltatro.common.constant;

/**
 * Files that pages write to share them.
 */
public class CommonPaths {

	/** Screenshot of the play page, shared from its detail page. */
	public static final String SCREENSHOT_PATH = CommonConstants.SHARE_IMAGE_DIR + "screenshot.png";
}
