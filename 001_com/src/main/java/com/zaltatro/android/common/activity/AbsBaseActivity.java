/*
 * Base activity that drives song downloads. It checks network, login and storage, gathers the
 * local cache state of each requested quality into a bundle, and hands that bundle with a fee
 * callback to PlaybackServiceUtil.downloadSongs. Songs of unknown quality are first sent to the
 * work-looper DownloadHandler to load their qualities. They then come back through queueHandler on
 * the creating thread and re-enter the same entry methods, with downloadAttemptCount stopping a
 * second lookup. The selector result reaches onActivityResult, downloadValidate turns it into a
 * quality on the work looper, and addDownloadTasks adds the tasks, while the static downloadSongs,
 * saveDir and downloadQuality carry the selection between these steps for every instance.
 */
package com.zaltatro.android.common.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.IntRange;
import androidx.fragment.app.Fragment;

import com.zaltatro.android.app.VolumePopupController;
import com.zaltatro.android.app.VolumnPopupWindow;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.dialog.AbsBaseDialog;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.entity.MusicCloudInfo;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.download.DownloadManagerMainFragment;
import com.zaltatro.android.download.DownloadManager;
import com.zaltatro.android.download.DownloadTextUtils;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.android.musiccloud.bean.MusicCloudFile;
import com.zaltatro.android.useraccount.dialog.VipDialogHelper;
import com.zaltatro.common.R;
import com.zaltatro.common.apm.auto.ApmModel;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsPromptActivity;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.constant.SDcardManager;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.filemanager.dao.FileHolderDao;
import com.zaltatro.common.filemanager.entity.FileHolder;
import com.zaltatro.common.filemanager.entity.FileHolderType;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.entity.KGFileDownloadInfo;
import com.zaltatro.common.filemanager.service.util.DownloadFacade;
import com.zaltatro.common.musicfees.FeeCallback;
import com.zaltatro.common.preferences.PreferenceHelper;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.utils.CommonUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.crash.CrashHandler;
import com.zaltatro.framework.common.utils.DownloadQualityManager;
import com.zaltatro.framework.component.engine.ModuleEngine;
import com.zaltatro.framework.mymusic.cloudtool.CloudToolHelper;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.FileHolders;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 主模块基类 Activity
 */
public abstract class AbsBaseActivity extends AbsPromptActivity {

    /**
     * Selection being downloaded. It is static, so every instance shares it. The single-song,
     * batch and quality-code entry points set it, and downloadValidate, handleDownloadIntent and
     * the result-code-20 branch of onActivityResult read it. Each new request replaces the
     * previous selection.
     */
    private static KGSong[] downloadSongs = null;
    /**
     * Target directory taken from the selector result in handleDownloadIntent. downloadValidate
     * and the msgResult branch pass it on to addDownloadTasks. Because it is static, the last
     * result from any instance wins.
     */
    private static String saveDir = null;
    /**
     * Request code whose RESULT_OK result is routed to handleDownloadIntent.
     */
    public static final int REQUESTCODE_DOWNLOAD = 256;
    /**
     * Quality chosen by the last downloadValidate call. The msgResult branch of DownloadHandler
     * reads it after the VIP dialog is confirmed, so it must still hold that run's value then. The
     * result-code-20 branch sets it to null.
     */
    private static AudioQuality downloadQuality;
    /**
     * 0 means this request has not yet sent its unknown-quality songs for lookup; after queuing it
     * becomes 1. The request that comes back through queueHandler therefore goes straight on and
     * resets it to 0. Without this count the same songs would be queued again on every pass.
     */
    private int downloadAttemptCount = 0;

    /**
     * Message codes shared by DownloadHandler and queueHandler. msgValidate runs downloadValidate
     * with arg1 as the quality code, and msgResult adds tasks for the songs under
     * "downloadMessage". msgQueued first loads qualities on the work looper, then hands the songs
     * to queueHandler under the same code.
     */
    final private int msgValidate = 0;
    final private int msgResult = 1;
    final private int msgQueued = 2;

    /**
     * Created lazily by getDownloadHandler on the work looper.
     */
    private Handler downloadHandler;

    /**
     * Built lazily by initVolumeWindow; stays null if both ways of building it fail.
     */
    private VolumePopupController volumeWindow;
    /**
     * Fee callback cached by getMusicFeesDelegate and released in onDestroy.
     */
    private FeeCallback musicFeesDelegate;

    /**
     * Songs of a batch whose quality is already known (source type 1), parked while the unknown
     * ones are looked up. queueHandler appends them to the returned list so the batch re-enters
     * whole. It is static and is set to null once a batch goes through.
     */
    private static List<KGMusic> pendingMusics = null;

