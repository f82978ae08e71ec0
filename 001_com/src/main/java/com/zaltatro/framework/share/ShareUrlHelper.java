/*
 * Rewrites a share link so its query starts with the signed-in user id and two device identifiers.
 * Any existing query follows them, and a fixed app marker always ends the link; a link with more
 * than one question mark is returned unchanged.
 */
package com.zaltatro.framework.share;

import android.text.TextUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

/**
 * 分享URL更新
 */

public class ShareUrlHelper {

	/**
	 * 追加URL参数
	 */
	public static String appendShareParams(String url) {
		if (TextUtils.isEmpty(url)) {
			return url;
		}
		// Java's split drops trailing empty pieces, so "x?" gives one piece and "a?b?c" gives
		// three, which is sent back untouched.
		String[] params = url.split("\\?");
		if (params == null || params.length > 2 || params.length < 1) {
			return url;
		}
		if (TextUtils.isEmpty(params[0])) {
			return url;
		}
		StringBuilder tmp = new StringBuilder();
		long uid = UserVipHelper.getLoginUserId();
		// A user id of zero or below counts as not logged in, and u= is left out.
		if (uid > 0) {
			tmp.append("u=" + String.valueOf(uid));
		}

		String h1 = DisplayUtils.getDeviceId(KGApplication.getContext());
		if (!TextUtils.isEmpty(h1)) {
			tmp.append(((tmp.length() > 0) ? "&" : "") + "h1=" + h1);
		}
		String h2 = CommonSettingPrefs.getInstance().getUuid();
		if (!TextUtils.isEmpty(h2)) {
			tmp.append(((tmp.length() > 0) ? "&" : "") + "h2=" + h2);
		}
		StringBuilder newUrl = new StringBuilder();
		newUrl.append(params[0]).append('?').append(tmp);
		if (params.length == 2 && !TextUtils.isEmpty(params[1])) {
			if (!params[1].startsWith("&")) {
				newUrl.append("&");
			}
			newUrl.append(params[1]);
		}
		newUrl.append("&app=hifi");
		if (DebugLog.enabled) {
			DebugLog.log("分享url : " + newUrl.toString());
		}
		return newUrl.toString();
	}

}
