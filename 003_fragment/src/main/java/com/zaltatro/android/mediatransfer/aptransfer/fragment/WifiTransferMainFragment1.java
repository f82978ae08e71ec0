/*
 * Shows a QR code for a face-to-face transfer session, running the work on a worker looper and the
 * view updates on the main thread. onCreate connects the shared server from
 * WifiTransferServerHolder to two handlers. Message 1 on the worker runs generateQr, which starts
 * the access point through the server. The server answers through onApCreated, which posts the
 * bitmap to the UI handler, and that handler swaps the loading view for the code. A wake lock is
 * held from onResume to onPause, and onInfoReceive hands the session to
 * WifiTransferRecAndSendFragment instead of letting onDestroy reset it.
 */
package com.zaltatro.android.mediatransfer.aptransfer.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.common.module.deletate.ModuleDelegateActivity;
import com.zaltatro.common.module.deletate.TitleBarDelegate;
import com.zaltatro.common.utils.SystemUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.mediatransfer.aptransfer.TransferService;
import com.zaltatro.framework.mediatransfer.aptransfer.WifiTransferServerHolder;
import com.zaltatro.framework.mediatransfer.aptransfer.WifiTransferServer;
import com.zaltatro.framework.mediatransfer.common.WifiApManager;
import com.zaltatro.modulemediatransfer.R;

import java.lang.ref.WeakReference;

public class WifiTransferMainFragment1 extends ModuleDelegateActivity implements View.OnClickListener, TransferService.TransferCallback {

    /**
     * Defaults only; onCreate replaces both from a dimension resource, keeping the code square.
     */
    private int qrWidth = 300;
    private int qrHeight = 300;

    private ImageView qrImage;
    private View loadingBar, contentView;
    private WifiTransferServer qrGenerator;

    private String connType;

    private boolean needQrRefresh = true;

    /**
     * Holds the activity weakly, so queued messages neither keep a closed screen alive nor act on
     * one that is finishing.
     */
    static class QrGenerateHandler extends Handler {
        private final WeakReference<WifiTransferMainFragment1> fragmentRef;

        public QrGenerateHandler(Looper looper, WifiTransferMainFragment1 fragment) {
            super(looper);
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            WifiTransferMainFragment1 fragment = fragmentRef.get();
            if (fragment == null || fragment.isFinishing()) {
                return;
            }
            switch (msg.what) {
                // Builds the bitmap on the worker thread and posts it to the main-thread handler.
                // A null bitmap posts nothing, so the loading view stays.
                case 0: {
                    final Bitmap qrBitmap = fragment.createQrBitmap();
                    if (qrBitmap != null) {
                        fragment.uiHandler.sendMessage(fragment.uiHandler.obtainMessage(0, qrBitmap));
                    }
                }
                break;
                case 1:
                    fragment.generateQr();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Created without a looper inside onCreate, so it runs on the main thread and may touch views.
     */
    static class QrImageHandler extends Handler {

        private final WeakReference<WifiTransferMainFragment1> fragmentRef;

        public QrImageHandler(WifiTransferMainFragment1 activity) {
            this.fragmentRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            WifiTransferMainFragment1 fragment = fragmentRef.get();
            if (fragment == null || fragment.isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 0:
                    Bitmap qrBitmap = (Bitmap) msg.obj;
                    // Setting the image before showContent ensures the content view never appears
                    // empty.
                    fragment.qrImage.setImageBitmap(qrBitmap);
                    fragment.showContent();
                    break;
                default:
                    break;
            }
        }
    }

    private PowerManager powerManager = null;
    private PowerManager.WakeLock wakeLock = null;
    private boolean releaseOnDestroy = true;
    private boolean releaseWakeLockOnPause = true;
    private QrImageHandler uiHandler;
    private QrGenerateHandler workHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kg_wifi_transfer_main);
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Every object in the document's code that uses this lock relies on it being created here,
        // before the first onResume acquires it.
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");

        // getDimension returns pixels as a float; the cast truncates any fraction.
        qrWidth = (int) getResources().getDimension(R.dimen.kg_transfer_qr_code_width);
        qrHeight = qrWidth;

        enableTitleDelegate((TitleBarDelegate.OnMenuActionListener) null);
        initDelegates();
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setTitle("面对面传歌");
        bindViews();
        // Both handlers and the manager's listener must exist before refreshQrCode posts work. The
        // result comes back through onApCreated and uiHandler.
        workHandler = new QrGenerateHandler(getWorkLooper(), this);
        uiHandler = new QrImageHandler(this);
        qrGenerator = WifiTransferServerHolder.getInstance().getServer();
        qrGenerator.setTransferCallback(this);
        workHandler.sendMessage(workHandler.obtainMessage(2));
        refreshQrCode();
        // The QR result comes back through a main-thread message, which cannot run before onCreate
        // returns, so the loading view is always shown first.
        showLoading();
        // RESULT_OK is set up front, and the selection screen finishes itself on that result. Only
        // the path where the hotspot stays off changes it to RESULT_CANCELED.
        setResult(RESULT_OK);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Each acquire in onResume is paired with a release in onPause.
        wakeLock.acquire();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The isHeld check matters because releasing a wake lock that is not held throws.
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onInfoReceive clears this flag, so the next screen keeps the transfer session. Otherwise
        // the session is reset here.
        if (releaseOnDestroy) {
            // Restores Wi-Fi only when the network type recorded at the last refresh was "wifi".
            WifiTransferServerHolder.getInstance().release();
            if ("wifi".equals(connType)) {
                WifiTransferServerHolder.getInstance().restoreWifi(true);
            }
        }

    }

