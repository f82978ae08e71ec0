/*
 * Short-lived screen opened with a USB device in its intent, used to react to a device being
 * attached. If the app is in the foreground, the device is a USB audio device and USB output is
 * enabled in the settings, playback is told to refresh its USB state and the screen closes. In the
 * background it closes at once, and without a device it closes after one second.
 */
package com.zaltatro.hw.app.fragment.listenslide;

import android.app.Activity;
import android.hardware.usb.UsbDevice;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.Nullable;

import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.common.player.kugouplayer.UsbSoundCardController;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.viper.R;

public class UsbDevicePlugActivity extends Activity {
    private Handler handler;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usb_device_plug);
        // Created before the foreground check; only the no-device path posts to it.
        handler = new Handler();

        // 应用不在前台时直接关闭
        if (!KGSystemUtil.isAppOnForeground()) {
            finish();
        } else {
            UsbDevice device = null;
            if (getIntent() != null) {
                // The device is read from the launching intent. Without it, the activity
                // just closes after a delay.
                device = (UsbDevice) getIntent().getParcelableExtra("device");
            }
            if (device != null) {
                // Device id, vendor id and product id are logged only when debug logging is on.
                if (DebugLog.isDebug) {
                    DebugLog.log("UsbDevicePlugActivity", "---ACTION_USB_DEVICE_ATTACHED id=" + device.getDeviceId());
                    DebugLog.log("UsbDevicePlugActivity", "---ACTION_USB_DEVICE_ATTACHED vid=" + device.getVendorId());
                    DebugLog.log("UsbDevicePlugActivity", "---ACTION_USB_DEVICE_ATTACHED pid=" + device.getProductId());
                    DebugLog.log("UsbDevicePlugActivity", "usb attached--------");
                }
                // Both conditions are needed: a non-audio device, or USB output turned off in the
                // settings, leaves playback untouched.
                if (UsbSoundCardController.isUsbAudioDevice(device) && AudioSettingsPreferences.getInstance().isUsbOut()) {
                    PlaybackServiceUtil.refreshUsb();
                }
                // Closes immediately whether or not a refresh was requested.
                finish();
            } else {
                // Without a device, the screen stays for 1000 ms before closing.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 1000);
            }
        }
    }

    /**
     * Only passes the animations on to the superclass.
     */
    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        super.overridePendingTransition(enterAnim, exitAnim);
    }
}
