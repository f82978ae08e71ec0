/*
 * Reacts to USB attach, detach and permission broadcasts by posting delayed work to a background
 * handler thread, which asks the playback service to open or reset USB audio output. Opening
 * happens only if the USB-output audio setting is on and a USB audio device is currently present.
 * After handling its message, the handler clears its queue and quits its looper, which ends the
 * thread; the next broadcast then finds a dead thread and starts a fresh one. The early return for
 * a disabled setting skips that shutdown, so that thread stays alive and is reused.
 */
package com.zaltatro.common.player.usbaudio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.player.kugouplayer.UsbSoundCardController;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

public class USBSoundBroadcastReceiver extends BroadcastReceiver{
	
	/**
	 * Recreated on every broadcast and bound to whatever looper handlerThread has at that moment.
	 */
	private UsbAudioHandler handler;
	private HandlerThread handlerThread;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// A thread that quit after its last message is no longer alive and is replaced here,
		// because a quit looper cannot be restarted.
		if(handlerThread == null || !handlerThread.isAlive()){
			handlerThread = new HandlerThread("USBSoundBroadcastReceiver");
			handlerThread.start();
		}
		
		handler = new UsbAudioHandler(handlerThread.getLooper());
		
		String action = intent.getAction();
		if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
            //获取USB设备对象
            UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (usbDevice != null) {
                DebugLog.e("USBSoundBroadcastReceiver", "[UsbAudioTrace] ACTION_USB_DEVICE_ATTACHED id=" + usbDevice.getDeviceId()
                        + " vid=" + usbDevice.getVendorId() + " pid=" + usbDevice.getProductId()
                        + " name=" + usbDevice.getDeviceName());
                if (handler != null) {
                    handler.removeMessages(MSG_OPEN_USB_CONNECTION);
                    // The 100 ms delay moves the open onto the worker thread; any open request
                    // already queued on this handler is dropped first so that only one runs.
                    handler.sendEmptyMessageDelayed(MSG_OPEN_USB_CONNECTION, 100);
                }
            }
        } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
            //获取USB设备对象
            UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (usbDevice != null) {
                DebugLog.e("USBSoundBroadcastReceiver", "[UsbAudioTrace] ACTION_USB_DEVICE_DETACHED id=" + usbDevice.getDeviceId()
                        + " vid=" + usbDevice.getVendorId() + " pid=" + usbDevice.getProductId()
                        + " name=" + usbDevice.getDeviceName());
                if (handler != null) {
                    handler.removeMessages(MSG_CLOSE_USB_CONNECTION);
                    // Same pattern as for attach, but the queued work resets USB output.
                    handler.sendEmptyMessageDelayed(MSG_CLOSE_USB_CONNECTION, 100);
                }
            }
        }else if("com.android.soundcard.USB_PERMISSION".equals(action)){
        	// Serializes permission broadcasts on this receiver instance.
        	synchronized (this) {
                //获取USB设备对象
                UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                //判断用户是否已经授予权限
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    if (usbDevice != null) {
                        if (UsbSoundCardController.isUsbAudioDevice(usbDevice)) {
                            DebugLog.log("USBSoundBroadcastReceiver",usbDevice.getDeviceName()+ "已获取USB权限");

                            // Opening is requested only when the playback service reports no USB
                            // connection yet, so a grant for an already open device does nothing.
                            if (PlaybackServiceUtil.isUsbConnected() == false){
                                if (handler != null) {
                                    handler.removeMessages(MSG_OPEN_USB_CONNECTION);
                                    handler.sendEmptyMessageDelayed(MSG_OPEN_USB_CONNECTION, 100);
                                }
                            }
                        }

                    }

                } else {
                	// On denial the device may be null; string concatenation then prints "null".
                	String errorMsg = "USB权限已被拒绝，Permission denied for device" + usbDevice;
                    DebugLog.log("USBSoundBroadcastReceiver",errorMsg);
                }
            }
        }
	}
	
	private static final int MSG_OPEN_USB_CONNECTION = 0x1001;
    private static final int MSG_CLOSE_USB_CONNECTION = 0x1002;
	static class UsbAudioHandler extends Handler {
		
		public UsbAudioHandler(Looper looper){
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
                case MSG_OPEN_USB_CONNECTION: {
                	// Read on the worker thread when the message is handled, so a setting change
                	// during the 100 ms delay still counts.
                	boolean usbPreference = AudioSettingsPreferences.getInstance().isUsbOut();
                	if (!usbPreference) {
                		DebugLog.e("USBSoundBroadcastReceiver", "[UsbAudioTrace] MSG_OPEN_USB_CONNECTION skipped: usbOut pref false");
                		// leaves the handler thread running
                		return;
                	}
                	// Only checks that some USB audio device is attached; the device itself is not
                	// passed on, and the playback service is just told to refresh.
                	UsbDevice usbDevice = UsbSoundCardController.getFirstUsbAudioDevice(KGCommonApplication.getContext());
                	if (usbDevice != null) {
                		DebugLog.e("USBSoundBroadcastReceiver", "[UsbAudioTrace] MSG_OPEN_USB_CONNECTION -> checkAndOpenUsbAudioDevice");
                    	PlaybackServiceUtil.refreshUsb();
                    } else {
                    	DebugLog.d("USBSoundBroadcastReceiver", "[UsbAudioTrace] MSG_OPEN_USB_CONNECTION: no UsbAudio device in list");
                    }
                    break;
                }
                case MSG_CLOSE_USB_CONNECTION: {
                	DebugLog.e("USBSoundBroadcastReceiver", "[UsbAudioTrace] MSG_CLOSE_USB_CONNECTION -> closeUsbAudioConnection");
                    PlaybackServiceUtil.resetUsb();
                    break;
                }
            }
			
			super.handleMessage(msg);
			// Drops any message still queued on this handler, such as a second request posted
			// during handling, before the looper quits.
			removeCallbacksAndMessages(null);
			Looper looper = this.getLooper();
			if(looper != null){
				// 释放接收广播的子线程
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
					looper.quitSafely();
				} else {
					looper.quit();
				}
			} 
		}
	}
}
