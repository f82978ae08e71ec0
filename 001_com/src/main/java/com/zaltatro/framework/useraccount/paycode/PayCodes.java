/*
 * Supplies fixed code strings from static methods that each switch on UserVipHelper.getVipLevel().
 * Only getChannelCode lets the level change its result; in the other methods every case leaves the
 * preset value in place, so the lookup runs but never alters what is returned.
 */
package com.zaltatro.framework.useraccount.paycode;

import com.zaltatro.common.environment.UserVipHelper;

/**
 * 支付码的获取
 */
public class PayCodes {

	// 任何环境值下均返回 "6"
	public static String getCodeSix() {
		String code = "6";

		switch (UserVipHelper.getVipLevel()) {
		case 0:

			break;

		case 1:

			break;

		case 2:

			break;

		case 8:

			break;
		case 65530:

			break;

		}

		return code;
	}

	// 环境值为 0 或 65530 时返回 "2"，其余返回 "6"
	public static String getChannelCode() {
		// Any level outside the listed cases, for example 8, keeps this default "6".
		String code = "6";

		switch (UserVipHelper.getVipLevel()) {
		case 0:
			code = "2";
			break;

		case 1:
			code = "6";
			break;

		case 2:
			code = "6";
			break;

		case 3:
			code = "6";
			break;

		case 4:
			code = "6";
			break;
		case 65530:
			code = "2";
			break;

		}

		return code;
	}

	// 任何环境值下均返回 "0"
	public static String getCodeZero() {
		String code = "0";

		switch (UserVipHelper.getVipLevel()) {
		case 0:

			break;

		case 1:

			break;

		case 2:

			break;

		case 8:

			break;
		case 65530:

			break;
		}

		return code;
	}

	// 任何环境值下均返回 "1"
	public static String getCodeOne() {
		String code = "1";

		switch (UserVipHelper.getVipLevel()) {
		case 0:

			break;

		case 1:

			break;

		case 2:

			break;

		case 8:

			break;
		case 65530:

			break;
		}

		return code;
	}

}
