/*
 * Finds an attached USB audio device, opens it through UsbManager and keeps the Java connection
 * plus a cached USBConnectionInfo that other code hands to the native USB audio layer.
 * checkAndOpenUsbDevice is the entry point: it requests permission or opens the device with
 * retries, and closeConnection undoes that. Static wrappers pass volume, init and teardown calls
 * to the JNI methods and turn the native format, rate and bit-depth values into display values.
 * Native callbacks (OnGetPlayerReportParams, onHidKeyEvent) arrive on this singleton. Key presses
 * from the sound card are turned into playback or volume actions by messages on a private
 * background HandlerThread.
 */
package com.zaltatro.common.player.kugouplayer;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.player.kugouplayer.usbutils.FileHelper;
import com.zaltatro.common.player.usbaudio.USBSoundBroadcastReceiver;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.ThreadUtil2;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.crash.CrashHandler;
import com.zaltatro.framework.service.entity.USBConnectionInfo;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UsbSoundCardController {
    private static final String TAG = "UsbSoundCardController";

    /**
     * Volume bounds used by getCurrentVolume and by the clamp in setUsbVolume, which only uses
     * them as literal 0 and 100.
     */
    public static final int MAX_USB_VOLUME = 100;
    public static final int MIN_USB_VOLUME = 0;
    public static long lastConnecttime = 0;

    /**
     * Format codes compared against _getCurrentFormatType(); any other value is shown as unknown
     * by getCurrentFormatName.
     */
    public static int FORMAT_TYPE_PCM = 0;
    public static int FORMAT_TYPE_DSD_Native = 1;
    public static int FORMAT_TYPE_DSD_DoP = 2;

    public static final String ACTION_USB_SOUND_CARD_PERMISSION = "com.android.soundcard.USB_PERMISSION";

    /**
     * Capability caches cleared to null each time checkAndOpenUsbDevice finds a device, so they
     * never carry over from a previously opened card.
     */
    private Boolean supportNative = null;
    private Boolean supportDoP = null;
    /**
     * -1 means the unsupported-rate mask has not been computed for the current device;
     * getUnSupportedSampleRates overwrites it.
     */
    private long mUnSupportSampleRates = -1L;

    private static UsbSoundCardController instance;
    /**
     * Read from ConfigManager2 on the first checkAndOpenUsbDevice call and then cached for the
     * life of the singleton, so later config changes are not seen.
     */
    private Boolean enableUsbAudio = null;

    //目前设备信息
    private UsbDeviceConnection usbDeviceConnection;
    /**
     * Cached details of the open device. isConnected treats the connection as live only while this
     * fd matches the fd of usbDeviceConnection.
     */
    private USBConnectionInfo connectionInfo;

    /**
     * Each of the 13 sample rates in getUnSupportedSampleRates owns a two-bit field, so all 26
     * bits set means no rate is supported.
     */
    private static final long ALL_UNSUPPORT_MASK = 0x3FFFFFFL;
    private static final long UNSUPPORT_44100 = 0x00000C00L;
    private static final long UNSUPPORT_48000 = 0x00003000L;
    private static final long UNSUPPORT_88200 = 0x0000C000L;
    private static final long UNSUPPORT_96000 = 0x00030000L;
    private static final long UNSUPPORT_176400 = 0x000C0000L;
    private static final long UNSUPPORT_192000 = 0x00300000L;
    private static final long UNSUPPORT_352800 = 0x00C00000L;
    private static final long UNSUPPORT_384000 = 0x03000000L;

    /**
     * Static so the static native wrappers can see them; set in setInitParameter, reset to 0 in
     * setUnDevice, and idVendor is read by getUnSupportedSampleRates.
     */
    private static int idVendor = 0;
    private static int idProduct = 0;
    /**
     * Last HID key code from native. The volume messages check it again when they run, so a step
     * is dropped if a different key arrived in between.
     */
    private int keyEventCode = 0;
    /**
     * Press counter for the play/pause key: 0, then PLAY_PAUSE, then NEXT, then PREVIOUS for every
     * later press. The work handler resets it to 0 once it acts.
     */
    private int keyEventMediaCode = 0;

    private HandlerThread workThread;//工作线程
    private WorkHandler workHandler = null;

    private static final int LONG_PRESS_KEY_TIME = 200;//长按事件时间阈值
    /**
     * Presses closer together than this many milliseconds count as one multi-press, because each
     * press pushes the pending message back by the full delay.
     */
    private static final int MULTI_KEY_TIME = 400;//双击或三击事件时间阈值

    private UsbSoundCardController() {
        // The constructor starts the work thread, so the handler always has a looper.
        workHandler = new WorkHandler(getWorkLooper());
    }

    public static UsbSoundCardController getInstance() {
        // A call from a process that is not supported only produces a background crash report; the
        // instance is still created and returned.
        if(!KGCommonApplication.isSupportProcess()) {
            CrashHandler.reportCaughtInBackground(new NullPointerException("错误的进程调用,必须修改:" + DeviceUtils.getDeviceInfo(KGCommonApplication.getContext())), "", true);
        }
        if (instance == null) {
            synchronized (UsbSoundCardController.class) {
                if (instance == null) {
                    instance = new UsbSoundCardController();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null when the USB service is unavailable or no attached device passes
     * isUsbAudioDevice.
     */
    public static UsbDevice getFirstUsbAudioDevice(Context context) {
        UsbManager mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (mUsbManager == null) {
            return null;
        }
        return getUsbAudioDevice(mUsbManager);
    }

    private static UsbDevice getUsbAudioDevice(UsbManager mUsbManager) {
        HashMap<String, UsbDevice> deviceList;
        if (mUsbManager != null) {
            deviceList = mUsbManager.getDeviceList();
        } else {
            return null;
        }
        if (deviceList==null) {
            return null;
        }
        // HashMap iteration order is not defined, so with several audio devices attached the one
        // returned is not predictable.
        for (String deviceName : deviceList.keySet()) {
            UsbDevice device = deviceList.get(deviceName);

            if (device != null && isUsbAudioDevice(device)) {
                DebugLog.debug(TAG, "" + "device.getVendorId()=" + device.getVendorId() + "device.getProductId()=" + device.getProductId() + "\n");
                DebugLog.debug(TAG, "" + "device.getDeviceName()=" + device.getDeviceName() + "device.getDeviceSubclass()=" + device.getDeviceSubclass() + "\n");
                DebugLog.debug(TAG, "" + "device.getDeviceProtocol()=" + device.getDeviceProtocol() + "device.getDeviceClass()=" + device.getDeviceClass() + "\n");
                return device;
            }
        }
        return null;
    }

    /**
     * USB音频设备类型确认
     */
    public static boolean isUsbAudioDevice(UsbDevice device) {
        if (device != null) {
            int devClass = device.getDeviceClass();

            //bDeviceClass = Composite ,bDeviceSubClass = Common && bDeviceProtocol = IAD
            if ((devClass == UsbConstants.USB_CLASS_MISC) && (device.getDeviceSubclass() == 2) && (device.getDeviceProtocol() == 1)) {
                return true;
            }
            //bDeviceClass = Protocol && bInterfaceClass = Audio
            if (devClass == UsbConstants.USB_CLASS_PER_INTERFACE) {
                int interfaceNumber = device.getInterfaceCount();
                for (int i = 0; i < interfaceNumber; i++) {
                    UsbInterface usbInterface = device.getInterface(i);
                    if (usbInterface != null && usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_AUDIO) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public synchronized boolean checkAndOpenUsbDevice(Context context) {
        try {
            if (enableUsbAudio == null) {
                enableUsbAudio = ConfigManager2.getInstance().getBoolean(ListenConfigKeys.listenSwitchparamUsbAudioEnable);
            }
            // A missing config value counts as disabled.
            if (enableUsbAudio == null || !enableUsbAudio) {
                DebugLog.info(TAG, "[UsbAudioTrace] checkAndOpenUsbDevice: usb audio disabled by config");
                return false;
            }
            // An already valid connection short-circuits the open, so calling this repeatedly does
            // not reopen the device.
            if (isConnected()) {
                DebugLog.info(TAG, "[UsbAudioTrace] checkAndOpenUsbDevice: already connected, skip open");
                return true;
            }
            UsbManager mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            UsbDevice device = null;
            if (mUsbManager != null) {
                device = getUsbAudioDevice(mUsbManager);
            }
            if (device == null) {
                return false;
            }
            // Capabilities are cleared only once a device is found, before opening, so a new card
            // never reports the previous card's flags or rate mask.
            supportNative = null;
            supportDoP = null;
            mUnSupportSampleRates = -1L;
            if (mUsbManager.hasPermission(device)) {
                DebugLog.debug(TAG, "OpenConnection--\n");
                final int maxOpenAttempts = 3;
                // Up to three opens with 250 ms sleeps between them, so a failing device blocks
                // the calling thread for at least 500 ms while holding this object's lock.
                for (int attempt = 1; attempt <= maxOpenAttempts; attempt++) {
                    if (openConnection(mUsbManager, device)) {
                        if (attempt > 1) {
                            DebugLog.info(TAG, "[UsbAudioTrace] checkAndOpenUsbDevice: openConnection ok on attempt " + attempt);
                        } else {
                            DebugLog.info(TAG, "[UsbAudioTrace] checkAndOpenUsbDevice: openConnection result=true");
                        }
                        return true;
                    }
                    DebugLog.warn(TAG, "[UsbAudioTrace] checkAndOpenUsbDevice: openConnection failed attempt "
                            + attempt + "/" + maxOpenAttempts + " (openDevice may be transient after replug)");
                    if (attempt < maxOpenAttempts) {
                        try {
                            Thread.sleep(250);
                        } catch (InterruptedException ie) {
                            // Restores the interrupt flag for the caller and stops retrying; the
                            // method then reports failure.
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                }
                DebugLog.error(TAG, "[UsbAudioTrace] checkAndOpenUsbDevice: openConnection failed after "
                        + maxOpenAttempts + " attempts");
                return false;
            } else {
                // Without permission it only asks for it and returns false. UsbManager later
                // delivers the user's answer as this broadcast, and the open must then be
                // triggered again.
                Intent intent = new Intent(ACTION_USB_SOUND_CARD_PERMISSION);
                // From Android O the intent is made explicit to USBSoundBroadcastReceiver, since
                // implicit broadcasts are not delivered to manifest receivers there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ComponentName componentName = new ComponentName(context, USBSoundBroadcastReceiver.class.getName());
                    intent.setComponent(componentName);
                }

                // FLAG_MUTABLE lets the system add the device and the permission result extras to
                // the intent.
                mUsbManager.requestPermission(device, PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_MUTABLE));
                DebugLog.debug(TAG, "requestPermission-------\n");
            }
        } catch (Exception e) {
            // Any exception, including a failed parse in openConnection, ends with false.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 关闭USB连接，返回关闭成功与否
     */
    public synchronized boolean closeConnection() {
        // The wake lock is released first, even when no connection exists, so this call always
        // pairs with the setUsbBackOut(true) in openConnection.
        setUsbBackOut(false);
        if (usbDeviceConnection == null) {
            connectionInfo = null;
            DebugLog.info(TAG, "[UsbAudioTrace] closeConnection: no active UsbDeviceConnection (already null)");
            return false;
        }
        int oldFd = -1;
        try {
            oldFd = usbDeviceConnection.getFileDescriptor();
        } catch (Exception e) {
            DebugLog.warn(TAG, "[UsbAudioTrace] closeConnection: getFileDescriptor before close failed (likely already closed): "
                    + e.getMessage());
        }
        boolean closeResult = false;
        try {
            // 释放声卡
            resetDevice(usbDeviceConnection);
            // 关闭连接
            usbDeviceConnection.close();
            closeResult = true;
            DebugLog.info(TAG, "[UsbAudioTrace] closeConnection: native reset+close ok oldFd=" + oldFd);
        } catch (Exception e) {
            DebugLog.error(TAG, "[UsbAudioTrace] closeConnection: error=" + e.getMessage());
            e.printStackTrace();
        } finally {
            // State is cleared in finally so that a throw from reset or close still leaves
            // isConnected false and lets a later open start clean.
            usbDeviceConnection = null;
            connectionInfo = null;
        }

        return closeResult;
    }

    /**
     * openDevice 前释放 Java 侧残留的 UsbDeviceConnection（先复位声卡再关闭），
     * 以便 UsbManager.openDevice 能拿到新 fd。
     */
    private void releaseJavaUsbConnectionIfAny(String reason) {
        // Unlike closeConnection, this leaves the wake lock alone because openConnection takes it
        // again right after.
        if (usbDeviceConnection == null) {
            return;
        }
        int oldFd = -1;
        try {
            oldFd = usbDeviceConnection.getFileDescriptor();
        } catch (Exception e) {
            DebugLog.warn(TAG, "[UsbAudioTrace] releaseJavaUsbConnectionIfAny(" + reason
                    + "): fd read failed " + e.getMessage());
        }
        try {
            resetDevice(usbDeviceConnection);
            usbDeviceConnection.close();
            DebugLog.info(TAG, "[UsbAudioTrace] releaseJavaUsbConnectionIfAny(" + reason
                    + "): closed stale fd=" + oldFd);
        } catch (Exception e) {
            DebugLog.error(TAG, "[UsbAudioTrace] releaseJavaUsbConnectionIfAny(" + reason + "): " + e.getMessage());
            e.printStackTrace();
        } finally {
            usbDeviceConnection = null;
            connectionInfo = null;
        }
    }

    /**
     * 创建usb连接 声卡没有连接，或者连接异常后
     */
    private synchronized boolean openConnection(UsbManager mUsbManager, UsbDevice device) {
        String proName=null;
        DebugLog.debug(TAG,"建立连接："+device);
        // Any leftover connection is released before openDevice, so that openDevice can hand out a
        // new fd.
        releaseJavaUsbConnectionIfAny("before_openDevice");
        int fd = 0;
        int busNum = -1;
        int devNum = -1;
        // This raises the calling thread to audio priority and takes the wake lock. Both are done
        // before any check below; a failed open releases the lock, otherwise closeConnection does.
        setUsbBackOut(true);
        //区分设备
        UsbInterface mInterface = null;
        // Interface 0 is only used to reject devices with no interfaces; it is not claimed here.
        if (device != null && (device.getInterfaceCount() >= 1)) {
            mInterface = device.getInterface(0);//define mInterface
        }
        int deviceid = device.getVendorId();
        int productid = device.getProductId();
        if (Build.VERSION.SDK_INT >= 21) {
            proName = device.getProductName();
        }
        if (proName == null) {
            proName = "UNKNOWN";
        }

        if (mInterface == null) {
            DebugLog.error(TAG, "usbInterface null\n");
            setUsbBackOut(false);
            return false;
        }

        usbDeviceConnection = mUsbManager.openDevice(device);//get connection

        if (usbDeviceConnection == null) {
            DebugLog.debug(TAG, "connection null\n");
            setUsbBackOut(false);
            return false;
        } else {
            String usbDeviceName = device.getDeviceName();//device node
            DebugLog.debug(TAG, "getDeviceName: " + usbDeviceName);
            String[] s = null;
            // Android device names are paths such as /dev/bus/usb/001/002, giving bus 1 and device
            // 2 from the last two segments. Non-numeric segments throw NumberFormatException,
            // which checkAndOpenUsbDevice catches.
            if (!TextUtils.isEmpty(usbDeviceName)) {
                s = usbDeviceName.split("/");
            }
            if (s != null) {
                busNum = Integer.parseInt(s[s.length - 2]);
                devNum = Integer.parseInt(s[s.length - 1]);
            }
            DebugLog.debug(TAG, "busnum: " + busNum + "devnum:" + devNum);
        }

        if (usbDeviceConnection != null) {
            String deviceName = "UsbAudio";
            if (Build.VERSION.SDK_INT >= 21) {
                // getProductName may return null here; saveDeviceInfo then uses the name UsbAudio.
                deviceName = device.getProductName();
            }
            fd = usbDeviceConnection.getFileDescriptor();
            DebugLog.info(TAG, "[UsbAudioTrace] openConnection: openDevice ok fd=" + fd
                    + " bus=" + busNum + " dev=" + devNum
                    + " vid=0x" + Integer.toHexString(deviceid)
                    + " pid=0x" + Integer.toHexString(productid));
            saveDeviceInfo(usbDeviceConnection, deviceName);
        }
        // connectionInfo is set only for a positive fd. The method still returns true, so in that
        // case checkAndOpenUsbDevice reports success while isConnected stays false.
        if (fd > 0) {
            connectionInfo = new USBConnectionInfo(fd, deviceid, productid, busNum, devNum, proName);
        } else {
            connectionInfo = null;
            DebugLog.error(TAG, "[UsbAudioTrace] openConnection: invalid fd<=0, abort connectionInfo");
        }
        return true;
    }

    /**
     * 将当前设备信息保存到本地
     */
    private void saveDeviceInfo(UsbDeviceConnection connection, final String name) {
        DebugLog.info("Wen>>" + TAG, "into saveDeviceInfo>>");
        if (connection != null) {
            // The log file is named after the product, so descriptors are saved once per product
            // name: an existing file stops the method early.
            final String deviceInfoName = TextUtils.isEmpty(name) ? "UsbAudio" : name;
            try {
                File rootDir = new File(CommonConstants.USB_AUDIO_LOG_PATH);
                if (!rootDir.exists() || !rootDir.isDirectory()) {
                    rootDir.mkdirs();
                }
                File deviceInfoFile = new File(rootDir, deviceInfoName + ".log");
                if (deviceInfoFile.exists()) {
                    return;
                }

                final byte[] raw;
                try {
                    // Descriptors are read on the calling thread while the connection is certainly
                    // open; only the file write is moved to ThreadUtil2.
                    raw = connection.getRawDescriptors();
                } catch (Exception e) {
                    DebugLog.error(TAG, "[UsbAudioTrace] saveDeviceInfo: getRawDescriptors failed " + e.getMessage());
                    return;
                }

                ThreadUtil2.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The stream creates the file even when raw is empty, so an empty
                        // descriptor read still marks this product as saved.
                        try (FileOutputStream fos = new FileOutputStream(deviceInfoFile)) {
                            if (raw != null && raw.length > 0) {
                                fos.write(raw);
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isConnected() {
        // 仅当 Java 侧 fd 仍与 connectionInfo 一致时才视为可用；避免与 libUsbAudio 或旧 fd 错位导致「已连」假象
        if (usbDeviceConnection == null || connectionInfo == null) {
            return false;
        }
        try {
            int fd = usbDeviceConnection.getFileDescriptor();
            int cached = connectionInfo.getFd();
            // A match needs both fds positive and equal. For example, liveFd 57 and cachedFd 54
            // after a reopen that failed part-way yields false.
            boolean ok = fd > 0 && cached > 0 && fd == cached;
            if (!ok && DebugLog.isDebug) {
                DebugLog.debug(TAG, "[UsbAudioTrace] isConnected=false liveFd=" + fd + " cachedFd=" + cached);
            }
            return ok;
        } catch (Exception e) {
            DebugLog.warn(TAG, "[UsbAudioTrace] isConnected: fd check failed (treat as disconnected): " + e.getMessage());
            return false;
        }
    }

    public USBConnectionInfo getConnectionInfo() {
        // Unlike isConnected this only checks that the live fd is positive, not that it equals the
        // cached fd. It drops the cache once the connection is gone.
        if (usbDeviceConnection == null) {
            connectionInfo = null;
            return null;
        }
        try {
            if (usbDeviceConnection.getFileDescriptor() > 0) {
                return connectionInfo;
            }
        } catch (Exception e) {
            DebugLog.warn(TAG, "[UsbAudioTrace] getConnectionInfo: invalid connection, clearing. " + e.getMessage());
        }
        connectionInfo = null;
        return null;
    }


    /**
     * 获取不支持的采样率
     */
    public long getUnSupportedSampleRates() {
        long unsupport = 0;

        List<Integer> sampleRates = new ArrayList<Integer>();
        int[] sampleRatesData = getSampleRatesData();
        // Non-positive entries from native are ignored; a null or empty list marks every rate
        // unsupported (0x3FFFFFF).
        if (sampleRatesData != null && sampleRatesData.length > 0) {
            for (int i = 0; i < sampleRatesData.length; i++) {
                if (sampleRatesData[i] > 0) {
                    sampleRates.add(sampleRatesData[i]);
                }
            }
        }

        // Each missing rate sets its own two-bit field. A card reporting only 44100 and 48000
        // leaves 0xC00 and 0x3000 clear, giving 0x3FFC3FF. Rates outside these 13 have no effect.
        if (!sampleRates.contains(8000)) {
            unsupport |= 0x3L;
        }

        if (!sampleRates.contains(11025)) {
            unsupport |= 0xCL;
        }

        if (!sampleRates.contains(16000)) {
            unsupport |= 0x30L;
        }

        if (!sampleRates.contains(22050)) {
            unsupport |= 0xC0L;
        }

        if (!sampleRates.contains(32000)) {
            unsupport |= 0x300L;
        }

        if (!sampleRates.contains(44100)) {
            unsupport |= 0xC00L;
        }

        if (!sampleRates.contains(48000)) {
            unsupport |= 0x3000L;
        }

        if (!sampleRates.contains(88200)) {
            unsupport |= 0xC000L;
        }

        if (!sampleRates.contains(96000)) {
            unsupport |= 0x30000L;
        }

        if (!sampleRates.contains(176400)) {
            unsupport |= 0xC0000L;
        }

        if (!sampleRates.contains(192000)) {
            unsupport |= 0x300000L;
        }
        if (!sampleRates.contains(352800)) {
            unsupport |= 0xC00000L;
        }
        if (!sampleRates.contains(384000)) {
            unsupport |= 0x3000000L;
        }

        // 该厂商设备不支持 192000 及以上采样率
        if (idVendor == 0x2321) {
            // 0x3F00000 is the union of the 192000, 352800 and 384000 fields, so they are marked
            // unsupported whatever the device reports.
            unsupport |= 0x3F00000L;
        }

        Log.i("UsbSoundCardController", "unsupportsamplerate is " + unsupport);
        // Caches the mask, replacing the -1 set when the device was opened.
        mUnSupportSampleRates = unsupport;
        return mUnSupportSampleRates;
    }

    public static int getCurrentVolume() {
        // With the lock on, the stored preference is ignored and full volume is reported.
        if (AudioSettingsPreferences.getInstance().isUsbAudioLockMaxVolume()) {
            return MAX_USB_VOLUME;
        } else {
            return AudioSettingsPreferences.getInstance().getUsbVolume();
        }
    }

    private static void initUSBVolume() {
        // Pushes the stored volume to native after init. It is skipped when locked because
        // setUsbVolume would only show the locked toast and send 100 anyway.
        if (!AudioSettingsPreferences.getInstance().isUsbAudioLockMaxVolume()) {
            int volInit = getCurrentVolume();
            setUsbVolume(volInit);
        }
    }

    /**
     * 设置Usb音量
     */
    public static void setUsbVolume(int vol) {
        boolean b = AudioSettingsPreferences.getInstance().isUsbAudioLockMaxVolume();
        if (b) {
            ToastUtils.show(KGCommonApplication.getContext(), "设备音量被锁定!");
        }
        // A locked volume is never written to preferences; the user sees a toast and native
        // receives 100.
        if (!b) {
            AudioSettingsPreferences.getInstance().setUsbVolume(vol);
        }
        // The clamp applies to the value read back from preferences, so whatever was stored
        // reaches native only within 0 to 100.
        vol = AudioSettingsPreferences.getInstance().getUsbVolume();
        if (vol < 0) {
            vol = 0;
        }
        if (vol > 100) {
            vol = 100;
        }
        if (b) {
            vol = 100;
        }
        _setVol(vol);
        DebugLog.debug(TAG, "Wen>>setUsbVolume 设置音量：" + vol + "  之后获得音量：" + _getVol());
    }

    /**
     * 设置usb连接开关 true为打开，false为关闭
     *
     * @param reservedOutput true 为将USB锁定在后台独占输出  false 为解锁
     */
    public static void setUsbBackOut(boolean reservedOutput) {
        DebugLog.debug(TAG, "Wen>>setUsbBackOut 设置锁定后台Usb独占输出！ " + reservedOutput);
        if (reservedOutput) {
            // Raises the priority of the calling thread only. Releasing does not lower it again,
            // it only drops the wake lock.
            Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);
            WakeLockUtilForSomeSpecialOS.getInstance().stayAwake(KGCommonApplication.getContext());
        } else {
            WakeLockUtilForSomeSpecialOS.getInstance().release();
        }
    }

    /**
     * 初始化几个参数
     */
    public static int setInitParameter(int fd, int vid, int pid, int busnum, int devaddr) {
        DebugLog.info(TAG, "[UsbAudioTrace] setInitParameter fd=" + fd
                + " vid=0x" + Integer.toHexString(vid) + " pid=0x" + Integer.toHexString(pid)
                + " bus=" + busnum + " devAddr=" + devaddr);
        // The native listener is enabled before init, and vid/pid are recorded even if init fails,
        // so getUnSupportedSampleRates still sees this vendor.
        _setListernerEnable(1);
        idVendor = vid;
        idProduct = pid;
        int status = _setInitPara(fd, vid, pid, busnum, devaddr);
        // Only a zero status counts as success; then the stored volume is applied. Volume errors
        // are swallowed so that they cannot change the returned status.
        if (status == 0) {
            try {
                initUSBVolume();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return status;
    }

    /**
     * usb设备断开
     */
    public static void setUnDevice() {
        DebugLog.info(TAG, "[UsbAudioTrace] setUnDevice (native _setUnInit)");
        // Clears vid/pid before native teardown so that the vendor rule in
        // getUnSupportedSampleRates stops applying.
        idVendor = 0;
        idProduct = 0;
        _setUnInit();

    }

    public boolean isSupportNative(){
        // Without a valid connection it returns false without calling native.
        if(isConnected()){
            return _isSupportDsdNative();
        }else {
            return false;
        }
    }

    /**
     * 获取usb声卡型号
     */
    public static String getProductName() {
        UsbSoundCardController usc = getInstance();
        // Returns Android when no USB card is connected, and 未知 when the card gives no product
        // name.
        if (usc.isConnected()) {
            USBConnectionInfo info = usc.getConnectionInfo();
            String pstr = info.getProductName();
            if (TextUtils.isEmpty(pstr)) {
                pstr = "未知";
            }
            return pstr;
        } else {
            return "Android";
        }
    }

    public static int getCurrentSampleRate() {
        int rate = _getCurrentSampleRate();
        int formatType = _getCurrentFormatType();
        // For DSD the native rate is multiplied by the bit count, and DoP halves the result. Rate
        // 88200 with 32 bits gives 2822400 natively or 1411200 for DoP.
        if (formatType == FORMAT_TYPE_DSD_Native || formatType == FORMAT_TYPE_DSD_DoP) {
            rate = rate * _getCurrentSampleBits();
        }
        if (formatType == FORMAT_TYPE_DSD_DoP) {
            rate = rate / 2;
        }
        return rate;
    }

    public static int getCurrentSampleBits() {
        int formatType = _getCurrentFormatType();
        // DSD is shown as 1-bit, whatever native reports for the sample bits.
        if (formatType == FORMAT_TYPE_DSD_Native || formatType == FORMAT_TYPE_DSD_DoP) {
            return 1;
        } else {
            return _getCurrentSampleBits();
        }
    }

    private static int getCurrentFormatType() {
        int formatType = _getCurrentFormatType();
        return formatType;
    }

    public static String getCurrentFormatName() {
        int formatType = getCurrentFormatType();
        String formatName = "未知";
        if (formatType == FORMAT_TYPE_PCM) {
            formatName = "PCM";
        } else if (formatType == FORMAT_TYPE_DSD_Native) {
            formatName = "DSD(Native)";
        } else if (formatType == FORMAT_TYPE_DSD_DoP) {
            formatName = "DSD(DoP)";
        }
        return formatName;
    }

    public boolean isSupportSampleFormat32() {
        // Reads native format data directly, without the isConnected check used by isSupportNative
        // and isSupportDoP.
        List<Integer> data = getSampleFormatsData();
        if (data.contains(32)) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isSupportSampleFormat24() {
        List<Integer> data = getSampleFormatsData();
        if (data.contains(24)) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isSupportDoP() {
        if (isConnected()) {
            return _isSupportDsdDoP();
        } else {
            return false;
        }
    }


    public static List<Integer> getSampleFormatsData() {
        int[] sampleFormatsData = _getSampleFormats();
        List<Integer> sampleFormatsList = new ArrayList<Integer>();
        // Null from native gives an empty list, so contains() checks simply return false.
        if (sampleFormatsData != null) {
            for (int i = 0; i < sampleFormatsData.length; i++) {
                if (sampleFormatsData[i] > 0) {
                    sampleFormatsList.add(sampleFormatsData[i]);
                }
            }
        }
        return sampleFormatsList;
    }

    public static int[] getSampleRatesData() {
        int[] sampleRatesData = _getSampleRates();
        // A null from native becomes an empty array, so callers never see null.
        if (sampleRatesData == null) {
            sampleRatesData = new int[0];
        }

        if (DebugLog.isDebug) {
            DebugLog.debug(TAG, "===========getSampleRatesData=" + sampleRatesData);
        }
        return sampleRatesData;
    }

    /**
     * 通过 native 层复位声卡；连接无效或已关闭时跳过
     */
    private static void resetDevice(UsbDeviceConnection usbDeviceConnection) {
        if (usbDeviceConnection == null) {
            return;
        }
        try {
            int fd = usbDeviceConnection.getFileDescriptor();
            // Reset is skipped for a non-positive fd, and any exception from an invalid or closed
            // connection only logs.
            if (fd > 0) {
                _resetDevice(fd);
            }
        } catch (Exception e) {
            DebugLog.warn(TAG, "[UsbAudioTrace] resetDevice skipped (connection invalid/closed): " + e.getMessage());
        }
    }

    /**
     * C层回调：上报声卡设置参数，并写入本地日志
     */
    public void OnGetPlayerReportParams(int[] bs) {

        final String strMsg;
        final String strMsg2;
        final String strMsg3;

        DebugLog.info("Wen>>", TAG + ">>OnGetPlayerReportParams  JAVA 层  >>获得声卡设置参数！bs[0]:" + (bs == null ? "NULL" : bs.length));

        // Needs at least 17 entries (indices 0 to 16); a shorter non-null array throws. Indices 17
        // to 19 are not logged, and index 20 onward goes on the third line.
        if (bs != null) {
            strMsg = "sampleRate:" + bs[0] + "   channels:" + bs[1] + "   bits:" + bs[2] + "   reserved:" + bs[3] + "   data_buffer_length:" + bs[4] + "  t_sample_rate:" + bs[5] + "   UAC_VERSION:" + bs[6] + "   cur_sample_rate:" + bs[7] + "   iface:" + bs[8] + "   alt_setting:" + bs[9];
            DebugLog.info("Wen>>", TAG + ">>获得声卡设置参数 part1>" + strMsg);

            strMsg2 = "speed:" + bs[10] + "   freqn:" + bs[11] + "   rate:" + bs[12] + "   frame_bits:" + bs[13] + "   period_bytes:" + bs[14] + "   frames_per_period:" + bs[15] + "   periods_per_buffer:" + bs[16];
            DebugLog.info("Wen>>", TAG + ">>获得声卡设置参数 part2>" + strMsg2);

            String s2 = "";
            for (int i = 20; i < bs.length; i++) {
                s2 = s2 + "   " + String.valueOf(bs[i]);
            }
            strMsg3 = s2;

            ThreadUtil2.execute(new Runnable() {
                @Override
                public void run() {
                    String logPath = CommonConstants.USB_AUDIO_LOG_PATH + "usbSetPara.log";
                    File logFile = new File(logPath);
                    // The file is deleted before writing, so it only ever holds the latest report.
                    if (logFile.exists()) {
                        logFile.delete();
                    }
                    FileHelper fileHelper = new FileHelper(logPath);
                    fileHelper.write_line(strMsg);
                    fileHelper.write_line(strMsg2);
                    fileHelper.write_line(strMsg3);
                }
            });
        }
    }

    public void onHidKeyEvent(int code) {
        DebugLog.info("Wen>>", TAG + ">>" + "  JAVA 层 接收到按键事件 ！！！code=" + code);
        // Stores the code before dispatching so the work handler can check that it is still the
        // latest key when its message runs.
        keyEventCode = code;
        parseUsbKeyEventCode(code);
    }

    public void parseUsbKeyEventCode(int code) {
        if (code == KeyEvent.KEYCODE_VOLUME_UP) {
            DebugLog.info("Wen>>" + TAG, "声卡按键事件  音量+");
            // Remove-then-send keeps at most one pending step per direction, so a burst of presses
            // before the handler runs causes one broadcast.
            workHandler.removeMessages(2);
            workHandler.sendEmptyMessage(2);
        } else if (code == KeyEvent.KEYCODE_VOLUME_DOWN) {
            DebugLog.info("Wen>>" + TAG, "声卡按键事件  音量-");
            workHandler.removeMessages(3);
            workHandler.sendEmptyMessage(3);
        } else if (code == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
            // Other key codes are ignored.
            keyEventThreadStart();
        }
    }

    /*多次按键会多次进入本方法：单击为播放/暂停，双击为下一首，三击为上一首*/
    private synchronized void keyEventThreadStart() {
        // Example: two presses 300 ms apart set PLAY_PAUSE then NEXT, and message 1 fires 400 ms
        // after the second press, skipping to the next track.
        if (keyEventMediaCode == 0) {
            keyEventMediaCode = KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE;
        } else if (keyEventMediaCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
            keyEventMediaCode = KeyEvent.KEYCODE_MEDIA_NEXT;
        } else {
            keyEventMediaCode = KeyEvent.KEYCODE_MEDIA_PREVIOUS;
        }
        workHandler.removeMessages(1);
        workHandler.sendEmptyMessageDelayed(1, MULTI_KEY_TIME);
    }

    /**
     * 获得工作线程的looper，不存在会创建一个
     */
    public Looper getWorkLooper() {
        if (workThread == null) {
            // Created lazily; HandlerThread.getLooper blocks until the started thread has prepared
            // its looper.
            workThread = new HandlerThread("usbSoundCard.workThread", Process.THREAD_PRIORITY_BACKGROUND);
            workThread.start();
        }
        return workThread.getLooper();
    }

    /**
     * 工作线程回收
     */
    private void onWorkThreadDestory() {
        if (workThread != null) {
            workThread.quit();
            workThread = null;
        }
        // Nothing in the class creates the thread or handler again afterwards.
        workHandler = null;
    }

    private class WorkHandler extends Handler {
        public WorkHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1://播放控制
                    // Runs on the work thread once presses stop; the final value of
                    // keyEventMediaCode picks the action.
                    if (keyEventMediaCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                        DebugLog.info("Wen>>" + TAG, "声卡按键事件  暂停/播放 真正广播执行！");
                        if (PlaybackServiceUtil.isPlaying()) {
                            PlaybackServiceUtil.pause();
                            DebugLog.info("Wen>>" + TAG, "声卡按键事件  暂停");
                        } else {
                            // Play is only sent when the queue has items, so a press with nothing
                            // queued does nothing.
                            if (!PlaybackServiceUtil.isQueueEmpty()) {
                                PlaybackServiceUtil.play();
                                DebugLog.info("Wen>>" + TAG, "声卡按键事件  播放");
                            }
                        }
                    } else if (keyEventMediaCode == KeyEvent.KEYCODE_MEDIA_NEXT) {//双击为下一首
                        DebugLog.info("Wen>>" + TAG, "声卡按键事件  下一首");
                        PlaybackServiceUtil.next();
                    } else if (keyEventMediaCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {//三击为上一首
                        DebugLog.info("Wen>>" + TAG, "声卡按键事件  上一首");
                        PlaybackServiceUtil.previous();
                    }
                    // Resetting to 0 makes the next press start a new single-press sequence.
                    keyEventMediaCode = 0;//使用完毕记得重新置0
                    break;
                case 2://检测到了KEYCODE_VOLUME_UP  音量+
                    if (keyEventCode == KeyEvent.KEYCODE_VOLUME_UP) {
                        sendKeyVolumeUp();
                    }
                    break;
                case 3://检测到了KEYCODE_VOLUME_DOWN   音量-
                    if (keyEventCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                        sendKeyVolumeDown();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 发送音量 ＋ 广播
     */
    public static void sendKeyVolumeUp() {
        // Volume keys are forwarded as app-wide broadcasts instead of changing the native volume
        // here.
        Intent i = new Intent("com.viper.key.volume.receiver.action.up");
        KGCommonApplication.getContext().sendBroadcast(i);
    }

    /**
     * 发送音量 － 广播
     */
    public static void sendKeyVolumeDown() {
        Intent i = new Intent("com.viper.key.volume.receiver.action.down");
        KGCommonApplication.getContext().sendBroadcast(i);
    }

    /**
     * JNI entry points. The Java wrappers above add clamping, null-to-empty conversion and DSD
     * rate and bit conversion.
     */
    static native int _setVol(int value);

    static native int _getVol();

    static native int _setInitPara(int fd, int vid, int pid, int busnum, int devaddr);

    static native int _setListernerEnable(int b);

    static native void _setUnInit();

    static native int _getCurrentSampleRate();

    static native int _getCurrentSampleBits();

    static native int _getCurrentFormatType();

    static native boolean _isSupportDsdNative();

    static native boolean _isSupportDsdDoP();
    static native int[] _getSampleFormats();

    static native int[] _getSampleRates();

    static native boolean _resetDevice(int fd);

}
