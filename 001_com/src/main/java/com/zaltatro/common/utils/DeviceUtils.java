/*
 * Static helpers that answer device questions for the app. They read network state through the
 * system ConnectivityManager, screen and bar sizes from display metrics, resources and reflection,
 * and show or hide the soft keyboard through InputMethodManager. They also convert between dp, sp
 * and px, and build identifiers by joining a device code with a second value using "$". A few
 * methods compose others, such as getDeviceUniqueId, getDeviceMacId and getVirtualKeyHeight; the
 * rest stand alone and need no call order. Several lookups go through reflection on platform
 * classes and fall back to a default such as false, 0 or an empty string when that fails.
 */
package com.zaltatro.common.utils;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.zaltatro.android.support.dexfail.DeviceInfoUtils;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.tencent.qmethod.pandoraex.monitor.CameraMonitor;
import com.tencent.qmethod.pandoraex.monitor.DeviceInfoMonitor;
import com.tencent.qmethod.pandoraex.monitor.NetworkMonitor;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class DeviceUtils {
    private static int	defaultDelay	= 300;

    /** Device models (comma-separated) on which the wallet balance is not shown. */
    private static final com.zaltatro.common.config.ConfigKey BALANCE_HIDDEN_MODELS =
            new com.zaltatro.common.config.ConfigKey("listen.otherparam.balance_hidden_models");

    /** The wallet balance is shown unless this device's model is listed in BALANCE_HIDDEN_MODELS. */
    public static boolean isBalanceVisible(Context context) {
        // A null or blank setting hides nothing. Otherwise each comma-separated entry is trimmed
        // and compared to Build.MODEL ignoring case, so with the value " abc-1 ,XYZ" a device
        // whose model is "ABC-1" gets false.
        String models = com.zaltatro.common.config.ConfigManager2.getInstance().getString(BALANCE_HIDDEN_MODELS);
        if (models == null || models.trim().length() == 0) {
            return true;
        }
        for (String model : models.split(",")) {
            if (model.trim().equalsIgnoreCase(android.os.Build.MODEL)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 判断WIFI是否连接
     */
    public static boolean isWifiConnected(Context context) {
        // A null context, a missing active network or any exception all give false. Only the
        // active network's type, read through NetworkMonitor.getType, is compared with TYPE_WIFI.
        if (context == null)
            return false;
        boolean isWifi = false;

        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            isWifi = ni != null && NetworkMonitor.getType(ni) == ConnectivityManager.TYPE_WIFI;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return isWifi;
    }


    /**
     * 判断网络是否连接
     */
    public static boolean isNetworkConnected(Context context){
        if (context == null)
            return false;
        boolean isNetwork = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            // True only when an active network exists and reports itself connected; an exception
            // leaves the result false.
            if(networkInfo != null && networkInfo.isConnected()) {
                isNetwork = true;
            } else {
                isNetwork = false;
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return isNetwork;
    }

    /**
     * 获取设备码
     */
    public static String getDeviceCode(Context context) {
        return DeviceInfoUtils.getImei(new Context[]{context});
    }
    /**
     * 获取设备唯一标识
     */
    public static String getDeviceUniqueId(Context context) {
        // The two parts are joined with "$", so the result contains that separator even when
        // either part is empty.
        return getDeviceCode(context)+"$"+ DisplayUtils.getDeviceId(false);
    }

    /**
     * 获取手机型号
     */
    public static  String getModel() {
        return DeviceInfoMonitor.getModel();
    }
    public static String getOsVersion() {
        return android.os.Build.VERSION.RELEASE;
    }
    public static int getSdkVersion() {
        return android.os.Build.VERSION.SDK_INT;
    }
    
    /**
     * 获取当前APP的VersionCode
     */
    public static int getAppVersionCode(Context context) {
        return DeviceInfoUtils.getAppVersionCode(context);
    }
    
    /**
     * @Title: spToPx
     * @Description: sp转化为px
     * @return int 返回类型
     */
    public static int spToPx(Context context, float sp) {
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        // Adding 0.5 before the int cast rounds positive values to nearest: 14sp at scaledDensity
        // 2.75 is 38.5, plus 0.5 gives 39.
        return (int)(sp * scaledDensity + 0.5f);
    }
    /**
     * @Title: hasCamera
     * @Description: 判断设备是否有相机
     * @return boolean 返回类型
     */
    public static boolean hasCamera(Context context) {
        // The feature check skips opening the camera on devices that declare none. When a camera
        // is declared, it is opened to confirm it can be used and released straight away so it is
        // not held.
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            return false;
        }
        Camera camera;
        try {
            camera = CameraMonitor.open();
        } catch (Exception e) {
            return false;
        }
        // A null from the open call still yields true, since only an exception marks the camera as
        // unavailable.
        if (camera != null) 
            camera.release();
        return true;
    }
    
    /**
     * 检查是否插入了耳机
     */
    public static boolean isWiredHeadsetOn(Context context) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE); 
            return audioManager.isWiredHeadsetOn();
    }
    
    /**
     * @return the [0]screenWidth, [1]screenHeight
     */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        // Metrics are taken from the application context's resources rather than from the
        // passed-in context's own resources.
        context = context.getApplicationContext();
        dm = context.getResources().getDisplayMetrics();
        return new int[] { dm.widthPixels, dm.heightPixels };
    }
    
    /**
     * @return true if the device has neither a permanent menu key nor a back key
     */
    public static boolean hasNoHardwareKeys(Context context) {
        boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        // True only when both the permanent menu key and the back key are absent.
        return !hasMenuKey && !hasBackKey;
    }
    
    public static int getNavigationBarHeight(Context context) {
        try {
            // Returns the platform navigation_bar_height dimension only when there is no permanent
            // menu key and the resource exists. In every other case, and on any exception, it
            // returns 0.
            boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
            int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            if (id > 0 && !hasMenuKey) {
                return context.getResources().getDimensionPixelSize(id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    
    
    /**
     * 判断是否是否有导航键
     */
    public static boolean hasNavigationBar(Context context) {
        boolean isNavigationBar = false;
        try {
            // The boolean the resource holds seeds the answer; a missing id gives false.
            int resource = context.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
            isNavigationBar = resource > 0 && context.getResources().getBoolean(resource);
            // The qemu.hw.mainkeys property, read through the hidden SystemProperties class by
            // reflection, overrides the resource value. "1" forces false and "0" forces true; any
            // other value, or a reflection failure, keeps what the resource gave.
            Class systempropertiesClass = Class.forName("android.os.SystemProperties");

            Method get = systempropertiesClass.getMethod("get", String.class);
            String result = (String) get.invoke(systempropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(result)) {
                isNavigationBar = false;
            } else if ("0".equals(result)) {
                isNavigationBar = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isNavigationBar;
    }

    public static void showSoftInput(final Context context, final View currentFocus) {
        try {
            final InputMethodManager inputMethodManager = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is requested only if the input method manager treats the view as
            // active; otherwise nothing happens and no retry is made.
            if (inputMethodManager != null && inputMethodManager.isActive(currentFocus))
                inputMethodManager.showSoftInput(currentFocus, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showSoftInputDelayed(final Context context, final View view, long delay) {
        try {
            final InputMethodManager inputMethodManager = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                // When the view is not active yet, one attempt is posted to the view to run after
                // delay milliseconds. When the view is already active, the keyboard is shown at
                // once.
                if (inputMethodManager.isActive(view) == false)
                    view.postDelayed(new Runnable(){
                        @Override
                        public void run() {
                            // Activity is checked again because the view may still be inactive
                            // when the delayed task runs; in that case the call is dropped.
                            if (inputMethodManager.isActive(view))
                                inputMethodManager.showSoftInput(view, 0);
                        }
                    }, delay);
                else if (inputMethodManager.isActive(view))
                    inputMethodManager.showSoftInput(view, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void hideSoftInput(final Context context, final View currentFocus) {
        try {
            final InputMethodManager inputMethodManager = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hiding needs the view's window token, so the call is made only when the view is
            // active for the input method.
            if (inputMethodManager != null && inputMethodManager.isActive(currentFocus))
                inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void hideActivitySoftInput(Activity activity) {
        try {
            final InputMethodManager inputMethodManager = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // Uses whatever view currently holds focus in the activity; with no focused view or no
            // active input method, nothing is hidden.
            final View currentFocus = activity.getCurrentFocus();
            if (inputMethodManager != null && inputMethodManager.isActive() && currentFocus != null)
                inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    
    public static String getDeviceInfo(Context context) {
        return DeviceInfoUtils.buildInfoDump();
    }
    
    
    public static int dpToPxDefault(float dpValue) {
        // Uses the context from KGCommonApplication, so callers need no Context of their own.
        return dpToPx(KGCommonApplication.getContext(), dpValue);
    }
    
    
    public static int dpToPx(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Rounds positive values to nearest: 10dp at density 2.75 is 27.5, plus 0.5 gives 28.
        return (int) (dpValue * scale + 0.5f);
    }
    
    /** 
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp 
     */  
    public static int pxToDp(Context context, float pxValue) {  
        final float scale = context.getResources().getDisplayMetrics().density;  
        // The same rounding in reverse: 100px at density 2.625 is about 38.1, plus 0.5 gives 38.6,
        // which is cast to 38.
        return (int) (pxValue / scale + 0.5f);  
    }  
    
    public static int getScreenWidth(Context context) {
        // A null context gives 0 rather than throwing.
        if (context == null)
            return 0;
        Display defaultDisplay = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        int x;
        try {
            // 反射调用 getSize，失败时回退到 getWidth
            Class<?>[] cls = new Class<?>[] { android.graphics.Point.class };
            Point point = new Point();
            Method method = Display.class.getMethod("getSize", cls);
            method.invoke(defaultDisplay, new Object[] { point });
            x = point.x;
        } catch (Exception e1) {
            x = defaultDisplay.getWidth();
        }
        return x;
    }
    
    public static int getScreenHeight(Context context) {
        if (context == null)
            return 0;
        Display defaultDisplay = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        int y;
        try {
            // 反射调用 getSize，失败时回退到 getHeight
            Class<?>[] cls = new Class<?>[] { android.graphics.Point.class };
            Point point = new Point();
            Method method = Display.class.getMethod("getSize", cls);
            method.invoke(defaultDisplay, new Object[] { point });
            y = point.y;
        } catch (Exception e1) {
            y = defaultDisplay.getHeight();
        }
        return y;
    }
    
    public static int getVirtualKeyHeight(Context context) {
	  	// The real display height minus the height reported by getSize, so 2400 real and 2280
	  	// reported gives 120. If the real-metrics lookup fails it returns 0, and the difference
	  	// comes out negative.
	  	return (getRealScreenHeight(context) - getScreenHeight(context));
    }
    
    public static int getRealScreenHeight(Context context) {
    	 int dpi = 0;
         Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                 .getDefaultDisplay();
         DisplayMetrics dm = new DisplayMetrics();
         Class<?> c;
         try {
             c = Class.forName("android.view.Display");
             Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
             method.invoke(display, dm);
             // getRealMetrics is called by reflection to fill dm with the full display size; on
             // any failure the method returns 0.
             dpi = dm.heightPixels;
         } catch (Exception e) {
        	e.printStackTrace();
         }
         return dpi;
    }

    public static int getStatusBarHeight(Activity activity) {
        if(activity == null){
            return 0;
        }
        int	statusBarHeight	= 0;
        try {
        	Rect	frame	= new Rect();
        	// The top of the window's visible display frame is used first; only when that top is 0
        	// is the height read from the platform dimension instead.
        	activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        	statusBarHeight	= frame.top;
            if(statusBarHeight == 0) {
                // Below API 30 the id comes from the internal R$dimen class by reflection. From
                // API 30 on, the id is looked up by name, and a missing id gives 0. Any exception
                // leaves the value at 0.
                if (Build.VERSION.SDK_INT < 30) {
                    Class<?> c = Class.forName("com.android.internal.R$dimen");
                    Object obj = c.newInstance();
                    Field field = c.getField("status_bar_height");
                    int x = Integer.parseInt(field.get(obj).toString());
                    statusBarHeight = activity.getResources().getDimensionPixelSize(x);
                } else {
                    int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
                    statusBarHeight = id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
                }

            }
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return statusBarHeight;
    }
    
    /**
     * 获取网卡MAC地址
     */
    public static String getMacAddress(Context context, boolean is_format) {
        String strMacAddr = "";
        try {
            // Takes the first interface, in enumeration order, that reports a non-empty hardware
            // address. No such interface, or any exception, gives an empty string.
            Enumeration<NetworkInterface> interfaces = NetworkMonitor.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface ni = interfaces.nextElement();
                byte[] b = NetworkMonitor.getHardwareAddress(ni);
                if (b != null && b.length > 0) {
                    strMacAddr = bytesToHex(b, is_format);
                    break;
                }
            }
        } catch (Exception e) {}
        return strMacAddr;
    }
    
    public static String getDeviceMacId(Context context){
        // Joined with "$" like getDeviceUniqueId, using the unseparated hex form of the address.
        return getDeviceCode(context)+"$"+ getMacAddress(context, false);
    }

    /** 显示为16进制数，is_format 为 true 时以 - 分隔 */
    private static String bytesToHex(byte[] buff, boolean is_format) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < buff.length; i++) {
            // Bytes are signed, so adding 256 maps -1 to 255 and keeps every value in 0 to 255.
            int value = buff[i];
            if (value < 0) {
                value += 256;
            }
            // toHexString does not pad, so a byte of 10 becomes "a" rather than "0a". With
            // is_format the bytes 10 and 255 give "a-ff"; without it they give "aff".
            sb.append(Integer.toHexString(value));
            if(is_format){
                if (i != buff.length - 1) {
                    sb.append("-");
                }
            }
        }
        return sb.toString();
    }

    public static int getConfigInt(){
        // Reads the integer stored under ListenConfigKeys.listenUsersdkparamAppid from
        // ConfigManager2.
        return ConfigManager2.getInstance().getInt(ListenConfigKeys.listenUsersdkparamAppid);
    }

    public static void logPlaySlide(String toast, String tag) {
        // Logs only when debug logging is on, prefixing the text with a fixed label.
        if(DebugLog.enabled) 
            DebugLog.logInfo("播放页上下滑动 "+toast, tag);
    }
    
    public static boolean isBluetoothHeadsetConnected() {
        boolean ret = false;
        // Without a default Bluetooth adapter the answer is false.
        if (BluetoothAdapter.getDefaultAdapter() == null) {
            return ret;
        } else {
            try{
                int a2dp = BluetoothAdapter.getDefaultAdapter().getProfileConnectionState(BluetoothProfile.A2DP); // 可能抛错,应该需要蓝牙权限
                // True only for STATE_CONNECTED on the A2DP profile. A SecurityException is logged
                // and leaves false; other exceptions reach the caller.
                ret = a2dp == BluetoothProfile.STATE_CONNECTED;
            } catch (SecurityException e){
                DebugLog.logException(e);
            }
        }
        return ret;
    }

    public static String getMotionActionName(int actionCode){
        // The whole code is compared, so pointer actions or codes carrying a pointer index fall
        // through to "unknown".
        if(MotionEvent.ACTION_DOWN == actionCode){
            return "ACTION_DOWN";
        }else if(MotionEvent.ACTION_UP == actionCode){
            return "ACTION_UP";
        }else if(MotionEvent.ACTION_MOVE == actionCode){
            return "ACTION_MOVE";
        }else if(MotionEvent.ACTION_CANCEL == actionCode){
            return "ACTION_CANCEL";
        }else {
            return "unknown";
        }
    }
}
