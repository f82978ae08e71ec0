/*
 * Counts the songs in the shared local music list by folder and stores the results in
 * CommonSettingPrefs: a JSON array of per-folder counts, the total song count and the count
 * outside the app-named folder. reportLocalMusicStats drives it, using DailyStatGate keys so the
 * once-a-day steps run only on the first call of each day. The helper counters read the shared
 * lists directly and change nothing.
 */
package com.zaltatro.framework.statistics;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.entity.SongEntity;
import com.zaltatro.android.mymusic.LocalMusicManager;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.scan.AudioScanPaths;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.scan.ScanUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 本地音乐统计数据
 */
public class LocalMusicStats {
	public static void reportLocalMusicStats() {
		countValidSongs();
		getUnknownAlbumCount();
		// shouldReport marks its key as soon as it returns true, so isAfterOneDay is true only on
		// the first call each day; sendLocalMusicStats uses that flag only in its log line.
		sendLocalMusicStats(true, DailyStatGate.shouldReport("currect_time_local_music_other_songs_bi"));
		if(DailyStatGate.shouldReport("currect_time_local_music_bi")){
			removeSongsWithEmptyField();
		}
	}

	@SuppressWarnings("unchecked")
	public static void sendLocalMusicStats(boolean isFirsetTime,boolean isAfterOneDay) {
		ArrayList<LocalMusic> myList = new ArrayList<LocalMusic>(
				LocalMusicManager.localMusicList.getList());

		int localMusicNum = myList.size();
		int thirdMusicNum = 0;
		// With no songs the stored folder info becomes an empty JSON array and both counts become
		// 0, so earlier results don't linger.
		if (localMusicNum == 0) {
			CommonSettingPrefs.getInstance()
					.setLocalOtherMusicFolderInfo(
							new JSONArray().toString());
			CommonSettingPrefs.getInstance().setLocalMusicNum(0);
			CommonSettingPrefs.getInstance()
					.setLocalCompetingProductMusicNum(0);
			return;
		}
		ScanUtil.getInstance(KGCommonApplication.getContext());
		Map<String, String> scanFolders = ScanUtil.getConfigFolders();
		// <文件夹名称，文件夹内歌曲数目>
		Map<String, Integer> folderCounts = new Hashtable<String, Integer>();
		HashSet<String> set;
		try {
			// Any failure reading the second path set, whether a cast, index or null problem,
			// falls back to an empty set; isAppOwnPath then returns false for every path.
			set = (HashSet<String>) AudioScanPaths.getPathSets().get(1);
		} catch (Exception e) {
			set = new HashSet<String>();
		}

		String downloadDefalutFolder = AudioSettingsPreferences.getInstance()
				.getDefaultDownloadFolder();

		for (int i = 0; i < myList.size(); i++) {
			LocalMusic localMusic = myList.get(i);
			if (localMusic == null || localMusic.getFileInfo() == null) {
				continue;
			}
			String filePath = localMusic.getFileInfo().getFilePath();
			if (TextUtils.isEmpty(filePath)) {
				continue;
			}

			// A song counts toward a configured folder only when its full file path is a key of
			// scanFolders; the mapped value is the folder name it is counted under.
			if (scanFolders != null && scanFolders.keySet() != null
					&& scanFolders.keySet().contains(filePath)) {
				String keyFileName = scanFolders.get(filePath);
				if (folderCounts.keySet().contains(keyFileName)) {
					folderCounts.put(keyFileName,
							folderCounts.get(keyFileName) + 1);
				} else {
					folderCounts.put(keyFileName, 1);
				}
			} else if (!isAppOwnPath(filePath, set, downloadDefalutFolder)) {
				String penddingFileName = "其他文件夹";
				if (folderCounts.keySet().contains(penddingFileName)) {
					folderCounts.put(penddingFileName,
							folderCounts.get(penddingFileName) + 1);
				} else {
					folderCounts.put(penddingFileName, 1);
				}
			}
		}
		// Each bucket becomes an object such as {"file":"其他文件夹","cnt":3}; a failing put is logged
		// and that entry is skipped.
		JSONArray jSONArray = new JSONArray();
		for (Map.Entry<String, Integer> entry : folderCounts.entrySet()) {
			try {
				JSONObject jSONObject = new JSONObject();
				jSONObject.put("file", entry.getKey());
				jSONObject.put("cnt", entry.getValue());
				jSONArray.put(jSONObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// thirdMusicNum sums every bucket except the one named exactly like app_name: buckets
			// AppName 5, 其他文件夹 3 and X 2 give 5.
			if (!KGCommonApplication.getContext().getString(R.string.app_name)
					.equals(entry.getKey())) {
				thirdMusicNum += entry.getValue();
			}
		}

		DebugLog.log("localStatLog", "scan finish ,local music num :" + localMusicNum
				+ "-------- third music num :" + thirdMusicNum + "-- send BI:"
				+ isFirsetTime + "----isAfterOneDay :" + isAfterOneDay);
		CommonSettingPrefs.getInstance()
				.setLocalOtherMusicFolderInfo(jSONArray.toString());
		// 本地歌曲总数
		CommonSettingPrefs.getInstance().setLocalMusicNum(localMusicNum);
		// 不在本应用名下文件夹中的歌曲总数
		CommonSettingPrefs.getInstance()
				.setLocalCompetingProductMusicNum(thirdMusicNum);
	}

	// 路径是否位于本应用自己的目录或默认下载目录下
	private static boolean isAppOwnPath(String filePath, HashSet<String> set,
			String downloadFolder) {
		// Checks each root in turn; a path under the download folder decides the result at once,
		// true only when the path equals the folder or continues with "/": folder /sdcard/music
		// matches /sdcard/music/a.mp3 but not /sdcard/music2/a.mp3.
		for (String root : set) {
			if (filePath.startsWith(root.concat("mamusic"))) {
				return true;
			}
			if (filePath.startsWith(root.concat("musicapp"))) {
				return true;
			}
			if (filePath.startsWith(downloadFolder)) {
				int loc = downloadFolder.length();
				return filePath.length() <= loc || "/"
						.equals(filePath.substring(loc, loc + 1));
			}
			if (filePath.startsWith(root + "musicappmusic/")) {
				return true;
			}
		}
		return false;
	}

	public static void removeSongsWithEmptyField() {

		ArrayList<LocalMusic> myList = new ArrayList<LocalMusic>();
		myList.addAll(LocalMusicManager.localMusicList.getList());
		
		ArrayList<LocalMusic> yiChuList = new ArrayList<LocalMusic>();
		for(LocalMusic music:myList){
			if (TextUtils.isEmpty(music.getMusicKey())) {
				yiChuList.add(music);
			}
		}
		myList.removeAll(yiChuList);
	}

	/**
	 * Returns the song count of the first entry whose album name is "未知专辑", skipping null entries,
	 * or 0 when there is none or the list is empty.
	 */
	public static int getUnknownAlbumCount() {
		ArrayList<SongEntity> musicList = LocalMusicManager.songList.getList();
		if (musicList == null || musicList.size() == 0) {
			return 0;
		}

		SongEntity mAlbum;
		int count = 0;
		for (int i = 0; i < musicList.size(); i++) {
			mAlbum = musicList.get(i);
			if (mAlbum == null) {
				continue;
			}
			if ("未知专辑".equals(mAlbum.getAlbumName())) {
				count = mAlbum.getSongCount();
				break;
			}
		}

		return count;
	}

	/**
	 * Counts songs whose singer is not "未知歌手" and that are not excluded; every entry, its file
	 * info and its singer name must be non-null.
	 */
	public static int countValidSongs() {
		ArrayList<LocalMusic> myList = LocalMusicManager.localMusicList.getList();
		if (myList == null || myList.size() == 0) {
			return 0;
		}

		int i = 0;
		int songNum = 0;

		for (i = 0; i < myList.size(); i++) {
			if (myList.get(i).getFileInfo().getSingerName()
					.equals("未知歌手")) {
				
			} else if (myList.get(i).getFileInfo()
					.isExcluded()) {

			} else {
				songNum++;
			}

		}

		return songNum;
	}
}
