/*
 * Shows the sizes of several app cache groups and clears whichever group the user picks. On
 * creation, a handler on the work looper computes every size off the main thread into the shared
 * cacheSizes array. It then asks the main-thread handler to write those sizes into the six item
 * rows. Tapping a row with a nonzero size opens a confirm dialog. Confirming clears that group on
 * a TaskExecutor thread, shows a toast through the main-thread handler, sets needsRefresh and
 * queues a fresh size calculation. selectedIndex picks both the size slot and the clear branch.
 */
package com.zaltatro.android.setting.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.netmusic.discovery.flow.zone.publish.FlowZoneManager;
import com.zaltatro.android.setting.SettingsManager;
import com.zaltatro.android.setting.bootsound.event.BootSoundChangedEvent;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.filemanager.entity.FileHolder;
import com.zaltatro.common.filemanager.entity.FileHolderType;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.common.utils.CacheCleaner;
import com.zaltatro.framework.database.AvatarRecordDao;
import com.zaltatro.common.utils.CacheManager;
import com.zaltatro.framework.database.LyricListDao;
import com.zaltatro.framework.database.album.AlbumDownloadStore;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.io.File;

public class ClearCachedFileActivity extends KGSwipeBackActivity implements View.OnClickListener {
    /**
     * These are case labels for clearSelectedCache. Index 1 matches typeListen and index 2 matches
     * typeOnline, while indices 3 to 5 are written as typeListen plus 2, 3 and 4.
     */
    private final int typeListen = 1;
    private final int typeOnline = 2;
    private final int typeChat = 3;
    /**
     * Holds -1 until a row is tapped. After that it is the slot of the last tapped row, read later
     * by the clearing thread and by the rounding step in calculateCacheSizes.
     */
    private int selectedIndex = -1;
    // 0缓存全部,1听歌缓存,2MV缓存,3头像缓存,4歌词缓存,5语音消息
    private long[] cacheSizes = new long[6];
    /**
     * Created in the constructor with the no-argument Handler constructor, so it runs on the
     * looper of the thread that builds the activity. It handles what 1 (the clear result) and
     * MSG_UPDATE_SIZE (relabel the rows).
     */
    private Handler uiHandler;
    /**
     * Assigned only by calculateCacheSizes. The clear branches for slots 0 and 3 use whatever
     * value it held after the last calculation, and they skip the folder when it is null.
     */
    String cachePath;
    private View contentView;
    private View loadingView;
    /**
     * Runs size calculations on the work looper. It is fed once from initContentView and again by
     * the clearing thread after each clear.
     */
    private CacheSizeHandler workHandler;
    /**
     * The clearing thread sets this just before it queues a recalculation. That run then rounds
     * small leftover sizes down to zero and resets the flag.
     */
    private boolean needsRefresh = false;

