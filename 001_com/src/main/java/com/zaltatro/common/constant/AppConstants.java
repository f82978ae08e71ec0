package com.zaltatro.common.constant;

/**
 * Files of the run mode pages.
 */
public class AppConstants {

	/** Picture of a gym (indoor) run, shared in place of the route map. */
	public static final String GYM_IMAGE_PATH = CommonConstants.IMAGE_DIR + "gym_image.png";
}
