/*
 * Previews one theme passed in the launching intent and keeps the preview's state in step with
 * downloads, account changes and skin switches. onCreate reads the intent extras into a lazily
 * built SkinPreviewController, whose listener either posts a ThemeItemEvent for the chosen item or
 * shows a VIP dialog. Updates arrive through EventBus SkinEvents, a local broadcast receiver, a
 * SkinManager skin-change listener and a SkinDownloader listener added from a posted runnable, and
 * onDestroy removes them all. The destroyed flag stops posted or queued work from touching the
 * activity after teardown.
 */
package com.zaltatro.android.skin;

import com.zaltatro.framework.events.EventBusKeys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.android.skin.download.SkinDownloader;
import com.zaltatro.android.skin.entity.SkinDownloadTask;
import com.zaltatro.android.skin.entity.ThemeItem;
import com.zaltatro.android.skin.event.SkinEvent;
import com.zaltatro.android.skin.event.ThemeItemEvent;
import com.zaltatro.android.skin.utils.SkinThemeHelper;
import com.zaltatro.android.skin.widget.SkinPreviewController;
import com.zaltatro.android.skin.widget.ThemeState;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.skinpro.config.SkinPrefs;
import com.zaltatro.common.skinpro.engine.SkinManager.SkinChangeListener;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

public class SkinPreviewActivity extends KGSwipeBackActivity implements SkinDownloader.DownloadListener2 {
    private View previewContainer;

    /**
     * Set in onDestroy and checked by the posted registration runnable and the skin-loaded
     * callback, both of which can run after teardown.
     */
    private boolean destroyed = false;

    private SkinThemeHelper purchaseHelper;
    /**
     * Only assigned once the posted runnable in registerSkinChangeCallback runs, so refresh does
     * nothing before then.
     */
    private SkinDownloader skinManager;
    private MessageDialog updateDialog;

    private SkinPreviewController previewWidget;

    /**
     * Builds the controller on first call and caches it; it returns null if called before
     * findPreviewContainer has found the layout.
     */
    private SkinPreviewController getPreviewWidget() {
        if (previewWidget == null && previewContainer != null) {
            previewWidget = new SkinPreviewController(getActivity(), previewContainer);
            previewWidget.setPreviewListener(previewListener);
        }
        return previewWidget;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kg_skin_preview_layout);
        enableTitleDelegate(null);
        initDelegates();
        getTitleDelegate().setTitleBarStyle(0);
        purchaseHelper = new SkinThemeHelper(this);
        registerEventBus();
        Intent intent = getIntent();
        // Must come before the getPreviewWidget calls below, because the controller is only
        // created once previewContainer is set.
        findPreviewContainer();
        registerSkinReceiver();
        registerSkinChangeCallback();

        if (intent != null) {
            ThemeItem item = (ThemeItem) intent.getSerializableExtra("item");
            SkinPreviewController.PreviewSource type = (SkinPreviewController.PreviewSource) intent.getSerializableExtra("type");
            Bitmap bitmap = (Bitmap) intent.getParcelableExtra("bitmap");
            boolean autoUpdate = intent.getBooleanExtra("autoUpdate", false);

            // Defaults to 1 when the extra is missing.
            int mode = intent.getIntExtra("preview_source", 1);

            // A non-default theme whose file is absent on disk is shown as needing download,
            // whatever state it was serialized with.
            if (item != null && !item.isDefaultType() && (!FileUtils.isFileExist(item.getThemeFilePath()))) {
                item.setState(ThemeState.DOWNLOAD);
            }

            getPreviewWidget().setMode(mode);
            getPreviewWidget().showTheme(item, true);
            getPreviewWidget().setPreviewSource(type);
            getPreviewWidget().setCallbackEnabled(autoUpdate);

            showPreviewBitmap(bitmap);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterEventBus();
        // Removes this activity from the singleton directly, which also covers the case where the
        // posted runnable never assigned skinManager.
        SkinDownloader.getInstance().removeListener(this);
        destroyed = true;
        getPreviewWidget().release();
        BroadcastUtils.unregisterReceiver(skinReceiver);
        SkinManager.getInstance().removeListener(skinChangeCallback);
    }

