/*
 * Loads, refreshes, deletes and clears the stored history records read through MusicHunterDao.
 * Each operation does its work on an RxJava io thread and reports to a HistoryListener on the main
 * thread. The repository keeps musicList and a derived uiMusicList, which leaves out records
 * without music. deleteSong works on both lists at the same index offsets. release drops the
 * listener, so results that finish later are discarded.
 */
package com.zaltatro.android.audioidentify.history;

import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.MusicHunterRecord;
import com.zaltatro.android.common.subscription.RequestManager;
import com.zaltatro.framework.database.MusicHunterDao;
import com.zaltatro.framework.musicfees.feesmgr.FeesDataUpdater;
import com.zaltatro.framework.scan.ScanUtil;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class HistoryRepository implements HistoryDataSource {

    /**
     * Set to null by release; every main-thread callback checks it first.
     */
    private HistoryListener listener;
    /**
     * Replaced as a whole by each load or refresh on the io thread, then read by the listener on
     * the main thread.
     */
    private ArrayList<MusicHunterRecord> musicList = new ArrayList<MusicHunterRecord>();
    /**
     * Built from musicList by buildUiList. Because it skips records without music, its indexes can
     * be lower than those in musicList.
     */
    private ArrayList<KGMusicForUI> uiMusicList;
    /**
     * Holds every subscription that is started, so release can hand them to taskManager.clear.
     */
    private RequestManager taskManager;
    /**
     * Shared error handler for all operations. A failure in any background step ends the chain
     * without calling the listener.
     */
    private static final Action1<Throwable> IGNORE_ERROR = new Action1<Throwable>() {
        @Override
        public void call(Throwable throwable) {
        }
    };

    public HistoryRepository(HistoryListener listener) {
        this.listener = listener;
        this.taskManager = RequestManager.create();
    }

    /**
     * On the io thread it reads the records, builds the UI list, runs the fees query and marks
     * local copies through ScanUtil. The result is delivered through onDataLoaded.
     */
    @Override
    public void loadHistory() {
        Subscription subscription = Observable.just((Object) null).subscribeOn(Schedulers.io())
                .map(new Func1<Object, Object>() {
                    @Override
                    public Object call(Object obj) {
                        musicList = MusicHunterDao.getSongRecords();
                        uiMusicList = buildUiList(musicList);
                        FeesDataUpdater.newTaskFactory().queryTask(uiMusicList).execute(false);
                        ScanUtil.addMusicsForUi(uiMusicList, false);
                        return null;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object obj) {
                        if (listener != null) {
                            listener.onDataLoaded(musicList, uiMusicList);
                        }
                    }
                }, IGNORE_ERROR);
        taskManager.add(subscription);
    }

    /**
     * Does the same background work as loadHistory but reports through onDataAdded.
     */
    @Override
    public void refreshHistory() {
        Subscription subscription = Observable.just((Object) null).subscribeOn(Schedulers.io())
                .map(new Func1<Object, Object>() {
                    @Override
                    public Object call(Object obj) {
                        musicList = MusicHunterDao.getSongRecords();
                        uiMusicList = buildUiList(musicList);
                        FeesDataUpdater.newTaskFactory().queryTask(uiMusicList).execute(false);
                        ScanUtil.addMusicsForUi(uiMusicList, false);
                        return null;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object obj) {
                        if (listener != null) {
                            listener.onDataAdded(musicList, uiMusicList);
                        }
                    }
                }, IGNORE_ERROR);
        taskManager.add(subscription);
    }

    @Override
    public void deleteSong(long song_id, final int position) {
        // Must follow a completed load, because uiMusicList is assigned only there. position must
        // be valid in musicList.
        Subscription subscription = Observable.just((Object) song_id).subscribeOn(Schedulers.io())
                .map(new Func1() {
                    @Override
                    public Object call(Object obj) {
                        return deleteSongRecord(((Long) obj));
                    }

                    private Object deleteSongRecord(Long songId) {
                        MusicHunterDao.deleteRecordById(songId.longValue());
                        // The UI list skips records without music, so its index is counted here.
                        int uiPosition = 0;
                        // For example, with records A, then B without music, then C, and position
                        // 2: A counts and B does not, so uiPosition is 1, which is C's slot in the
                        // UI list.
                        for (int i = 0; i < position; i++) {
                            if (musicList.get(i).getMusic() != null) {
                                uiPosition++;
                            }
                        }
                        MusicHunterRecord removed = musicList.remove(position);
                        // Only records with music have a UI entry, so removing a record without
                        // music leaves the UI list unchanged.
                        if (removed.getMusic() != null) {
                            uiMusicList.remove(uiPosition);
                        }
                        return null;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object obj) {
                        if (listener != null) {
                            listener.onDataUpdated(musicList,
                                    uiMusicList);
                        }
                    }
                }, IGNORE_ERROR);
        taskManager.add(subscription);
    }

    @Override
    public void clearHistory() {
        // Deletes every stored record, then empties both in-memory lists so that later operations
        // see empty lists.
        Subscription subscription = Observable.just((Object) null).subscribeOn(Schedulers.io())
                .map(new Func1<Object, Object>() {
                    @Override
                    public Object call(Object obj) {
                        MusicHunterDao.clearRecords();
                        musicList.clear();
                        uiMusicList.clear();
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object obj) {
                        if (listener != null) {
                            listener.onHistoryCleared();
                        }
                    }
                }, IGNORE_ERROR);
        taskManager.add(subscription);
    }

    @Override
    public void release() {
        this.listener = null;
        taskManager.clear();
    }

    /**
     * Null input gives an empty list. Records without music are skipped and the rest are wrapped
     * in KGMusicForUI in their original order.
     */
    private ArrayList<KGMusicForUI> buildUiList(ArrayList<MusicHunterRecord> musicList) {
        ArrayList<KGMusicForUI> uiMusicList = new ArrayList<KGMusicForUI>();
        if (musicList != null) {
            for (int i = 0; i < musicList.size(); i++) {
                if (musicList.get(i).getMusic() != null) {
                    uiMusicList.add(new KGMusicForUI(musicList.get(i).getMusic()));
                }
            }
        }
        return uiMusicList;
    }

}
