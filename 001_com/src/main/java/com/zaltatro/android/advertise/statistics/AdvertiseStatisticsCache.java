/*
 * A file-backed cache of ad entities, kept under advertise_statistics.dat, that either uploads
 * exposures or counts them locally. exposeAll picks the path. The online path merges entities into
 * the stored list, uploads it and deletes the file on success, falling back to the offline path on
 * failure. The offline path bumps per-ad counts and saves the list. exposeEntity and writeFile
 * send a single URL to the Countly tracker instead.
 */
package com.zaltatro.android.advertise.statistics;

import android.text.TextUtils;

import cn.com.pridevel.mobile.tracking.api.Countly;

import com.zaltatro.android.advertise.CountlyManager;
import com.zaltatro.android.advertise.protocol.StatisticsSender;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.common.entity.AdEntity;
import com.zaltatro.android.common.entity.AdInfo;
import com.zaltatro.android.splash.core.PersistentListCache;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvertiseStatisticsCache extends PersistentListCache<AdEntity> {

	public static AdvertiseStatisticsCache instance = null;

	private AdvertiseStatisticsCache() {
		super("advertise_statistics.dat");
	}

	/**
	 * Returns the shared cache, creating it when the instance field is still null.
	 */
	public static AdvertiseStatisticsCache readFile() {
		if (instance == null) {
			instance = new AdvertiseStatisticsCache();
		}
		return instance;
	}

	@Override
	protected String serialize(List<AdEntity> entities) throws JSONException {
		JSONArray array = new JSONArray();

		for (AdEntity entity : entities) {
			JSONObject object = new JSONObject();
			object.put("ID", entity.getAdId());
			object.put("TITLE", entity.getTitle());
			object.put("COUNT", entity.getOfflineStatus());
			array.put(object);
		}

		return array.toString();
	}

	@Override
	protected List<AdEntity> deserialize(String content) throws JSONException {
		// Empty or null text yields an empty list, and a missing ID, TITLE or COUNT key makes the
		// JSON getters throw.
		if (TextUtils.isEmpty(content)) {

			if (DebugLog.enabled) {
				DebugLog.log("advertise", "empty list");
			}

			return new ArrayList<AdEntity>(1);
		}

		JSONArray array = new JSONArray(content);

		List<AdEntity> list = new ArrayList<AdEntity>();
		for (int i = 0; i < array.length(); i++) {
			AdEntity entity = new AdEntity();
			JSONObject object = array.getJSONObject(i);
			entity.setAdId(object.getInt("ID"));
			entity.setTitle(object.getString("TITLE"));
			entity.setOfflineStatus(object.getInt("COUNT"));

			list.add(entity);
		}

		return list;
	}

	public void exposeEntity(AdInfo adInfo) {

		String url = adInfo.getDescription();

		if (!TextUtils.isEmpty(url)) {

			int status = PlaybackServiceUtil.getPlayState();
			// The URL is reported only in play states 1, 2 and 3; any other state drops it
			// silently. init runs first and starts the SDK only once.
			if (status == 1 || status == 2 || status == 3) {
				CountlyManager.getInstance().init();
				Countly.sharedInstance().onExpose(url);
				if (DebugLog.enabled) {
					DebugLog.log("advertise", "expose_success");
				}
			}

		}
	}

	public void writeFile(String url) {

		if (!TextUtils.isEmpty(url)) {

			int status = PlaybackServiceUtil.getPlayState();
			if (status == 1 || status == 2 || status == 3) {
				CountlyManager.getInstance().init();
				Countly.sharedInstance().onExpose(url);
				if (DebugLog.enabled) {
					DebugLog.log("advertise", "expose_success");
				}
			}
		}
	}
	
	/**
	 * The online path is taken only when isBlockedByOfflineMode is false and isSendAllowed is true.
	 * Every other case counts offline.
	 */
	public void exposeAll(ArrayList<AdEntity> entities) {

		// The online path needs offline mode not to block traffic and DisplayUtils to report the
		// network available; otherwise the entities are counted offline.
		if (!NetworkUtils.isBlockedByOfflineMode(KGApplication.getContext())
				&& DisplayUtils.isNetworkAvailable(KGApplication.getContext())) {
			exposeOnline(entities);
		} else {
			exposeOffline(entities);
		}
	}

	private void exposeOnline(ArrayList<AdEntity> entities) {

		if (DebugLog.enabled) {
			DebugLog.log("advertise", "onlineExpose()");
		}

		List<AdEntity> entityList = loadList();
		// size is taken before the loop, so entities appended below are not matched again, and two
		// input entities with the same id both get appended.
		int size = entityList.size();
		for (int i = 0; i < entities.size(); i++) {
			boolean flag = false;
			for (int j = 0; j < size; j++) {
				if (entities.get(i).getAdId() == entityList.get(j).getAdId()) {
					entityList.get(j).setOnlineStatus(1);
					flag = true;
					break;
				}
			}

			if (!flag) {
				entities.get(i).setOnlineStatus(1);
				entityList.add(entities.get(i));
			}

		}

		if (DebugLog.enabled) {
			DebugLog.log("advertise", "entityList : " + entityList.toString());
		}

		if (!entityList.isEmpty()) {

			if (uploadList(entityList)) {

				deleteFile();
			} else {

				// On upload failure the passed entities go to exposeOffline, which loads the list
				// again and counts them there.
				exposeOffline(entities);
			}

		}

	}

	private void exposeOffline(ArrayList<AdEntity> entities) {

		if (DebugLog.enabled) {
			DebugLog.log("advertise", "offlineExpose()");
		}

		// Example: a stored id 4 with count 2 and input ids 4 and 9 give id 4 with count 3 and id
		// 9 appended with count 1, then the list is saved.
		List<AdEntity> entityList = loadList();
		int size = entityList.size();
		for (int i = 0; i < entities.size(); i++) {
			boolean flag = false;
			for (int j = 0; j < size; j++) {
				if (entities.get(i).getAdId() == entityList.get(j).getAdId()) {
					// The new count is the stored entity's count plus one.
					// Stored 5 gives 6.
					entityList.get(j).setOfflineStatus(
							entityList.get(j).getOfflineStatus() + 1);
					flag = true;
					break;
				}
			}

			if (!flag) {
				entities.get(i).setOfflineStatus(1);
				entityList.add(entities.get(i));
			}

		}

		if (DebugLog.enabled) {
			DebugLog.log("advertise", "entityList : " + entityList.toString());
		}

		saveList(entityList);
	}

	private boolean uploadList(List<AdEntity> entityList) {
		// Runs the upload on the calling thread with the default request type.
		return new StatisticsSender().send(entityList);
	}
	
	public boolean uploadWithType(List<AdEntity> entityList,int type) {
		return new StatisticsSender().sendWithType(entityList, type);
	}

}
