/*
 * Shows a QR code that another device scans to join a Wi-Fi transfer session for a song, and
 * passes the session to the receive-and-send screen once the peer connects. onCreate takes the
 * shared server from WifiTransferServerHolder, registers this activity as its callback and,
 * through checkNetworkType, asks the work-looper handler to start the access point while a loading
 * bar is shown. A QR bitmap from the server reaches onApCreated and is posted to the main-thread
 * handler, which swaps the loading bar for the code. onInfoReceive clears keepSession and
 * holdWakeLock before finishing, so onDestroy releases the shared server and restores Wi-Fi only
 * when no hand-off took place.
 */
package com.zaltatro.android.mediatransfer.aptransfer.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.R;
import com.zaltatro.android.mediatransfer.bluetooth.BlueToothTransferFragment;
import com.zaltatro.android.mediatransfer.statistics.TransferSourceIds;
import com.zaltatro.android.mediatransfer.statistics.TransferTraceEvent;
import com.zaltatro.common.module.deletate.ModuleDelegateActivity;
import com.zaltatro.common.service.connection.CommonServiceUtil2;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.mediatransfer.aptransfer.WifiTransferServerHolder;
import com.zaltatro.framework.mediatransfer.aptransfer.TransferService;
import com.zaltatro.framework.mediatransfer.aptransfer.WifiTransferServer;

import java.lang.ref.WeakReference;

/**
 * Besides the QR flow, the screen offers a Bluetooth send button that carries the song id to the
 * Bluetooth screen, and a help button.
 */
public class SingerSongWifiTransferFragment extends ModuleDelegateActivity implements View.OnClickListener, TransferService.TransferCallback {
    private ImageView qrCodeView;

    private View loadingBar;

    private View contentView;

    private LinearLayout connectTipView;
    private TextView bluetoothSendButton;
    private TextView bluetoothHelpButton;

    /**
     * Created in onCreate without a looper, so it binds to the main thread's looper; view changes
     * caused by server callbacks are made through it.
     */
    private SingerSongUiHandler uiHandler;

    /**
     * Bound to getWorkLooper(), so building the QR code and starting the access point stay off the
     * main thread.
     */
    private SingerSongWorkHandler workHandler;

    /**
     * Taken from WifiTransferServerHolder and shared with the next screen rather than owned here;
     * keepSession decides whether onDestroy releases it.
     */
    private WifiTransferServer transferManager;

    /**
     * Overwritten in onCreate with the kg_transfer_qr_code_width dimension in pixels, and the
     * height is set to the same value, so the QR code is square.
     */
    private int qrWidth = 400;
    private int qrHeight = 400;

    private boolean allowNetworkCheck = true;

    /**
     * Cleared once the session is handed to the next screen, so onDestroy leaves the shared
     * WifiTransferServerHolder running.
     */
    private boolean keepSession = true;

    private PowerManager powerManager = null;

    private PowerManager.WakeLock wakeLock = null;

    /**
     * True while onPause releases the wake lock; onInfoReceive clears it so the release moves to
     * onDestroy.
     */
    private boolean holdWakeLock = true;

    /**
     * Read in checkNetworkType; forwarded to the next screen as "type" and compared with "wifi" in
     * onDestroy to decide whether Wi-Fi is restored.
     */
    private String networkType;

    /**
     * Song id from the launching intent, -1 when the extra is absent; forwarded to the Bluetooth
     * and receive-and-send screens.
     */
    private long songFileId;

    // Re-checks the network once Wi-Fi is connected; never registered here
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
                NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                        .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (networkInfo != null && networkInfo.isConnected()) {
                    checkNetworkType();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kg_singer_song_wifi_transfer_main);
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // FULL_WAKE_LOCK keeps the screen on while the QR code is shown.
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
        qrWidth = (int) getResources().getDimension(R.dimen.kg_transfer_qr_code_width);
        qrHeight = qrWidth;
        enableTitleDelegate(null);
        initDelegates();
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setTitle("面对面传歌");

        initViews();
        // Both handlers must exist before checkNetworkType below posts to workHandler; uiHandler
        // is created here on the main thread.
        workHandler = new SingerSongWorkHandler(getWorkLooper(), this);
        uiHandler = new SingerSongUiHandler(this);

        transferManager = WifiTransferServerHolder.getInstance().getServer();
        // The callback is set before the access point is started, so onApCreated and onInfoReceive
        // reach this instance.
        transferManager.setTransferCallback(this);

