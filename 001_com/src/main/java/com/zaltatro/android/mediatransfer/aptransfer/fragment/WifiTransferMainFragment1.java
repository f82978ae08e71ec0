/*
 * Runs the QR-code pairing flow without a song id: onCreate takes the shared server from
 * WifiTransferServerHolder, registers itself as callback, queues the access-point start on the
 * work looper and shows a loading bar until onApCreated posts the QR bitmap to the main-thread
 * handler. From API 26 the server is started only when the hotspot is already on; otherwise the
 * user is sent to wireless settings, and onActivityResult either starts the server or finishes
 * with RESULT_CANCELED. onInfoReceive hands the session to the receive-and-send screen, and
 * onDestroy releases the shared server only when no hand-off happened.
 */
package com.zaltatro.android.mediatransfer.aptransfer.fragment;

import android.app.Activity;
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

import com.zaltatro.android.R;
import com.zaltatro.common.module.deletate.ModuleDelegateActivity;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.mediatransfer.aptransfer.WifiTransferServerHolder;
import com.zaltatro.framework.mediatransfer.aptransfer.TransferService;
import com.zaltatro.framework.mediatransfer.aptransfer.WifiTransferServer;
import com.zaltatro.framework.mediatransfer.common.WifiApManager;

import java.lang.ref.WeakReference;

