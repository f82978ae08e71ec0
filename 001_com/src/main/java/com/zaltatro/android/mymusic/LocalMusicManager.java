/*
 * Keeps the app's local-music lists in static fields and rebuilds them from LocalMusicDao
 * according to the sort-type settings. scheduleRefresh posts message 1 to one background
 * HandlerThread. That thread saves any changed weights, then runs refreshLocalAudios, which
 * reloads the song list, rebuilds the song, album and folder groupings, starts album-info matching
 * and a folder check, and broadcasts a change. loadLocalMusic also posts message 3, which checks
 * whether the stored song count differs and sends stats if so. A local BroadcastReceiver turns
 * scan, delete, download and playlist actions into immediate or delayed refreshes. Each new list
 * is built aside and then swapped into its field, with the flag fields guarded by separate locks.
 */
package com.zaltatro.android.mymusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.entity.MusicListHolder;
import com.zaltatro.android.common.entity.SongEntity;
import com.zaltatro.android.mymusic.model2.EditModeEvent;
import com.zaltatro.android.mymusic.event.LocalListScanAllFile;
import com.zaltatro.android.mymusic.localmusic.AlbumMatchChecker;
import com.zaltatro.android.mymusic.localmusic.LocalMusicYearSyncManager;
import com.zaltatro.android.mymusic.localmusic.albummatch.AlbumDetailFetcher;
import com.zaltatro.android.mymusic.model.AlbumDetailInfo;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.filemanager.entity.FileHolder;
import com.zaltatro.common.filemanager.entity.FileHolderType;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.PreferenceUtils;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.framework.database.AlbumInfoDao;
import com.zaltatro.framework.database.LocalMusicDao;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.framework.statistics.LocalMusicStats;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LocalMusicManager {

    /**
     * Supplies pending edits to the list order: scheduleRefresh calls getChangedList only after
     * isDataChanged returns true, and the result travels as msg.obj to be saved as weights and
     * handed to LocalMusicFixer.
     */
    public static interface LocalMusicProvider{
        public boolean isDataChanged();
        public ArrayList<LocalMusic> getChangedList() ;
    }

	/**
	 * Read without a lock by scheduleRefresh, which copies it to a local before use.
	 */
	public static LocalMusicProvider musicProvider;
	public static boolean refreshing;

	private static Handler handler;
	private static AlbumMatchChecker folderChangeMonitor;

	public static final	FileHolder localFileHolder = new FileHolder(FileHolderType.FILE_HOLDER_TYPE_LOCAL.getType(), FileHolderType.FILE_HOLDER_TYPE_LOCAL.getName());
    /**
     * Guards the swap of a freshly built list into localMusicList, albumList or songList, so each
     * new holder is built outside the lock and only the assignment is locked.
     */
    private final static byte[] sortLock = new byte[0];
    /**
     * Replaced wholesale by loadLocalMusic rather than edited in place; scheduleRefresh also uses
     * the current holder as a monitor while it pulls the provider's changed list.
     */
    public static MusicListHolder<LocalMusic> localMusicList = new MusicListHolder<LocalMusic>();
    public static MusicListHolder<SongEntity> albumList = new MusicListHolder<SongEntity>();
    public static MusicListHolder<SongEntity> songList = new MusicListHolder<SongEntity>();
    public static ArrayList<SongEntity> folderEntries = new ArrayList<SongEntity>();
    /**
     * Cleared at the start of refreshLocalAudios and set again only once a non-null list has been
     * loaded and its size saved.
     */
    private static boolean loading = false;
    /**
     * Set to true when the folder-check callback reports a failed match; refreshLocalAudios clears
     * it at its start.
     */
    private static boolean syncing = false;
    private static byte[] loadingLock = new byte[0];
    private static byte[] syncingLock = new byte[0];
    private static boolean ready = false;

    /**
     * Stays -1 until a refresh has loaded a non-null list; after that it holds that list's size,
     * which is also saved to preferences.
     */
    public static Integer localMusicCount=-1;
    public static boolean refreshRequested=false;
    private static final Object stateLock=new Object();
    /**
     * Keeps syncAlbumInfo from starting a second background match while one is running; the
     * background task clears it when it finishes.
     */
    private static boolean albumSyncRunning=false;
    private static boolean receiverRegistered = false;
    public static boolean isReady(){
		synchronized(stateLock){
			return ready;
		}
    }
    public static void setReady(boolean bool){
    	synchronized(stateLock){
    		ready=bool;
    	}
    }
	public static boolean isSyncing() {
		synchronized (syncingLock) {
			return syncing;
		}
	}

	public static void setSyncing(boolean bool) {
		synchronized (syncingLock) {
			syncing = bool;
		}
	}
    public static boolean isLoading() {
		synchronized (loadingLock) {
			return loading;
		}
	}

	public static void setLoading(boolean bool) {
		synchronized (loadingLock) {
			loading = bool;
		}
	}
    public static int getSavedCount(){
    	return SettingPreferences.getInstance().getCurrentLocalaudioSize();
    }

    private static void saveCount(int count){
    	SettingPreferences.getInstance().setCurrentLocalaudioSize(count);
    }

    /**
     * 取出并清除刷新请求标记
     * @return 之前是否有刷新请求
     */
    public static boolean consumeRefreshRequest(){
    	if(refreshRequested){
    		refreshRequested=false;
    		return true;
    	}
    	return false;
    }
    public static void setMusicProvider(LocalMusicProvider musicProvider) {
		synchronized(stateLock){
			LocalMusicManager.musicProvider = musicProvider;
		}
	}

	public static boolean isRefreshing() {
		synchronized(stateLock){
			return refreshing;
		}
	}

	public static void setRefreshing(boolean isRefreshing) {
		synchronized(stateLock){
			LocalMusicManager.refreshing = isRefreshing;
		}
	}

	public static void refreshLocalAudiosNow() {
		// Type 1 reaches loadLocalMusic(1), which refreshes edit mode and broadcasts nothing of
		// its own.
		scheduleRefresh(0, 1);
	}

	public static void refreshLocalAudiosDelayed(long delay) {
		scheduleRefresh(delay, 1);
	}

    /**
     * 刷新本地列表,和更新排序
     *
     * @param delay 延迟时间
     * @param type 类型
     * */
	public static void scheduleRefresh(long delay, int type) {
		if (DebugLog.isDebug)
			DebugLog.log("BLUE", "refreshLocalAudiosInThread " + delay);
        // Only delayed requests raise the flag; a zero-delay refresh leaves it as it is.
        if(delay>0){
            refreshRequested=true;
        }

        ensureHandler();

        // The changed list is fetched on the caller's thread, so the provider's edits are captured
        // when the request is made, not when it runs.
        ArrayList<LocalMusic> localMusicArrayList = null;
        LocalMusicProvider provider = musicProvider;
        if (provider != null && provider.isDataChanged()) {
            synchronized (localMusicList) {
                localMusicArrayList = musicProvider.getChangedList();
            }
        }
		Message msg = handler.obtainMessage();
		msg.what = 1;
		msg.arg1 = type;
		if (null != localMusicArrayList) {
			msg.obj = localMusicArrayList;
		}
		// Coalesces refreshes: an earlier pending message 1 and its changed list are dropped. For
		// example, three calls with delay 1 in quick succession run one refresh, using the last
		// call's type and list.
		handler.removeMessages(1);
		handler.sendMessageDelayed(msg, delay);
	}

    private static void ensureHandler() {
        // The handler and its thread are created once, under stateLock, on first use from
        // scheduleRefresh or loadLocalMusic.
        synchronized (stateLock) {
        if (handler == null) {
            HandlerThread t = new HandlerThread(LocalMusicManager.class.getSimpleName());
            t.start();

			Handler.Callback cb = new Handler.Callback() {
				@Override
				public boolean handleMessage(Message message) {
					switch (message.what)
					{
						case 1:
                            // Weights are saved before the refresh so that sort type 6, which
                            // reads getUserAddedByWeight, sees the new order. The fixer then
                            // receives the same list, which is null when no changes were passed.
                            if (message.obj != null) {
                                LocalMusicDao.saveWeights((ArrayList<LocalMusic>) message.obj);
                            }
		                    refreshLocalAudios(message.arg1);
		                    new LocalMusicFixer().startFixingMusics((ArrayList<LocalMusic>)message.obj);
						break;
						case 3:
							DebugLog.info("wwhLog", "local music has changed ,try to refresh bi");
							// Compares the song count stored in common settings with the size of
							// the list just loaded, and sends local-music stats when they differ
							// or the holder is null.
							int num = CommonSettingPrefs.getInstance().getLocalMusicNum();
							if(localMusicList == null || num != localMusicList.getList().size()){
								LocalMusicStats.sendLocalMusicStats(false, false);
							}
						break;
					}
					// Returning false lets Handler.handleMessage run as well after the callback.
					return false;
				}
			};
			handler = new Handler(t.getLooper(), cb);
		}
        }
	}

	public static void refreshLocalAudiosDefault(){
		refreshLocalAudios(1);
	}

    /**
     * 刷新本地列表
     * @param updateType 加载类型
     */
	public static synchronized void refreshLocalAudios(int updateType){
        // The method is synchronized on the class, so a refresh from the handler thread and a
        // direct call to refreshLocalAudiosDefault never interleave.
        long startTime = System.currentTimeMillis();
		setLoading(false);
		setSyncing(false);

		loadLocalMusic(updateType);

        // This local shadows the static field; it holds the list that loadLocalMusic just swapped
        // in.
        ArrayList<LocalMusic> localMusicList = LocalMusicManager.localMusicList.getList();
        if (localMusicList == null) {
            // On a null list the method stops here, before any derived list is rebuilt and with
            // loading still false.
            return;
        }
        // 保存上次扫描到歌曲的数量
        localMusicCount = localMusicList.size();
        saveCount(localMusicCount);
		setLoading(true);

		LocalMusicYearSyncManager.checkAndUpdatePublishYear(localMusicList);

		MusicListHolder<SongEntity> songEntities = buildSongList();
		boolean mSongSizeChanged = false;
        // Only a change in the number of song groups counts here; the same count with different
        // content does not trigger the edit-mode event.
        if (songList.getList().size() != songEntities.getList().size()) {
			mSongSizeChanged = true;
        }
		songList = songEntities;

		// Must follow the assignment above, because the background match reads songList to collect
		// album ids.
		syncAlbumInfo();

		// Update type 4 forces the edit-mode event even when the group count is unchanged.
		if ((mSongSizeChanged || updateType == 4) && LocalMusicEditModeManager.hasInstance()) {
			EventBus.getDefault().post(new EditModeEvent(2));
		}

		// Creates folderChangeMonitor when absent; without this, startCheck would be called on
		// null the first time.
		initFolderObserver();

		folderChangeMonitor.startCheck();
		albumList = buildAlbumList();
		// Folder entries are reloaded before removeExcludedFolders, which filters them in place.
		folderEntries = LocalMusicDao.getAlbumClassifications(2, 2);

		removeExcludedFolders();
		//通知更新组件UI
		Intent intent = new Intent("com.zaltatro.viper.action.local_audio_change");
		// Tab 0 marks the whole local list as changed; refreshSongList sends tab 1 for the song
		// grouping alone.
		intent.putExtra("change_tab", 0);
		BroadcastUtils.send(intent);

        long endTime = System.currentTimeMillis();
		DebugLog.log("czflocalmusic", "refreshLocalAudios finish size:"
				+ localMusicCount + ",reflesh time:"
				+ (endTime - startTime));
        if (DebugLog.isDebug) {
			DebugLog.log("czflocalmusic",
					"reflesh timestamp:" + System.currentTimeMillis());
		}
	}

	public static void removeExcludedFolders() {
		// The setting holds folder names joined by ':', for example "A:B". For each name, only the
		// first folder entry whose name equals it exactly is removed.
		String resultPaths =
				SettingPreferences.getInstance().getResultCancelPaths();
		if (!TextUtils.isEmpty(resultPaths)){
			String[] array = resultPaths.split(":");
			for (String path : array) {
				for (int i = 0; i < folderEntries.size(); i++) {
					if (folderEntries.get(i).getName().equals(path)) {
						DebugLog.log("TEST", "扫描取消路径:" + path + ","
								+ folderEntries.get(i).getName());
						folderEntries.remove(i);
						break;
					}
				}
			}
		}
	}

	public static void refreshSongList() {
		// Rebuilds only the song grouping; the local list, albums and folders are left as they
		// are.
		songList = buildSongList();
		Intent intent = new Intent("com.zaltatro.viper.action.local_audio_change");
		intent.putExtra("change_tab", 1);
		BroadcastUtils.send(intent);
	}

	public static void reloadFolders() {
		folderEntries = LocalMusicDao.getAlbumClassifications(2, 2);
	}

	public static void reloadLocalList() {
		loadLocalMusic(1);
	}

    /**
     * 更新排序列表，异步
     */
	public static void reorderLocalList() {
		// Type 2 makes loadLocalMusic broadcast the sort-type-changed action with tab 0 once the
		// list is swapped in.
		TaskExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				loadLocalMusic(2);
			}
		});
	}

    /**
     * 更新本地歌曲信息，异步
     */
	public static void updateLocalInfo() {
		// Type 3 makes loadLocalMusic broadcast the info-updated action.
		TaskExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				loadLocalMusic(3);
			}
		});
	}

	public static void sortAlbumsAsync() {
		TaskExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				sortAlbums();
			}
		});
	}

	public static void sortAlbums() {
		// Built outside sortLock; only the field swap holds the lock.
		MusicListHolder<SongEntity> albumList = buildAlbumList();
		synchronized (sortLock) {
			LocalMusicManager.albumList = albumList;
		}
		Intent intent = new Intent(
				"com.zaltatro.viper.action.local_audio_sort_type_changed");
		intent.putExtra("change_tab", 2);
		BroadcastUtils.send(intent);
	}

    /**
     * 重新获取分类列表并且排序
     * */
	private static MusicListHolder<SongEntity> buildAlbumList() {
		MusicListHolder<SongEntity> albumList = new MusicListHolder<SongEntity>();
		// Sort type 8 keeps the DAO's order. Any other value sorts by song count, most first, with
		// the unknown-artist label last. In both cases the entries are indexed with mode 2.
		ArrayList<SongEntity> systemAlbumList =
				LocalMusicDao.getAlbumClassifications(1, 2);
		int sortType = SettingPreferences.getInstance().getLocalAudioSingerSortType();
		if (8 == sortType) {
			albumList.setIndexedList(systemAlbumList, 2);
		} else {
			Collections.sort(systemAlbumList, new AlbumComparator(1));
			albumList.setIndexedList(systemAlbumList, 2);
		}
		return albumList;
	}

	public static void sortSongsAsync() {
		TaskExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				sortSongs();
			}
		});
	}

	private static void sortSongs() {
		MusicListHolder<SongEntity> songList = buildSongList();
		synchronized (sortLock) {
			LocalMusicManager.songList = songList;
		}
		Intent intent = new Intent(
				"com.zaltatro.viper.action.local_audio_sort_type_changed");
		intent.putExtra("change_tab", 1);
		BroadcastUtils.send(intent);
	}

    /**
     * 获取分类列表并且进行排序
     * */
	private static MusicListHolder<SongEntity> buildSongList() {

		MusicListHolder<SongEntity> songList = new MusicListHolder<SongEntity>();
		// Sort type 11 keeps the DAO's order with index mode 3. Type 12 sorts by artist pinyin
		// with index mode 5. Any other value sorts by name pinyin with index mode 3.
		ArrayList<SongEntity> systemSongList =
				LocalMusicDao.getAlbumClassifications(3, 2);
		int sortType = SettingPreferences.getInstance().getLocalAudioAlbumSortType();

		if (11 == sortType) {
			songList.setIndexedList(systemSongList, 3);
		} else if (12 == sortType) {
			Collections.sort(systemSongList, new SongComparator(1));
			songList.setIndexedList(systemSongList, 5);
		} else {
			Collections.sort(systemSongList, new SongComparator(2));
			songList.setIndexedList(systemSongList, 3);
		}
		return songList;
	}

    /**
     * 根据排序类型从数据库加载本地歌曲列表
     * */
	public static void loadLocalMusic(int type) {
		// Type 0, the type used by the receiver's fix, accompaniment and MV actions, skips
		// refreshing edit mode.
		if (LocalMusicEditModeManager.hasInstance() && type != 0) {
			LocalMusicEditModeManager.getInstance().refresh();
		}
		MusicListHolder<LocalMusic> localMusicList = new MusicListHolder<LocalMusic>();

		// The sort-type setting picks the source: 0 gives user-added songs in DAO order, 7 the
		// same list reversed, 2 the most-played list, 6 the custom weights, 1 and every other
		// value an indexed list.
		if (SettingPreferences.getInstance().getLocalAudioSortType() == 0) {
			localMusicList.setList(LocalMusicDao.getUserAddedNotDeleted());
		} else if (7 == SettingPreferences.getInstance().getLocalAudioSortType()) {
			ArrayList<LocalMusic> localMusicsByRecentlyPlayed = LocalMusicDao.getUserAddedNotDeleted();
            Collections.reverse(localMusicsByRecentlyPlayed);
			localMusicList.setList(localMusicsByRecentlyPlayed);
		} else if (2 == SettingPreferences.getInstance().getLocalAudioSortType()) {
			// Switching to play-count order clears the first-play-count-sort flag each time this
			// branch runs.
			SettingPreferences.getInstance().setLocalAudioSortIsFirstPlayCountSort(false);

			ArrayList<LocalMusic> current=LocalMusicManager.localMusicList.getList();

			ArrayList<LocalMusic> newest= LocalMusicDao.getMostPlayedNotDeleted();//重新查询

			/**
			 * 数量一致时，把数据库中的最新信息按 id 同步到当前列表；
			 * 有任何一首在新列表中找不到，就整体换成新列表
			 */
			boolean refresh=true;
			// Updates in place only for type 0 and only when both lists have the same size. k
			// counts the newest entries whose id differs, so k reaching newest.size means the id
			// is missing. For example, current ids [5,9] against newest [9,7]: id 5 matches
			// neither, k becomes 2, and the whole list is replaced.
			if( type==0 && current!=null && newest!=null && current.size()==newest.size()){
				refresh=false;
				for(LocalMusic entry:current){
					int k=0;
					for( LocalMusic entry2:newest){
						if(entry2.getId()!=entry.getId()){
							k++;
							continue;
						}
						entry.setPlayCount(entry2.getPlayCount());
						entry.setKgFile(entry2.getKgFile());
						entry.setSortTime(entry2.getAddTime());
						entry.setPlayDuration(entry2.getPlayDuration());
						entry.setAudioType(entry2.getAudioType());
						entry.setAudioQuality(entry2.getAudioQuality());
						entry.setHash(entry2.getHash());
						// This second setSortTime overwrites the add time set above, so matched
						// entries end up sorted by last play time.
						entry.setSortTime(entry2.getLastPlayTime());
						break;
					}
					if(k==newest.size()) {
						refresh=true;
						break;
					}
				}
			}

			// The refreshing flag is true only when the existing entries were kept and updated in
			// place.
			if(refresh){
				current=newest;
				setRefreshing(false);
			}
			else{
				setRefreshing(true);
			}
			localMusicList.setList(current);
		}
        // 自定义排序
		else if (6 == SettingPreferences.getInstance().getLocalAudioSortType()){

			ArrayList<LocalMusic> customArray;
			// On the first custom sort, saved weights are used if the highest is above 0.
			// Otherwise the current in-memory order, or DAO order when there is none, is saved as
			// the starting weights so that later loads read getUserAddedByWeight.
			if (SettingPreferences.getInstance().isLocalAudioSortIsFirstCustomSort()) {
				SettingPreferences.getInstance().setLocalAudioSortIsFirstCustomSort(false);

				if (LocalMusicDao.getMaxWeight() > 0) {
					customArray = LocalMusicDao.getUserAddedByWeight();
				}
				else {
					if (LocalMusicManager.localMusicList != null && LocalMusicManager.localMusicList.getList() != null) {
						customArray = LocalMusicManager.localMusicList.getList();
					} else {
						customArray = LocalMusicDao.getUserAddedNotDeleted();
					}
				}

				LocalMusicDao.saveWeights(customArray);
			} else {
				customArray = LocalMusicDao.getUserAddedByWeight();
			}
			localMusicList.setList(customArray);
		} else if (1 == SettingPreferences.getInstance().getLocalAudioSortType()) {
			localMusicList.setIndexedList(LocalMusicDao.getUserAddedMusics(1), 1);
		} else {
			localMusicList.setIndexedList(LocalMusicDao.getUserAddedMusics(3), 4);
		}

		// Records in ScanUtil's cache that each entry with a non-empty file path, flagged local,
		// is present.
		scanMissingFiles(localMusicList.getList());
		synchronized (sortLock) {
			LocalMusicManager.localMusicList = localMusicList;
		}
		if (type == 2) {//更新排序列表
			Intent intent = new Intent("com.zaltatro.viper.action.local_audio_sort_type_changed");
			intent.putExtra("change_tab", 0);
			BroadcastUtils.send(intent);
		} else if (type == 3) {//更新歌曲信息
			BroadcastUtils.send(new Intent("com.zaltatro.viper.action.local_audio_info_updated"));
		}

        // Reads the field just swapped in, so the saved top 20 follows the new order.
        saveTop20(LocalMusicManager.localMusicList.getList());
		setReady(true);

		ensureHandler();
		// Any pending count check is replaced, so a burst of loads sends one message 3.
		handler.removeMessages(3);
		handler.sendEmptyMessage(3);
	}

    /**
     * 将列表前20首保存到sp中
     * */
	private static void saveTop20(ArrayList<LocalMusic> localMusicArrayList) {
		// Does nothing for a null or empty list, so the preference keeps its last value.
		if(localMusicArrayList==null||(localMusicArrayList!=null&&localMusicArrayList.size()==0)){
			return;
		}
		// Takes at most 20 entries, each as "hash:displayName" joined by commas with the trailing
		// comma removed. For example, two songs give "h1:A,h2:B".
		int k=20;
		if(localMusicArrayList.size()<k){
			k=localMusicArrayList.size();
		}
		StringBuilder sb=new StringBuilder();
		for(int i=0;i<k;i++){
			LocalMusic entry=localMusicArrayList.get(i);
			sb.append(entry.getHash()).append(":").append(entry.getDisplayName()).append(",");
		}
		sb.deleteCharAt(sb.length()-1);
		DebugLog.log("zhpu_song_save","set : "+sb.toString());
		PreferenceUtils.putString(KGCommonApplication.getContext(),"save_top20_local_music",sb.toString());
	}

	private static void initFolderObserver() {
		// Built once and reused by every refresh. Its callback runs only on a failed match, and
		// then it marks syncing, rebuilds the song grouping and reloads the local list with type
		// 1.
		if (folderChangeMonitor == null) {
			folderChangeMonitor = new AlbumMatchChecker(
					new AlbumMatchChecker.MatchCallback() {
						@Override
						public void onMatchFinished(boolean success) {
							if (!success) {
								setSyncing(true);
								LocalMusicManager.refreshSongList();
								LocalMusicManager.reloadLocalList();
							}
						}
					});
		}
	}

	public static void scanMissingFiles(ArrayList<LocalMusic> localMusicList) {
		// Entries that are null or lack a file path are skipped.
		for (LocalMusic entry : localMusicList) {
			if (null != entry && null != entry.getKgFile()
					&& !TextUtils.isEmpty(entry.getKgFile().getFilePath())
					&& entry.isLocal()) {
				ScanUtil.LocalFlagCache.putLocalFlag(entry.getKgFile().getFilePath(), true);
			}
		}
	}

	private static void syncAlbumInfo() {
		// A second call while a match is in flight returns at once.
		if (albumSyncRunning) {
			return;
		}
		albumSyncRunning = true;
		// Once the preference records that all album info has been matched, the method returns
		// without starting background work.
		if (SettingPreferences.getInstance().hasTotalMatchAlbumInfo()) {
			return;
		}
		TaskExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				if (songList.getList() == null
						|| songList.getList().isEmpty()) {
					albumSyncRunning=false;
					return;
				}
				// Collects each song group's album id, narrowed to int, as the query for
				// AlbumDetailFetcher.
				int[] songIds = new int[songList.getList().size()];
				for (int i = 0; i < songIds.length; i++) {
					songIds[i] = (int) songList.getList().get(i).getAlbumId();
				}
				List<SongEntity> albumList = new ArrayList<SongEntity>();
				AlbumDetailInfo data = AlbumDetailFetcher
						.fetchAlbumDetail(songIds);
				// Only a response with data inserts albums, re-sorts the song groups and records
				// the match as done. On a null response the preference stays unset, so the next
				// refresh tries again.
				if (data != null && data.data != null) {
					for (int i = 0; i < data.data.size(); i++) {
						AlbumDetailInfo.Data d = data.data.get(i);
						SongEntity entry = new SongEntity();
						entry.setAlbumId(d.album_id);
						entry.setAlbumName(d.album_name);
						entry.setPublishDate(d.publish_date);
						entry.setCover(d.sizable_cover);
						entry.setType(1);
						entry.setArtistName(d.author_name);
						albumList.add(entry);
					}
					AlbumInfoDao.insertAlbums(albumList);
					sortSongsAsync();
					SettingPreferences.getInstance().setHasTotalMatchAlbumInfo(true);
				}
				albumSyncRunning = false;
			}
		});
	}

	public static void registerReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		// Each action registered here is handled in onReceive below; this method sets
		// receiverRegistered, which unregisterReceiver checks.
		intentFilter.addAction("com.zaltatro.viper.scan_over");
		intentFilter.addAction("com.zaltatro.viper.local_to_netsong_success");
		intentFilter.addAction("com.zaltatro.viper.update_audio_list");
		intentFilter.addAction("com.zaltatro.viper.update_audio_list");
		intentFilter.addAction("com.zaltatro.viper.delete_audio_over");
		intentFilter.addAction("com.zaltatro.viper.action.download_list_refresh");
		intentFilter.addAction("com.zaltatro.viper.update_playlist");
        intentFilter.addAction("android.intent.action.song.artistname.changed");
        intentFilter.addAction("android.intent.action.PLAYER_REQUIRE_ACCOMPANIMENT");
        intentFilter.addAction("android.intent.action.ACION_PLAYER_REQUEST_MV");
		intentFilter.addAction("com.zaltatro.android.action.fix.record");
		BroadcastUtils.registerLocal(localMusicReceiver, intentFilter);
		receiverRegistered=true;
	}


	private static BroadcastReceiver localMusicReceiver=new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
            // Changes to the library, playlists or artist names refresh at once with type 1.
            if ("com.zaltatro.viper.local_to_netsong_success".equals(action)
					|| "com.zaltatro.viper.update_audio_list".equals(action)
					|| "com.zaltatro.viper.delete_audio_over".equals(action)
					|| "com.zaltatro.viper.action.download_list_refresh".equals(action)
					|| "com.zaltatro.viper.update_playlist".equals(action)
					|| "android.intent.action.song.artistname.changed".equals(action)) {
				LocalMusicManager.refreshLocalAudiosNow();

			} else if("com.zaltatro.viper.scan_over".equals(action)){//扫描完成
				// After a scan the refresh waits 1 ms, which also sets refreshRequested. The
				// song-id count is read directly from the DAO, not from the list, which has not
				// been reloaded yet.
				LocalMusicManager.refreshLocalAudiosDelayed(1);

				int size = LocalMusicDao.getSongIds().size();

				EventBus.getDefault().post(new LocalListScanAllFile(1, size));
				if (DebugLog.isDebug) {
					DebugLog.log("zhpu_scan", "onreceive size ： "+size);
				}

			}else if("com.zaltatro.android.action.fix.record".equals(action)
					|| "android.intent.action.PLAYER_REQUIRE_ACCOMPANIMENT".equals(action)
					|| "android.intent.action.ACION_PLAYER_REQUEST_MV".equals(action)){

				// Type 0 with a 1 ms delay. It reaches loadLocalMusic(0), which skips the
				// edit-mode refresh and, in play-count order, may update entries in place.
				LocalMusicManager.scheduleRefresh(1, 0);
			}
		}

	};

    /**
     * 按名称拼音排序，未知专辑排在最后
     */
	private static class SongComparator implements Comparator {

        String unknownAlbumLabel = "未知专辑";

		/**
		 * 1 compares artist pinyin, name and char type; any other value compares the group's own
		 * name fields.
		 */
		private int sortType;

		public SongComparator(int sortType) {
			this.sortType = sortType;
		}

		@Override
		public int compare(Object o1, Object o2) {
			return compareSongs((SongEntity) o1, (SongEntity) o2);
		}

		public int compareSongs(SongEntity s1, SongEntity s2) {

			// The unknown-album label is checked on getName in both modes, so such entries go
			// after all others.
			if ( unknownAlbumLabel.equals(s1.getName()) ) {
				return 1;
			}
			if ( unknownAlbumLabel.equals(s2.getName())) {
				return -1;
			}

			String pingyin1;
			String pingyin2;
			String name1;
			String name2;
			int pinyinType1;
			int pinyinType2;
			if (1 == sortType) {
				pingyin1 = s1.getArtistPinyin();
				pingyin2 = s2.getArtistPinyin();
				name1 = s1.getArtistName();
				name2 = s2.getArtistName();
				pinyinType1 = s1.getArtistCharType();
				pinyinType2 = s2.getArtistCharType();
			} else {
				pingyin1 = s1.getNamePinyin();
				pingyin2 = s2.getNamePinyin();
				name1 = s1.getName();
				name2 = s2.getName();
				pinyinType1 = s1.getNameCharType();
				pinyinType2 = s2.getNameCharType();
			}
			// An entry without pinyin sorts after one with pinyin; two without pinyin compare as
			// equal.
			if (TextUtils.isEmpty(pingyin1)) {
				if (TextUtils.isEmpty(pingyin2)) {
					return 0;
				}
				return 1;
			}
			if (TextUtils.isEmpty(pingyin2)) {
				return -1;
			}
			// 字符类型未计算时先算出并缓存
			if (pinyinType1 == -1) {
				pinyinType1 = LocalMusicDao.getNameCharType(name1);
				if (1 == sortType) {
					s1.setArtistCharType(pinyinType1);
				} else {
					s1.setNameCharType(pinyinType1);
				}
			}

			if (pinyinType2 == -1) {
				pinyinType2 = LocalMusicDao.getNameCharType(name2);
				if (1 == sortType) {
					s2.setArtistCharType(pinyinType2);
				} else {
					s2.setNameCharType(pinyinType2);
				}
			}
			// The final order is left to LocalMusicDao.compareNames, using the char types filled
			// in above.
			return LocalMusicDao.compareNames(pinyinType1, pinyinType2, name1,
					name2, pingyin1, pingyin2);
		}

	}

    /**
     * 未知歌手／未知专辑排在最后，其余按数量从多到少排序
     */
	private static class AlbumComparator implements Comparator {
		String unknownArtistLabel = "未知歌手";
        String unknownAlbumLabel = "未知专辑";

		/**
		 * 1 sends the unknown-artist label last, 2 sends the unknown-album label last, and any
		 * other value applies no label rule.
		 */
		private int sortType;

		public AlbumComparator(int sortType) {
			this.sortType = sortType;
		}

		@Override
		public int compare(Object o1, Object o2) {
			return compareAlbums((SongEntity) o1, (SongEntity) o2);
		}

		public int compareAlbums(SongEntity s1, SongEntity s2) {

			if (AlbumComparator.this.sortType == 1) {
				if (unknownArtistLabel.equals(s1.getName())) {
					return 1;
				}
				if (unknownArtistLabel
						.equals(s2.getName())) {
					return -1;
				}
			}else if (AlbumComparator.this.sortType == 2) {
				if (unknownAlbumLabel.equals(s1.getName())) {
					return 1;
				}
				if (unknownAlbumLabel
						.equals(s2.getName())) {
					return -1;
				}

			}

			// Larger song counts come first. For example, counts 12 and 5 return -1, so the group
			// with 12 sorts ahead.
			if (s1.getSongCount() < s2.getSongCount()) {
				return 1;
			} else if (s1.getSongCount() > s2.getSongCount()) {
				return -1;
			} else {
				return 0;
			}
		}
	}
	public static void unregisterReceiver(){
		// Unregisters only after registerReceiver has run, and clears the flag so a second call
		// does nothing.
		if(receiverRegistered){
			BroadcastUtils.unregisterReceiver(localMusicReceiver);
			receiverRegistered = false;
		}
	}
}
