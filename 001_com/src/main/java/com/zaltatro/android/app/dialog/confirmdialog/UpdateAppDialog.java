/*
 * Presents an app update prompt as a dialog-style activity and hands the download to the
 * UpdateNotificationManager singleton. onCreate reads the state and the APK and patch parameters
 * from intent extras and labels the buttons by state. In some states it starts the download at
 * once and closes. Otherwise OK checks network, offline mode and storage before startDownload,
 * which copies every parameter into the manager, clears its notification and starts it; cancel
 * only clears the notification.
 */
package com.zaltatro.android.app.dialog.confirmdialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.dialog.BaseDialogActivity;
import com.zaltatro.android.update.UpdateManager;
import com.zaltatro.common.R;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

public class UpdateAppDialog extends BaseDialogActivity implements
        View.OnClickListener {
    private TextView messageView;
    private Button okButton;
    private Button cancelButton;
    private UpdateNotificationManager downloader;
    /**
     * Holds one of APP_UPLOADING, APP_UPLOAD_STOP or APP_UPLOAD_ERROR; a missing extra reads as 0,
     * the uploading state.
     */
    private int state = 0;
    private String apkPath;
    private String apkHash;
    private String apkUrl;
    private boolean patchUpdate;
    private String patchUrl;
    private String patchHash;
    public static String APP_UPLOAD_STATUE = "APP_UPLOAD_STATUE";
    public static String APP_UPLOAD_URL = "APP_UPLOAD_URL";
    public static String APP_UPLOAD_FILENAME = "APP_UPLOAD_FILENAME";
    public static String APP_UPLOAD_FILEHASH = "APP_UPLOAD_FILEHASH";
    public static int APP_UPLOADING = 0;
    public static int APP_UPLOAD_STOP = 1;
    public static int APP_UPLOAD_ERROR = 2;
    public static final String APP_UPDATE_STATE = "APP_UPDATE_STATE";
    public static final String APP_UPDATE_APK_PATH = "APP_UPDATE_APK_PATH";
    public static final String APP_UPDATE_APK_HASH = "APP_UPDATE_APK_HASH";
    /**
     * Its string value differs from the constant's name, so senders must use this constant, not
     * the name as a literal, for apkUrl to be found.
     */
    public static final String APP_UPDATE_APK_URL = "APP_UPDATE_URL";
    public static final String APP_UPDATE_PATCH_UPDATE = "APP_UPDATE_PATCH_UPDATE";
    public static final String APP_UPDATE_PATCH_HASH = "APP_UPDATE_PATCH_HASH";
    public static final String APP_UPDATE_PATCH_URL = "APP_UPDATE_PATCH_URL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update_activity);
        setDialogTitle(R.string.download_tips_title);

        downloader = UpdateNotificationManager.getInstance();
        messageView = (TextView) findViewById(R.id.dialog_scan_confirm_msg);
        okButton = (Button) findViewById(R.id.common_dialog_btn_ok);
        cancelButton = (Button) findViewById(R.id.common_dialog_btn_cancel);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        cancelButton.setText(R.string.give_up_update);
        // Read after the view lookups, so updateButtonText can set both views for the state just
        // read.
        state = getIntent().getIntExtra(APP_UPDATE_STATE, 0);
        apkPath = getIntent().getStringExtra(APP_UPDATE_APK_PATH);
        apkHash = getIntent().getStringExtra(APP_UPDATE_APK_HASH);
        apkUrl = getIntent().getStringExtra(APP_UPDATE_APK_URL);
        patchUpdate = getIntent().getBooleanExtra(APP_UPDATE_PATCH_UPDATE, false);
        patchHash = getIntent().getStringExtra(APP_UPDATE_PATCH_HASH);
        patchUrl = getIntent().getStringExtra(APP_UPDATE_PATCH_URL);
        updateButtonText();
        if (DebugLog.isDebug) DebugLog.logDebug("UpdateAppDialog", "UpdateAppDialog  onCreate  0001");
        // A download starts without a click, and the dialog closes, only for the stop or error
        // states, or when the manager's own state is 2; otherwise it stays open for its buttons.
        if (state == APP_UPLOAD_STOP || state == APP_UPLOAD_ERROR || UpdateNotificationManager.getInstance().getState() == 2) {
            startDownload();
            finish();
        }
    }

    private void updateButtonText() {
        // Stop and error show the same retry text; any other state leaves the layout's default
        // text.
        if (state == APP_UPLOADING) {
            okButton.setText(R.string.continue_update);
            messageView.setText(R.string.content_update);
        } else if (state == APP_UPLOAD_STOP) {
            okButton.setText(R.string.retry_update);
            messageView.setText(R.string.content_net_error);
        } else if (state == APP_UPLOAD_ERROR) {
            okButton.setText(R.string.retry_update);
            messageView.setText(R.string.content_net_error);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.common_dialog_btn_ok) {
            // Each failed check returns before finish, so the dialog stays open for another try.
            if (!DisplayUtils.isNetworkAvailable(getActivity())) {
                showToast(R.string.no_network);
                return;
            }
            if (!LoginManager.canUseNetwork()) {
                // Opens OfflineActivityDialog on top so the user can leave offline mode and then
                // press OK again.
                Intent intent = new Intent(this, OfflineActivityDialog.class);
                startActivity(intent);
                return;
            }
            if (!DisplayUtils.hasSDCard()) {
                showToast("没有SD卡，暂时不能下载哦");
                return;
            }
            startDownload();
        } else if (id == R.id.common_dialog_btn_cancel) {
            // Cancel removes the notification and then falls through to finish.
            downloader.cancelNotification();
        }
        finish();
    }

    private void startDownload() {
        // Checked again here because onCreate's automatic path calls this without the onClick
        // checks; on failure onCreate still finishes.
        if (!DisplayUtils.isNetworkAvailable(getActivity())) {
            showToast(R.string.no_network);
            return;
        }
        if (apkPath == null) {
            // Falls back to UpdateManager's path when the intent carried none.
            apkPath = UpdateManager.getApkPath();
        }
        downloader.setApkPath(apkPath);
        downloader.setApkHash(apkHash);
        downloader.setDownloadUrl(apkUrl);
        downloader.setUsePatchUpdate(patchUpdate);
        downloader.setPatchUrl(patchUrl);
        downloader.setPatchHash(patchHash);
        // The manager is fully configured and its previous notification cleared before
        // startDownload.
        downloader.cancelNotification();
        downloader.startDownload();
    }
}