    /**
     * The row order here defines the slot order used by cacheSizes and by the tip and title
     * arrays. Slot 2 is the mv row, and slots 3 to 5 are item_2 to item_4.
     */
    private int[] itemViewIds = new int[]{R.id.setting_clear_cached_file_item_0,
            R.id.setting_clear_cached_file_item_1,
            R.id.setting_clear_cached_file_item_mv,
            R.id.setting_clear_cached_file_item_2,
            R.id.setting_clear_cached_file_item_3,
            R.id.setting_clear_cached_file_item_4};
    /**
     * Holds the confirm-dialog message for each slot, in the same order as itemViewIds.
     */
    private int[] itemTipIds = new int[]{R.string.st_clear_cache_file_tip_all, //缓存全部
            R.string.st_clear_cache_file_tip_listen,//听歌缓存
            R.string.st_clear_cache_file_mv,//MV缓存
            R.string.st_clear_cache_file_tip_avatar,//头像缓存
            R.string.st_clear_cache_file_tip_lyric,//歌词缓存
            R.string.st_clear_cache_chat_yuyin_msg//语音消息
    };
    /**
     * Every slot uses the same dialog title.
     */
    private int[] itemTitleIds = new int[]{R.string.st_clear_cache_title, //缓存全部
            R.string.st_clear_cache_title,//听歌缓存
            R.string.st_clear_cache_title,//MV缓存
            R.string.st_clear_cache_title,//头像缓存
            R.string.st_clear_cache_title,//歌词缓存
            R.string.st_clear_cache_title//语音消息
    };// 清除缓存信息标题

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_clear_cached_file);
        // initTitleBar runs first because it enables the title delegate, which setTitleRes below
        // relies on. initContentView then queues the first size calculation.
        initTitleBar();

        initContentView();
        getTitleDelegate().setTitleRes(R.string.pop_menu_clear_cache);
    }

    public boolean hasPlayingBar() {
        return false;
    }

    public boolean hasMenu() {
        return false;
    }

    private void initTitleBar() {
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setSearchVisible(false);
        getTitleDelegate().setMenuVisible(false);
    }

    /**
     * Runs on the main thread via uiHandler. Row i shows cacheSizes[i] formatted by
     * StringUtils.formatFileSize, and a row without the subtext view is left unchanged.
     */
    private void updateSizeLabels() {
        for (int i = 0; i < itemViewIds.length; i++) {
            View itemView = findViewById(itemViewIds[i]);
            TextView subText = (TextView) itemView.findViewById(R.id.setting_clear_cached_file_item_subtext);
            long size = cacheSizes[i];
            if (subText != null)
                subText.setText(StringUtils.formatFileSize(size));
        }
    }

    /**
     * 这个有慢操作，需要在子线程进行
     */
    private void calculateCacheSizes() {
        // Refreshed on every run. The external cache dir is preferred, with the internal one as
        // the fallback.
        cachePath = getCacheDirPath(context);

        // 在线缓存大小
        long[] onlineCache = com.zaltatro.framework.common.utils.CacheUtils.getCacheFileStats(
                CommonConstants.ONLINE_CACHE_DIR);
        // Only element 1 of each stats array is used below, and it is summed together with the
        // plain folder sizes.
        long[] onlineMvCache = com.zaltatro.framework.common.utils.CacheUtils.getCacheFileStats(
                CommonConstants.ONLINE_MV_CACHE_DIR);
        long[] onlineMvTempCache = com.zaltatro.framework.common.utils.CacheUtils.getCacheFileStats(
                CommonConstants.ONLINE_MV_TEMP_DIR);
        // 听歌缓存大小
        long[] listenCache = com.zaltatro.framework.common.utils.CacheUtils.getCacheFileStats(
                CommonConstants.LISTEN_CACHE_DIR);
        long[] ringCache = com.zaltatro.framework.common.utils.CacheUtils.getCacheFileStats(
                CommonConstants.RING_CACHE_DIR);
        long[] bootCache = com.zaltatro.framework.common.utils.CacheUtils.getCacheFileStats(
                CommonConstants.BOOT_SOUND_CACHE_DIR);

        //软件升级文件大小
        long appupgrade = com.zaltatro.framework.common.utils.CacheUtils.getFolderSize(new FileHelper2(CommonConstants.UPGRADE_DIR)) + com.zaltatro.framework.common.utils.CacheUtils.getFolderSize(new FileHelper2(CommonConstants.UPGRADE_TEMP_DIR));

        // Stays 0 when neither cache directory is available.
        long downloadCache = 0;
        if (cachePath != null) {
            downloadCache = com.zaltatro.framework.common.utils.CacheUtils.getFolderSize(new FileHelper2(cachePath));
        }

        //其他文件
        long otherCache = com.zaltatro.framework.common.utils.CacheUtils.getFolderSize(new FileHelper2(CommonConstants.OTHER_CACHE_DIR));
        // CacheCleaner keeps separate totals under keys 1, 2 and 4. Each total is added to the
        // slot that clearSelectedCache empties with the same key: key 1 with slot 1, key 2 with
        // slot 3, and key 4 with slot 4.
        long listenCacheYM = CacheCleaner.getInstance().getCacheSize(1);
        long appupgradeYM = CacheCleaner.getInstance().getCacheSize(2);
        long otherCacheYM = CacheCleaner.getInstance().getCacheSize(4);

        long[] mvCache = com.zaltatro.framework.common.utils.CacheUtils.getCacheFileStats(CommonConstants.MV_CACHE_DIR);

        long[] voiceLongCache = com.zaltatro.framework.common.utils.CacheUtils.getCacheFileStats(CommonConstants.VOICE_LONG_CACHE_DIR);
        // lyricCache holds the stats of CHAT_VOICE_CACHE_DIR. It fills slot 5, which is the folder
        // that clear branch 5 empties.
        long[] lyricCache = com.zaltatro.framework.common.utils.CacheUtils.getCacheFileStats(CommonConstants.CHAT_VOICE_CACHE_DIR);

        // allSize counts each of the fifteen terms exactly once, and slots 1 to 5 split those same
        // terms with no overlap. So, before rounding, cacheSizes[0] equals the sum of slots 1 to
        // 5.
        long allSize = onlineCache[1] + onlineMvCache[1] + onlineMvTempCache[1]
                + listenCache[1] + ringCache[1] + bootCache[1] + appupgrade
                + downloadCache + otherCache
                + listenCacheYM + appupgradeYM + otherCacheYM + lyricCache[1]
                + mvCache[1] + voiceLongCache[1];
        cacheSizes[0] = allSize;
        cacheSizes[1] = listenCache[1] + ringCache[1] + bootCache[1] + listenCacheYM;// 听歌缓存
        cacheSizes[2] = onlineCache[1] + onlineMvCache[1] + onlineMvTempCache[1];// MV缓存
        cacheSizes[3] = downloadCache + appupgradeYM + appupgrade + mvCache[1] + voiceLongCache[1];// 头像缓存
        cacheSizes[4] = otherCache + otherCacheYM;// 歌词缓存
        cacheSizes[5] = lyricCache[1];

        //把小于1K的缓存显示为0
        if (needsRefresh) {
            // Only the slot just cleared is rounded. For example, after clearing slot 4 with 800
            // bytes left, that slot becomes 0 and every other slot keeps its exact size.
            if (selectedIndex != 0) {
                cacheSizes[selectedIndex] = (cacheSizes[selectedIndex] < 1024) ? 0 : cacheSizes[selectedIndex];
            } else {
                //若选中"缓存全部",则将其余项目中小于1K的置0(前提全部缓存不为0)
                if (cacheSizes[0] != 0) {
                    // When slot 0 was chosen and the total is nonzero, every slot below 1024 bytes
                    // is zeroed. For example, slots 1 to 5 holding 500, 0, 2048, 10 and 0 become
                    // 0, 0, 2048, 0 and 0.
                    for (int idx = 1; idx < cacheSizes.length; ++idx) {
                        cacheSizes[idx] = (cacheSizes[idx] < 1024) ? 0 : cacheSizes[idx];
                    }
                }
            }
            // The total is rebuilt from the possibly rounded slots so the top row agrees with the
            // rows below it. With the example above it becomes 2048.
            cacheSizes[0] = cacheSizes[1] + cacheSizes[2] + cacheSizes[3] + cacheSizes[4] + cacheSizes[5];
            //重置刷新标记
            needsRefresh = false;
        }
    }

    /**
     * 初始化界面UI
     */
    private void initContentView() {
        // Listeners are bound before the first calculation finishes. A tap made earlier finds
        // every slot at 0 and opens no dialog.
        bindItemClicks();
        contentView = findViewById(R.id.clear_cache_content);
        loadingView = findViewById(R.id.loading_bar);

        //子线程加载缓存大小
        workHandler = new CacheSizeHandler(getWorkLooper());
        // Dropping any queued request first leaves at most one calculation pending.
        workHandler.removeMessages(CacheSizeHandler.MSG_CALCULATE_SIZE);
        workHandler.sendEmptyMessage(CacheSizeHandler.MSG_CALCULATE_SIZE);
    }

    /**
     * 点击事件绑定
     */
    private void bindItemClicks() {
        // Row ids missing from the layout get no listener.
        for (int i = 0; i < itemViewIds.length; i++) {
            View itemView = findViewById(itemViewIds[i]);
            if (itemView != null)
                itemView.setOnClickListener(this);
        }
    }

    /**
     * Maps the clicked view id back to its slot. The slot is recorded even when its size is 0, but
     * the dialog opens only for a positive size.
     */
    private void onItemClick(int viewId) {
        for (int i = 0; i < itemViewIds.length; i++) {
            if (viewId == itemViewIds[i]) {
                selectedIndex = i;
                // 缓存大小大于0时才需要弹窗
                if (cacheSizes[selectedIndex] > 0)
                    showClearConfirm(itemTitleIds[selectedIndex], itemTipIds[selectedIndex]);
            }
        }
    }

    /**
     * Both title and content are string resource ids.
     */
    private void showClearConfirm(int title, int content) {
        com.zaltatro.common.dialog8.popdialogs.MessageDialog dialog = new com.zaltatro.common.dialog8.popdialogs.MessageDialog(this);
        dialog.setTitle(title);
        dialog.setMessageRes(content);
        dialog.setClickListener(new DialogClickListener() {

            @Override
            public void onPositiveClick() {
                // The progress dialog stays up until uiHandler receives the what 1 message sent at
                // the end of the clear.
                showProgressDialog();
                clearSelectedCache();
            }

            @Override
            public void onOptionClick(DialogOption dialogOption) {

            }

            @Override
            public void onNegativeClick() {

            }
        });
        dialog.show();
    }

    private void clearSelectedCache() {
        // Clearing runs on the TaskExecutor, not on the work looper that workHandler uses.
        TaskExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                Context ctx = KGApplication.getContext();
                String msg = "";
                // selectedIndex is read when the task runs, not when it was queued.
                switch (selectedIndex) {
                    // Slot 0 has its own list of calls instead of reusing the other branches. A
                    // store added to one of slots 1 to 5 must also be added here to be cleared by
                    // the all option.
                    case 0:
                        SettingsManager.clearSettingsCache();
                        if (cachePath != null) {
                            com.zaltatro.framework.common.utils.CacheUtils.clearFolder(new FileHelper2(cachePath)); // 下载
                        }
                        AvatarRecordDao.deleteAll(); // 头像

                        AlbumDownloadStore.clearAlbumDownloads(); //  整专下载
                        CacheManager.getInstance().clear();
                        LyricListDao.deleteAllValid(); // 歌词缓存
                        // mv缓存
                        com.zaltatro.framework.common.utils.CacheUtils.clearFolder(new File(CommonConstants.MV_CACHE_DIR));
                        //语音消息
                        com.zaltatro.framework.common.utils.CacheUtils.clearFolder(new File(CommonConstants.VOICE_LONG_CACHE_DIR));


                        com.zaltatro.framework.common.utils.CacheUtils.clearFolder(new FileHelper2(CommonConstants.CHAT_VOICE_CACHE_DIR));

                        FileUtils.deleteFiles(CommonConstants.UPGRADE_APK_PATH);

                        // Deletes the boot sound folder except for the path currently stored as
                        // the boot sound.
                        FileUtils.deleteFilesExcept(CommonConstants.BOOT_SOUND_DIR,
                                com.zaltatro.common.settings.AudioSettingsPreferences.getInstance()
                                .getBootSoundPath());
                        FileUtils.deleteFiles(CommonConstants.DOWNLOAD_TEMP_DIR);
                        com.zaltatro.common.filemanager.service.util.DownloadFacade.deleteTempFile(CommonConstants.DOWNLOAD_TEMP_DIR);

                        FlowZoneManager.getInstance().clearCache(true);

                        FileUtils.deleteFiles(CommonConstants.UPGRADE_SOURCE_APK_DIR);
                        FileUtils.deleteFiles(CommonConstants.UPGRADE_PATCH_DIR);
                        FileUtils.deleteFiles(CommonConstants.UPGRADE_MERGED_APK_DIR);

                        // Lets subscribers of BootSoundChangedEvent react after the boot sound
                        // folder was pruned.
                        EventBus.getDefault().post(new BootSoundChangedEvent());

                        msg = "清除缓存文件成功";
                        Intent intent = new Intent("com.zaltatro.viper.clear_song_cache");
                        BroadcastUtils.send(intent);
                        break;
                    case typeListen:
                        // 听歌
                        com.zaltatro.framework.common.utils.CacheUtils.trimCache(ctx, CommonConstants.LISTEN_CACHE_DIR, 0);
                        com.zaltatro.framework.common.utils.CacheUtils.trimCache(ctx, CommonConstants.RING_CACHE_DIR, 0);
                        com.zaltatro.framework.common.utils.CacheUtils.trimCache(ctx, CommonConstants.BOOT_SOUND_CACHE_DIR, 0);
                        CacheCleaner.getInstance().clearCache(1);
                        // Two holders are built with only their name and type set, one for the
                        // ringtone type and one for the ringtone listen type, and each is released
                        // through DownloadFacade.
                        FileHolder fileholder = new FileHolder();
                        fileholder.setName(FileHolderType.FILE_HOLDER_TYPE_RINGTONE
                                .getName());
                        fileholder.setType(FileHolderType.FILE_HOLDER_TYPE_RINGTONE
                                .getType());
                        com.zaltatro.common.filemanager.service.util.DownloadFacade.releaseHolder(fileholder);
                        FileHolder fileholder1 = new FileHolder();
                        fileholder1
                                .setName(FileHolderType.FILE_HOLDER_TYPE_RINGTONE_LISTEN
                                        .getName());
                        fileholder1
                                .setType(FileHolderType.FILE_HOLDER_TYPE_RINGTONE_LISTEN
                                        .getType());
                        com.zaltatro.common.filemanager.service.util.DownloadFacade.releaseHolder(fileholder1);

                        FileUtils.deleteFiles(CommonConstants.UPGRADE_APK_PATH);
                        FileUtils.deleteFilesExcept(CommonConstants.BOOT_SOUND_DIR,
                                com.zaltatro.common.settings.AudioSettingsPreferences.getInstance()
                                        .getBootSoundPath());
                        // kgid stays -1 when nothing is playing. Otherwise the current song's id
                        // is passed as the excepted id to FileHolderCleaner.clearExcept for the
                        // listen holder type.
                        KGSong currentSong = PlaybackServiceUtil.getCurrentSong();
                        long kgid = -1;
                        if (currentSong != null) {
                            kgid = currentSong.getKgId();
                        }
                        com.zaltatro.common.filemanager.dao.FileHolderCleaner.clearExcept(
                                FileHolderType.FILE_HOLDER_TYPE_LISTEN.getType(), kgid);
                        com.zaltatro.common.filemanager.service.util.DownloadFacade.getFile(
                                FileHolderType.FILE_HOLDER_TYPE_CACHE
                                        .getType(), 0);
                        msg = "清除缓存文件成功";
                        Intent listenIntent = new Intent("com.zaltatro.viper.clear_song_cache");
                        BroadcastUtils.send(listenIntent);
                        break;

                    // This branch only calls DownloadFacade and queues a statistics task. It
                    // deletes no folder directly.
                    case typeOnline:
                        // 在线
                        com.zaltatro.common.filemanager.service.util.DownloadFacade.cancelTaskById(0L);
                        com.zaltatro.common.filemanager.service.util.DownloadFacade.setFileSize(CommonConstants.ONLINE_MV_CACHE_DIR,
                                0L);
                        com.zaltatro.common.filemanager.service.util.DownloadFacade.setFileSize(CommonConstants.ONLINE_MV_TEMP_DIR,
                                0L);
                        BackgroundServiceUtil.trackTask(new EasyTraceTask(context, EasyTraceIds.CLEAR_MV_CACHE));
                        msg = "清除缓存文件成功";
                        break;

                    // Slot 3 clears CacheCleaner key 2, the upgrade folders, the folder at
                    // cachePath, the mv folder and the long voice folder. These match the terms
                    // summed into cacheSizes[3], and the branch also clears avatar records and
                    // album downloads.
                    case typeListen + 2:
                        // 头像
                        CacheCleaner.getInstance().clearCache(2);
                        com.zaltatro.framework.common.utils.CacheUtils.clearFolder(new FileHelper2(CommonConstants.UPGRADE_DIR));
                        com.zaltatro.framework.common.utils.CacheUtils.clearFolder(new FileHelper2(CommonConstants.UPGRADE_TEMP_DIR));
                        com.zaltatro.common.filemanager.service.util.DownloadFacade.deleteFileByPath(CommonConstants.UPGRADE_TEMP_DIR);
                        com.zaltatro.common.filemanager.service.util.DownloadFacade.deleteTempFile(CommonConstants.UPGRADE_DIR);
                        com.zaltatro.common.filemanager.service.util.DownloadFacade.deleteTempFile(CommonConstants.UPGRADE_TEMP_DIR);
                        if (cachePath != null) {
                            com.zaltatro.framework.common.utils.CacheUtils.clearFolder(new FileHelper2(cachePath)); // 下载缓存
                        }
                        AvatarRecordDao.deleteAll(); // 头像缓存
                        AlbumDownloadStore.clearAlbumDownloads();//  整专下载

                        // mv缓存
                        com.zaltatro.framework.common.utils.CacheUtils.clearFolder(new File(CommonConstants.MV_CACHE_DIR));
                        //语音消息
                        com.zaltatro.framework.common.utils.CacheUtils.clearFolder(new File(CommonConstants.VOICE_LONG_CACHE_DIR));

                        msg = "清除缓存文件成功";
                        break;

                    // Slot 4 clears CacheCleaner key 4 and OTHER_CACHE_DIR, the two terms summed
                    // into cacheSizes[4]. It also clears CacheManager and the lyric records.
                    case typeListen + 3:
                        // 歌词
                        CacheCleaner.getInstance().clearCache(4);
                        CacheManager.getInstance().clear();
                        LyricListDao.deleteAllValid(); // 歌词缓存
                        com.zaltatro.framework.common.utils.CacheUtils.clearFolder(new FileHelper2(CommonConstants.OTHER_CACHE_DIR));

                        msg = "清除缓存文件成功";
                        break;

                    case typeListen + 4:
                        // 语音消息
                        com.zaltatro.framework.common.utils.CacheUtils.clearFolder(new FileHelper2(CommonConstants.CHAT_VOICE_CACHE_DIR));
                        msg = "清除缓存文件成功";
                        break;

                    // Any other index leaves msg empty, but the toast and refresh below still run.
                    default:
                        break;
                }

                // The result goes to uiHandler as what 1, which dismisses the progress dialog and
                // shows a toast with msg on the main thread.
                Message m = Message.obtain();
                m.obj = msg;
                m.what = 1;
                uiHandler.sendMessage(m);
                // This flag must be set before the recalculation is queued, so that run rounds
                // small leftovers and rebuilds the total.
                needsRefresh = true;
                //重新刷新
                workHandler.removeMessages(CacheSizeHandler.MSG_CALCULATE_SIZE);
                workHandler.sendEmptyMessage(CacheSizeHandler.MSG_CALCULATE_SIZE);
            }

        });
    }

    public ClearCachedFileActivity() {
        // Built in the constructor, so it already exists when onCreate starts the first
        // calculation that posts to it.
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        dismissProgressDialog();
                        String text = (String) msg.obj;
                        ToastUtils.showToast(getApplicationContext(), text);

                        break;
                    case CacheSizeHandler.MSG_UPDATE_SIZE:
                        // 刷新
                        updateSizeLabels();
                        break;

                    default:
                        break;
                }
            }

        };

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending toast and relabel messages so none of them runs after the activity is
        // destroyed.
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key is consumed and does nothing on this screen.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        onItemClick(v.getId());
    }

    /**
     * Returns null only when both the external and the internal cache dirs are null.
     */
    private static String getCacheDirPath(Context context) {
        File customDir = context.getExternalCacheDir();
        if (customDir == null)
            customDir = context.getCacheDir();
        return customDir == null ? null : customDir.getPath();
    }

    /**
     * A handler bound to the work looper. Its one action is to recalculate the sizes and then pass
     * a relabel request to uiHandler.
     */
    private class CacheSizeHandler extends Handler {
        /**
         * MSG_UPDATE_SIZE is sent to uiHandler, which already uses what 1 for the clear result, so
         * this value must never be 1.
         */
        public static final int MSG_CALCULATE_SIZE = 2;
        public static final int MSG_UPDATE_SIZE = 3;

        public CacheSizeHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_CALCULATE_SIZE) {
                calculateCacheSizes();
                //更新主线程UI界面
                uiHandler.removeMessages(MSG_UPDATE_SIZE);
                uiHandler.sendEmptyMessage(MSG_UPDATE_SIZE);
            }
        }
    }

}
