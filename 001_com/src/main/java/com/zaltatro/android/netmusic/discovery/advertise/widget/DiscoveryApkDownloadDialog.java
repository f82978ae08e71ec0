/*
 * Confirm dialog for downloading an ad's package. It uses its own layout, and on OK it broadcasts
 * the action app.download.from.outer with the URL under download_url; cancel dismisses it.
 * setDownloadUrl must be called before OK is pressed. DiscoveryBottomAdLayout reuses one instance
 * and resets the URL each time.
 */
package com.zaltatro.android.netmusic.discovery.advertise.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zaltatro.android.app.dialog.base.ButtonDialog;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.viper.R;

/**
 * 下载确认弹窗
 */
public class DiscoveryApkDownloadDialog extends ButtonDialog {

    private String downloadUrl;
    private Context context;

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public DiscoveryApkDownloadDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_discovery_apk_download_confirm);
        setTitleText("");
        setCancelText("");
        setOkText("");

    }

    @Override
    protected void onCancelClick(View v) {
        super.onCancelClick(v);
        dismiss();
    }

    @Override
    protected void onOkClick(View v) {
        super.onOkClick(v);
        Intent downloadIntent = new Intent("app.download.from.outer");
        downloadIntent.putExtra("download_url", downloadUrl);
        BroadcastUtils.send(downloadIntent);
    }

}
