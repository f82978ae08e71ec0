/*
 * Drives the update of the skin in use as a single process-wide instance. downloadListener records
 * download progress and results, a finished package is loaded through SkinManager, and
 * skinListener records whether that load worked. bindView replays the recorded state to a dialog
 * and text view that are held only weakly. Caller-set bit flags decide whether a finished download
 * is applied at once and whether percentages and the result dialog are shown. Text and dialog
 * message updates are posted to a main-thread Handler.
 */
package com.zaltatro.android.skin.utils;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.zaltatro.android.skin.download.SkinDownloader;
import com.zaltatro.android.skin.entity.SkinDownloadTask;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.skinpro.config.SkinPaths;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.common.skinpro.utils.SkinFileHelper;
import com.zaltatro.common.utils.DebugLog;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;

/**
 * 负责更新当前皮肤
 */

public class SkinUpdateManager {
    public static boolean sSkinUpdating = false;
    /**
     * volatile is needed for the double-checked locking in getInstance to publish a fully built
     * instance.
     */
    private static volatile SkinUpdateManager instance;
    /**
     * Kept from notifySuccess until the skin load reports back, so a later bindView can still
     * apply it.
     */
    private SkinDownloadTask downloadTask;
    /**
     * Progress source read by refresh, refreshProgress and onPause.
     */
    private SkinDownloadCallback updateCallback;
    /**
     * Both references start empty so get() returns null before bindView is called.
     */
    private WeakReference<MessageDialog> dialogRef = new WeakReference<>(null);
    private WeakReference<TextView> textViewRef = new WeakReference<>(null);
    /**
     * Posted text and dialog message updates run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 更新状态
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface State {
        int UPDATE_START = 1;
        int UPDATE_DOWNLOADING = 2;
        int UPDATE_FAILED = 3;//下载失败
        int UPDATE_DOWNLOADED = 4;
        int UPDATE_Loaded = 5;//更换皮肤加载成功了
        int UPDATE_ERROR = 6;
    }

    /**
     * Bit mask: 0x04 is FLAG_SHOW_PERCENT, and bits 1 and 2 also make notifySuccess apply the skin
     * at once.
     */
    private int flags = 0;//标志位
    /**
     * 0 until the first event, matching no State value, so isUpdating is false.
     */
    private int state = 0;

    /**
     * Registers skinListener once, since the constructor runs only for the single instance.
     */
    private SkinUpdateManager() {
        SkinManager.getInstance().addListener(skinListener);
    }

    public static SkinUpdateManager getInstance() {
        if (instance == null) {
            synchronized (SkinUpdateManager.class) {
                if (instance == null) {
                    instance = new SkinUpdateManager();
                }
            }
        }
        return instance;
    }

    /**
     * Rebinds the views and replays outcomes that already happened. A failure or error rewrites
     * the new dialog into the error message. A task still in the downloaded state is applied now
     * through applyDownloadedSkin. Other states leave the views for later events to update.
     */
    public void bindView(MessageDialog dialog, TextView textView) {
        this.textViewRef = new WeakReference<>(textView);
        this.dialogRef = new WeakReference<>(dialog);
        switch (state) {
            case State.UPDATE_FAILED:
            case State.UPDATE_ERROR:
                showErrorDialog();
                break;
            case State.UPDATE_DOWNLOADED:
                if (downloadTask != null) {
                    applyDownloadedSkin(downloadTask);
                }
                break;
        }
    }

    // 添加辅助标记
    public void addFlag(int flag) {
        // e.g. addFlag(FLAG_SHOW_PERCENT) turns on bit 0x04 without touching the other bits, and
        // removeFlag(0x04) clears only that bit.
        flags |= flag;
    }

    // 删除辅助标记
    public void removeFlag(int flag) {
        flags &= ~flag;
    }

    /**
     * The downloaded state still counts as updating because the new skin has not finished loading.
     */
    public boolean isUpdating() {
        return state == State.UPDATE_START || state == State.UPDATE_DOWNLOADING || state == State.UPDATE_DOWNLOADED;
    }

    public boolean isBusy() {
        return isUpdating();
    }

    public boolean isFinished() {
        return state == State.UPDATE_DOWNLOADED;
    }

    public void onPause() {
        // Pauses only while downloading; in any other state the call does nothing.
        if (updateCallback != null && State.UPDATE_DOWNLOADING == state) {
            updateCallback.pause();
        }
    }

    private void setState(@State int state) {
        this.state = state;
    }

