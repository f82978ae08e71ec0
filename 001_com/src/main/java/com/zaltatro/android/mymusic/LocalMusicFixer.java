/*
 * Fills in missing metadata for local songs in the background. startFixingMusics hands its list to
 * an IO thread, which fixes that list when it is a non-empty list of LocalMusic, or otherwise
 * loads every local song from LocalMusicDao and fixes those. fixMusics keeps only songs with an
 * empty cover URL and passes them to CloudToolHelper.fixMusicInfo. A static flag lets
 * startFixingMusics schedule work once per process across all instances.
 */
package com.zaltatro.android.mymusic;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.LocalMusicDao;
import com.zaltatro.framework.mymusic.cloudtool.CloudToolHelper;

import java.util.ArrayList;

import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class LocalMusicFixer {

	/**
	 * Static, so shared by every instance, and set right after the work is scheduled, not when
	 * fixing finishes.
	 */
	private static boolean fixStarted;

	/**
	 * 开始修复音乐
	 * 
	 * @param musics
	 */
	public void startFixingMusics(ArrayList<LocalMusic> musics) {
		if (fixStarted) {
			return;
		}

		rx.Observable.just(musics).subscribeOn(Schedulers.io())
				.subscribe(new Action1<Object>() {
					@Override
					public void call(Object o) {
						processLoaded((ArrayList<LocalMusic>) o);
					}

					private void processLoaded(ArrayList<LocalMusic> objects) {
						if (objects != null && objects instanceof ArrayList
								&& objects.size() > 0
								&& objects.get(0) instanceof LocalMusic) {
							// Errors while fixing a caller's list are swallowed, while
							// fixAllMusics in the else branch runs outside this try.
							try {
								fixMusics(objects);
							} catch (Exception e) {
								// 修复失败时忽略
							}
						} else {
							LocalMusicFixer.this.fixAllMusics();
						}
					}
				});
		fixStarted = true;
	}

	public void fixAllMusics() {
		ArrayList<LocalMusic> allMusic = loadAllMusics();
		fixMusics(allMusic);
	}

	/**
	 * 修复音乐
	 * 
	 * @param fixMusics
	 *            待修复列表
	 */
	public void fixMusics(ArrayList<LocalMusic> fixMusics) {
		if (DebugLog.isDebug) {
			DebugLog.log("log.test", "Start To Fix Musics");
		}

		// 校验传过来的数据
		if (fixMusics == null || fixMusics.size() < 1) {
			if (DebugLog.isDebug) {
				DebugLog.log("log.test", "No Music To Fix");
			}
			return;
		}

		// 筛选需要修复的信息
		ArrayList<LocalMusic> needFixMusics = new ArrayList<LocalMusic>();
		for (LocalMusic mpItem : fixMusics) {
			if (TextUtils.isEmpty(mpItem.getCoverUrl())) {
				needFixMusics.add(mpItem);
			}
		}

		// Called even when no song needs fixing, in which case the list passed is empty.
		CloudToolHelper.fixMusicInfo(needFixMusics);
		if (DebugLog.isDebug)
			DebugLog.log("log.test",
					"Fixed Music. Num(" + needFixMusics.size() + ")");
	}

	/**
	 * 加载全部歌曲
	 * 
	 * @return
	 */
	public ArrayList<LocalMusic> loadAllMusics() {
		return LocalMusicDao.getAllLocalMusics();
	}
}
