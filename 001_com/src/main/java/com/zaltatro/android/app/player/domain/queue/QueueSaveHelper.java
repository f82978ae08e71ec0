/*
 * Saves the current playback queue as a playlist. startSave shows a progress dialog through the UI
 * handler and posts START_TASK to a private background HandlerThread. The worker reads the queue.
 * If every entry is cached, it collects their KGMusic objects and posts the add-to-playlist dialog
 * straight away. Otherwise it rebuilds the list from remote entries plus batched database lookups
 * of local file ids, then asks the UI handler to show the dialog. musicList, wrappers and
 * unsupportedCount are written on the worker thread and read on the UI thread after a message is
 * posted.
 */
package com.zaltatro.android.app.player.domain.queue;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.utils.SpecialSongHelper;
import com.zaltatro.common.toast.CustomToast;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.LocalMusicDao;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicModel;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistHelper;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.easytrace.task.MusicActionTask;
import com.zaltatro.viper.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class QueueSaveHelper {

    /**
     * Message codes: START_TASK goes to the worker handler, and the other three go to the UI
     * handler.
     */
    private static final int START_TASK = 0x1111;
    private static final int SHOW_PROGRESS = 0x1121;
    private static final int SHOW_PLAYLIST_DIALOG = 0x1122;
    private static final int DISMISS_PROGRESS = 0x1123;
    private AbsBaseActivity activity;
    private UiHandler uiHandler;
    private HandlerThread workThread = null;
    private WorkHandler workHandler = null;
    private List<KGMusic> musicList = null;
    /**
     * Chooses the value passed to the playlist dialog: true sends 0L and false sends 1L.
     */
    public boolean append;
    private KGMusicWrapper wrappers[] = null;
    private boolean allCached = false;     //标识播放列表的歌曲是否全部缓存(非本地)完成
    private int unsupportedCount = 0;      //不支持操作的歌曲数量(特殊格式)
    public static QueueSaveHelper instance;

    /**
     * Each instance starts its own worker thread, which runs until release calls quit.
     */
    public QueueSaveHelper(AbsBaseActivity activity) {
        this.activity = activity;

        workThread = new HandlerThread("");
        workThread.start();
        workHandler = new WorkHandler(workThread.getLooper());
        uiHandler = new UiHandler(this);
    }


    /**
     * The activity is used only on the first call; later calls return the helper bound to that
     * first activity until release clears the instance.
     */
    public static QueueSaveHelper getInstance(AbsBaseActivity activity) {
        if (instance == null) {
            synchronized (QueueSaveHelper.class) {
                if (instance == null) {
                    instance = new QueueSaveHelper(activity);
                }
            }
        }
        return instance;
    }


    /**
     * Runs on the worker thread. A remote wrapper adds its KGMusic directly. A local special song
     * only raises unsupportedCount, and every other local wrapper has its file id collected for
     * lookup. As a result, remote songs come first in queue order, followed by local songs in
     * batch order.
     */
    private void loadLocalMusics() {
        //加载本地歌曲的工作放到子线程
        List<Long> musicIdsList = new ArrayList<Long>();
        for (int i = 0; i < wrappers.length; i++) {
            if (wrappers[i].isLocal()) {

                //如果是特殊歌曲操作,不支持
                if (SpecialSongHelper.isSpecialWrapper(wrappers[i])) {
                    unsupportedCount++;
                } else {
                    musicIdsList.add(wrappers[i].getFileId());
                }

            } else {
                KGMusic music = wrappers[i].getKGMusic();
                musicList.add(music);
            }
        }

        //每次最多查询 500 条
        int mDataBaseUpperLimit = 500;

        // Number of full 500-id batches. For example, 1203 ids give times 2, which queries [0,500)
        // and [500,1000); the call after the loop then covers [1000,1203).
        int times = musicIdsList.size() / mDataBaseUpperLimit;

        int from = 0;

        for (int i = 0; i < times; i++) {

            int to = (i + 1) * mDataBaseUpperLimit;
            List<? extends KGMusic> list = LocalMusicDao.getLocalMusicsByFileIds(musicIdsList.subList(from, to));

            if (list != null) {
                for (int j = 0; j < list.size(); j++) {
                    musicList.add(list.get(j));
                }
            }
            from = (i + 1) * mDataBaseUpperLimit;
        }
        // Handles whatever is left after the full batches; when the id count is zero or a multiple
        // of 500, this queries an empty sublist.
        List<? extends KGMusic> list = LocalMusicDao.getLocalMusicsByFileIds(musicIdsList.subList(from, musicIdsList.size()));
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                musicList.add(list.get(i));
            }
        }
    }


    /**
     * Every path through START_TASK later posts a dismissal of this progress dialog, either
     * directly or before a dialog is shown.
     */
    public void startSave() {
        //发送消息后弹出一个进度框
        uiHandler.sendEmptyMessage(SHOW_PROGRESS);
        workHandler.sendEmptyMessage(START_TASK);
    }

    /**
     * Read when the playlist dialog is shown on the UI thread, so it should be set before
     * startSave.
     */
    public void setAppend(boolean b) {
        append = b;
    }


    /**
     * Quits the worker looper and drops queued UI messages and runnables, including a pending
     * cached-path dialog. It also clears the singleton, so the next getInstance builds a fresh
     * helper.
     */
    public void release() {
        if (workThread != null)
            workThread.quit();
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        instance = null;
    }

    public class WorkHandler extends Handler {
        public WorkHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case START_TASK: {
                    // A fresh list for each run, so repeated saves do not pile up earlier songs.
                    musicList = new ArrayList<KGMusic>();

                    wrappers = PlaybackServiceUtil.getQueue();

                    // With a missing or empty queue, the worker only dismisses the progress
                    // dialog; nothing is tracked.
                    if (wrappers == null || wrappers.length == 0) {
                        uiHandler.sendEmptyMessage(DISMISS_PROGRESS);
                        return;
                    }
                    // Reset before loadLocalMusics counts special songs, so counts from earlier
                    // runs do not carry over.
                    unsupportedCount = 0;
                    // The scan stops at the first uncached wrapper and clears the songs gathered
                    // so far. For example, a queue of [cached, cached, uncached] adds two songs,
                    // then clears them and leaves allCached false. allCached stays true only when
                    // every wrapper is cached.
                    for (int i = 0; i < wrappers.length; i++) {
                        if (!wrappers[i].isCached()) {
                            allCached = false;
                            musicList.clear();
                            break;
                        } else {
                            allCached = true;
                            musicList.add(wrappers[i].getKGMusic());
                        }
                    }

                    //全部缓存完成，直接弹出添加到歌单的对话框
                    if (allCached) {
                        final CloudMusicModel model = new CloudMusicModel(true, true, null, null, false);
                        model.setSelectionMode(MusicActionTask.SelectionMode.ALl);
                        uiHandler.post(new Runnable() {//一定要让显示dialog 在主线程

                            @Override
                            public void run() {
                                if (activity.isFinishing()) {
                                    return;
                                }
                                CloudPlaylistHelper.getInstance().showAddToPlaylistDialog(activity, musicList, append ? 0L : 1L, null, model);
                                activity.dismissProgressDialog();
                            }
                        });
                    }
                    //有未缓存下来的，则查询本地歌曲(本地歌曲通过fileid 能在手机本地找到)
                    else {
                        long startTime = System.currentTimeMillis();
                        //杜绝阻塞窗口
                        loadLocalMusics();
                        if (DebugLog.isDebug) {
                            DebugLog.d("mkay 播放队列添加歌单耗时 " + (System.currentTimeMillis() - startTime));
                        }
                        //如果该播放队列全部是不支持操作的歌曲，则直接Toast返回
                        if (unsupportedCount == wrappers.length) {
                            uiHandler.sendEmptyMessage(DISMISS_PROGRESS);
                            CustomToast.showIconToastById(activity, -1, R.string.viper_special_format_operation_not_support, 0).show();
                            return;
                        }
                        uiHandler.sendEmptyMessage(SHOW_PLAYLIST_DIALOG);
                    }

                    // Reached on both the cached path and the lookup path, but not on the
                    // empty-queue or all-unsupported exits.
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(activity, EasyTraceIds.CH));

                    if (DebugLog.isDebug) {
                        DebugLog.e("jdoe", "点击队列保存为歌单按钮");
                    }

                }
                break;
                default:
                    break;
            }
        }
    }


    /**
     * Static, holding its owner through a weak reference, so queued messages do not keep the
     * helper alive. Messages are dropped once the helper is gone or its activity is finishing. It
     * uses the looper of the thread that constructs the helper, so getInstance must run on the
     * main thread for the dialogs to appear there.
     */
    private static class UiHandler extends Handler {
        private WeakReference<QueueSaveHelper> ownerRef;

        public UiHandler(QueueSaveHelper owner) {
            ownerRef = new WeakReference<QueueSaveHelper>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            QueueSaveHelper owner = ownerRef.get();
            if(owner == null || owner.activity.isFinishing()){
                return;
            }
            switch (msg.what) {
                case SHOW_PROGRESS:
                    owner.activity.showProgressDialog();
                    break;
                case DISMISS_PROGRESS:
                    owner.activity.dismissProgressDialog();
                    break;
                // Dismisses the progress dialog first, then shows the playlist dialog with the
                // list that loadLocalMusics built.
                case SHOW_PLAYLIST_DIALOG:
                    owner.activity.dismissProgressDialog();
                    CloudMusicModel model = new CloudMusicModel(true, true, null, null, false);
                    model.setSelectionMode(MusicActionTask.SelectionMode.ALl);
                    CloudPlaylistHelper.getInstance().showAddToPlaylistDialog(owner.activity, owner.musicList, owner.append ? 0L : 1L, null, model);
                    break;
                default:
                    break;
            }
        }
    }


}
