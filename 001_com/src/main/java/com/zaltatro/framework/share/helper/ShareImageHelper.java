/*
 * Produces image files for web sharing in the cache's sharing folder. Each temp path is named from
 * the current local date and time. Preparing it deletes any file already at that path, and also
 * every file in the folder whose name does not begin with today's date, so only today's images
 * stay. saveShareImage fills that file from a screenshot of the player web view, a base64 string
 * or a custom image path, checked in that order. It returns the file's absolute path, or "" on any
 * failure.
 */
package com.zaltatro.framework.share.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.share.model.ShareCustomContent;
import com.zaltatro.common.useraccount.utils.Base64Utils;
import com.zaltatro.common.utils.CursorUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ImageUtil;
import com.zaltatro.viper.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

public class ShareImageHelper {

	public static String getDateStamp() {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		// Calendar months start at zero, hence the +1; there is no zero padding, so month index 4
		// and day 3 give "<year>_5_3".
		return String.format("%d_%d_%d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE));
	}

	public static String getDateTimeStamp() {
		Calendar cal = Calendar.getInstance(); // 当前日期
		cal.setTimeInMillis(System.currentTimeMillis());
		int year = cal.get(Calendar.YEAR); // 年
		int month = cal.get(Calendar.MONTH) + 1; // 月
		int date = cal.get(Calendar.DATE); // 日
		int hour = cal.get(Calendar.HOUR_OF_DAY); // 时（24小时制）
		int minute = cal.get(Calendar.MINUTE); // 分
		int second = cal.get(Calendar.SECOND); // 秒
		// This stamp begins with the same text as getDateStamp, which lets prepareTempFile keep
		// today's files by name prefix.
		return String.format("%d_%d_%d_%d_%d_%d", year, month, date, hour, minute, second);
	}

	public static String getShareTempImagePath() {
		return getShareTempPath("jpeg");
	}

	public static String getShareTempPath(String postfix) {
		// Gives ".../sharing/<year>_5_3_14_7_9_web_sharing_tmp.jpeg"; two calls within the same
		// second get the same path.
		return CommonConstants.getDirectory(CommonConstants.CACHE_DIR) + "sharing/" + getDateTimeStamp()
				+ "_web_sharing_tmp." + postfix;
	}

	public static File getShareTempFile() {
		return prepareTempFile(getShareTempImagePath());
	}

	private static File prepareTempFile(String path) {
		File file = new File(path);
		if (file.exists() && file.isFile()) {
			file.delete();
		}
		// The parent folder is created before it is listed below and before a FileOutputStream
		// opens the file.
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		String datestamp = getDateStamp();
		if (!TextUtils.isEmpty(datestamp)) {
			File[] files = file.getParentFile().listFiles();
			if (files != null && files.length > 0) {
				for (File expire : files) {
					if (expire.exists() && expire.isFile()) {
						// A file survives only when its name starts with today's stamp, so files
						// from earlier days are removed.
						if (!expire.getName().startsWith(datestamp)) {
							expire.delete();
						}
					}
				}
			}
		}
		return file;
	}

	public static String saveShareImage(Activity context, ShareCustomContent shareCustomContent, String base64,
			boolean isSharePlayer) {
		try {
			File path = getShareTempFile();
			// The player case always takes a screenshot of the web view container and ignores
			// base64 and the custom content.
			if (isSharePlayer) {
				if (saveViewToFile(context, (View) context.findViewById(R.id.ll_felxo_webview), path)) {
					return path.getAbsolutePath();
				} else {
					return "";
				}
			}
			if (!TextUtils.isEmpty(base64)) {
				// A data URI header such as "data:image/png;base64," is cut off so only the
				// encoded payload is decoded.
				int index = base64.indexOf(";base64,");
				if (index >= 0) {
					base64 = base64.substring(index + ";base64,".length());
				}
				byte[] data = Base64Utils.decode(base64);
				FileOutputStream fos = new FileOutputStream(path);
				try {
					fos.write(data);
					fos.flush();
				} finally {
					CursorUtils.closeQuietly(fos);
				}
				return path.getAbsolutePath();
			} else if (!TextUtils.isEmpty(shareCustomContent.getImagePath())) {
				int scrw = DisplayUtils.getScreenWidth(context);
				// The custom image is decoded at screen width, then written as the temp file.
				Bitmap share_pic = ImageUtil.decodeBitmap(shareCustomContent.getImagePath(), scrw);
				if (ImageUtil.writeBitmap(path, share_pic)) {
					return path.getAbsolutePath();
				} else {
					return "";
				}
			} else {
				return "";
			}
		} catch (Exception e) {
			// Any exception, such as a decode or write error, is logged and reported as "".
			DebugLog.logError(e);
			return "";
		}
	}

	public static boolean saveViewToFile(Context context, View view, File path) {
		FileOutputStream fos = null;
		try {
			// Measuring with UNSPECIFIED specs lets the view report its full content size; the old
			// drawing cache is destroyed first so a stale capture is not reused.
			view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			view.destroyDrawingCache();
			view.setDrawingCacheEnabled(true);
			view.buildDrawingCache();
			// getDrawingCache can return null for a view not laid out. That, or a capture shorter
			// than the status bar, makes createBitmap fail into the catch, and false is returned.
			Bitmap totalBitmap = view.getDrawingCache();
			// 裁掉顶部状态栏高度
			Bitmap target = Bitmap.createBitmap(totalBitmap, 0, DisplayUtils.getStatusBarHeight(context),
					totalBitmap.getWidth(), totalBitmap.getHeight() - DisplayUtils.getStatusBarHeight(context));
			if (target == null) {
				return false;
			}
			fos = new FileOutputStream(path);
			// JPEG at quality 100 matches the .jpeg name from getShareTempImagePath; the cropped
			// bitmap is recycled after compressing, and the stream is closed in finally.
			target.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			target.recycle();
			return true;
		} catch (Throwable e) {
		} finally {
			CursorUtils.closeQuietly(fos);
		}
		return false;
	}
}