    private void registerSkinChangeCallback() {
        // Posting delays the downloader and skin listener registration until the decor view's
        // queue runs it; if the activity was finished or destroyed by then, nothing is registered.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || isFinishing()) {
                    return;
                }
                initSkinManager();
                SkinManager.getInstance().addListener(skinChangeCallback);
            }
        });
    }

    private void registerSkinReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.viper.user_login_success");
        filter.addAction("com.zaltatro.viper.user_logout");
        filter.addAction("com.zaltatro.viper.action.buy_vip_success");
        filter.addAction("com.zaltatro.viper.action.buy_music_package_success");
        filter.addAction("action.com.kugou.android.skin.changed");
        BroadcastUtils.registerLocal(skinReceiver, filter);
    }


    private void findPreviewContainer() {
        previewContainer = findViewById(R.id.skin_preview_layout);
    }

    private void initSkinManager() {
        skinManager = SkinDownloader.getInstance();
        skinManager.addListener(this);
    }

    private void showPreviewBitmap(Bitmap bitmap) {
        getPreviewWidget().applyBitmap(bitmap);
    }

    private void registerEventBus() {
        EventBusKeys.register(getClassLoader(),
                SkinPreviewActivity.class.getName(), this);
    }

    private void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void notifySuccess(SkinDownloadTask task) {

    }

    @Override
    public void onStart(SkinDownloadTask task) {
    }

    @Override
    public void refresh() {
        // The preview bitmap is read again inside the runnable, so the image applied is the one
        // current when the UI thread runs it.
        if (getPreviewWidget() != null && skinManager != null && skinManager.getProgressStore() != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = getPreviewWidget().getPreviewBitmap();
                    getPreviewWidget().applyBitmap(bitmap);
                }
            });
        }
    }

    /**
     * Called on the main thread by EventBus: type 1 opens the update dialog, type 2 marks the
     * previewed item as in use, and type 3 restores the state saved as its download state, which
     * onPreviewReady records before posting the ThemeItemEvent. Any other type is ignored.
     */
    public void onEventMainThread(SkinEvent event) {
        if (event == null) {
            return;
        }
        switch (event.getType()) {
            case 1:
                showUpdateDialog();
                break;

            case 2:
                if (getPreviewWidget().getThemeItem() != null) {
                    getPreviewWidget().getThemeItem().setState(ThemeState.USING);
                }
                // refreshState(false) redraws the controller from the state just set, and it also
                // runs when there is no item.
                getPreviewWidget().refreshState(false);
                break;

            case 3:
                if (getPreviewWidget().getThemeItem() != null) {
                    DebugLog.log("wwhLog", "download faild,reset themeItem state");
                    getPreviewWidget().getThemeItem().setState(getPreviewWidget().getThemeItem().getDownloadState());
                }
                getPreviewWidget().refreshState(false);
                break;

            default:
                break;
        }
    }

    /**
     * The dialog is built once and reused on later type 1 events.
     */
    private void showUpdateDialog() {
        if (updateDialog == null) {
            createUpdateDialog();
        }
        updateDialog.show();
    }


    private void createUpdateDialog() {
        updateDialog = new MessageDialog(this);
        updateDialog.setButtonMode(0);
        updateDialog.setTitle(R.string.skin_update_dialog_title);
        updateDialog.setMessageRes(R.string.skin_update_dialog_message);
        updateDialog.setNegativeText(getString(R.string.skin_update_dialog_negative));
    }


    private final SkinPreviewController.PreviewListener previewListener = new SkinPreviewController.PreviewListener() {
        @Override
        public void onPreviewReady(ThemeItem item, SkinPreviewController.PreviewSource source) {
            // checkThemeAccess gates everything. When it passes, the item is applied only if the
            // VIP service flag is set, its state is USE or USING, or it is a default or local
            // theme; otherwise the VIP dialog is shown instead.
            if (purchaseHelper.checkThemeAccess(item, true)) {
                if (UserVipHelper.isServiceFlag() || item.getState() == ThemeState.USE || item.getState() == ThemeState.USING
                        || item.isDefaultType() || item.isLocalType()) {
                    // The state saved here is what a later type 3 SkinEvent restores.
                    item.setDownloadState(item.getState());
                    EventBus.getDefault().post(new ThemeItemEvent(item));
                }else {
                    com.zaltatro.android.useraccount.dialog.VipDialogHelper.showVipDialog(getActivity(), null);
                }
            }
        }

        @Override
        public void onClose() {
            finish();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 101 re-checks the fee with false, and only while the preview is visible;
        // the receiver below passes true for the same check.
        if (101 == requestCode && getPreviewWidget().isVisible()) {
            getPreviewWidget().checkAlbumFee(false);
        }
    }

    @Override
    public void onError(SkinDownloadTask task, int code, int source) {

    }

    private final BroadcastReceiver skinReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any of the four login, logout or purchase actions refreshes the preview, but only
            // while it is visible: items flagged isPrivilegeExtra go through checkAlbumFee(true),
            // and all others just redraw their state.
            if ("com.zaltatro.viper.user_login_success".equals(intent.getAction()) || "com.zaltatro.viper.user_logout".equals(intent.getAction())
                    || "com.zaltatro.viper.action.buy_vip_success".equals(intent.getAction()) || "com.zaltatro.viper.action.buy_music_package_success".equals(intent.getAction())) {//vip 状态改变
                if (!getPreviewWidget().isVisible()) {
                    return;
                }
                ThemeItem item = getPreviewWidget().getThemeItem();
                if (item != null && item.isPrivilegeExtra()) {
                    getPreviewWidget().checkAlbumFee(true);
                } else {
                    getPreviewWidget().refreshState(false);
                }
            } else if ("action.com.kugou.android.skin.changed".equals(intent.getAction())) {
                // The skin-changed broadcast shows the success toast only when the default skin is
                // active; onSkinLoaded in skinChangeCallback shows the same toast without that
                // check.
                if (SkinPrefs.isDefaultSkin()) {
                    showSuccessedToast("皮肤更换成功");
                }
            }
        }
    };

    private final SkinChangeListener skinChangeCallback = new SkinChangeListener() {
        @Override
        public void onSkinLoaded(Resources resources, String pkgName) {
            // The toast is moved to the UI thread and skipped if onDestroy ran before it executes.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (destroyed) {
                        return;
                    }
                    showSuccessedToast("皮肤更换成功");
                }
            });
        }

        @Override
        public void onSkinFailed(String pkgName) {

        }
    };

}
