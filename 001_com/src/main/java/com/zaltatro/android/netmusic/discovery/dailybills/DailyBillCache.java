/*
 * Builds a per-user, per-day file name for caching the daily bill text and writes or reads that
 * text through FileUtils. It also keeps each user's play-counter JSON in DailyBillSettings. The
 * name depends on the current day and on a settings flag, so readCache only finds what saveCache
 * wrote on the same day with the same flag.
 */
package com.zaltatro.android.netmusic.discovery.dailybills;

import android.text.TextUtils;

import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.utils.FileUtils;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DailyBillCache {

	public static final String dbDir = CommonConstants.db;

	/**
	 * enableFallback sets this to true, and nothing in this class clears it.
	 */
	public static boolean fallbackEnabled = false;

	/**
	 * Example: userId 42 with the person FM setting on gives dbDir + "DAILYBILL_42_KG-Rec1_" + the
	 * current day as yyyyMMdd in the default time zone.
	 */
	public static String buildCacheName(long userId) {
		Date date = Calendar.getInstance().getTime();
		boolean enableKRC = AudioSettingsPreferences.getInstance().isEnablePersonFm();
		String dateStr = new SimpleDateFormat("yyyyMMdd").format(date);
		return new StringBuilder(dbDir).append("DAILYBILL").append("_").append(userId).append("_").append("KG-Rec").append(enableKRC?1:0).append("_").append(dateStr).toString();
	}
	
	public static void saveCache(String data, long userId){
		// Null or empty data is skipped, so an earlier file for today is left as it is.
		if(TextUtils.isEmpty(data)){
			return;
		}
		
		final String	cacheName = buildCacheName(userId);
		if(!FileUtils.isFileExist(cacheName)) {
			FileUtils.createFile(cacheName, 0);
		}
		FileUtils.writeBytes(cacheName, data.getBytes());
	}
	
	public static String readCache(long userId) throws UnsupportedEncodingException{
		final String	cacheName = buildCacheName(userId);
		final byte[]	fileData = FileUtils.readBytes(cacheName);
		// A null read becomes an empty string, so callers never get null back.
		if(fileData != null){
			return new String(fileData, "UTF-8");
		}
		return "";
	}
	
	public static void enableFallback() {
		fallbackEnabled = true;
	}

	public static synchronized void saveCounterString(String counterString, long userId) {
		DailyBillSettings.getInstance().putString("KEY_DAILY_BILL_COUNTER" + userId + UserVipHelper.getUserKeySuffix(), counterString);
	}

	/**
	 * Reads under the logged-in user's id, while saveCounterString writes under whatever id it is
	 * given.
	 */
	public static String loadCounterString() {
		return DailyBillSettings.getInstance().getString("KEY_DAILY_BILL_COUNTER" + UserVipHelper.getLoginUserId() + UserVipHelper.getUserKeySuffix(), "");
	}
}
