/*
 * Entry screen for face-to-face transfer, offering three choices: show my QR code, scan a friend's
 * code, or switch to Bluetooth transfer. onCreate records the network type, takes the transfer
 * server from WifiTransferServerHolder, turns Wi-Fi on through its WifiManager and posts a state
 * log to a worker-looper handler. Choosing either QR path clears releaseOnDestroy so the session
 * outlives this screen. A denied camera permission sets it again. Otherwise onDestroy stops the
 * server, releases the holder and restores Wi-Fi when the recorded type was "wifi".
 */
package com.zaltatro.android.mediatransfer.aptransfer.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.mediatransfer.bluetooth.BlueToothTransferFragment;
import com.zaltatro.android.mediatransfer.pctransfer.activity.QRCodeCaptureActivity;
import com.zaltatro.common.base.KGImageView;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.module.deletate.ModuleDelegateActivity;
import com.zaltatro.common.module.deletate.TitleBarDelegate;
import com.zaltatro.common.permission.PermissionHandler;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.SystemUtils;
import com.zaltatro.framework.mediatransfer.aptransfer.WifiTransferServerHolder;
import com.zaltatro.framework.mediatransfer.aptransfer.WifiTransferServer;
import com.zaltatro.modulemediatransfer.R;

import java.lang.ref.WeakReference;

public class WifiTransferSelectFragment extends ModuleDelegateActivity implements View.OnClickListener {
    private TextView bluetoothButton;

    /**
     * Cleared before handing off to either QR screen and set again when the camera permission is
     * denied.
     */
    private boolean releaseOnDestroy = true;

    /**
     * Holds the activity weakly and ignores messages once it is gone or finishing.
     */
    static class WifiSelectHandler extends Handler {
        private final WeakReference<WifiTransferSelectFragment> fragmentRef;

        public WifiSelectHandler(Looper looper, WifiTransferSelectFragment fragment) {
            super(looper);
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            WifiTransferSelectFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 0:
                    fragment.logWifiState();
                    break;
                default:
            }
        }
    }

    private WifiSelectHandler viewHandler;
    private WifiTransferServer hotspotManager;
    private String transferType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kg_wifi_transfer_select);

        enableTitleDelegate((TitleBarDelegate.OnMenuActionListener) null);
        initDelegates();
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setTitle("面对面传歌");

        // Recorded before Wi-Fi is switched on below, so it reflects the network the user started
        // from. It decides restoreWifi in onDestroy and is passed to the scanner as "type".
        transferType = SystemUtils.getNetworkType(this);
        hotspotManager = WifiTransferServerHolder.getInstance().getTransferServer();
        viewHandler = new WifiSelectHandler(getWorkLooper(), this);
        // The state check runs on the worker looper, not the main thread.
        viewHandler.sendEmptyMessage(0);

        hotspotManager.getWifiManager().setWifiEnabled(true);

        initViews();


        com.zaltatro.common.service.statistics.StatisticsServiceUtil.trace(new com.zaltatro.android.mediatransfer.statistics.TransferStatisticsTask(mContext, com.zaltatro.android.mediatransfer.statistics.TransferStatisticsEvents.FACE_TO_FACE_ENTRY));
    }

    private void logWifiState() {
        // Logs whether Wi-Fi is enabled, only in debug builds.
        boolean isWifiApEnabled = hotspotManager.getWifiManager().isWifiEnabled();
        if (DebugLog.isDebug) {
            DebugLog.e("ROWAN", "是否开启" + isWifiApEnabled);
        }
    }

    private void initViews() {
        findViewById(R.id.my_qr_code).setOnClickListener(this);
        findViewById(R.id.friend_qr_code).setOnClickListener(this);
        KGImageView historyButton = findViewById(R.id.quickmark_img);
        bluetoothButton = findViewById(R.id.btn_bluetooth_sendsong);
        String bluetoothStr = "<u>蓝牙传歌</u>";
        // Html.fromHtml renders the u tag, so the label appears underlined.
        bluetoothButton.setText(Html.fromHtml(bluetoothStr));
        bluetoothButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getForeCollector().onClick(v);
                } catch (Throwable th) {
                }
                Intent intent = new Intent(WifiTransferSelectFragment.this, BlueToothTransferFragment.class);
                startActivity(intent);
            }
        });
    }

    public void onClickImplOnWifiTransferSelectFragment(View view) {
        int id = view.getId();
        if (id == R.id.my_qr_code) {
            // Both QR paths check first that the SD card is mounted and stop with a toast when it
            // is not.
            if (!SystemUtils.isSDCardMounted()) {
                showToast("SD卡未挂载,暂不能用传歌功能");
                return;
            }

            releaseOnDestroy = false;
            // Uses request code 0. Because the QR screen sets RESULT_OK in its onCreate, this
            // screen closes when that one finishes with that result, including when the user backs
            // out.
            startActivityForResult(new Intent(this, WifiTransferMainFragment1.class), 0);
        } else if (id == R.id.friend_qr_code) {
            if (!SystemUtils.isSDCardMounted()) {
                showToast("SD卡未挂载,暂不能用传歌功能");
                return;
            }

            // Switches the shared holder out of server mode before scanning, since this device
            // will read the other side's code.
            WifiTransferServerHolder.getInstance().setServerMode(false);
            releaseOnDestroy = false;
            // If the permission is granted, the scanner starts. If it is denied, the flag is set
            // back so onDestroy tears the session down.
            PermissionHandler.requestCameraPermission(this, new Runnable() {
                @Override
                public void run() {
                    startQrCapture();
                }
            }, new Runnable() {
                @Override
                public void run() {
                    releaseOnDestroy = true;
                }
            });
        }
    }

    /**
     * Passes flag 1 and the recorded network type, then finishes. releaseOnDestroy was already
     * cleared, so the session is kept for the scanner.
     */
    final void startQrCapture() {
        Intent intent = new Intent(getApplicationContext(), QRCodeCaptureActivity.class);
        intent.putExtra("flag", 1);
        intent.putExtra("type", transferType);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the QR screen closes this one. A RESULT_CANCELED keeps it open for
        // another choice.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            finish();
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Skipped when a QR path has taken over the session.
        if (releaseOnDestroy) {
            hotspotManager.stop();
            WifiTransferServerHolder.getInstance().release();

            if ("wifi".equals(transferType)) {
                WifiTransferServerHolder.getInstance().restoreWifi(true);
            }
        }
    }


    @Override
    public void onClick(View view) {
        // A failure in the click tracker is swallowed, so the click is still handled.
        try {
            DataCollector.getForeCollector().onClick(view);
        } catch (Throwable th) {
        }
        onClickImplOnWifiTransferSelectFragment(view);
    }
}
