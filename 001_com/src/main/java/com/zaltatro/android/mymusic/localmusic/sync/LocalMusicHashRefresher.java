/*
 * Uploads the local song list to the cloud for a logged-in user when the stored user upload state
 * lags behind the main list state. syncHashes loads the main state, then on an rx io thread loads
 * the user state, decides whether an upload is due, fills in missing hashes, filters the list,
 * marks the user state as matching the main version with status 297 and queues an UploadTask on
 * LocalListUploadController. The running flag, claimed through synchronized tryStart, keeps two
 * syncs from filling hashes at the same time.
 */
package com.zaltatro.android.mymusic.localmusic.sync;

import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.mymusic.localmusic.LocalMusicFragment;
import com.zaltatro.android.mymusic.localmusic.LocalMusicUtils;
import com.zaltatro.android.mymusic.localmusic.albummatch.LocalMusicEntry;
import com.zaltatro.android.mymusic.localmusic.locallist.AudioListState;
import com.zaltatro.android.mymusic.localmusic.locallist.LocalListUploadController;
import com.zaltatro.android.mymusic.localmusic.locallist.LocalListUtil;
import com.zaltatro.android.mymusic.localmusic.locallist.UploadTask;
import com.zaltatro.android.mymusic.localmusic.locallist.UserUploadState;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.schedulers.Schedulers;

/**
 * 同步上传hash到云上
 */
public class LocalMusicHashRefresher {

    /**
     * Written on the io thread and read by tryStart, hence volatile; true only while hashes are
     * being filled.
     */
    private volatile boolean running = false;
    private LocalMusicFragment fragment;

    public LocalMusicHashRefresher(LocalMusicFragment fragment) {
        this.fragment = fragment;
    }

    public void syncHashes() {
        // Does nothing when no user is logged in.
        if (UserVipHelper.hasLoginUser()) {
            // loadMainState runs on the calling thread because just receives an already computed
            // value; only the subscriber bodies move to the io scheduler.
            rx.Observable.just(LocalListUtil.loadMainState()).subscribeOn(Schedulers.io()).subscribe(new rx.functions.Action1() {
                @Override
                public void call(Object stateObject) {
                    AudioListState mainState = (AudioListState) stateObject;
                    UserUploadState userState = LocalListUtil.loadUserState(UserVipHelper.getUserName(),
                            UserVipHelper.getLoginUserId());

                    // 305: current version already finished, skip re-upload
                    boolean needUpdate = userState != null && mainState != null &&
                            (userState.version < mainState.version || (userState.version == mainState.version
                                    && userState.uploadStatus != 305));
                    if (DebugLog.isDebug) DebugLog.debug("LocalList 2 " + Thread.currentThread().getId());

                    // For example, user version 3 against main 4 syncs, both at 4 with status 297
                    // syncs again, and both at 4 with 305 or user 5 against main 4 does not;
                    // tryStart comes last so the flag is claimed only when everything else allows
                    // the sync.
                    if (needUpdate && DisplayUtils.isNetworkAvailable(getActivity()) && LoginManager.isLoginValid() && tryStart()) {
                        try {
                            running = true;
                            List<LocalMusic> dataList = LocalMusicUtils.getLocalMusicList();
                            if (DebugLog.isDebug) DebugLog.debug("LocalList 排序后状态:" + (dataList==null?"null":dataList.size()));
                            dataList = LocalMusicEntry.completeHashes(dataList, null);
                            // The flag is released right after hashes are filled, so another sync
                            // may start while this one is still filtering and queuing.
                            running=false;

                            if (DebugLog.isDebug) DebugLog.debug("LocalList 补全hash后列表状态:" + (dataList==null?"null":dataList.size()));
                            if (dataList != null && dataList.size() > 0) {
                                ArrayList<LocalMusic> validList = new ArrayList<>();

                                Set<Long> hadIds = new HashSet<>();
                                for (int i = 0; i < dataList.size(); i++) {
                                    LocalMusic m = dataList.get(i);
                                    long id = m.getSongId();
                                    // Keeps only songs with status 1 and only the first song per
                                    // song id, e.g. ids 7, 7, 9 give 7 and 9.
                                    if (m.getStatus() == 1 && !hadIds.contains(id)) {
                                        hadIds.add(id);
                                        validList.add(m);
                                    }
                                    // Caps one upload at 2000 songs; the rest are not sent in this
                                    // pass.
                                    if (validList.size() >= 2000) {
                                        break;
                                    }
                                }
                                hadIds.clear();

                                // Saved before the task is queued and even when nothing passed the
                                // filter; 297 is not 305, so a later call at the same version
                                // still counts as needing an update.
                                userState.version = mainState.version;
                                userState.uploadStatus = 297;
                                LocalListUtil.saveUserState(userState);

                                if (DebugLog.isDebug) DebugLog.debug("LocalList 过滤后列表状态:" + (validList.size()));
                                if (validList.size() > 0) {
                                    LocalListUploadController.getInstance(getActivity()).addTask(new UploadTask(validList, userState));
                                }

                                // Runs even when no task was added here, so tasks already queued
                                // are processed.
                                LocalListUploadController.getInstance(getActivity()).processTasks();
                            }

                        } catch (Exception e) {
                            if (DebugLog.isDebug) DebugLog.debug("LocalList 加入任务失败，终止上传 ");
                            // Any failure while filling, filtering or queuing releases the flag so
                            // a later sync can start.
                            running = false;
                        }
                    }
                }
            }, new rx.functions.Action1(){
                @Override
                public void call(Object o) {
                    if(DebugLog.isDebug)DebugLog.debug("LocalList 发生错误");
                    ((Throwable)o).printStackTrace();
                    // The rx error path also releases the flag.
                    running = false;
                }
            });
        }
    }

    private AbsBaseActivity getActivity() {
        return fragment.getContext();
    }

    /**
     * Synchronized so the check and the set happen as one step; returns false while another sync
     * holds the flag.
     */
    private synchronized boolean tryStart() {
        if (running) {
            return false;
        }
        running = true;
        return true;
    }
}
