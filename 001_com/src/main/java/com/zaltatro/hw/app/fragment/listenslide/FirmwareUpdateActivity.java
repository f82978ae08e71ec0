/*
 * Shows the device firmware version and runs the firmware update flow from one tappable row:
 * checking for updates, offering the download, showing download progress and starting
 * installation. RomUpdater reports download events through the UpdateListener callbacks, which
 * post numbered messages to UpdateHandler so that view changes run on the main thread. A broadcast
 * of the update action makes refreshUpdateState re-read the update info and the package on disk.
 * The text of newFirmwareTv then doubles as state: when it equals the install string, a tap on the
 * row installs directly, and otherwise it opens the download dialog. The checkPending flag carries
 * a user-started check over to that broadcast, so the flow can continue when the result arrives.
 */
package com.zaltatro.hw.app.fragment.listenslide;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.hw.app.ui.dialog.CommonDialog;
import com.zaltatro.hw.app.ui.view.switchbutton.RomUpdater;
import com.zaltatro.hw.biz.update.FileHashUtil;
import com.zaltatro.hw.biz.update.RomPropertyReader;
import com.zaltatro.viper.R;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 固件升级页面
 */
public class FirmwareUpdateActivity extends KGSwipeBackActivity implements RomUpdater.UpdateListener {
    /**
     * Created in onCreate and given this activity as listener in onResume; its check and download
     * calls start the work whose results come back through the update broadcast and the listener
     * callbacks below.
     */
    private RomUpdater updateController;
    /**
     * Holds the one dialog this screen currently shows; each show method dismisses a showing one
     * before replacing it.
     */
    private CommonDialog dialog;

    /**
     * Set only when the user taps the row to check for updates, and cleared by refreshUpdateState
     * the next time it runs, so only the first refresh after a check goes on to the install step,
     * the download dialog or the up-to-date toast.
     */
    private boolean checkPending = false;

    /**
     * Static with a weak reference so that queued messages do not keep a finished activity alive;
     * messages that arrive after the activity is collected are dropped. Message codes: 1 is
     * progress with the percent in arg1, 2 is a download error, 3 is a completed download.
     */
    static class UpdateHandler extends Handler {
        private final WeakReference<FirmwareUpdateActivity> activityRef;

        public UpdateHandler(FirmwareUpdateActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            FirmwareUpdateActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            // 处理消息的逻辑
            switch (msg.what) {
                // Progress: hides the status text and shows the progress label with the percent
                // appended, e.g. arg1 of 42 gives the label followed by 42%.
                case 1:
                    int arg1 = msg.arg1;
                    activity.newFirmwareTv.setVisibility(View.GONE);
                    activity.progressTv.setVisibility(View.VISIBLE);
                    activity.progressTv.setText(activity.getString(R.string.hw_about_firmware_upgrade_download_progress) + arg1 + "%");
                    break;
                // Error: brings the status text back in place of the progress line and tells the
                // user the download failed.
                case 2:
                    activity.newFirmwareTv.setVisibility(View.VISIBLE);
                    activity.progressTv.setVisibility(View.GONE);
                    activity.showDownloadErrorDialog();
                    break;
                // Complete: the package is offered for install only if it exists as a regular file
                // and its computed hash equals the hash in the stored update info; otherwise the
                // text falls back to the ratio value, so a later tap opens the download dialog
                // again.
                case 3:
                    activity.progressTv.setVisibility(View.GONE);
                    activity.newFirmwareTv.setVisibility(View.VISIBLE);
                    // 计算下载好的文件的哈希值是否和服务接口返回的哈希值相同
                    String filePath = RomUpdater.updatePackagePath;
                    File file = new File(filePath);
                    String hash = FileHashUtil.getFileHash(file);

                    if (file.exists() && file.isFile() && hash != null && hash.equals(RomUpdater.loadUpdateInfo().getHash())) {
                        // 文件存在并且哈希值一致
                        activity.newFirmwareTv.setCompoundDrawables(null, null, null, null);
                        // Setting the install string is what makes later taps on the row install
                        // instead of download.
                        activity.newFirmwareTv.setText(activity.getString(R.string.hw_about_firmware_upgrade_install));

                        // 弹出安装框
                        // 判断电池电量是否满足要求，若不满足要求，跳转弹窗
                        if (activity.checkBatteryEnough()) {
                            // Installs at once only when the battery check passes; a failed check
                            // shows its own toast and leaves the install text so the user can
                            // retry by tapping.
                            RomUpdater.installUpdate(activity);
                        }
                    } else {
                        // 文件不存在或哈希值不一致
                        activity.newFirmwareTv.setText(String.valueOf(RomUpdater.loadUpdateInfo().getRatio()));
                    }

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Created in onCreate, before onResume registers the listener, so callbacks always find it
     * set; it is bound to the main thread's looper because it is created there.
     */
    private UpdateHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hw_firmware_update_activity);
        initTitleBar();
        updateController = new RomUpdater(this);

        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.viper.update");
        // Registered here and unregistered in onDestroy; each update broadcast refreshes the row.
        registerReceiver(updateReceiver, filter);

        // 初始化view
        handler = new UpdateHandler(this);
        // initViews ends by calling refreshUpdateState, so the row shows the stored update state
        // as soon as the screen opens.
        initViews();
    }

