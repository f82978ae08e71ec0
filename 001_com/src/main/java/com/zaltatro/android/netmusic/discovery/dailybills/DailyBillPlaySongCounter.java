/*
 * Counts how many songs of the current daily recommendation the logged-in user has played,
 * tracking a played flag for each song hash. changeData starts a new count when the signature or
 * user changes, addData adds more pages' hashes, and count marks a hash as played. Each public
 * call first runs checkUser, which reloads the persisted state when the login user differs. Every
 * change is written as JSON through DailyBillCache on an io thread, and a DailyBillEvent of type 1
 * is posted when the count resets or grows.
 */
package com.zaltatro.android.netmusic.discovery.dailybills;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.fanxing.base.entity.PtcBaseEntity;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class DailyBillPlaySongCounter implements PtcBaseEntity {
	@Expose
	private static volatile DailyBillPlaySongCounter mInstance;
	private int playedNum = 0;
	/**
	 * Maps a song hash to whether it has been counted; only hashes present here can raise
	 * playedNum.
	 */
	private Map<String, Boolean> playMap = new HashMap();
	private int firstPageSize = 0;
	private long userId = 0;
	private String sign = "";

	public int getFirstPageSize() {
		checkUser();
		return firstPageSize;
	}

	public void setFirstPageSize(int firstPageSize) {
		this.firstPageSize = firstPageSize;
	}

	/**
	 * No-argument constructor that lets Gson build the object that load copies fields from.
	 */
	public DailyBillPlaySongCounter() {
	}

	private DailyBillPlaySongCounter(boolean load) {
		load();
	}

	/**
	 * Double-checked locking on the volatile field creates one shared instance and loads its saved
	 * state once.
	 */
	public static DailyBillPlaySongCounter getInstance() {
		if (mInstance == null) {
			synchronized (DailyBillPlaySongCounter.class) {
				if (mInstance == null) {
					mInstance = new DailyBillPlaySongCounter(true);
				}
			}
		}
		return mInstance;
	}

	public void changeData(String sign, List<KGSong> list, int pageSize, long userID) {
		checkUser();
		// Nothing is reset when both sign and user match, so a repeated call with the same
		// recommendation keeps its played flags. A new sign with 20 songs gives 20 false entries
		// and playedNum 0.
		if (!this.sign.equals(sign) || this.userId != userID) {
			playMap.clear();
			for (int i = 0; i < list.size(); i++) {
				playMap.put(list.get(i).getHash(), false);
			}
			this.sign = sign;
			playedNum = 0;
			this.firstPageSize = pageSize;
			this.userId = userID;
			asyncSave();
			EventBus.getDefault().post(new DailyBillEvent(1));
		}
	}

	public void addData(List<KGSong> list, int pageSize, long userID) {
		checkUser();
		for (int i = 0; i < list.size(); i++) {
			// Existing hashes keep their flags, so adding a page never clears a song that was
			// already played.
			if (!playMap.containsKey(list.get(i).getHash())) {
				playMap.put(list.get(i).getHash(), false);
			}
		}
		this.firstPageSize = pageSize;
		this.userId = userID;
		asyncSave();
	}

	private void checkUser(){
		// The current state is saved under the old userId before load replaces the fields with the
		// new login user's saved counter.
		if (UserVipHelper.getLoginUserId() != userId) {
			asyncSave();//切换用户时，保存上一个用户的数据
			load();
		}
	}

	public int getPlayedNum() {
		checkUser();
		return playedNum;
	}

	public void count(String hash) {
		if (TextUtils.isEmpty(hash)) {
			return;
		}
		checkUser();
		// A hash counts only once: calling count twice on one listed hash raises playedNum by 1,
		// and hashes not in the map are ignored, though the state is still saved.
		if (playMap.containsKey(hash) && !playMap.get(hash)) {
			playedNum += 1;
			playMap.put(hash, true);
			EventBus.getDefault().post(new DailyBillEvent(1));
		}
		asyncSave();
	}

	private void load(){
		String counterString = DailyBillCache.loadCounterString();
		DailyBillPlaySongCounter counter = null;
		try {
			Gson gson = new Gson();
			counter = gson.fromJson(counterString, DailyBillPlaySongCounter.class);
		} catch (JsonSyntaxException e) {
			DebugLog.printException(e);
		}
		if (counter != null) {
			this.sign = counter.sign;
			this.playedNum = counter.playedNum;
			this.firstPageSize = counter.firstPageSize;
			this.playMap = counter.playMap;
			this.userId = counter.userId;
		}
	}

	private void asyncSave() {
		// The JSON snapshot and userId are taken on the calling thread before the write is
		// scheduled, and failures are silently dropped.
		final long saveUserId = this.userId;
		// saveCounterString is synchronized, so writes from several io threads run one at a time.
		rx.Observable.just(this.toJson()).subscribeOn(Schedulers.io()).subscribe(new Action1<String>() {
			@Override
			public void call(String s) {
				saveCounter(s);
			}

			public void saveCounter(String json) {
				DailyBillCache.saveCounterString(json, saveUserId);
			}
		}, new Action1<Throwable>() {
			@Override
			public void call(Throwable throwable) {
				handleError(throwable);
			}

			public void handleError(Throwable e) {
			}
		});
	}


	/**
	 * Gson writes every instance field, including the play map and the report fields; the static
	 * mInstance is left out.
	 */
	public String toJson() {
		Gson gson = new Gson();
		return gson.toJson(this);
	}

	private String globalId;
	private boolean needReport;
	private long duration;
	private String reportInfo;
	private int specialId;

	public void report(boolean need, int specialId, String globalId, long duration, String reportInfo) {
		// Duration adds up while globalId stays the same and restarts from the new value when it
		// changes: "g1" for 5 then "g1" for 3 gives 8, then "g2" for 4 gives 4.
		if (TextUtils.isEmpty(this.globalId)) {
			this.duration = 0;
		}
		if (!TextUtils.isEmpty(this.globalId) && !this.globalId.equals(globalId)) {
			boolean lastNeed = this.needReport;
			this.duration = 0;
		}
		this.specialId = specialId;
		this.globalId = globalId;
		this.duration += duration;
		this.reportInfo = reportInfo;
		this.needReport = need;
	}
}