public class WifiTransferMainFragment1 extends ModuleDelegateActivity implements
        View.OnClickListener, TransferService.TransferCallback {
	private ImageView qrCodeView;

	private View loadingBar;

	private View contentView;

	/**
	 * Created in onCreate without a looper, so it runs on the main thread and is where the QR
	 * image is set.
	 */
	private WifiMainUiHandler uiHandler;

	/**
	 * Bound to getWorkLooper(), so QR building and the access-point start run off the main thread.
	 */
	private WifiMainWorkHandler workHandler;

	private WifiTransferServer transferManager;

	private int qrWidth = 300;
	private int qrHeight = 300;

	private boolean allowNetworkCheck = true;

	/**
	 * Cleared on hand-off so onDestroy leaves the shared WifiTransferServerHolder running.
	 */
	private boolean keepSession = true;

	private PowerManager powerManager = null;

	private PowerManager.WakeLock wakeLock = null;

	/**
	 * Cleared on hand-off.
	 */
	private boolean holdWakeLock = true;

    /**
     * Forwarded to the next screen as "type" and compared with "wifi" in onDestroy to decide
     * whether Wi-Fi is restored.
     */
    private String networkType;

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
		setContentView(R.layout.kg_wifi_transfer_main);
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// FULL_WAKE_LOCK keeps the screen on while the QR code is shown; it is acquired in each
		// onResume.
		wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
		qrWidth = (int) getResources().getDimension(R.dimen.kg_transfer_qr_code_width);
		// The QR code is square, sized by the kg_transfer_qr_code_width dimension in pixels.
		qrHeight = qrWidth;
		enableTitleDelegate(null);
        initDelegates();
		getTitleDelegate().setMenuVisible(false);
		getTitleDelegate().setTitle("面对面传歌");

		initViews();
		workHandler = new WifiMainWorkHandler(getWorkLooper(), this);
		uiHandler = new WifiMainUiHandler(this);

		transferManager = WifiTransferServerHolder.getInstance().getServer();
		transferManager.setTransferCallback(this);

		workHandler.sendMessage(workHandler.obtainMessage(2));
		checkNetworkType();
		showLoading();
		// Set up front so the caller sees RESULT_OK unless onActivityResult replaces it with
		// RESULT_CANCELED when the hotspot stays off.
		setResult(Activity.RESULT_OK);
	}
	
	private void checkNetworkType() {
	    if(allowNetworkCheck) {  
	        networkType = DisplayUtils.getNetworkType(this);
	        workHandler.sendMessage(workHandler.obtainMessage(1));
	    }
	}
  
	@Override
	protected void onResume() {
		super.onResume();

		wakeLock.acquire();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Release depends only on isHeld, which also guards against releasing an unheld lock,
		// which throws.
		if (wakeLock.isHeld()) {
			wakeLock.release();
		}
	}

	// Runs on the work looper: 0 builds the QR code, 1 starts the transfer server
	static class WifiMainWorkHandler extends Handler {
		private final WeakReference<WifiTransferMainFragment1> fragmentRef;
		
		public WifiMainWorkHandler(Looper looper, WifiTransferMainFragment1 fragment) {
			super(looper);
			this.fragmentRef = new WeakReference<WifiTransferMainFragment1>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			WifiTransferMainFragment1 fragment = fragmentRef.get();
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
						fragment.uiHandler.sendMessage(fragment.uiHandler.obtainMessage(0, bitmap));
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

	// Runs on the main thread: 0 shows the QR code
	static class WifiMainUiHandler extends Handler {
        private final WeakReference<WifiTransferMainFragment1> fragmentRef;
		
		public WifiMainUiHandler(WifiTransferMainFragment1 fragment) {
			this.fragmentRef = new WeakReference<WifiTransferMainFragment1>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
		    WifiTransferMainFragment1 fragment = fragmentRef.get();
            if (fragment == null || fragment.isFinishing()) {
                return;
            }
			switch (msg.what) {
				case 0:
					fragment.qrCodeView.setImageBitmap((Bitmap) msg.obj);
					fragment.showContent();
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

	// From Android 8.0 on, the hotspot has to be switched on by the user first
	private void startTransferServer() {
        // Below API 26 the server is asked to start the access point directly; from 26 on this
        // only happens if WifiApManager reports the hotspot on.
        if (Build.VERSION.SDK_INT < 26) {
            transferManager.startAp(qrWidth, qrHeight);
        } else {
            WifiApManager mWifiApManager = new WifiApManager(getApplicationContext());
            if (mWifiApManager.isWifiApEnabled()) {
                transferManager.startAp(qrWidth, qrHeight);
            } else {
                ToastUtils.show(getActivity(), "请先打开热点，才能进行传歌");
                // Request code 0; onActivityResult ignores the request and result codes and
                // rechecks the hotspot state itself.
                startActivityForResult(new Intent(Settings.ACTION_WIRELESS_SETTINGS), 0);
            }
        }
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        WifiApManager mWifiApManager = new WifiApManager(getApplicationContext());
        // If the hotspot is now on, startTransferServer is called again, here on the main thread
        // rather than the work looper, and rechecks the hotspot in its API-26 branch.
        if (mWifiApManager.isWifiApEnabled()) {
            startTransferServer();
        } else {
            ToastUtils.show(getActivity(), "请在设置中打开热点，才能进行传歌");
            // keepSession is still true, so the onDestroy that follows finish releases the shared
            // server.
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
	}

	@Override
	public void onApCreated(Bitmap bitmap) {
		if (bitmap != null) {
			// Posting through uiHandler moves the view update to the main thread; a null bitmap
			// shows a retry toast instead.
			uiHandler.sendMessage(uiHandler.obtainMessage(0, bitmap));
		} else {
			showToast("二维码获取失败，请重试！");
		}
	}

	@Override
	public void onInfoReceive(String info) {
		// Both flags are cleared before finish so session cleanup is skipped for the handed-off session.
		// Unlike the singer-song screen, no songFileId is forwarded.
		keepSession = false;
		holdWakeLock = false;
		// Only the network type is forwarded, as "type".
		Intent intent = new Intent(this, WifiTransferRecAndSendFragment.class);
        intent.putExtra("type", networkType);
		startActivity(intent);
		this.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Without a hand-off the shared server is released, and Wi-Fi is restored when the last
		// network check reported "wifi".
		if (keepSession) {
			WifiTransferServerHolder.getInstance().release();
			if ("wifi".equals(networkType)) {
	            WifiTransferServerHolder.getInstance().restoreWifi(true);
	        }
		}
	}
}