    private void initTitleBar() {
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitle(R.string.hw_about_firmware_upgrade);
        getTitleDelegate().setMenuVisible(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // set update listener
        updateController.setListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; Android throws if a receiver that is not
        // registered is unregistered.
        unregisterReceiver(updateReceiver);
    }

    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            DebugLog.e("FirmwareUpdateActivity", "ACTION:" + intent.getAction());

            // Only the update action is acted on; the refresh also continues a tap-started check
            // when checkPending is set.
            if ("com.zaltatro.viper.update".equals(intent.getAction())) {
                FirmwareUpdateActivity.this.refreshUpdateState();
            }
        }
    };

    private TextView newFirmwareTv;
    private TextView progressTv;

    private LinearLayout newVersionContainer;
    private TextView newVersionTitle;
    private TextView newVersionContent;

    /**
     * 初始化view
     */
    private void initViews() {

        TextView textView = (TextView) findViewById(R.id.hw_firmware_update_version);

        // The current firmware display id is inserted into an HTML-formatted string resource,
        // which is rendered with Html.fromHtml.
        textView.setText(Html.fromHtml(getString(R.string.hw_about_firmware_version, RomPropertyReader.readDisplayId())));

        newFirmwareTv = (TextView) findViewById(R.id.hw_new_firmware_tv);

        RelativeLayout firmwareUpgradeContainer = (RelativeLayout) findViewById(R.id.hw_firmware_update_container);
        firmwareUpgradeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an update known, the row installs if it already shows the install text and
                // the battery check passes, and otherwise opens the download dialog. With no
                // update known, it starts a network check and sets checkPending so the result
                // broadcast can finish the flow.
                if (RomUpdater.isUpdateAvailable()) {
                    // 存在更新版本
                    if (getString(R.string.hw_about_firmware_upgrade_install).equals(newFirmwareTv.getText().toString())) {
                        // 弹出安装框
                        // 判断电池电量是否满足要求，若不满足要求，跳转弹窗
                        if (checkBatteryEnough()) {
                            RomUpdater.installUpdate(FirmwareUpdateActivity.this);
                        }
                    } else {
                        // 弹框
                        showInstallDialog();
                    }
                } else {
                    // 检查更新
                    if (DisplayUtils.isNetworkAvailable(FirmwareUpdateActivity.this.getActivity())) {
                        // toast提示：正在检查更新
                        showToast(R.string.hw_about_new_version_checking);

                        // Must be set before checkUpdate so that the refresh triggered by its
                        // result sees it.
                        checkPending = true;
                        updateController.checkUpdate();
                    } else {
                        // 没有网络
                        showToast(R.string.app_update_no_network);
                    }
                }
            }
        });

        newVersionContainer = (LinearLayout) findViewById(R.id.hw_firmware_update_new_version_container);
        newVersionContent = (TextView) findViewById(R.id.hw_firmware_update_new_version_content);
        newVersionTitle = (TextView) findViewById(R.id.hw_firmware_update_new_version_title);
        newVersionContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the release notes: a visible body is hidden and the arrow switches to
                // up; otherwise the body is shown with the down arrow. Nothing changes if the
                // drawable cannot be loaded.
                if (newVersionContent != null && newVersionContent.getVisibility() == View.VISIBLE) {
                    Drawable drawable = getDrawable(R.drawable.playmode_change_btn_arrow_up);
                    if (drawable != null) {
                        // setCompoundDrawables needs bounds already set on the drawable, here its
                        // minimum size, or it is not drawn.
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        newVersionTitle.setCompoundDrawables(null, null, drawable, null);

                        newVersionContent.setVisibility(View.GONE);
                    }
                } else {
                    if (newVersionContent != null) {
                        Drawable drawable = getDrawable(R.drawable.playmode_change_btn_arrow_down);
                        if (drawable != null) {
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            newVersionTitle.setCompoundDrawables(null, null, drawable, null);

                            newVersionContent.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });

        progressTv = (TextView) findViewById(R.id.hw_firmware_update_progress_tv);

        // Runs after every view reference above is assigned, since the refresh touches all of
        // them.
        refreshUpdateState();
    }

    /**
     * 刷新更新状态
     */
    private void refreshUpdateState() {
        // Builds the row from the stored update info and the package on disk; the same
        // file-and-hash test used for message 3 decides between the install text and the ratio
        // text.
        if (RomUpdater.isUpdateAvailable()) {
            // 如果安装包已经下载好了，并且哈希值正确
            // 显示不同的状态——已下载待安装，显示立即安装

            newFirmwareTv.setVisibility(View.VISIBLE);

            newVersionContainer.setVisibility(View.VISIBLE);

            newVersionTitle.setText(getString(R.string.hw_about_firmware_upgrade_new_version_title));
            newVersionContent.setText(RomUpdater.loadUpdateInfo().getHash());

            // 文件的路径
            String filePath = RomUpdater.updatePackagePath;
            File file = new File(filePath);
            String hash = FileHashUtil.getFileHash(file);

            if (file.exists() && file.isFile() && hash != null && hash.equals(RomUpdater.loadUpdateInfo().getHash())) {
                // 文件存在并且哈希值一致
                newFirmwareTv.setCompoundDrawables(null, null, null, null);
                newFirmwareTv.setText(getString(R.string.hw_about_firmware_upgrade_install));
            } else {
                // 文件不存在或哈希值不一致
                newFirmwareTv.setText(String.valueOf(RomUpdater.loadUpdateInfo().getRatio()));
            }

            // Continues a tap-started check: installs if the package is ready and the battery
            // allows, otherwise asks to download. The flag is cleared first so a later broadcast
            // does not repeat this.
            if (checkPending) {
                checkPending = false;

                if (getString(R.string.hw_about_firmware_upgrade_install).equals(newFirmwareTv.getText().toString())) {
                    // 弹出安装框
                    // 判断电池电量是否满足要求，若不满足要求，跳转弹窗
                    if (checkBatteryEnough()) {
                        RomUpdater.installUpdate(FirmwareUpdateActivity.this);
                    }
                } else {
                    // 弹框
                    showInstallDialog();
                }
            }
        } else {
            newFirmwareTv.setVisibility(View.GONE);
            newVersionContainer.setVisibility(View.GONE);

            // A tap-started check that found no update ends with the up-to-date toast; refreshes
            // not started by a tap show nothing.
            if (checkPending) {
                checkPending = false;

                showToast(R.string.rom_update_up_to_date_tips);
            }
        }
    }

    /**
     * 下载失败弹框
     */
    private void showDownloadErrorDialog() {
        // A dialog that is still showing is dismissed before being replaced, so at most one is on
        // screen.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        }

        // No dialog is created once the activity is finishing or destroyed, so an error reported
        // after the user leaves the screen shows nothing.
        if (getActivity() == null || getActivity().isDestroyed() || getActivity().isFinishing()) {
            return;
        }

        dialog = new CommonDialog(getActivity(), getString(R.string.rom_update_download_error_title), getString(R.string.rom_update_download_error), "", getString(R.string.btn_iknow));
        dialog.show();
    }

    /**
     * 显示弹框
     */
    private void showInstallDialog() {

        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        }

        String title = "";
        // The message embeds the ratio value from the stored update info.
        String content = getString(R.string.rom_update_dialog_content, String.valueOf(RomUpdater.loadUpdateInfo().getRatio()));

        if (getActivity() == null || getActivity().isDestroyed() || getActivity().isFinishing()) {
            return;
        }

        dialog = new CommonDialog(getActivity(), title, content, getString(R.string.dialog_cancle), getString(R.string.hw_about_firmware_upgrade_container));
        dialog.setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DisplayUtils.isNetworkAvailable(getActivity())) {
                    // The confirm button downloads at once on Wi-Fi, asks first on any other
                    // network type, and only shows a toast when there is no network.
                    if ("wifi".equals(DisplayUtils.getNetworkType(context))) {
                        // 开始下载
                        updateController.downloadUpdate();
                    } else {
                        // 弹框提示
                        showDownloadNetworkDialog();
                    }
                } else {
                    showToast(R.string.app_update_no_network);
                }
            }
        });
        dialog.show();
    }

    /**
     * 显示移动数据网络下载弹框
     */
    private void showDownloadNetworkDialog() {
        // Replaces the install dialog; confirming it downloads over the current non-Wi-Fi
        // connection.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        }

        if (getActivity() == null || getActivity().isDestroyed() || getActivity().isFinishing()) {
            return;
        }

        dialog = new CommonDialog(getActivity(), "", getString(R.string.hw_about_new_version_download_network_tip_content), getString(R.string.dialog_cancle), getString(R.string.hw_about_new_version_download_network_tip_button));
        dialog.setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 开始下载
                updateController.downloadUpdate();
            }
        });
        dialog.show();
    }

    /**
     * 判断电池电量是否满足要求
     */
    private boolean checkBatteryEnough() {
        float batteryLevel = getBatteryLevel();
        // A level at or below 50 blocks install with a toast; e.g. the fallback 50 from
        // getBatteryLevel is rejected, while 51 passes.
        if (batteryLevel <= 50) {
            Toast.makeText(this, getString(R.string.lowBattery_tips), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * 获取电量
     * 返回值为0.0 到 100 之间
     */
    private float getBatteryLevel() {
        // 电池状态变化
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Passing a null receiver returns the current sticky battery intent without registering
        // anything.
        Intent batteryStatus = registerReceiver(null, intentFilter);

        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        int chargePlug = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        DebugLog.e("FirmwareUpdateActivity", "chargePlug:" + chargePlug);

        // Both level and scale extras must be present; otherwise 50 is returned, which
        // checkBatteryEnough rejects.
        if (level != -1 && scale != -1) {
            // Any nonzero plugged value counts as charging and reports 100, so a plugged-in device
            // always passes the battery check.
            if (chargePlug != 0) {
                // 正在充电，按100%通过
                return 100f;
            }
            // Converts to a percent, e.g. level 45 of scale 100 gives 45.0, and level 120 of scale
            // 200 gives 60.0.
            return ((float) level / (float) scale) * 100.0f;
        } else {
            return 50f;
        }
    }

    @Override
    public void onStart(String downloadUrl) {

    }

    @Override
    public void onProgress(String downloadUrl, int totalProgress) {
        // Callbacks only post messages, and UpdateHandler does the view work; code 1 carries the
        // percent in arg1.
        Message message = new Message();
        message.what = 1;
        message.arg1 = totalProgress;
        handler.sendMessage(message);
    }

    @Override
    public void onComplete(String downloadUrl, String fileFullPath) {
        Message message = new Message();
        // Code 3 makes the handler verify the package hash before offering install.
        message.what = 3;
        handler.sendMessage(message);
    }

    @Override
    public void onError(String downloadUrl, int error) {
        Message message = new Message();
        // Code 2 shows the download error dialog; the error value is not passed on.
        message.what = 2;
        handler.sendMessage(message);
    }
}
