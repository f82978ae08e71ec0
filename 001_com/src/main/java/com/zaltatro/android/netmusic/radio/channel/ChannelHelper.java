/*
 * Keeps a once-per-day flag in preferences and loads channel data from files on local storage.
 * isNotToday and markToday work as a pair over the same key and its "_year" twin, so a caller can
 * check the flag, do its daily work, then mark the day. The two channel-class methods both read
 * the same JSON cache file. fetchCachedChannels only parses it into the caller's result, while
 * fetchAndCacheChannels also writes the matched classes to a second file on a worker thread.
 * loadLocalChannels parses recommended channels from a third file into a new list.
 */
package com.zaltatro.android.netmusic.radio.channel;

import com.zaltatro.common.utils.PreferenceUtils;
import com.google.gson.Gson;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ThreadUtil2;
import com.zaltatro.framework.netmusic.radio.RecommendChannelFetcher;
import com.zaltatro.framework.netmusic.channel.model.ChannelClassResult;
import com.zaltatro.framework.netmusic.channelmatch.StreamChannelMatcher;
import com.zaltatro.framework.netmusic.radio.ChannelClassRequester;

import java.util.ArrayList;
import java.util.Calendar;

public class ChannelHelper {

	/**
	 * True when no day was stored under key (-1) or the stored day-of-year or year differs from today's.
	 */
	public static boolean isNotToday(String key){
		int day=PreferenceUtils.getInt(KGCommonApplication.getContext(),key,-1);
		int year=PreferenceUtils.getInt(KGCommonApplication.getContext(),key+"_year",-1);
		Calendar now=Calendar.getInstance();
		int today=now.get(Calendar.DAY_OF_YEAR);
		return day==-1||day!=today||year!=now.get(Calendar.YEAR);
	}

	/**
	 * Stores today's day-of-year (1 to 366) under key, which is the value isNotToday compares
	 * against, and the current year under key + "_year".
	 */
	public static void markToday(String key){
		Calendar now=Calendar.getInstance();
		int today=now.get(Calendar.DAY_OF_YEAR);
		PreferenceUtils.putInt(KGCommonApplication.getContext(),key,today);
		PreferenceUtils.putInt(KGCommonApplication.getContext(),key+"_year",now.get(Calendar.YEAR));
	}

	/**
	 * Fills result from the cache file only when that file exists; otherwise result is left
	 * untouched. If reading fails, json stays empty and the empty string is still passed to the
	 * parser.
	 */
	public static void fetchCachedChannels(String dataFrom, ChannelClassResult result) {
		String cachePath=CommonConstants.CHANNEL_CLASS_CACHE_PATH;
		if (FileUtils.exists(cachePath)) {
			String json = "";
			try {
				json = FileUtils.readText(cachePath, "UTF-8");
			} catch (RuntimeException e) {
				if (DebugLog.DEBUG) {
					e.printStackTrace();
				}
			}
			ChannelClassRequester.parseChannelClasses(json,result,dataFrom,false,0L);
		}
	}

	public static void fetchAndCacheChannels(String dataFrom, final ChannelClassResult result){
		String cachePath=CommonConstants.CHANNEL_CLASS_CACHE_PATH;
		if (FileUtils.exists(cachePath)) {
			String json = "";
			try {
				json = FileUtils.readText(cachePath, "UTF-8");
			} catch (RuntimeException e) {
				if (DebugLog.DEBUG) {
					e.printStackTrace();
				}
			}

			// Matching fills result in place, and the background write below runs only when that
			// produced at least one class.
			StreamChannelMatcher matcher = StreamChannelMatcher.createDefault(json,dataFrom);
			matcher.matchChannels(result,false,0L);
			if(result!=null&&result.classes!=null&&!result.classes.isEmpty()){
				ThreadUtil2.execute(new Runnable() {
					@Override
					public void run() {
						Gson gson=new Gson();
						// This serializes result.classes when the task runs, not when it is
						// submitted, so any change to the list in between is included.
						String json=gson.toJson(result.classes);
						FileUtils.createFile(CommonConstants.CHANNEL_CLASS_LIST_PATH,1);
						FileUtils.writeBytes(CommonConstants.CHANNEL_CLASS_LIST_PATH,json.getBytes());
					}
				});
			}
		}
	}


	/**
	 * Always returns a list, never null. The list is empty when the file is absent. Any exception
	 * or OutOfMemoryError is printed and swallowed, so entries the parser had already added before
	 * a failure are returned as they are.
	 */
	public static ArrayList<Channel> loadLocalChannels(String dataFrom) {
		String path = CommonConstants.RECOMMEND_CHANNEL_PATH;
		ArrayList<Channel> allChannelList = new ArrayList<Channel>();
		try {
			if (DebugLog.DEBUG) {
				DebugLog.debug("推荐电台初始化：地址" + path + " 布尔：" + FileUtils.exists(path));
			}

			if (FileUtils.exists(path)) {
				if (DebugLog.DEBUG) {
					DebugLog.debug("推荐电台初始化：SD卡频道");
				}
				String json = "";
				json = FileUtils.readText(path, "UTF-8");

				RecommendChannelFetcher.parseChannels(json, allChannelList,dataFrom);

			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return allChannelList;
	}
}
