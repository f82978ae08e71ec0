/*
 * Entry screen for face-to-face transfer. It takes the shared WifiTransferServer from
 * WifiTransferServerHolder, turns wifi on, and offers two paths: showing this device's QR code or
 * scanning a friend's, plus a link to Bluetooth transfer. Each QR path first asks for runtime
 * permissions and checks for an SD card, then clears releaseOnDestroy before opening the next
 * screen, so onDestroy leaves the server running for that screen. If neither path is taken,
 * onDestroy stops and releases the server and restores wifi when the network type captured at
 * creation was "wifi".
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
import com.zaltatro.android.mediatransfer.statistics.TransferSourceIds;
import com.zaltatro.android.mediatransfer.statistics.TransferTraceEvent;
import com.zaltatro.common.base.KGImageView;
import com.zaltatro.common.module.deletate.ModuleDelegateActivity;
import com.zaltatro.common.permission.DenyAction;
import com.zaltatro.common.permission.GrantAction;
import com.zaltatro.common.permission.KGCommonRational;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.common.permission.Permission;
import com.zaltatro.common.service.connection.CommonServiceUtil2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.mediatransfer.aptransfer.WifiTransferServer;
import com.zaltatro.framework.mediatransfer.aptransfer.WifiTransferServerHolder;
import com.zaltatro.resources.R;

import java.lang.ref.WeakReference;
import java.util.List;

public class WifiTransferSelectFragment extends ModuleDelegateActivity implements View.OnClickListener {
	
	private WifiTransferServer transferHelper;
	private TextView bluetoothButton;
	/**
	 * Cleared by either QR path; onDestroy reads it to decide whether this screen still owns the
	 * server.
	 */
	private boolean releaseOnDestroy = true;
	private WifiTransferSelectFragment.FragmentHandler handler;
	
	private String transferType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kg_wifi_transfer_select);
		enableTitleDelegate(null);
		initDelegates();
		getTitleDelegate().setBackButtonVisible(false);
		getTitleDelegate().setTitle("面对面传歌");
		
		// Captured before wifi is switched on below, so it reflects the connection the device had
		// on entry; it is passed to the scanner and checked in onDestroy.
		transferType = DisplayUtils.getNetworkType(this);
		
		transferHelper = WifiTransferServerHolder.getInstance().getTransferServer();
		handler = new FragmentHandler(getWorkLooper(), this);
		// Message 0 runs logEnabledState asynchronously on the work looper, so the logged value
		// may come from before or after the setWifiEnabled call that follows.
		handler.sendEmptyMessage(0);
		transferHelper.getWifiManager().setWifiEnabled(true);
		initViews();
		
		CommonServiceUtil2.trace(new TransferTraceEvent(context, TransferSourceIds.WIFI_TRANSFER_SELECT));
	}
	
	private void initViews() {
		findViewById(R.id.my_qr_code).setOnClickListener(this);
		findViewById(R.id.friend_qr_code).setOnClickListener(this);
		KGImageView quickMark = (KGImageView)findViewById(R.id.quickmark_img);
		
		bluetoothButton = (TextView) findViewById(R.id.btn_bluetooth_sendsong);
		bluetoothButton.setText(Html.fromHtml("<u>蓝牙传歌</u>"));
		bluetoothButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opening Bluetooth transfer neither clears releaseOnDestroy nor finishes this
				// screen.
				Intent intent = new Intent(WifiTransferSelectFragment.this, BlueToothTransferFragment.class);
				startActivity(intent);
			}
		});		
	}
	
	/**
	 * isWifiEnabled is queried on every call; only the log line depends on DebugLog.isDebug.
	 */
	private void logEnabledState(){
		boolean enabled = transferHelper.getWifiManager().isWifiEnabled();
		if(DebugLog.isDebug) {

		DebugLog.e("TIMON", "是否开启" + enabled);
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.my_qr_code) {
			requestStoragePermission(new GrantAction<List<String>>() {
                @Override
                public void onTokenAction(String token, List<String> data) {
                    onPermissionGranted(token, data);
                }

                // A missing SD card shows a toast and keeps this screen open, with
                // releaseOnDestroy still true.
                public void onPermissionGranted(String token, List<String> permissions) {
                    if (!DisplayUtils.hasSDCard()) {
                        showToast("SD卡未挂载,暂不能用传歌功能");
                        return;
                    }

                    releaseOnDestroy = false;
                    Intent intent = new Intent(WifiTransferSelectFragment.this, WifiTransferMainFragment1.class);
                    // Request code 0 pairs with onActivityResult, which finishes this screen when
                    // the started screen returns RESULT_OK.
                    startActivityForResult(intent, 0);
                }

            });
			
		} else if (id == R.id.friend_qr_code) {
			requestCameraPermission(new GrantAction<List<String>>() {
                @Override
                public void onTokenAction(String token, List<String> data) {
                    onPermissionGranted(token, data);
                }

                public void onPermissionGranted(String token, List<String> permissions) {
                    if (!DisplayUtils.hasSDCard()) {
                        showToast("SD卡未挂载,暂不能用传歌功能");
                        return;
                    }

                    // Sets the holder's server mode to false before the scanner opens; the
                    // show-code path leaves the mode unchanged.
                    WifiTransferServerHolder.getInstance().setServerMode(false);

                    releaseOnDestroy = false;
                    openQRCodeCapture();
                }

            });
			
		}
	}

	private void requestStoragePermission(GrantAction<List<String>> action) {
        KGPermission.with(context)
                .runtime()
                .permission(Permission.Group.STORAGE)
                .rationale(new KGCommonRational.Builder(getActivity())
                        .setTitleResId(R.string.comm_rational_storage_ask)
                        .setContentResId(R.string.comm_rational_storage_content_trans)
                        .setLocationResId(R.string.comm_rational_permission_location)
                        .build())
                .onGranted(action)
                .onDenied(new DenyAction<List<String>>() {
                    @Override
                    public void onAction(List<String> source) {
                        onPermissionDenied(source);
                    }

                    // A denial does nothing: no toast is shown and the screen stays open.
                    public void onPermissionDenied(List<String> permissions) {

                    }
                }).start();
    }

    private void requestCameraPermission(GrantAction<List<String>> action) {
        KGPermission.with(context)
                .runtime()
                .permission(Permission.Group.STORAGE, Permission.Group.CAMERA)
                .rationale(new KGCommonRational.Builder(getActivity())
                        .setTitleResId(R.string.comm_rational_camera_and_storage_ask)
                        .setContentResId(R.string.comm_rational_camera_scan_qr)
                        .setLocationResId(R.string.comm_rational_permission_location)
                        .build())
                .onGranted(action)
                .onDenied(new DenyAction<List<String>>() {
                    @Override
                    public void onAction(List<String> source) {
                        onPermissionDenied(source);
                    }

                    public void onPermissionDenied(List<String> permissions) {

                    }
                }).start();
    }
	
	private void openQRCodeCapture() {
		Intent intent = new Intent(this.getApplicationContext(), QRCodeCaptureActivity.class);
		intent.putExtra("flag", 1);
		intent.putExtra("type", transferType);
		startActivity(intent);
		// This screen finishes right after launching the scanner; releaseOnDestroy was already
		// cleared, so the server keeps running.
		finish();
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other request code or result leaves this screen open.
		if(requestCode == 0 && resultCode == RESULT_OK) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// only release when no follow-up transfer screen was opened
		if(releaseOnDestroy) {
			// The server is stopped before the holder releases it, and wifi is restored last.
			transferHelper.stop();
			WifiTransferServerHolder.getInstance().release();
			final String type = transferType;
			if("wifi".equals(type)) {
				WifiTransferServerHolder.getInstance().restoreWifi(true);
			}
		}
	}
	
	static class FragmentHandler extends Handler {
		/**
		 * The weak reference lets the activity be collected even while messages are still queued
		 * for this handler.
		 */
		private final WeakReference<WifiTransferSelectFragment> fragmentRef;
		
		public FragmentHandler(Looper looper, WifiTransferSelectFragment fragment){
			super(looper);
			fragmentRef = new WeakReference<WifiTransferSelectFragment>(fragment);
		}
		
		@Override
		public void handleMessage(Message msg) {
			WifiTransferSelectFragment fragment = fragmentRef.get(); 
			// Messages that arrive after the activity is gone or finishing are dropped.
			if(fragment == null || fragment.isFinishing()){
				return;
			}
			switch(msg.what){
			case 0:
				fragment.logEnabledState();
				break;
			}
		}
		
	}

}
