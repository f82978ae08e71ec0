/*
 * Fetches songs similar to a chosen file, keeps a loading dialog up meanwhile, and then shows a
 * result tip and plays the list. Work moves between two handlers by message code. The handler
 * built on the constructing thread takes codes 3, 4, 6 and 8 and drives the request, the dialog
 * and the result. A worker handler on its own HandlerThread takes codes 5 and 7: it looks up a
 * missing hash and runs the caller's Callback2. The usual order is startSimilarSongs, then
 * optionally 5, then 6, then 8 or a direct request, then 3 and 4. Both threads share the fields
 * songHash, albumId, songs and resultState.
 */
package com.zaltatro.android.mymusic.localmusic;

import android.content.res.Resources;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.app.player.domain.similarsong.SimilarSongPrefs;
import com.zaltatro.android.app.player.domain.similarsong.SimilarSongTips;
import com.zaltatro.android.app.player.domain.similarsong.SimilarSongsApi;
import com.zaltatro.android.app.player.domain.similarsong.SimilarSongsDialog;
import com.zaltatro.android.common.RequestResult;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.kuqun.KuqunPrefs;
import com.zaltatro.common.apm.auto.ApmForegroundModel;
import com.zaltatro.common.apm.auto.net.NetTaskInfo;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.filemanager.dao.KGFileDao;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.network.ipcheck.IpCheckHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.database.LocalMusicDao;
import com.zaltatro.framework.mymusic.cloudtool.CloudToolHelper;
import com.zaltatro.framework.service.SongWrapperUtil;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.path.MediaPathConstants;
import com.zaltatro.viper.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

public class SimilarSongsLoader {
    private Callback2 callback;
    private KGFile currentFile;
    private Handler mainHandler;
    private HandlerThread handlerThread;
    private Handler workerHandler;
    private long dialogStartTime;
    private String imagePath;
    private String cachedKey;
    private SimilarSongsDialog loadingDialog;
    /**
     * Songs from the last response; playSimilarSongs reads them.
     */
    protected KGSong[] songs;
    public String sourceTag;
    private String albumId;
    private AbsBaseActivity activity;
    /**
     * Outcome code: -1 not yet set, 0 success, 1 no data (including a failed hash lookup), 2 error
     * (network failure, empty hash or album id, or a missing resource).
     */
    private int resultState = -1;
    private String songHash;

    /**
     * Held weakly so that a pending message cannot keep the loader alive; once the loader is
     * collected, messages are dropped.
     */
    private static class SimilarSongsHandler extends Handler {
        WeakReference<SimilarSongsLoader> owner;

        public SimilarSongsHandler(SimilarSongsLoader loader) {
            this.owner = new WeakReference<>(loader);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SimilarSongsLoader loader = this.owner.get();
            if (loader == null) {
                return;
            }
            switch (msg.what) {
                case 3:
                    loader.saveNowPlayingInfo();
                    return;
                case 4:
                    loader.showResultToast(msg.arg1);
                    return;
                case 6:
                    loader.prepareRequest();
                    return;
                case 8:
                    loader.requestSimilarSongs();
                    return;
                default:
                    return;
            }
        }
    }

    public SimilarSongsLoader(AbsBaseActivity activity, Callback2 callback) {
        this.activity = activity;
        // The worker handler runs on the thread from obtainLooper; it only reaches mainHandler
        // while handling a message, after construction has finished.
        this.workerHandler = new WorkerHandler(obtainLooper(), this);
        this.mainHandler = new SimilarSongsHandler(this);
        this.callback = callback;
    }