    private SkinDownloader.DownloadListener2 downloadListener = new
            SkinDownloader.DownloadListener2() {
                @Override
                public void refresh() {
                    if (DebugLog.isDebug()) {
                        // This debug log reads updateCallback, so it needs updateCallback set like
                        // refreshProgress does.
                        DebugLog.e("SkinUpdateManager", "SkinUpdateManager.refresh" + ":" + updateCallback.getProgress());
                    }
                    refreshProgress();
                }

                @Override
                public void notifySuccess(final SkinDownloadTask task) {
                    // The state is recorded before any apply, so a bindView that comes later still
                    // sees the task as downloaded.
                    setState(State.UPDATE_DOWNLOADED);
                    //下载成功
                    downloadTask = task;
                    // With flags 0x04 the skin is applied now; with flags 0 the task is only kept
                    // until bindView applies it.
                    if ((flags & 1) == 1
                            || (flags & 2) == 2
                            || (flags & FLAG_SHOW_PERCENT) == FLAG_SHOW_PERCENT) {
                        applyDownloadedSkin(downloadTask);
                    }
                }

                @Override
                public void onError(SkinDownloadTask task, int type, int msg) {
                    // Records failure before showErrorDialog, which checks the state to choose the
                    // error text.
                    setState(State.UPDATE_FAILED);
                    //下载失败
                    showErrorDialog();
                }

                @Override
                public void onStart(SkinDownloadTask task) {
                    setState(State.UPDATE_DOWNLOADING);
                }
            };

    private com.zaltatro.common.skinpro.engine.SkinManager.SkinChangeListener
            skinListener = new com.zaltatro.common.skinpro.engine.SkinManager.SkinChangeListener() {

        @Override
        public void onSkinLoaded(Resources resources, String skinName) {
            // The loaded state makes showErrorDialog dismiss the dialog rather than show the
            // error.
            setState(State.UPDATE_Loaded);
            CommonSettingPrefs.getInstance().setShowSkinUpdateDialog(false);
            downloadTask = null;
            showErrorDialog();
        }

        @Override
        public void onSkinFailed(String skinName) {
            //更换失败
            setState(State.UPDATE_ERROR);
            // Clears the task so a later bindView does not load the same package again;
            // showErrorDialog then shows the error text.
            downloadTask = null;
            showErrorDialog();
        }
    };

    private void refreshProgress() {
        // Percent text is shown only with FLAG_SHOW_PERCENT; for example a progress of 42 shows
        // "42%".
        if ((flags & FLAG_SHOW_PERCENT) != FLAG_SHOW_PERCENT) {
            return;
        }
        showProgressText(updateCallback.getProgress() + "%");
    }

    private void showProgressText(final String text) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The NullPointerException is caught when no text view is bound or the bound one
                // has been collected.
                try {
                    textViewRef.get().setText(text);
                } catch (NullPointerException e) {
                    // ignore
                }
            }
        });
    }

    /**
     * 失败时显示提示，否则关闭对话框
     */

    private void showErrorDialog() {
        // Acts only when FLAG_SHOW_PERCENT is set and a dialog is still bound. Failed or error
        // states rewrite the dialog on the main thread. Any other state dismisses it on the
        // calling thread and clears both references, so later calls do nothing.
        if ((flags & FLAG_SHOW_PERCENT) == FLAG_SHOW_PERCENT) {
            if (dialogRef.get() != null) {
                if (state == State.UPDATE_FAILED || state == State.UPDATE_ERROR) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                dialogRef.get().setTitle("");
                                dialogRef.get().setPositiveText("我知道了");
                                dialogRef.get().setMessage("更新失败，请在皮肤中心重试");
                            } catch (NullPointerException e) {
                                //ignore
                            }
                        }
                    });
                } else {
                    dialogRef.get().dismiss();
                    textViewRef.clear();
                    dialogRef.clear();
                }
            }
        }
    }

    /**
     * 更新皮肤
     */
    private void applyDownloadedSkin(SkinDownloadTask task) {
        // For example, theme id 12 loads ROOT_DIR + "12/.package/12.ks", the same layout
        // ThemeItem.getThemeFilePath produces.
        int id = task.getThemeId();
        // The package is loaded only if SkinFileHelper.updateSkinPackage succeeds, and the result
        // arrives later through skinListener. When it fails, the state becomes error but no dialog
        // update is made here.
        if (SkinFileHelper.updateSkinPackage(id)) {
            String tempSkinPath =
                    SkinPaths.ROOT_DIR + id + "/.package/" + id + ".ks";
            SkinManager.getInstance().loadSkin(tempSkinPath);
        } else {
            //解析失败
            setState(State.UPDATE_ERROR);
        }
    }

    /**
     * Bit 0x04, separate from the bits 1 and 2 tested in notifySuccess.
     */
    static final int FLAG_SHOW_PERCENT = 0x04;

}