    /**
     * Built with no looper argument, so it runs on the thread that constructs the activity. It
     * receives songs after DownloadHandler has loaded their qualities and calls the entry methods
     * again from there.
     */
    private Handler queueHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgQueued: {
                    Bundle d = msg.getData();
                    // Songs whose qualities were just loaded on the work looper; a missing list is
                    // treated as empty.
                    ArrayList<KGMusic> arr = d.getParcelableArrayList("songs");

                    if (arr == null) {
                        arr = new ArrayList<KGMusic>();
                    }

                    // Parked known-quality songs are merged back in. Example: a batch of A (type
                    // 1) and B (type 0) queues only B, and here arr becomes [B, A] and goes back
                    // to downloadMusics.
                    if (pendingMusics != null) {
                        arr.addAll(pendingMusics);
                    }
                    // The queued request's own directory is not carried in the message, so
                    // re-entry always uses this fixed default download directory.
                    String saveDir = SDcardManager.resolvePath("/viper/down_c/default/");
                    // More than one song re-enters the batch path with its history flag. Exactly
                    // one re-enters the single-song path with its single-buy flag. An empty list
                    // downloads nothing.
                    if (arr.size() > 1) {
                        KGMusic[] items = new KGMusic[arr.size()];
                        for (int index = 0; index < items.length; index++)
                            items[index] = arr.get(index);
                        downloadMusics(items, saveDir, d.getBoolean("download_histroy", false));
                    } else if (arr.size() == 1) {
                        downloadMusicWithSelectorWithType(arr.get(0), saveDir, false,
                                d.getBoolean("download_is_single_buy", false));
                    }
                    // The progress dialog is dismissed in every case, including an empty list.
                    dismissProgressDialog();
                }
                break;
            }
        }
    };

    @Override
    protected void initPrompt() {
        super.initPrompt();
    }

    /**
     * Builds the window on first use. While building keeps failing it returns null, and each call
     * retries.
     */
    protected VolumePopupController getVolumeWindow() {
        if (volumeWindow == null) {
            initVolumeWindow();
        }
        return volumeWindow;
    }

    private void initVolumeWindow() {
        try {
            // Prefers a dialog class loaded by name through a public (Context) constructor. When
            // that succeeds, the return skips the fallback below.
            Class<?> aClass = Class.forName("com.zaltatro.hw.app.ui.dialog.VolumeWindowDialog");
            Constructor<?> constructor = aClass.getConstructor(Context.class);
            volumeWindow = (VolumePopupController) constructor.newInstance(this);
            return;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        try {
            // supportsVolumeWindow always returns true, so the fallback is always attempted. The
            // popup is made non-focusable so it does not take input focus from the activity.
            if (supportsVolumeWindow()) {
                volumeWindow = new VolumnPopupWindow(this);
                volumeWindow.setFocusable(false);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does not build the window: it shows one already created through getVolumeWindow, and only
     * when it is not already showing.
     */
    protected void showVolumeWindow() {
        if (supportsVolumeWindow() && volumeWindow != null && !volumeWindow.isShowing()) {
            // Drops below the decor view, shifted right by the header's outer padding and pulled
            // up by nearly the second value from getScreenSize: y = -size[1] + 25dp + header
            // height. With size[1] 1920 px, 25dp as 75 px and a 150 px header, y is -1920 + 75 +
            // 150 = -1695.
            volumeWindow.showAsDropDown(getWindow().getDecorView(),
                    getResources().getDimensionPixelSize(R.dimen.navigation_header_outer_padding)
                    , -DisplayUtils.getScreenSize(this)[1] + CommonUtils.dpToPx(this, 25.0F) + getResources().getDimensionPixelSize(R.dimen.navigation_header_height));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Hides the keyboard only when a view has focus, using that view's window token.
     * HIDE_NOT_ALWAYS leaves a keyboard that was forced open on screen.
     */
    public void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null && imm != null) {
            try {
                imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Toggles rather than shows, so calling it while the keyboard is open closes it. Any failure,
     * including a null manager, is only printed.
     */
    public void showSoftInput() {
        try {
            InputMethodManager inm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
            inm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * cls must be an AbsBaseDialog subclass with an accessible no-argument constructor. Reflection
     * failures are printed, but a class of another type throws ClassCastException to the caller.
     * The dialog is shown under the tag "dialog".
     */
    public void showFragmentDialog(Class<?> cls, Bundle bundle) {
        try {
            AbsBaseDialog dialog = (AbsBaseDialog)cls.newInstance();
            dialog.setArguments(bundle);
            dialog.showDialog(getSupportFragmentManager(),"dialog");
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // True only when a fragment consumed the result; only the branches for codes 30 and 20 set
        // it.
        boolean isResultHandled = false;
        switch (resultCode) {
            // RESULT_OK for request code 256 carries the quality chosen in the download selector
            // into validation; other request codes do nothing here.
            case RESULT_OK: {
                if (requestCode == REQUESTCODE_DOWNLOAD) {
                    handleDownloadIntent(intent);
                }
                break;
            }
            // Code 30 only dispatches to fragments and 100 only to the newest download page.
            // Every code still reaches super.
            case 30: {
                isResultHandled = dispatchResultToFragments(requestCode, resultCode, intent);
                break;
            }
            case 100: {
                dispatchResultToDownloadFragment(requestCode, resultCode, intent);
                break;
            }
            case 20: {
                // Code 20 first offers the result to a waiting fragment. If none takes it, the
                // stored selection is downloaded again from the default directory: more than one
                // song through the batch path, otherwise the single-song path. The stored quality
                // is then cleared.
                isResultHandled = dispatchResultToFragments(requestCode, resultCode, intent);
                if (!isResultHandled) {
                    String saveDir = SDcardManager.resolvePath("/viper/down_c/default/");
                    if (downloadSongs != null) {
                        if (downloadSongs.length > 1) {
                            downloadSongs(downloadSongs, saveDir);
                        } else {
                            downloadMusicWithSelector(downloadSongs[0], saveDir);
                        }
                        downloadQuality = null;
                    }
                }
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Runs on the caller's thread and leaves validation to the work looper by message.
     */
    protected void handleDownloadIntent(Intent intent) {

        if (intent == null) return;

        // A result saying the file already exists only shows a toast and starts nothing.
        if (intent.getBooleanExtra("has_downloaded", false)) {
            KGCommonApplication.showMsg("文件已下载");
            return;
        }

        // Needs a non-empty stored selection from an earlier entry point; otherwise the result is
        // dropped. saveDir is stored statically so the later add step uses this directory.
        if ((downloadSongs != null) && downloadSongs.length > 0) {
            saveDir = intent.getStringExtra("save_dir_key");
            boolean isCoverDownload = intent.getBooleanExtra("is_cover_download", false);
            // A missing quality extra defaults to code 1.
            int downloadQuality = intent.getIntExtra("quality_key", 1);
            Message msg = new Message();
            msg.what = msgValidate;
            msg.arg1 = downloadQuality;
            msg.arg2 = isCoverDownload ? 1 : 0;

            // Clears validation messages still waiting in the queue, so several quick results
            // validate once, with the newest quality.
            getDownloadHandler().removeMessages(msgValidate);
            getDownloadHandler().sendMessage(msg);
        }
    }

    /**
     * 下载一首音乐 需要校验音乐音质并且判断用户是否登陆
     */
    public void downloadMusicWithSelectorWithType(KGMusic kgMusic, String saveDir, boolean useLoopForBitRate) {
        downloadMusicWithSelectorWithType(kgMusic, saveDir, useLoopForBitRate, false);
    }

    /**
     * singleBuy (the menu's single-buy item) goes into the download bundle as
     * "download_is_single_buy", where the download fee check offers buying just this song.
     */
    private void downloadMusicWithSelectorWithType(KGMusic kgMusic, String saveDir, boolean useLoopForBitRate, boolean singleBuy) {
        // Checks run in the order network, login, storage. The first failure shows its prompt,
        // nothing is queued, and downloadAttemptCount is left as it was.
        if (!DisplayUtils.isNetworkAvailable(getActivity())) {//检测网络
            showToast(R.string.no_network);
            return;
        }

        if (!LoginManager.isLoggedIn()) {//用户登录
            DisplayUtils.showLoginDialog(getActivity());
            return;
        }

        //存储卡
        if (!DisplayUtils.hasSDCard()) {
            showToast("没有SD卡，暂时不能下载哦");
            return;
        }
        if (kgMusic != null) {
            ApmModel.create().begin("42122");
            KGSong downloadSong = null;
            // A cloud download needs the key in the cloud settings, the entity flagged as cloud
            // with the true flag, and a type other than LocalMusic. A third-party cloud song is a
            // cloud song whose cloud file id is 0 or less.
            boolean isCloudDownload = MusicCloudManager.getInstance().settingContains(kgMusic.getCloudKey())
                    && MusicCloudManager.getInstance().isCloudMusicEntityWithFlag(kgMusic, true) && !(kgMusic instanceof LocalMusic);
            boolean isThirdSongDownload = isCloudDownload ? kgMusic.getMusicCloudInfo().getCloudFileId() <= 0 : false;//云音乐中，第三方歌曲判断
            // For non-cloud songs the cloud info is cleared, so the song built from it below
            // carries none.
            if (!isCloudDownload) {
                kgMusic.setMusicCloudInfo((MusicCloudInfo) null);
            }

            // Source type 0 means the quality is not known yet. On the first pass the song goes to
            // the work looper for a quality lookup with its single-buy flag, and this call ends.
            // When queueHandler calls back the count is 1, so the song goes on with whatever type
            // the lookup left, and the count returns to 0.
            if (kgMusic.getSourceType() == 0 && downloadAttemptCount == 0) {
                Message msg = getDownloadHandler().obtainMessage();
                ArrayList<KGMusic> arr = new ArrayList<KGMusic>();
                arr.add(kgMusic);
                Bundle d = new Bundle();
                d.putParcelableArrayList("songs", arr);
                d.putBoolean("download_is_single_buy", singleBuy);
                msg.setData(d);
                msg.what = msgQueued;
                getDownloadHandler().sendMessage(msg);

                downloadAttemptCount++;
                return;
            }
            downloadAttemptCount = 0;

            // A non-cloud song of third-party source (type 2) only gets a toast. A cloud song of
            // type 2 continues to the selector.
            if (kgMusic.getSourceType() == 2 && !isCloudDownload) {
                if (kgMusic.getSourceType() == 2) {// 其它
                    showToast("第三方歌源，无法下载");
                } else {
                    // 误判
                    String songName = kgMusic.getDisplayName();
                    if (songName == null)
                        showToast(getString(R.string.download_yet));
                    else
                        showToast(getString(R.string.download_exist, songName));
                }
            } else {// 普通
                // Type 0 here means the lookup already ran and still gave no quality. This is only
                // logged, and the song still goes to the selector.
                if ((kgMusic.getSourceType() == 0)) {// 其它
                    if (DebugLog.isDebug) {
                        DebugLog.info("BLUE", "get other music quality failed, "
                                + kgMusic.getDisplayName());
                    }
                }
                // The stored selection becomes just this song, replacing any earlier batch.
                downloadSong = KGSong.fromMusic(kgMusic);
                downloadSongs = new KGSong[]{downloadSong};
                final Bundle bundle = new Bundle();
                if (downloadSong.getTitleName() != null) {
                    bundle.putString("title_name_key", downloadSong.getTitleName());
                }
                bundle.putBoolean("is_download_all_cloudmusic", isCloudDownload);//是否有所他人分享的云音乐歌曲
                bundle.putBoolean("is_download_all_thirdsong", isThirdSongDownload);//是否有第三方歌

                // The low size is written even when it is 0, and the high size only when above 0.
                // The other qualities are written only when their hash is not empty.
                if (downloadSong.getLowSize() >= 0) {
                    bundle.putString("low_size_key", downloadSong.getLowSizeText());
                }

                if (downloadSong.getHighSize() > 0) {
                    bundle.putString("high_size_key", downloadSong.getHighSizeText());
                }

                if (!TextUtils.isEmpty(downloadSong.getHighestHash())) {
                    bundle.putString("highest_size_key", downloadSong.getHighestSizeText());
                }

                if (!TextUtils.isEmpty(downloadSong.getSuperHash())) {
                    bundle.putString("super_size_key", downloadSong.getSuperSizeText());
                }

                if (!TextUtils.isEmpty(downloadSong.getHiResHash())) {
                    bundle.putString("hires_size_key", DisplayUtils.formatFileSize(downloadSong.getHiResSize()));
                }

                if (!TextUtils.isEmpty(downloadSong.getViperClearHash())) {
                    bundle.putString("viper_clear_size_key", DisplayUtils.formatFileSize(downloadSong.getViperClearSize()));
                }

                if (!TextUtils.isEmpty(downloadSong.getViperMasterHash())) {
                    bundle.putString("viper_master_size_key", DisplayUtils.formatFileSize(downloadSong.getViperMasterSize()));
                }

                if (!TextUtils.isEmpty(downloadSong.getDsdHash())) {
                    bundle.putString("dsd_size_key", DisplayUtils.formatFileSize(downloadSong.getDsdSize()));
                }

                // On Wi-Fi the bundle carries select_index_key 1; otherwise the key is absent.
                if ("wifi".equals(DisplayUtils.getNetworkType(getActivity()))) {
                    bundle.putInt("select_index_key", 1);
                }

                // These two values key the download-info lookups. For a song shared into the
                // user's cloud, they are swapped for the cloud file's mix id and cloud path when
                // that file is found. The file-holder queries below still use the song's own audio
                // id and hash value.
                long hash = downloadSong.getAudioId();
                String userId = downloadSong.getHashValue();
                if (MusicCloudManager.getInstance().isCloudMusicEntityWithFlag(kgMusic, false)) {
                    // 如果有userCloud，需要取分享歌曲在我的云盘下的hash值
                    MusicCloudFile musicCloudFile = MusicCloudManager.getInstance().getCloudFileByIdOrPath(kgMusic.getMixId(),
                            kgMusic.getLocalPath());
                    if (musicCloudFile != null) {
                        hash = musicCloudFile.getMixId();
                        userId = musicCloudFile.getCloudPath();
                    }
                }

                // One array per holder (listen, download, cache), indexed by quality: 0 low, 1
                // high, 2 highest, 3 super, 4 hi-res, 5 DSD, and 6 and 7 the two viper qualities.
                // A non-null array therefore needs at least eight entries.
                KGFileDownloadInfo[] listenInfoArray = DownloadFacade
                        .getDownloadInfoArray(hash, userId,
                                FileHolders.listenHolder);
                KGFileDownloadInfo[] downloadInfoArray = DownloadFacade
                        .getDownloadInfoArray(hash, userId,
                                FileHolders.downloadHolder);
                KGFileDownloadInfo[] cacheInfoArray = DownloadFacade
                        .getDownloadInfoArray(hash, userId,
                                FileHolders.cacheHolder);

                KGFileDownloadInfo lowListenInfo = listenInfoArray != null ? listenInfoArray[0] : null;
                KGFileDownloadInfo lowdownLoadInfo = downloadInfoArray != null ? downloadInfoArray[0] : null;
                KGFileDownloadInfo lowCacheInfo = cacheInfoArray != null ? cacheInfoArray[0] : null;
                String lowHash = "";
                KGFile kgFile = null;
                boolean hasLowKGFileHolder = false;
                boolean isLowFile = false;
                // Each quality is resolved the same way. The first holder of local type decides:
                // if its file exists, the cached type is 2 with that file's hash and encryption
                // flag. If that file is missing, later holders are not checked and the state comes
                // from the download records instead.
                List<FileHolder> lowKGFileHolders = FileHolderDao
                        .queryByMixId(downloadSong.getAudioId(), downloadSong.getHashValue(),
                                AudioQuality.QUALITY_LOW.getCode());
                if (lowKGFileHolders != null) {

                    // 只检查第一个本地文件
                    for (FileHolder fileHolder : lowKGFileHolders) {
                        if (fileHolder.getHolderType() == FileHolderType.FILE_HOLDER_TYPE_LOCAL
                                .getValue()) {
                            kgFile = DownloadFacade
                                    .getFileById(fileHolder.getFileId());
                            if (kgFile != null
                                    && FileUtils.isFileExist(kgFile.getFilePath())) {
                                // 低品质文件已在本地添加
                                hasLowKGFileHolder = true;
                                lowHash = kgFile.getFileHash();
                                isLowFile = FileUtils.isEncrypted(kgFile.getFilePath());
                            }
                            break;
                        }
                    }
                }
                // Cached file type 1 marks an encrypted local file, 0 a plain one.
                if (hasLowKGFileHolder) {

                    bundle.putInt("low_quality_song_cached_type", 2);
                    bundle.putString("low_hash_key", lowHash);
                    if (isLowFile) {
                        bundle.putInt("low_quality_song_cached_file_type",
                                1);
                    } else {
                        bundle.putInt("low_quality_song_cached_file_type",
                                0);
                    }
                } else {
                    // With no local file, the type comes from getDownloadType (2 downloaded, 1
                    // listened, -1 none). A result of -1 still becomes 2 when the mix id is not
                    // positive, a local low-quality file is found by display name, and it is not a
                    // cloud download. Example: mix id 0 with a matching local file and no cloud
                    // gives 2, while mix id 5 keeps -1.
                    int downloaderType = getDownloadType(lowListenInfo,
                            lowCacheInfo, lowdownLoadInfo);
                    if (downloaderType <= 0) {
                        if (kgMusic.getMixId() > 0
                                || !ScanUtil.hasLocalFileByName(kgMusic.getDisplayName(),
                                AudioQuality.QUALITY_LOW.getCode()) || isCloudDownload) {

                        } else {
                            downloaderType = 2;
                        }
                    }
                    bundle.putInt("low_quality_song_cached_type",
                            downloaderType);
                    // The hash key is written even when empty, so the bundle always has it for
                    // this quality.
                    bundle.putString("low_hash_key", lowHash);
                }


                // High quality uses index 1 of each array.
                KGFileDownloadInfo highListenInfo = listenInfoArray != null ? listenInfoArray[1] : null;
                KGFileDownloadInfo highCacheInfo = cacheInfoArray != null ? cacheInfoArray[1] : null;
                KGFileDownloadInfo highdownLoadInfo = downloadInfoArray != null ? downloadInfoArray[1] : null;

                kgFile = null;
                String highHash = "";
                boolean hasHighKGFileHolder = false;
                boolean isHighFile = false;
                List<FileHolder> highKGFileHolders = FileHolderDao
                        .queryByMixId(downloadSong.getAudioId(), downloadSong.getHashValue(),
                                AudioQuality.QUALITY_HIGH.getCode());
                if (highKGFileHolders != null) {

                    for (FileHolder fileHolder : highKGFileHolders) {
                        if (fileHolder.getHolderType() == FileHolderType.FILE_HOLDER_TYPE_LOCAL
                                .getValue()) {
                            kgFile = DownloadFacade
                                    .getFileById(fileHolder.getFileId());
                            if (kgFile != null
                                    && FileUtils.isFileExist(kgFile.getFilePath())) {
                                // 高品质文件已在本地添加
                                hasHighKGFileHolder = true;
                                highHash = kgFile.getFileHash();
                                isHighFile = FileUtils.isEncrypted(kgFile.getFilePath());
                            }
                            break;
                        }
                    }
                }
                if (hasHighKGFileHolder) {

                    bundle.putInt("high_quality_song_cached_type", 2);
                    bundle.putString("high_hash_key", highHash);
                    if (isHighFile) {
                        bundle.putInt(
                                "high_quality_song_cached_file_type", 1);
                    } else {
                        bundle.putInt(
                                "high_quality_song_cached_file_type", 0);
                    }
                } else {
                    int downloaderType = getDownloadType(highListenInfo,
                            highCacheInfo, highdownLoadInfo);
                    if (downloaderType <= 0) {
                        // For high quality, an empty quality-info value blocks the by-name
                        // fallback in place of the positive-mix-id test used for low.
                        if (DownloadTextUtils.isEmptyValue(kgMusic.getQualityInfo())
                                || !ScanUtil.hasLocalFileByName(kgMusic.getDisplayName(),
                                AudioQuality.QUALITY_HIGH.getCode()) || isCloudDownload) {

                        } else {
                            downloaderType = 2;
                        }
                    }
                    bundle.putInt("high_quality_song_cached_type",
                            downloaderType);
                    bundle.putString("high_hash_key", highHash);
                }

                // Highest quality, index 2, follows the same rules as low quality.
                KGFileDownloadInfo highestListenInfo = listenInfoArray != null ? listenInfoArray[2] : null;
                KGFileDownloadInfo highestdownLoadInfo = downloadInfoArray != null ? downloadInfoArray[2] : null;
                KGFileDownloadInfo highestCacheInfo = cacheInfoArray != null ? cacheInfoArray[2] : null;

                kgFile = null;
                String highestHash = "";
                boolean hasHighestKGFileHolder = false;
                boolean isHighestFile = false;
                List<FileHolder> highestKGFileHolders = FileHolderDao
                        .queryByMixId(downloadSong.getAudioId(), downloadSong.getHashValue(),
                                AudioQuality.QUALITY_HIGHEST.getCode());
                if (highestKGFileHolders != null) {

                    for (FileHolder fileHolder : highestKGFileHolders) {
                        if (fileHolder.getHolderType() == FileHolderType.FILE_HOLDER_TYPE_LOCAL
                                .getValue()) {
                            kgFile = DownloadFacade
                                    .getFileById(fileHolder.getFileId());
                            if (kgFile != null
                                    && FileUtils.isFileExist(kgFile.getFilePath())) {
                                // HIGHEST品质文件已在本地添加
                                hasHighestKGFileHolder = true;
                                highestHash = kgFile.getFileHash();
                                isHighestFile = FileUtils.isEncrypted(kgFile.getFilePath());
                            }
                            break;
                        }
                    }
                }
                if (hasHighestKGFileHolder) {

                    bundle.putInt("highest_quality_song_cached_type", 2);
                    bundle.putString("highest_hash_key", highestHash);
                    if (isHighestFile) {
                        bundle.putInt("highest_quality_song_cached_file_type", 1);
                    } else {
                        bundle.putInt("highest_quality_song_cached_file_type", 0);
                    }
                } else {
                    int downloaderType = getDownloadType(highestListenInfo,
                            highestCacheInfo, highestdownLoadInfo);
                    if (downloaderType <= 0) {
                        if (kgMusic.getMixId() > 0
                                || !ScanUtil.hasLocalFileByName(kgMusic.getDisplayName(),
                                AudioQuality.QUALITY_HIGHEST.getCode()) || isCloudDownload) {

                        } else {
                            downloaderType = 2;
                        }
                    }
                    bundle.putInt("highest_quality_song_cached_type",
                            downloaderType);
                    bundle.putString("highest_hash_key", highestHash);
                }

                // Super quality, index 3. Its fallback is blocked by either empty quality info or
                // a positive mix id.
                KGFileDownloadInfo superListenInfo = listenInfoArray != null ? listenInfoArray[3] : null;
                KGFileDownloadInfo superDownloadInfo = downloadInfoArray != null ? downloadInfoArray[3] : null;
                KGFileDownloadInfo superCacheInfo = cacheInfoArray != null ? cacheInfoArray[3] : null;

                kgFile = null;
                String superHash = "";
                boolean hasSuperKGFileHolder = false;
                boolean isSuperFile = false;
                List<FileHolder> superKGFileHolders = FileHolderDao
                        .queryByMixId(downloadSong.getAudioId(), downloadSong.getHashValue(),
                                AudioQuality.QUALITY_SUPER.getCode());
                if (superKGFileHolders != null) {
                    for (FileHolder fileHolder : superKGFileHolders) {
                        if (fileHolder.getHolderType() == FileHolderType.FILE_HOLDER_TYPE_LOCAL
                                .getValue()) {
                            kgFile = DownloadFacade
                                    .getFileById(fileHolder.getFileId());
                            if (kgFile != null
                                    && FileUtils.isFileExist(kgFile.getFilePath())) {
                                // superHiFi品质文件已在本地添加
                                hasSuperKGFileHolder = true;
                                superHash = kgFile.getFileHash();
                                isSuperFile = FileUtils.isEncrypted(kgFile.getFilePath());
                            }
                            break;
                        }
                    }
                }
                if (hasSuperKGFileHolder) {
                    bundle.putInt("super_quality_song_cached_type", 2);
                    bundle.putString("super_hash_key", superHash);
                    if (isSuperFile) {
                        bundle.putInt("super_quality_song_cached_file_type", 1);
                    } else {
                        bundle.putInt("super_quality_song_cached_file_type", 0);
                    }
                } else {
                    int downloaderType = getDownloadType(superListenInfo,
                            superCacheInfo, superDownloadInfo);
                    if (downloaderType <= 0) {
                        if (DownloadTextUtils.isEmptyValue(kgMusic.getQualityInfo())
                                || kgMusic.getMixId() > 0
                                || !ScanUtil.hasLocalFileByName(kgMusic.getDisplayName(),
                                AudioQuality.QUALITY_SUPER.getCode()) || isCloudDownload) {

                        } else {
                            downloaderType = 2;
                        }
                    }
                    bundle.putInt("super_quality_song_cached_type",
                            downloaderType);
                    bundle.putString("super_hash_key", superHash);
                }


                // Hi-res quality, index 4, follows the same rules as low quality.
                KGFileDownloadInfo hiresListenInfo = listenInfoArray != null ? listenInfoArray[4] : null;
                KGFileDownloadInfo hiresDownloadInfo = downloadInfoArray != null ? downloadInfoArray[4] : null;
                KGFileDownloadInfo hiresCacheInfo = cacheInfoArray != null ? cacheInfoArray[4] : null;
                kgFile = null;
                String hiresHash = "";
                boolean hasHiresKGFileHolder = false;
                boolean isHiresFile = false;
                List<FileHolder> hiresKGFileHolders = FileHolderDao
                        .queryByMixId(downloadSong.getAudioId(), downloadSong.getHashValue(),
                                AudioQuality.QUALITY_HI_RES.getCode());
                if (hiresKGFileHolders != null) {
                    for (FileHolder fileHolder : hiresKGFileHolders) {
                        if (fileHolder.getHolderType() == FileHolderType.FILE_HOLDER_TYPE_LOCAL
                                .getValue()) {
                            kgFile = DownloadFacade
                                    .getFileById(fileHolder.getFileId());
                            if (kgFile != null && FileUtils.isFileExist(kgFile.getFilePath())) {
                                // HiRes品质文件已在本地添加
                                hasHiresKGFileHolder = true;
                                hiresHash = kgFile.getFileHash();
                                isHiresFile = FileUtils.isEncrypted(kgFile.getFilePath());
                            }
                            break;
                        }
                    }
                }

                if (hasHiresKGFileHolder) {
                    bundle.putInt("hires_quality_song_cached_type", 2);
                    bundle.putString("hires_hash_key", hiresHash);
                    if (isHiresFile) {
                        bundle.putInt("hires_quality_song_cached_file_type", 1);
                    } else {
                        bundle.putInt("hires_quality_song_cached_file_type", 0);
                    }
                } else {
                    int downloaderType = getDownloadType(hiresListenInfo,
                            hiresCacheInfo, hiresDownloadInfo);
                    if (downloaderType <= 0) {
                        if (kgMusic.getMixId() > 0
                                || !ScanUtil.hasLocalFileByName(kgMusic.getDisplayName(), AudioQuality.QUALITY_HI_RES.getCode()) || isCloudDownload) {

                        } else {
                            downloaderType = 2;
                        }
                    }
                    bundle.putInt("hires_quality_song_cached_type",
                            downloaderType);
                    bundle.putString("hires_hash_key", hiresHash);
                }

                // DSD quality, index 5, follows the same rules as low quality.
                KGFileDownloadInfo dsdListenInfo = listenInfoArray != null ? listenInfoArray[5] : null;
                KGFileDownloadInfo dsdDownloadInfo = downloadInfoArray != null ? downloadInfoArray[5] : null;
                KGFileDownloadInfo dsdCacheInfo = cacheInfoArray != null ? cacheInfoArray[5] : null;
                kgFile = null;
                String dsdHash = "";
                boolean hasDsdKGFileHolder = false;
                boolean isDsdFile = false;
                List<FileHolder> dsdKGFileHolders = FileHolderDao
                        .queryByMixId(downloadSong.getAudioId(), downloadSong.getHashValue(),
                                AudioQuality.QUALITY_DSD.getCode());
                if (dsdKGFileHolders != null) {
                    for (FileHolder fileHolder : dsdKGFileHolders) {
                        if (fileHolder.getHolderType() == FileHolderType.FILE_HOLDER_TYPE_LOCAL
                                .getValue()) {
                            kgFile = DownloadFacade
                                    .getFileById(fileHolder.getFileId());
                            if (kgFile != null && FileUtils.isFileExist(kgFile.getFilePath())) {
                                // Dsd品质文件已在本地添加
                                hasDsdKGFileHolder = true;
                                dsdHash = kgFile.getFileHash();
                                isDsdFile = FileUtils.isEncrypted(kgFile.getFilePath());
                            }
                            break;
                        }
                    }
                }

                if (hasDsdKGFileHolder) {
                    bundle.putInt("dsd_quality_song_cached_type", 2);
                    bundle.putString("dsd_hash_key", dsdHash);
                    if (isDsdFile) {
                        bundle.putInt("dsd_quality_song_cached_file_type", 1);
                    } else {
                        bundle.putInt("dsd_quality_song_cached_file_type", 0);
                    }
                } else {
                    int downloaderType = getDownloadType(dsdListenInfo,
                            dsdCacheInfo, dsdDownloadInfo);
                    if (downloaderType <= 0) {
                        if (kgMusic.getMixId() > 0
                                || !ScanUtil.hasLocalFileByName(kgMusic.getDisplayName(), AudioQuality.QUALITY_DSD.getCode()) || isCloudDownload) {

                        } else {
                            downloaderType = 2;
                        }
                    }
                    bundle.putInt("dsd_quality_song_cached_type", downloaderType);
                    bundle.putString("dsd_hash_key", dsdHash);
                }

                // The two viper qualities use the shared helper at indexes 6 and 7. Unlike the
                // blocks above, the helper writes no hash key, and its fallback does not look at
                // isCloudDownload.
                putCachedQualityInfo(bundle, kgMusic,
                        AudioQuality.QUALITY_VIPER_CLEAR, downloadSong.getAudioId(), downloadSong.getHashValue(),
                        "viper_clear_quality_song_cached_type",
                        "viper_clear_quality_song_cached_file_type",
                        6, listenInfoArray, downloadInfoArray, cacheInfoArray);

                putCachedQualityInfo(bundle, kgMusic,
                        AudioQuality.QUALITY_VIPER_MASTERTAPE, downloadSong.getAudioId(), downloadSong.getHashValue(),
                        "viper_master_quality_song_cached_type",
                        "viper_master_quality_song_cached_file_type",
                        7, listenInfoArray, downloadInfoArray, cacheInfoArray);
                // download_type 0 marks a single-song request, where the batch path uses 1.
                // source_type carries useLoopForBitRate, not the song's source type.
                bundle.putParcelableArray("download_songs", downloadSongs);
                bundle.putInt("download_type", 0);
                bundle.putBoolean("source_type", useLoopForBitRate);
                bundle.putBoolean("download_is_single_buy", singleBuy);
                // The fee check runs on the work looper. It uses the selection as it was when it
                // was posted.
                final KGSong[] postedSongs = downloadSongs;
                // The service call with the fee callback runs on the work looper, off the calling
                // thread.
                getDownloadHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        PlaybackServiceUtil.downloadSongs(postedSongs,
                                bundle,
                                false,
                                getMusicFeesDelegate());
                    }
                });
            }
        }
    }


    /**
     * 将指定音质的本地缓存状态写入 bundle
     */
    private void putCachedQualityInfo(Bundle bundle,
                                      KGMusic kgMusic, AudioQuality cloudFileQuality, @IntRange(from = Integer.MIN_VALUE) long hash, String userId,
                                      String typeKey, String fileTypeKey, @IntRange(from = Integer.MIN_VALUE) int infoArrayIndex,
                                      KGFileDownloadInfo[] listenInfoArray, KGFileDownloadInfo[] downloadInfoArray
            , KGFileDownloadInfo[] cacheInfoArray) {
        // Applies the rules of the inline per-quality blocks to the quality at infoArrayIndex.
        // Here hash and userId are used only for the file-holder query.
        KGFileDownloadInfo listenInfo = listenInfoArray != null ? listenInfoArray[infoArrayIndex] : null;
        KGFileDownloadInfo cacheInfo = cacheInfoArray != null ? cacheInfoArray[infoArrayIndex] : null;
        KGFileDownloadInfo downloadInfo = downloadInfoArray != null ? downloadInfoArray[infoArrayIndex] : null;
        KGFile kgFile = null;
        boolean hasHighKGFileHolder = false;
        boolean isHighFile = false;
        List<FileHolder> highKGFileHolders = FileHolderDao
                .queryByMixId(hash, userId,
                        cloudFileQuality.getCode());
        if (highKGFileHolders != null) {
            // Only the first holder of local type is checked. A missing file there leaves the
            // state to getDownloadType.
            for (FileHolder fileHolder : highKGFileHolders) {
                if (fileHolder.getHolderType() == FileHolderType.FILE_HOLDER_TYPE_LOCAL
                        .getValue()) {
                    kgFile = DownloadFacade
                            .getFileById(fileHolder.getFileId());
                    if (kgFile != null && FileUtils.isFileExist(kgFile.getFilePath())) {
                        // 对应品质文件已在本地添加
                        hasHighKGFileHolder = true;

                        isHighFile = FileUtils.isEncrypted(kgFile.getFilePath());
                    }
                    break;
                }
            }
        }

        // Type 2 for a local file, with file type 1 when encrypted and 0 otherwise.
        if (hasHighKGFileHolder) {
            bundle.putInt(typeKey, 2);

            if (isHighFile) {
                bundle.putInt(fileTypeKey, 1);
            } else {
                bundle.putInt(fileTypeKey, 0);
            }
        } else {
            int downloaderType = getDownloadType(listenInfo,
                    cacheInfo, downloadInfo);
            // Falls back to 2 only when the mix id is not positive and a local file of this
            // quality is found by display name.
            if (downloaderType <= 0) {
                if (kgMusic.getMixId() > 0
                        || !ScanUtil.hasLocalFileByName(kgMusic.getDisplayName(), cloudFileQuality.getCode())) {

                } else {
                    downloaderType = 2;
                }
            }
            bundle.putInt(typeKey, downloaderType);
        }
    }

    /**
     * Single-song selector path with no single buy.
     */
    public void downloadMusicWithSelector(KGMusic kgMusic, String savedir) {
        downloadMusicWithSelectorWithType(kgMusic, savedir, false);
    }

    /** The single-buy item of a song menu passes singleBuy true; the download items false. */
    public void downloadMusicWithSelector(KGMusic kgMusic, String savedir, boolean singleBuy) {
        downloadMusicWithSelectorWithType(kgMusic, savedir, false, singleBuy);
    }

    /**
     * Bound lazily to the work looper from the superclass, so validation, quality lookup and
     * service calls run off the thread that calls in.
     */
    private Handler getDownloadHandler() {
        if (downloadHandler == null)
            downloadHandler = new DownloadHandler(getWorkLooper());
        return downloadHandler;
    }

    /**
     * A download record with file action 1 gives 2, otherwise a listen record with file action 1
     * gives 1, otherwise -1. All three null also gives -1. cacheInfo is read only in the null
     * test, so a cache record alone returns -1. Example: listen action 1 with download action 1
     * gives 2.
     */
    public static int getDownloadType(KGFileDownloadInfo listenInfo,
                                      KGFileDownloadInfo cacheInfo, KGFileDownloadInfo downloadInfo) {
        if (listenInfo == null && cacheInfo == null && downloadInfo == null) {
            return -1;
        }
        if (downloadInfo != null
                && downloadInfo.getFileAction() == 1) {
            return 2;
        }
        if (listenInfo != null
                && listenInfo.getFileAction() == 1) {
            return 1;
        }
        return -1;
    }

    /**
     * 下载一首音乐，需要校验下载音乐的音质等信息
     */
    public void downloadMusicWithSelector(KGSong kgSong, String saveDir) {
        // Converts to KGMusic and takes the plain single-song path.
        KGMusic kgMusic = kgSong.toMusic();
        downloadMusicWithSelector(kgMusic, saveDir);
    }

    /**
     * 下载音乐,并且需要校验下载音乐的音质等信息
     *
     * @param kgSongs 歌曲
     * @param saveDir 下载文件路径
     */
    protected void downloadSongs(final KGSong[] kgSongs, final String saveDir) {
        // A null array is ignored. An empty array passes the checks and ends in the no-songs
        // toast.
        if (kgSongs == null) return;
        KGMusic[] items = new KGMusic[kgSongs.length];
        for (int i = 0; i < kgSongs.length; i++)
            items[i] = kgSongs[i].toMusic();
        downloadMusics(items, saveDir);
    }

    /**
     * Downloads the songs at the quality code with no quality selector: they become the stored
     * selection and go through the same validation as a selector's result, on the work thread.
     * isCoverDownload is the selector's "is_cover_download", which that validation does not use.
     */
    public void downloadMusics(KGMusic[] kgMusics, final boolean isHidden, boolean isCoverDownload, final int quality) {
        if (kgMusics == null || kgMusics.length == 0) {
            return;
        }
        KGSong[] songs = new KGSong[kgMusics.length];
        for (int i = 0; i < kgMusics.length; i++) {
            songs[i] = KGSong.fromMusic(kgMusics[i]);
        }
        // Replaces the shared selection before posting, so validation on the work looper reads
        // these songs and skips the three checks of the selector paths.
        downloadSongs = songs;
        getDownloadHandler().post(new Runnable() {
            @Override
            public void run() {
                downloadValidate(quality, isHidden);
            }
        });
    }

    /**
     * Batch path without the history flag.
     */
    protected void downloadMusics(final KGMusic[] kgMusics, final String saveDir) {
        downloadMusics(kgMusics, saveDir, false);
    }

    /**
     * historyDownload: the songs come from the download manager's list; it goes to the selector as
     * "download_histroy", which then leaves out a low-quality row that has no size.
     */
    public void downloadMusicWithSelector(KGMusic[] kgMusics, String saveDir, boolean historyDownload) {
        downloadMusics(kgMusics, saveDir, historyDownload);
    }

    /**
     * Batch path: the same three checks as the single-song path, then a split by source type. Only
     * type 1 songs reach the selector, and type 2 songs are left out.
     */
    private void downloadMusics(final KGMusic[] kgMusics, final String saveDir, boolean historyDownload) {
        if (!DisplayUtils.isNetworkAvailable(getActivity())) {
            showToast(R.string.no_network);
            return;
        }

        if (!LoginManager.isLoggedIn()) {
            DisplayUtils.showLoginDialog(getActivity());
            return;
        }

        if (!DisplayUtils.hasSDCard()) {
            showToast("没有SD卡，暂时不能下载哦");
            return;
        }

        final List<KGMusic> downloadMusics = new ArrayList<>();
        final List<KGMusic> thirdMusics = new ArrayList<>();
        final ArrayList<KGMusic> unknownMusics = new ArrayList<>();
        pendingMusics = new ArrayList<>();

        // Null entries are skipped.
        for (int i = 0; kgMusics != null && i < kgMusics.length; i++) {
            KGMusic kgMusic = kgMusics[i];
            if (kgMusic == null) continue;
            if (kgMusic.getSourceType() == 1) {
                downloadMusics.add(kgMusic);
            } else if (kgMusic.getSourceType() == 2) {
                thirdMusics.add(kgMusic);
            } else {
                // 音质未知，需先查询
                unknownMusics.add(kgMusic);
            }
        }

        // If any song lacks a quality and this is the first pass, the type 1 songs are parked and
        // only the unknown ones are queued for lookup with the history flag. The batch then
        // re-enters through queueHandler. Example: [A type 1, B type 0, C type 2] queues [B],
        // parks [A] and drops C.
        if (unknownMusics.size() > 0 && downloadAttemptCount == 0) {
            pendingMusics = downloadMusics;
            Message msg = getDownloadHandler().obtainMessage();
            Bundle d = new Bundle();
            d.putParcelableArrayList("songs", unknownMusics);
            d.putBoolean("download_histroy", historyDownload);
            msg.setData(d);
            msg.what = msgQueued;

            getDownloadHandler().sendMessage(msg);

            downloadAttemptCount++;
            return;
        }
        // Second pass, or nothing unknown: songs still not of type 1 are not included.
        downloadAttemptCount = 0;
        pendingMusics = null;

        // toArray fills the presized array; an empty list gives an empty array and the no-songs
        // toast.
        KGSong[] allSongs = new KGSong[downloadMusics.size()];
        KGSong[] songs = (KGSong[]) KGMusic.toSongs(downloadMusics).toArray(allSongs);

        if (songs != null && songs.length > 0) {
            downloadSongs = songs;
            final Bundle bundle = new Bundle();
            if ("wifi".equals(DisplayUtils.getNetworkType(getActivity().getApplicationContext()))) {
                bundle.putInt("select_index_key", 1);
            }
            // Each count is the number of songs with a non-empty hash for that quality. The high
            // count uses the song's main hash value.
            bundle.putInt("high_music_num", countHighSongs(downloadSongs));
            bundle.putInt("highest_music_num", countHighestSongs(downloadSongs));
            bundle.putInt("super_music_num", countSuperSongs(downloadSongs));
            bundle.putInt("hires_music_num", countHiResSongs(downloadSongs));
            bundle.putInt("dsd_music_num", countDsdSongs(downloadSongs));
            bundle.putParcelableArray("download_songs", songs);
            // download_type 1 marks a batch request.
            bundle.putInt("download_type", 1);
            bundle.putBoolean("download_histroy", historyDownload);
            getDownloadHandler().post(new Runnable() {
                @Override
                public void run() {
                    PlaybackServiceUtil.downloadSongs(songs,
                            bundle,
                            false,
                            getMusicFeesDelegate());
                }
            });
        } else {
            showToast("没有可下载的歌曲");
        }
    }

    /**
     * Lowers the calling thread's priority, which stays lowered after the call, before adding
     * tasks. One song goes through the single-song notification, several through the batch fee
     * path. The elapsed time is logged only in debug builds.
     */
    private void addDownloadTasks(KGSong[] kgSongs, AudioQuality quality, String saveDir, boolean isHidden) {
        if (kgSongs == null || kgSongs.length <= 0)
            return;
        long t = System.currentTimeMillis();
        Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);
        if (kgSongs.length == 1) {
            DownloadManager.notifySongDownload(kgSongs[0], quality, isHidden);
        } else {
            //批量
            DownloadManager.batchDownloadFee(kgSongs, quality, isHidden);
        }
        long t2 = System.currentTimeMillis();
        if (DebugLog.isDebug) {
            DebugLog.debug(
                    "Download",
                    "add download time:" + (t2 - t) + "/song size:"
                            + kgSongs.length);
        }
    }

    /**
     * Switches to the UI thread, records a need-login trace event, then opens login for a result.
     */
    private void requestLoginForResult(String tag) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BackgroundServiceUtil.trackTask(new EasyTraceTask(context, EasyTraceIds.DOWNLOAD_NEED_LOGIN));
                KGSystemUtil.startLoginForResult(getActivity(), false, false);
            }
        });
    }

    /**
     * Runs on the work looper. It handles msgResult and msgValidate directly, and for msgQueued it
     * loads qualities and hands the songs back to queueHandler.
     */
    class DownloadHandler extends Handler {

        public DownloadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case msgResult:
                    Bundle d = msg.getData();
                    // Songs confirmed in the VIP dialog are added at the stored downloadQuality
                    // and saveDir, never hidden.
                    KGSong[] kgSongs = (KGSong[]) d.getParcelableArray("downloadMessage");
                    addDownloadTasks(kgSongs, downloadQuality, saveDir, false);
                    break;
                case msgValidate:
                    // Only arg1 is read, and validation from this path is never hidden.
                    downloadValidate(msg.arg1, false);
                    break;

                case msgQueued: {

                    Bundle d1 = msg.getData();
                    ArrayList<KGMusic> arr = d1.getParcelableArrayList("songs");
                    // The quality lookup runs here, off the creating thread. The result goes back
                    // with both request flags copied, and each defaults to false.
                    CloudToolHelper.loadSongQuality(arr);
                    Message msg1 = queueHandler.obtainMessage();
                    msg1.what = msgQueued;
                    Bundle d2 = new Bundle();
                    d2.putParcelableArrayList("songs", arr);
                    d2.putBoolean("download_is_single_buy", d1.getBoolean("download_is_single_buy", false));
                    d2.putBoolean("download_histroy", d1.getBoolean("download_histroy", false));
                    msg1.setData(d2);

                    queueHandler.sendMessage(msg1);
                }
                break;
                default:
                    break;
            }
        }

    }

    /**
     * Counts songs whose main hash value is non-empty; null and empty both count as missing.
     * Example: hashes "a", "" and null give 1.
     */
    private int countHighSongs(KGSong[] downloadSongs) {
        int count = 0;
        for (KGSong downloadSong : downloadSongs) {
            if (!TextUtils.isEmpty(downloadSong.getHashValue())) count++;
        }
        return count;
    }

    /**
     * Same counting rule, applied to the highest-quality hash.
     */
    private int countHighestSongs(KGSong[] downloadSongs) {
        int count = 0;
        for (KGSong downloadSong : downloadSongs) {
            if (!TextUtils.isEmpty(downloadSong.getHighestHash())) count++;
        }
        return count;
    }

    /**
     * Same counting rule, applied to the super-quality hash.
     */
    private int countSuperSongs(KGSong[] downloadSongs) {
        int count = 0;
        for (KGSong downloadSong : downloadSongs) {
            if (!TextUtils.isEmpty(downloadSong.getSuperHash())) count++;
        }
        return count;
    }

    /**
     * Same counting rule, applied to the hi-res hash.
     */
    private int countHiResSongs(KGSong[] downloadSongs) {
        int count = 0;
        for (KGSong downloadSong : downloadSongs) {
            if (!TextUtils.isEmpty(downloadSong.getHiResHash())) count++;
        }
        return count;
    }

    /**
     * Same counting rule, applied to the DSD hash.
     */
    private int countDsdSongs(KGSong[] downloadSongs) {
        int count = 0;
        for (KGSong downloadSong : downloadSongs) {
            if (!TextUtils.isEmpty(downloadSong.getDsdHash())) count++;
        }
        return count;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Volume keys pressed in this activity adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * Looks up the fee callback in the module engine first, then through a reflective factory
     * call. Failures are logged and reported, and null is returned. Only a found callback is
     * cached and attached to this activity, so a null result is retried on the next call.
     */
    public FeeCallback getMusicFeesDelegate() {
        if (musicFeesDelegate == null) {
            musicFeesDelegate = ModuleEngine.getInstance().getService(FeeCallback.class);
            if (musicFeesDelegate == null) {
                // 如果在engine中查找不到实现，则反射获取
                try {
                    Class feeClazz = Class
                            .forName("com.zaltatro.framework.musicfees.ui.MusicFeesDelegateFactory");
                    Constructor constructor = feeClazz.getConstructor();

                    Method method = feeClazz.getMethod("getANewImpl");
                    Object factory = constructor.newInstance();

                    musicFeesDelegate = (FeeCallback) method.invoke(factory);
                } catch (Exception e) {
                    DebugLog.error("feeslog musicapp", e);
                    CrashHandler.reportCaughtWithNote(e, "反射也失败");
                }
            }
            if (musicFeesDelegate != null) {
                musicFeesDelegate.attach(this);
            }
        }
        return musicFeesDelegate;
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // Acts only when the top task is no longer in the foreground. Any exception in this
            // block is swallowed.
            if (!KGSystemUtil.getTopTaskInfo(true).isForeground) {

                // Skipped when the top task is the system chooser activity.
                if (!"com.android.internal.app.ChooserActivity".equals(KGSystemUtil.getTopTaskInfo(true).className)) {
                    if (AudioSettingsPreferences.getInstance().isDesktopLyr()) {
                        if (DebugLog.isDebug) {
                            DebugLog.debug("dev_lyric", "AbsBaseActivity#onStop");
                        }
                        // The desktop lyric is shown here only below API 14.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                            PlaybackServiceUtil.showDeskLyric();
                            if (DebugLog.isDebug) {
                                DebugLog.debug("dev-desklyric", "AbsBaseActivity onStop showDeskLyric");
                            }
                        }
                    }
                    BroadcastUtils.send(new Intent("com.zaltatro.android.music.show_one_px_page"));
                }
                // Only the foreground process reports the background change and stores foreground
                // state 0.
                if (KGCommonApplication.isForeProcess()) {
                    BackgroundServiceUtil.notifyBackgroundChanged(true);
                    PreferenceHelper.setForegroundState(0);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        // The progress dialog and fee callback are released before super.onDestroy. The inherited
        // work thread is quit after it, and the volume window's receiver is unregistered last.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (musicFeesDelegate != null) {
            musicFeesDelegate.release();
        }
        super.onDestroy();
        if (workThread != null) {
            workThread.quit();
        }
        if (volumeWindow != null) {
            volumeWindow.unregisterReceiver();
        }
    }

    /**
     * 校验音质是否可以使用
     */
    public void downloadValidate(int quality, boolean isHidden) {
        // Maps the code to a quality, and any code not listed falls back to low. The result goes
        // into the static downloadQuality, which the add step after the VIP dialog reads.
        if (quality == AudioQuality.QUALITY_LOW.getCode()) {
            downloadQuality = AudioQuality.QUALITY_LOW;
        } else if (quality == AudioQuality.QUALITY_HIGH.getCode()) {
            downloadQuality = AudioQuality.QUALITY_HIGH;
        } else if (quality == AudioQuality.QUALITY_HIGHEST.getCode()) {
            downloadQuality = AudioQuality.QUALITY_HIGHEST;
        } else if (quality == AudioQuality.QUALITY_SUPER.getCode()) {
            downloadQuality = AudioQuality.QUALITY_SUPER;
        } else if (quality == AudioQuality.QUALITY_HI_RES.getCode()) {
            downloadQuality = AudioQuality.QUALITY_HI_RES;
        } else if (quality == AudioQuality.QUALITY_DSD.getCode()) {
            downloadQuality = AudioQuality.QUALITY_DSD;
        } else if (quality == AudioQuality.QUALITY_VIPER_CLEAR.getCode()) {
            downloadQuality = AudioQuality.QUALITY_VIPER_CLEAR;
        } else if (quality == AudioQuality.QUALITY_VIPER_MASTERTAPE.getCode()) {
            downloadQuality = AudioQuality.QUALITY_VIPER_MASTERTAPE;
        } else {
            downloadQuality = AudioQuality.QUALITY_LOW;
        }
        // With no selection, it only broadcasts the exit-edit-mode action.
        if (downloadSongs == null) {
            BroadcastUtils.send(new Intent("android.intent.action.ACION_EXIT_EDITMODE"));
            return;
        }

        // checkAndDownload reports back through one of three callbacks: songs ready to add, a
        // split where some songs need VIP, or a message that leads to login.
        DownloadQualityManager.getInstance().checkAndDownload(downloadSongs,
                downloadQuality, new DownloadQualityManager.DownloadListener2() {
                    @Override
                    public void onSplitSongs(final KGSong[] allSongs, final KGSong[] vipSongs,
                                             final AudioQuality quality) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The message gives the number of VIP-only songs. Level 0 adds how
                                // to open VIP, levels 3 or 4 ask for the higher tier, and other
                                // levels get the base text.
                                String message = "您选择的歌曲有" + vipSongs.length
                                        + "首需要VIP用户才可以下载";
                                if (UserVipHelper.getVipLevel() == 0) {
                                    message = "您选择的歌曲有" + vipSongs.length
                                            + "首需要VIP用户才可以下载\n请在电脑打开vip.musicapp.example开通VIP服务";

                                } else if (UserVipHelper.getVipLevel() == 3
                                        || UserVipHelper.getVipLevel() == 4) {
                                    message = "您选择的歌曲有" + vipSongs.length
                                            + "首需要钻石VIP用户才可以下载\n" +
                                            "请在电脑打开vip.musicapp.example升级为钻石VIP";
                                }

                                VipDialogHelper.showVipDownloadDialog(getActivity(), message, new DownloadQualityManager.DoneListener() {
                                    @Override
                                    public void onDone() {
                                        // On confirmation, all songs, not only the VIP ones, go to
                                        // the work looper as msgResult.
                                        Message msg = new Message();
                                        Bundle bundle = new Bundle();
                                        bundle.putParcelableArray("downloadMessage", allSongs);
                                        msg.setData(bundle);
                                        msg.what = msgResult;
                                        getDownloadHandler().sendMessage(msg);
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void onSongs(KGSong[] songs, AudioQuality quality) {
                        // Ready songs are added at once on the callback's thread, using the static
                        // saveDir and this call's isHidden.
                        addDownloadTasks(songs,
                                quality, saveDir, isHidden);
                    }

                    @Override
                    public void onMessage(String message) {
                        requestLoginForResult(message);
                    }
                });

    }


    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * Walks fragments from last to first. The first AbsBaseFragment waiting for a result gets it
     * and has its flag cleared, so a later result does not reach it again. Returns false when no
     * fragment waits.
     */
    private boolean dispatchResultToFragments(int requestCode, int resultCode, Intent intent) {
        List<Fragment> fragments = getAllFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            final Fragment f = fragments.get(i);
            if (f instanceof AbsBaseFragment) {
                AbsBaseFragment absBaseFragment = (AbsBaseFragment) f;
                if (absBaseFragment.isExistUnstage()) {
                    absBaseFragment.onActivityResult(requestCode, resultCode, intent);
                    absBaseFragment.setExistUnstage(false);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Always true, so initVolumeWindow always tries the fallback window and showVolumeWindow
     * depends only on the window's own state.
     */
    private boolean supportsVolumeWindow() {
        return true;
    }

    private boolean dispatchResultToDownloadFragment(int requestCode, int resultCode, Intent intent) {
        List<Fragment> fragments = getAllFragments();
        // Only the last download page in the list receives the result.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            final Fragment f = fragments.get(i);
            if (f instanceof DownloadManagerMainFragment) {
                DownloadManagerMainFragment fragment = (DownloadManagerMainFragment) f;
                // Returns true as soon as the result is delivered, so earlier download pages never
                // see it.
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, intent);
                    return true;
                }
            }
        }
        return false;
    }

}
