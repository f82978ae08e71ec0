/*
 * Tracks how often each splash is shown and uploads those counts. Per-splash counters live in a
 * JSON file keyed by splash id. Offline or without network, expose increments the stored offline
 * count. Online, it marks the splash online and tries to upload the whole list, deleting the file
 * on success or falling back to an offline increment on failure. Alongside these counts,
 * third-party monitor URLs are sent through StatisticsManager.
 */
package com.zaltatro.android.splash.expose;

import android.text.TextUtils;

import com.zaltatro.android.advertise.statistics.StatisticsManager;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.splash.core.PersistentListCache;
import com.zaltatro.android.splash.entity.Splash;
import com.zaltatro.android.splash.entity.SplashSummary;
import com.zaltatro.android.splash.statistics.StatisticsSender;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.statistics.tracing.TraceDispatcher;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashExposeRecorder extends PersistentListCache<SplashSummary> {
	public SplashExposeRecorder() {
		super("splash_statistics.dat");
	}
	
	/**
	 * Only splashes that are not empty and have an image URL are counted. On the online path
	 * recordOnlineExpose applies that check itself, so an empty splash can still trigger an upload
	 * of earlier stored counts.
	 */
	public void expose(Splash splash) {
		if (DisplayUtils.isOfflineMode(KGApplication.getContext()) || (!DisplayUtils.isNetworkAvailable(KGApplication.getContext()))) {
			if (!splash.isEmptySplash() && !TextUtils.isEmpty(splash.getImgUrl())) {
				recordOfflineExpose(splash);
			}
		} else {
			recordOnlineExpose(splash);
		}
		if (!splash.isEmptySplash() && !TextUtils.isEmpty(splash.getImgUrl())) {
		 // // 通知admaster展现
		    StatisticsManager.getInstance().record(splash.getAdmasterExposeUrl());

		    DebugLog.debug("splash", "expose admaster url : " + splash.getAdmasterExposeUrl());
		}
		if (isExposable(splash)) {
			reportExposeMonitors(splash);
		}
	}
	
	public void reportClick(Splash splash) {
		if (isExposable(splash)) {
			reportClickMonitors(splash);
		}
	}
	
	/**
	 * Flushes queued normal statistics when the network is available; it does not read the cache
	 * file.
	 */
	public void readFile() {
		if (DisplayUtils.isNetworkAvailable(KGCommonApplication.getContext())) {
			StatisticsManager.getInstance().flushNormal();
		}
	}
	
	private void recordOnlineExpose(Splash splash) {
		if (DebugLog.isDebug) {
			DebugLog.debug("splash", "onlineExpose()");
		}

		boolean found = false;

		List<SplashSummary> list = loadList();
		if (!splash.isEmptySplash() && !TextUtils.isEmpty(splash.getImgUrl())) {
		    for(SplashSummary entity : list) {
		            if (entity.getId() == splash.getId()) {
		                entity.setOnline(1);
		                found = true;
		                break;
		            }
		        }
		        if (!found) {
		            SplashSummary entity = new SplashSummary();
		            entity.setId(splash.getId());
		            entity.setTitle(splash.getTitle());
		            entity.setOnline(1);
		            list.add(entity);
		        }
		}
		
		if (DebugLog.isDebug) {
	        DebugLog.debug("splash", "entityList : " + list.toString());
        }

		// Sends only when there is something to send. After a successful upload the file is
		// deleted, so stored offline counts are not reported twice. A failed upload keeps the file
		// and adds this display as offline.
		if (!list.isEmpty()) {
			if (sendOnline(list)) {
				deleteFile();
			} else {
				recordOfflineExpose(splash);
			}
		}
	}
	
	private boolean sendOnline(List<SplashSummary> entityList) {
		return new StatisticsSender().sendStatistics(entityList);
	}

	private void recordOfflineExpose(Splash splash) {
		if (DebugLog.isDebug) {
			DebugLog.debug("splash", "offlineExpose()");
		}
		boolean found = false;

		List<SplashSummary> list = loadList();
		// Example: stored [{ID 5, COUNT 2}] with splash 5 gives COUNT 3, while splash 7 appends
		// {ID 7, COUNT 1}.
		for (SplashSummary entity : list) {
			if (entity.getId() == splash.getId()) {
				entity.setOffline(entity.getOffline() + 1);
				found = true;
				break;
			}
		}
		if (!found) {
			SplashSummary entity = new SplashSummary();
			entity.setId(splash.getId());
			entity.setTitle(splash.getTitle());
			entity.setOffline(1);
			list.add(entity);
		}

		if (DebugLog.isDebug) {
	        DebugLog.debug("splash", "entityList : " + list.toString());
        }

		saveList(list);
	}

	@Override
	protected String serialize(List<SplashSummary> lists) throws JSONException {
		JSONArray array = new JSONArray();
		for (SplashSummary entity : lists) {
			JSONObject id = new JSONObject();
			id.put("ID", entity.getId());
			id.put("TITLE", entity.getTitle());
			id.put("COUNT", entity.getOffline());
			array.put(id);
		}
		return array.toString();
	}

	@Override
	protected List<SplashSummary> deserialize(String text) throws JSONException {
		// Empty text, which loadList passes for a missing file, becomes an empty list. Malformed
		// JSON or a missing key throws JSONException, which loadList turns into an empty list.
		if (TextUtils.isEmpty(text)) {
			return new ArrayList<SplashSummary>(1);
		}
		
		JSONArray array = new JSONArray(text);
		List<SplashSummary> list = new ArrayList<SplashSummary>();
		for (int i = 0; i < array.length(); i++) {
			SplashSummary entity = new SplashSummary();
			JSONObject id = array.getJSONObject(i);
			entity.setId(id.getInt("ID"));
			entity.setTitle(id.getString("TITLE"));
			entity.setOffline(id.getInt("COUNT"));
			list.add(entity);
		}
		return list;
	}
	
	/**
	 * Monitor reports go only to splashes that are non-null, not empty and in alt mode.
	 */
	private boolean isExposable(Splash splash) {
		if (splash == null) {
			return false;
		}
		
		if (splash.isEmptySplash() || !splash.isAltMode()) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Records each non-empty URL through recordFiltered; empty URLs are skipped but still logged
	 * in debug builds.
	 */
	private void reportExposeMonitors(Splash splash) {
		List<String> urls = splash.getClickUrls();
		for (String url : urls) {
			if (!TextUtils.isEmpty(url)) {
				StatisticsManager.getInstance().recordFiltered(url, false);
			}
			if (DebugLog.isDebug) {
				DebugLog.info("splash", "dongfeng expose monitor url : " + url);
			}
		}
	}
	
	/**
	 * Records each non-empty URL through recordDeferred, then dispatches one trace task tagged
	 * with the splash id.
	 */
	private void reportClickMonitors(Splash splash) {
		List<String> urls = splash.getExposeUrls();
		for (String url : urls) {
			if (!TextUtils.isEmpty(url)) {
				StatisticsManager.getInstance().recordDeferred(url, false);
			}
			if (DebugLog.isDebug) {
				DebugLog.info("splash", "dongfeng click monitor url : " + url);
			}
		}
		TraceDispatcher.runTask(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceIds.SPLASH_CLICK)
				.setSvar1(String.valueOf(splash.getId())));
	}
}