        workHandler.sendMessage(workHandler.obtainMessage(2));
        // Records the network type and queues startTransferServer on the work looper.
        checkNetworkType();
        showLoading();
        songFileId = getIntent().getLongExtra("songFileId", -1);
    }

    private void checkNetworkType() {
        if(allowNetworkCheck) {
            // The type is taken at the time of the check, before the access point is started.
            networkType = DisplayUtils.getNetworkType(this);
            workHandler.sendMessage(workHandler.obtainMessage(1));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A WakeLock counts references by default, so each acquire here needs exactly one release,
        // in onPause or after a hand-off in onDestroy.
        wakeLock.acquire();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // After a hand-off this release is skipped and the lock stays held until onDestroy.
        if (holdWakeLock) {
            wakeLock.release();
        }
    }

    // Runs on the work looper: 0 builds the QR code, 1 starts the transfer server
    static class SingerSongWorkHandler extends Handler {
        private final WeakReference<SingerSongWifiTransferFragment> fragmentRef;

        public SingerSongWorkHandler(Looper looper, SingerSongWifiTransferFragment fragment) {
            super(looper);
            this.fragmentRef = new WeakReference<SingerSongWifiTransferFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            SingerSongWifiTransferFragment fragment = fragmentRef.get();
            // The weak reference lets the activity be collected while messages are queued;
            // messages for a gone or finishing activity are dropped.
            if (fragment == null || fragment.isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 0:
                    // A null bitmap is dropped, which leaves the loading bar showing.
                    Bitmap bitmap = fragment.createQrBitmap();
                    if(bitmap != null) {
                        fragment.uiHandler.sendMessage(fragment.uiHandler.obtainMessage(
                                0, bitmap));
                    }
                    break;
                case 1:
                    fragment.startTransferServer();
                    break;
                default:
                    break;
            }
        }
    }

    // Runs on the main thread: 0 shows the QR code, 1 and 2 show and hide the connect tip
    static class SingerSongUiHandler extends Handler {
        private final WeakReference<SingerSongWifiTransferFragment> fragmentRef;

        public SingerSongUiHandler(SingerSongWifiTransferFragment fragment) {
            this.fragmentRef = new WeakReference<SingerSongWifiTransferFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            SingerSongWifiTransferFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 0:
                    fragment.qrCodeView.setImageBitmap((Bitmap) msg.obj);
                    fragment.showContent();
                    // A delay of 0 queues the hide behind the current message, so the connect tip
                    // is hidden once the QR code appears.
                    sendEmptyMessageDelayed(2, 0);
                    break;
                case 1:
                    fragment.connectTipView.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    fragment.connectTipView.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    }

    private void initViews() {
        qrCodeView = (ImageView) findViewById(R.id.quickmark_img);
        loadingBar = findViewById(R.id.loading_bar);
        contentView = findViewById(R.id.content_view);
        ((TextView) findViewById(R.id.progress_info)).setText("正在建立二维码");

        connectTipView = (LinearLayout) findViewById(R.id.connect_tip_view);
        bluetoothSendButton = (TextView) findViewById(R.id.btn_bluetooth_sendsong);
        bluetoothHelpButton = (TextView)findViewById(R.id.btn_bluetooth_sendsong_help);
        bluetoothHelpButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), WifiTransferHelpFragment.class);
                startActivity(intent);
            }
        });
        bluetoothSendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The trace event is submitted before the Bluetooth screen starts; the song id
                // goes with it, -1 if none was given.
                CommonServiceUtil2.submitEasyTrace(
                        new TransferTraceEvent(getApplicationContext(), TransferSourceIds.CLICK_BLUETOOTH_SEND)
                                .setSource("本地音乐-歌曲下拉菜单-传歌-点击蓝牙传歌"));
                Intent intent = new Intent(SingerSongWifiTransferFragment.this, BlueToothTransferFragment.class);
                intent.putExtra("songFileId", songFileId);
                startActivity(intent);
            }
        });
    }

    private void showLoading() {
        loadingBar.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.GONE);
    }

    private void showContent() {
        loadingBar.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {

    }

    private Bitmap createQrBitmap() {
        return transferManager.getWifiQrCode(qrWidth, qrHeight);
    }

    /**
     * Runs on the work looper through message 1 and passes the QR size to the server; onApCreated
     * is the callback through which a bitmap comes back to this screen.
     */
    private void startTransferServer() {
        transferManager.startAp(qrWidth, qrHeight);
    }

    @Override
    public void onApCreated(Bitmap bitmap) {
        // Posting through uiHandler moves the view update to the main thread; a null bitmap shows
        // a retry toast instead and the loading bar stays.
        if (bitmap != null) {
            uiHandler.sendMessage(uiHandler.obtainMessage(0, bitmap));
        } else {
            showToast("二维码获取失败，请重试！");
        }
    }

    @Override
    public void onInfoReceive(String info) {
        // Both flags are cleared before finish so onDestroy skips the host cleanup for the
        // handed-off session and releases the wake lock in place of onPause.
        keepSession = false;
        holdWakeLock = false;
        CommonServiceUtil2.submitEasyTrace(
                new TransferTraceEvent(getApplicationContext(), TransferSourceIds.QR_CONNECTED)
                        .setSource("本地音乐-歌曲下拉菜单-传歌-扫描二维码成功建立连接"));
        // The next screen receives the network type as "type" together with the song id.
        Intent intent = new Intent(this, WifiTransferRecAndSendFragment.class);
        intent.putExtra("type", networkType);
        intent.putExtra("songFileId", songFileId);
        startActivity(intent);
        // finish then runs onPause and onDestroy with both flags already cleared.
        this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases only after a hand-off, when onPause skipped it; isHeld guards against releasing
        // an unheld lock, which throws.
        if (!holdWakeLock && wakeLock.isHeld()) {
            wakeLock.release();
        }
        // Without a hand-off the shared server is released here, and Wi-Fi is restored when the
        // last network check reported "wifi".
        if (keepSession) {
            WifiTransferServerHolder.getInstance().release();
            if ("wifi".equals(networkType)) {
                WifiTransferServerHolder.getInstance().restoreWifi(true);
            }
        }
    }
}
