/*
 * Checks whether the Weibo package is installed, treating a null activity as installed.
 */
package com.zaltatro.common.share;

import android.app.Activity;

import com.zaltatro.common.utils.ApkInfoReader;

public class WeiboInstallChecker {
	public static boolean isWeiboInstalled(Activity mActivity) {
		if (mActivity == null)
			return true;
		return ApkInfoReader.isAppInstalled(mActivity, "com.sina.weibo");
	}
}
