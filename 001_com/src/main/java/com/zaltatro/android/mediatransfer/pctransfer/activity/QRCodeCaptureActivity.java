package com.zaltatro.android.mediatransfer.pctransfer.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zaltatro.android.mediatransfer.aptransfer.fragment.WifiTransferRecAndSendFragment;
import com.zaltatro.android.mediatransfer.pctransfer.activity.zbarscan.CameraManager;
import com.zaltatro.android.mediatransfer.pctransfer.view.ViewfinderView;
import com.zaltatro.common.useraccount.utils.Base64Utils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.mediatransfer.aptransfer.WifiTransferServerHolder;
import com.zaltatro.framework.mediatransfer.aptransfer.WifiTransferServer;
import com.zaltatro.framework.mediatransfer.common.listener.NetworkAddressUtil;
import com.zaltatro.viper.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Scans the QR code that a friend's phone shows for Wi-Fi song transfer (extra "flag" 1, "type" the network type
 * the transfer started on). The code holds the friend's network and server; this phone joins that network,
 * introduces itself to the server and opens the transfer screen.
 */
public class QRCodeCaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final int CONNECT_WAIT_MS = 1000;
    private static final int CONNECT_TRIES = 15;

    private CameraManager cameraManager;
    private SurfaceView previewView;
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    private final QRCodeReader reader = new QRCodeReader();
    private volatile boolean scanned;
    private String transferType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kg_qrcode_capture);
        transferType = getIntent().getStringExtra("type");
        cameraManager = new CameraManager();
        previewView = (SurfaceView) findViewById(R.id.qrcode_preview);
        ((ViewfinderView) findViewById(R.id.qrcode_viewfinder)).setCameraManager(cameraManager);
        decodeThread = new HandlerThread("QRCodeDecode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
    }

    @Override
    protected void onResume() {
        super.onResume();
        previewView.getHolder().addCallback(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        previewView.getHolder().removeCallback(this);
        cameraManager.closeDriver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        decodeThread.quit();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            cameraManager.openDriver(holder);
            cameraManager.startPreview();
            cameraManager.requestPreviewFrame(this);
        } catch (IOException | RuntimeException e) {
            ToastUtils.show(this, "无法打开摄像头");
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        cameraManager.stopPreview();
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        final Camera.Size size = camera.getParameters().getPreviewSize();
        decodeHandler.post(new Runnable() {
            @Override
            public void run() {
                String text = decode(data, size.width, size.height);
                if (text != null && !scanned) {
                    scanned = true;
                    joinFriend(text);
                } else if (!scanned) {
                    cameraManager.requestPreviewFrame(QRCodeCaptureActivity.this);
                }
            }
        });
    }

    private String decode(byte[] data, int width, int height) {
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    /**
     * Runs on the decode thread: joins the network in the code when this phone is not on it yet, waits for an
     * address, then starts this phone's server and introduces it to the friend's.
     */
    private void joinFriend(String text) {
        JSONObject info;
        try {
            info = new JSONObject(new String(Base64Utils.decode(text)));
        } catch (JSONException | RuntimeException e) {
            fail("二维码无效，请扫描好友的传歌二维码");
            return;
        }
        String ssid = info.optString("ssid");
        // The key of the server address is the one WifiTransferServer writes.
        String host = info.optString("");
        int port = info.optInt("port", -1);
        if (TextUtils.isEmpty(host) || port <= 0) {
            fail("二维码无效，请扫描好友的传歌二维码");
            return;
        }
        WifiTransferServer server = WifiTransferServerHolder.getInstance().getServer();
        server.setHostInfo(host, port, info.optString("hostname"));
        if (!isOnNetworkOf(host) && !TextUtils.isEmpty(ssid)) {
            server.connectToWifi(ssid);
        }
        for (int i = 0; i < CONNECT_TRIES && !isOnNetworkOf(host); i++) {
            try {
                Thread.sleep(CONNECT_WAIT_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
        if (server.getServerPort() == -1 && !server.startServer()) {
            fail("传歌服务启动失败，请重试");
            return;
        }
        if (!server.handshake()) {
            fail("连接好友手机失败，请重试");
            return;
        }
        Intent intent = new Intent(this, WifiTransferRecAndSendFragment.class);
        intent.putExtra("type", transferType);
        startActivity(intent);
        finish();
    }

    /** Whether this phone has an address in host's network (the first three parts match). */
    private static boolean isOnNetworkOf(String host) {
        String ip = NetworkAddressUtil.getLocalIpAddress();
        if (ip == null) {
            return false;
        }
        int mine = ip.lastIndexOf('.');
        int theirs = host.lastIndexOf('.');
        return mine > 0 && theirs > 0 && ip.substring(0, mine).equals(host.substring(0, theirs));
    }

    private void fail(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.show(QRCodeCaptureActivity.this, message);
                finish();
            }
        });
    }
}