    public SimilarSongsLoader setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
        return this;
    }

    /**
     * Starts the thread once and then reuses it; getLooper blocks until the thread's looper is
     * ready.
     */
    private Looper obtainLooper() {
        if (this.handlerThread == null) {
            this.handlerThread = new HandlerThread("CreateSimilarSongs");
            this.handlerThread.start();
        }
        return this.handlerThread.getLooper();
    }

    /**
     * Clears the hash and album id cached from the previous file, so the next run reads them from
     * the new one.
     */
    public void setFile(KGFile file) {
        this.currentFile = file;
        this.songHash = null;
        this.albumId = null;
        this.cachedKey = null;
    }

    /**
     * Without a dialog, saveNowPlayingInfo does nothing, so no tip or playback follows;
     * dialogStartTime is the start point for the two-second minimum.
     */
    private void showLoadingDialog() {
        AbsBaseActivity absBaseActivity = this.activity;
        if (absBaseActivity == null || absBaseActivity.isFinishing()) {
            return;
        }
        this.loadingDialog = new SimilarSongsDialog(this.activity);
        this.dialogStartTime = System.currentTimeMillis();
        this.loadingDialog.show();
    }

    /**
     * Runs for code 6. An empty hash or album id ends the run with state 2. Otherwise a false from
     * isQueueReplaceable sends the request at once; a true has already posted code 7, so the
     * request follows the callback.
     */
    private void prepareRequest() {
        KGFile file = this.currentFile;
        if (file != null) {
            this.songHash = file.getHash();
            this.albumId = this.currentFile.getAlbumId();
        }
        if (TextUtils.isEmpty(this.songHash) || TextUtils.isEmpty(this.albumId)) {
            this.resultState = 2;
            scheduleResultHandling();
        } else if (!isQueueReplaceable()) {
            requestSimilarSongs();
        }
    }

    private void requestSimilarSongs() {
        String userId = String.valueOf(UserVipHelper.getLoginUserId());
        // Each outcome callback stores a state and posts code 3, except onSongs, which only stores
        // the songs.
        SimilarSongsApi.with(this.activity).requestSimilar(this.songHash, this.albumId, userId, 30L, new SimilarSongsApi.Callback() {
            @Override
            public void onNetError(NetTaskInfo info, RequestResult result) {
                // Both failure paths record a failed statistic under model 42212 before setting
                // state 2 for a network error or 1 for no data.
                SimilarSongsLoader.this.reportStatistics("42212", false, info, result);
                SimilarSongsLoader.this.resultState = 2;
                SimilarSongsLoader.this.scheduleResultHandling();
            }

            @Override
            public void onNoData(NetTaskInfo info, RequestResult result) {
                SimilarSongsLoader.this.reportStatistics("42212", false, info, result);
                SimilarSongsLoader.this.resultState = 1;
                SimilarSongsLoader.this.scheduleResultHandling();
            }

            @Override
            public void onSuccess() {
                // State 0 leads to playback, which uses whatever songs onSongs stored.
                SimilarSongsLoader.this.resultState = 0;
                SimilarSongsLoader.this.scheduleResultHandling();
            }

            @Override
            public void onSongs(KGSong[] songs) {
                // A stat path, built from sourceTag plus a fixed segment, is applied only when
                // both the songs and sourceTag are present; each song also gets the source file's
                // hash.
                SimilarSongsLoader.this.reportStatistics("42212", true, null, null);
                SimilarSongsLoader similarSongsLoader = SimilarSongsLoader.this;
                similarSongsLoader.songs = songs;
                if (similarSongsLoader.songs == null || TextUtils.isEmpty(SimilarSongsLoader.this.sourceTag)) {
                    return;
                }
                String childPath = MediaPathConstants.newPathBuilder().addSegment(SimilarSongsLoader.this.sourceTag).addSegment("相似歌曲").toString();
                int length = SimilarSongsLoader.this.songs.length;
                for (int i = 0; i < length; i++) {
                    KGSong song = SimilarSongsLoader.this.songs[i];
                    song.setStatPath(childPath);
                    song.setSongHash(SimilarSongsLoader.this.songHash);
                }
            }
        });
    }

    /**
     * Handles codes 5 and 7 on the CreateSimilarSongs thread, so the database lookup and Callback2
     * run there; any other code is ignored.
     */
    private static class WorkerHandler extends Handler {
        WeakReference<SimilarSongsLoader> owner;

        public WorkerHandler(Looper looper, SimilarSongsLoader loader) {
            super(looper);
            this.owner = new WeakReference<>(loader);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SimilarSongsLoader loader = this.owner.get();
            if (loader == null) {
                return;
            }
            int what = msg.what;
            if (what == 5) {
                // The file has no hash yet: look it up through the local music database
                if (loader.currentFile != null && TextUtils.isEmpty(loader.currentFile.getHash())) {
                    // Finds the local music row by file id, lets completeMusicInfo fill it in, and
                    // then reads the hash from the file record it points to.
                    LocalMusic localMusic = LocalMusicDao.getSortedLocalMusicByFileId(loader.currentFile.getFileId());
                    CloudToolHelper.completeMusicInfo(localMusic);
                    if (localMusic != null) {
                        KGFile file = KGFileDao.findById(localMusic.getFileId());
                        if (file != null) {
                            ApmForegroundModel.getInstance().begin("42212");
                            // Writes the hash onto the current file so prepareRequest can read it,
                            // then hands control back with code 6.
                            loader.currentFile.setHash(file.getHash());
                            loader.mainHandler.removeMessages(6);
                            loader.mainHandler.sendEmptyMessage(6);
                            return;
                        }
                    }
                }
                // Any step of the lookup that fails ends the run as no data.
                loader.resultState = 1;
                loader.scheduleResultHandling();
            } else if (what != 7) {
            } else {
                loader.notifyCallback();
            }
        }
    }

    /**
     * Removing before sending collapses outcomes posted before the handler runs into a single code
     * 3.
     */
    private void scheduleResultHandling() {
        this.mainHandler.removeMessages(3);
        this.mainHandler.sendEmptyMessage(3);
    }

    /**
     * On success only state 1 is recorded. On failure a missing info becomes an empty one; when
     * the result code is 0 and the detail reads 200, the detail becomes the result value, so
     * detail 200 with value 7 is logged as 7.
     */
    private void reportStatistics(String model, boolean success, NetTaskInfo info, RequestResult result) {
        if (success) {
            ApmForegroundModel.getInstance().addBusinessParam(model, "state", "1");
            return;
        }
        if (info == null) {
            info = new NetTaskInfo();
        }
        if (result != null && result.code == 0 && "200".equals(info.getDetail())) {
            info.setDetail(String.valueOf(result.value));
        }
        ApmForegroundModel.getInstance().addBusinessParam(model, "state", "0");
        ApmForegroundModel.getInstance().addBusinessParam(model, "te", info.getCode());
        ApmForegroundModel.getInstance().addBusinessParam(model, "position", "01");
        ApmForegroundModel.getInstance().addBusinessParam(model, "fs", info.getDetail());
    }

    /**
     * Acts only while the loading dialog exists. A non-zero state shows its toast with arg1 0, so
     * nothing plays. On success, arg1 1 asks the toast step to start playback, and the song name
     * and temp dir are saved in prefs.
     */
    private void saveNowPlayingInfo() {
        try {
            if (this.loadingDialog != null) {
                if (this.resultState != 0) {
                    this.mainHandler.removeMessages(4);
                    this.mainHandler.sendEmptyMessage(4);
                    return;
                }
                String songName = PlaybackServiceUtil.getCurrentSongName();
                // The cover path belongs to the song playing now, read before any similar songs
                // start.
                String imagePath = PlaybackServiceUtil.getCoverPath();
                this.mainHandler.removeMessages(4);
                this.mainHandler.obtainMessage(4, 1, 0).sendToTarget();
                this.imagePath = imagePath;
                if (!TextUtils.isEmpty(songName)) {
                    SimilarSongPrefs.getInstance().putString("songName", songName);
                }
                if (TextUtils.isEmpty(this.imagePath)) {
                    return;
                }
                SimilarSongPrefs.getInstance().putString("imagePath", this.imagePath);
            }
        } catch (Resources.NotFoundException e) {
            // A missing resource ends the run as state 2, so the dismissal shows the network-error
            // tip.
            e.printStackTrace();
            this.resultState = 2;
            this.mainHandler.removeMessages(4);
            this.mainHandler.sendEmptyMessage(4);
        }
    }

    /**
     * Runs for code 4 and acts only while the dialog is showing. The delay is two seconds minus
     * the time already shown, so 500 ms gives 1500 ms and 2500 ms gives 0. The delayed dismissal
     * goes through a new main-looper handler, so release does not cancel it.
     */
    private void showResultToast(final int msgArgs) {
        SimilarSongsDialog similarSongsDialog = this.loadingDialog;
        if (similarSongsDialog != null && similarSongsDialog.isShowing()) {
            long invokeTime = System.currentTimeMillis() - this.dialogStartTime;
            // Keep the loading dialog visible for at least two seconds
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // When the activity is finishing, the dialog is left alone and neither a tip
                    // nor playback follows.
                    if (SimilarSongsLoader.this.activity == null || SimilarSongsLoader.this.activity.isFinishing()) {
                        return;
                    }
                    ApmForegroundModel.getInstance().finish("42212");
                    SimilarSongsLoader.this.loadingDialog.dismiss();
                    SimilarSongsLoader.this.loadingDialog = null;
                    String queueStr = "";
                    if (SimilarSongsLoader.this.resultState == 2) {
                        queueStr = SimilarSongsLoader.this.activity.getResources().getString(R.string.similar_song_net_err);
                        SimilarSongTips.show(SimilarSongsLoader.this.activity, queueStr);
                    } else if (SimilarSongsLoader.this.resultState == 1) {
                        queueStr = SimilarSongsLoader.this.activity.getResources().getString(R.string.similar_song_no_data);
                        SimilarSongTips.show(SimilarSongsLoader.this.activity, queueStr);
                    } else if (msgArgs == 1) {
                        // Reached only with state 0 and arg1 1, which saveNowPlayingInfo sends on
                        // success; the tip depends on whether the queue already holds songs.
                        if (PlaybackServiceUtil.getQueueSize() > 0) {
                            queueStr = SimilarSongsLoader.this.activity.getResources().getString(R.string.similar_song_play_next);
                            SimilarSongTips.show(SimilarSongsLoader.this.activity, queueStr);
                        } else {
                            queueStr = SimilarSongsLoader.this.activity.getResources().getString(R.string.similar_song_play);
                            SimilarSongTips.show(SimilarSongsLoader.this.activity, queueStr);
                        }
                        SimilarSongsLoader.this.playSimilarSongs();
                    }
                }
            }, invokeTime < 2000 ? 2000 - invokeTime : 0L);
            release();
        }
        release();
    }

    /**
     * Replaces playback with a channel, named after the similar-songs menu entry, that holds every
     * fetched song, then gives the background service the song that is now current.
     */
    private void playSimilarSongs() {
        KGSong[] fileList = this.songs;
        if (fileList != null) {
            Channel channel = new Channel();
            channel.setName(this.activity.getResources().getString(R.string.player_menu_song_similar));
            channel.setSongs(new ArrayList<>(Arrays.asList(fileList)));
            channel.setType(100);
            PlaybackServiceUtil.playChannel(channel, "81", this.activity.getMusicFeesDelegate());
            BackgroundServiceUtil.setSongList(new KGSong[]{SongWrapperUtil.toSong(PlaybackServiceUtil.getCurrentWrapper())});
        }
    }

    /**
     * Returns false only when a radio channel is playing and that channel has no name or is
     * already the similar-songs channel; the request then goes out at once. Otherwise it posts
     * code 7 so that the callback runs before the request.
     */
    private boolean isQueueReplaceable() {
        String similarChannelName = this.activity.getResources().getString(R.string.player_menu_song_similar);
        if (!PlaybackServiceUtil.isRadioPlaying()) {
            if (DebugLog.enabled) {
                DebugLog.log("CreateSimilarSongs", "SAVE_SONGSQUE");
            }
            this.workerHandler.sendEmptyMessage(7);
            return true;
        }
        Channel channel = PlaybackServiceUtil.getChannel();
        if (channel == null || channel.getName() == null || similarChannelName.equals(channel.getName())) {
            if (DebugLog.enabled) {
                DebugLog.log("CreateSimilarSongs", "sendSaveBeforePlaySimilarSongsQue:false");
            }
            return false;
        }
        this.workerHandler.sendEmptyMessage(7);
        if (DebugLog.enabled) {
            DebugLog.log("CreateSimilarSongs", "channel:" + channel.getName());
        }
        return true;
    }

    /**
     * Runs on the worker thread for code 7; the callback finishes before code 8 sends the request.
     */
    private void notifyCallback() {
        this.callback.onFinished();
        this.mainHandler.sendEmptyMessage(8);
    }

    /**
     * Checks login, then network, then Kuqun playback, then IpCheckHelper; the first check that
     * stops the run shows its message. Otherwise the dialog opens, and the run starts with the
     * hash lookup (code 5) or with prepareRequest (code 6).
     */
    public void startSimilarSongs() {
        if (!LoginManager.isLoggedIn()) {
            DisplayUtils.showLoginDialog(this.activity);
        } else if (!DisplayUtils.isNetworkAvailable(KGApplication.getContext())) {
            KGApplication.showMsg(KGApplication.getContext().getString(R.string.no_network));
        } else if (PlaybackServiceUtil.isKuqunPlaying() || KuqunPrefs.getInstance().isPlaying()) {
            KGApplication.showMsg("酷群内暂不支持播放相似歌曲");
        } else if (!IpCheckHelper.isIpForbidden()) {
            IpCheckHelper.showForbiddenTip(1005);
        } else {
            showLoadingDialog();
            KGFile file = this.currentFile;
            if (file != null) {
                this.songHash = file.getHash();
            }
            if (this.currentFile != null && TextUtils.isEmpty(this.songHash)) {
                this.workerHandler.removeMessages(5);
                this.workerHandler.sendEmptyMessage(5);
            } else if (TextUtils.isEmpty(this.songHash)) {
            } else {
                // APM model 42212 is opened here or after a successful hash lookup, and closed in
                // the delayed dismissal.
                ApmForegroundModel.getInstance().begin("42212");
                this.mainHandler.removeMessages(6);
                this.mainHandler.sendEmptyMessage(6);
            }
        }
    }

    /**
     * Clears every pending message on both handlers and quits the worker looper, which ends its
     * thread.
     */
    public void release() {
        Handler handler = this.mainHandler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        Handler handler2 = this.workerHandler;
        if (handler2 != null) {
            handler2.removeCallbacksAndMessages(null);
            if (this.workerHandler.getLooper() != null) {
                this.workerHandler.getLooper().quit();
            }
        }
        if (DebugLog.enabled) {
            DebugLog.log("CreateSimilarSong", "onPageQuit被调用");
        }
    }

    /**
     * Called on the worker thread just before the request is sent, and only when
     * isQueueReplaceable returned true.
     */
    public interface Callback2 {
        void onFinished();
    }
}