    private void bindViews() {
        qrImage = (ImageView) findViewById(R.id.quickmark_img);
        loadingBar = findViewById(R.id.loading_bar);
        contentView = findViewById(R.id.content_view);
        ((TextView) findViewById(R.id.progress_info)).setText("正在建立二维码");
    }

    private void showLoading() {
        loadingBar.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.GONE);
    }

    private void showContent() {
        loadingBar.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
    }

    // Requests a new QR code once Wi-Fi is connected.
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                NetworkInfo mWifi = ((ConnectivityManager)
                        context.getSystemService(Context.CONNECTIVITY_SERVICE))
                        .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // A null check is needed because devices without Wi-Fi return no network info for
                // it.
                if (mWifi != null && mWifi.isConnected()) {
                    refreshQrCode();
                }
            }
        }
    };

    /**
     * Runs on the worker thread through message 0 of QrGenerateHandler.
     */
    private Bitmap createQrBitmap() {
        return qrGenerator.getWifiQrCode(qrWidth, qrHeight);
    }

    /**
     * On Android 8.0 and later the hotspot must already be on. If it is off, the user sees a toast
     * and is sent to wireless settings with request code 0, and onActivityResult picks up from
     * there. Older versions start the access point directly.
     */
    private void generateQr() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            WifiApManager subCode = new WifiApManager(getApplicationContext());
            if (subCode.isWifiApEnabled()) {
                qrGenerator.startAp(qrWidth, qrHeight);
            } else {
                ToastUtils.show(getActivity(), "请先打开热点，才能进行传歌");
                Intent intentWirtelessSetting = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                startActivityForResult(intentWirtelessSetting, 0);
            }
        } else {
            qrGenerator.startAp(qrWidth, qrHeight);

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        WifiApManager subCode = new WifiApManager(getApplicationContext());
        if (subCode.isWifiApEnabled()) {
            generateQr();
        } else {
            ToastUtils.show(getActivity(), "请在设置中打开热点，才能进行传歌");
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Records the network type before posting, so onDestroy and onInfoReceive see the type from the
     * time of the request. Nothing is posted while needQrRefresh is false.
     */
    private void refreshQrCode() {
        if (needQrRefresh) {
            connType = SystemUtils.getNetworkType(this);
            workHandler.sendMessage(workHandler.obtainMessage(1));
        }
    }

    @Override
    public void onApCreated(Bitmap bitmap) {
        if (bitmap != null) {
            uiHandler.sendMessage(uiHandler.obtainMessage(0, bitmap));
        } else {
            showToast((CharSequence) "二维码获取失败，请重试！");
        }
    }

    /**
     * Both flags are cleared before finish(). This way onDestroy keeps the session. The next
     * screen receives the network type as "type".
     */
    @Override
    public void onInfoReceive(String dStr) {
        releaseOnDestroy = false;
        releaseWakeLockOnPause = false;
        Intent intent = new Intent(this, WifiTransferRecAndSendFragment.class);
        intent.putExtra("type", connType);
        startActivity(intent);
        finish();
    }
}
