/*
 * An update prompt built on MessageDialog. The constructor sets the title, message and buttons
 * from the update details. The positive button hands the download to UpdateNotificationManager
 * after a free-space check, and dismiss decides what closing means. Alert mode 2 is blocking: its
 * negative button exits the app, and closing without a started download clears the stored pop date
 * and exits. In mode 1, closing records the current time as the last pop date, which
 * UpdateManager's interval check reads.
 */
package com.zaltatro.android.update;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.NonNull;

import com.zaltatro.android.app.dialog.confirmdialog.UpdateNotificationManager;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;

public class UpdateDialog extends MessageDialog {

    private Context context;

    private String versionName;
    private String apkHash;
    private String apkPath;
    private String summary;
    private int alertMode;
    private boolean forceDownload;

    private String fileSize;
    private String downloadUrl;
    private String checkId;
    private int patchType;

    private int versionCode;

    private boolean autoInstall = false;
    private boolean downloadStarted = false;

    public UpdateDialog(
            @NonNull Context context,
            String title,
            String versionName,
            String apkHash,
            String apkPath,
            String summary,
            @AlertMode int alertMode,
            boolean autoInstall,
            String fileSize,
            String downloadUrl,
            boolean forceDownload,
            int patchType,
            int versionCode,
            String checkId
    )
    {
        super(context);
        this.context = context;
        this.versionName = versionName;
        this.apkHash = apkHash;
        this.apkPath = apkPath;
        this.alertMode = alertMode;
        this.autoInstall = autoInstall;
        this.fileSize = fileSize;
        this.downloadUrl = downloadUrl;
        this.forceDownload = forceDownload;
        this.checkId = checkId;
        this.patchType = patchType;
        this.versionCode = versionCode;
        // The field keeps only the text before the first CRLF, while the message set below uses
        // the whole summary.
        this.summary = summary.split("\r\n")[0];
        setTitleVisible(true);
        // A null or empty title falls back to a fixed default heading.
        setTitle(TextUtils.isEmpty(title)?"更新提醒":title);
        setMessage(summary);
        setButtonMode(2);
        setPositiveText("立即更新");
        // In mode 2 the negative button exits the app instead of postponing the update.
        if (this.alertMode == 2)
            setNegativeText("退出APP");
        else
            setNegativeText("以后再说");
        // The positive click is handled by the OnClickListener set directly on the positive button
        // below.
        setClickListener(new DialogClickListener(){
            @Override
            public void onNegativeClick() {
                if (alertMode == 2) {
                    KGCommonApplication.exit();
                } else {
                    dismiss();
                }

            }

            @Override
            public void onPositiveClick() {

            }

            @Override
            public void onOptionClick(DialogOption option) {

            }
        });
        getPositiveButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When getAvailableSpaceMb reports under 50, the download is refused with an error
                // toast and the dialog stays open.
                if (DisplayUtils.getAvailableSpaceMb() < 50) {
                    ToastUtils.showError(context, "存储空间不足，请清理空间后重试！");
                } else {
                    onDownloadClick(true);
                }

            }
        });



    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * On creation, a non-blocking dialog records now as the last pop date, which restarts
     * UpdateManager's waiting interval; mode 2 leaves the date alone.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (alertMode != 2) {
            com.zaltatro.framework.setting.preferences.SettingPreferences.getInstance().setDialogUpdatePopDate(System.currentTimeMillis());
        }
    }

    private void reportResult(int resultCode) {
    }

    /**
     * Fills the shared UpdateNotificationManager with the download details, starts the download,
     * records the pop date and toasts. downloadStarted is set before dismiss so the close is not
     * treated as a refusal, which in mode 2 would exit the app. The only caller passes true; false
     * just closes the dialog.
     */
    private void onDownloadClick(boolean hasClickInstallPath) {
        if (!TextUtils.isEmpty(this.versionName)) {
            String versionNameSubText = this.versionName;
        }

        String appVersionCode = String.valueOf(versionCode);
        boolean isGray = forceDownload;
        if (hasClickInstallPath) {
            UpdateNotificationManager manager = UpdateNotificationManager.getInstance();

            manager.setApkPath(apkPath);
            manager.setApkHash(this.versionName);
            manager.setDownloadUrl(this.apkHash);

            manager.setUsePatchUpdate(autoInstall);
            manager.setPatchHash(downloadUrl);
            manager.setPatchUrl(fileSize);
            manager.setApkVersionNum(versionCode);

            manager.startDownload();
            com.zaltatro.framework.setting.preferences.SettingPreferences.getInstance().setDialogUpdatePopDate(System.currentTimeMillis());
            ToastUtils.showToast(getContext(),getContext().getString(com.zaltatro.common.R.string.download_new_ver));
            downloadStarted = true;
            this.dismiss();
            reportResult(1);
        } else {
            this.dismiss();
            reportResult(2);
        }
    }

    /**
     * Runs on every close, including the back key, and clears the global showing flag first.
     * Without a started download, mode 2 clears the pop date and exits the app, mode 1 records now
     * as the pop date, and other modes record nothing.
     */
    @Override
    public void dismiss() {
        UserVipHelper.setUpdateDialogShowing(false);

        if (!downloadStarted) {
            if (this.alertMode == 2) {
                com.zaltatro.framework.setting.preferences.SettingPreferences.getInstance().setDialogUpdatePopDate(0);
                KGCommonApplication.exit();
            } else if (this.alertMode == 1) {
                com.zaltatro.framework.setting.preferences.SettingPreferences.getInstance().setDialogUpdatePopDate(System.currentTimeMillis());
            }
        } else {
            resetState();
        }

        super.dismiss();
    }

    /** The download was handed on: the dialog starts afresh if it is shown again. */
    private void resetState() {
        downloadStarted = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back goes through dismiss, so in mode 2 the back key also exits the app.
            dismiss();
        }

        return super.onKeyDown(keyCode, event);
    }
}
