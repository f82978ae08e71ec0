/*
 * Gathers device, app, network and channel facts for the rest of the app, mostly from Android
 * system services, the package manager, raw resources and small files. Lookups that cannot change
 * while the process runs are cached in static fields, and each field's "not loaded" marker (null,
 * empty or zero) decides whether the next call reloads it. Identity lookups (subscriber id, SIM
 * state, device id) call PrivacyUtil.assertAgreed first. The device id is resolved through a chain
 * of fallbacks whose source is recorded as a material code and persisted as JSON. buildDeviceInfo
 * combines most of the other getters into one DeviceInfo2.
 */
package com.zaltatro.android.support.dexfail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.annotation.NonNull;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.entity.DeviceInfo2;
import com.zaltatro.common.permission.PermissionHandler;
import com.zaltatro.common.preferences.PreferenceHelper;
import com.zaltatro.common.privacy.PrivacyUtil;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.BuildChecker;
import com.zaltatro.common.utils.ChannelUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.common.utils.SecretAccess;
import com.tencent.qmethod.pandoraex.monitor.DeviceInfoMonitor;
import com.tencent.qmethod.pandoraex.monitor.InstalledAppListMonitor;
import com.tencent.qmethod.pandoraex.monitor.NetworkMonitor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.UUID;

import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;

public class DeviceInfoUtils {
    /**
     * One-way latch: once PrivacyUtil.isAgreed() has returned true, resolveDeviceId stops asking
     * again for the rest of the process.
     */
    private static volatile boolean imeiPrivacyGranted = false;
    /**
     * Null until getDefaultChannel first runs; after that its result is reused, even when it is
     * null.
     */
    private static String cachedChannel;
    /**
     * An empty string means not loaded yet, so a lookup that yields an empty or null version name
     * is repeated on the next call.
     */
    private static String cachedAppVersion = "";
    /**
     * Zero means not loaded yet; the fallback value 1 returned on failure is not stored, so a
     * failed lookup is retried.
     */
    private static int cachedVersionCode = 0;
    /**
     * Null means not loaded; loadSubscriberId never returns null, so an empty result is cached as
     * well and never reloaded.
     */
    private static String cachedSubscriberId = null;

    /**
     * True when dataDir/lib is missing, is not a directory, or lists no entries; any exception
     * gives false rather than true.
     */
    public static boolean isLibDirEmpty() {
        try {
            File file = new File(KGCommonApplication.getContext().getApplicationInfo().dataDir + "/lib");
            if (file.isDirectory() && file.list() != null && file.list().length != 0) {
                return false;
            }
            return true;
        } catch (Exception e) {
            Log.e("E", Log.getStackTraceString(e));
            return false;
        }
    }

    /**
     * Returns the cached name when one is set, otherwise asks the package manager for this app's
     * own package; a missing package gives "" and leaves the cache empty.
     */
    public static String getAppVersionName(final Context context) {
        if (!TextUtils.isEmpty(cachedAppVersion)) {
            return cachedAppVersion;
        }
        String packageName = context.getPackageName();
        try {
            PackageInfo packageInfo = InstalledAppListMonitor.getPackageInfo(context.getPackageManager(), packageName, 0);
            cachedAppVersion = packageInfo.versionName;
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
            return "";
        }
    }

    /**
     * A random UUID's 36-character string minus its four dashes, which leaves 32 hex characters.
     */
    public static String generateUuid() {
        return UUID.randomUUID().toString().replaceAll("-", "");
    }

    public static String getOsRelease() {
        return Build.VERSION.RELEASE;
    }

    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Yields "" when the service lookup or the wrapped call throws.
     */
    public static String getNetworkOperator(Context context) {
        String str = "";
        try {
            str = DeviceInfoMonitor.getNetworkOperator((TelephonyManager) context.getSystemService("phone"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Stays "00000" unless the SIM state is 5 (SIM_STATE_READY); when the wrapper returns null the
     * result becomes "". If an exception is thrown, whatever value was set before it is returned.
     */
    public static String getSimOperator(Context context) {
        String str = "00000";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
            if (telephonyManager.getSimState() == 5) {
                str = DeviceInfoMonitor.getSimOperator(telephonyManager);
                if (str == null) {
                    str = "";
                }
            }
            if (!DebugLog.DEBUG) {
                return str;
            }
            DebugLog.log("acmeapp", "ProvidersName=" + str);
            return str;
        } catch (Exception e) {
            e.printStackTrace();
            return str;
        }
    }

    /**
     * -1 marks a failed lookup, for example when the service is unavailable and the cast or call
     * throws.
     */
    public static int getPhoneType2(Context context) {
        try {
            return ((TelephonyManager) context.getSystemService("phone")).getPhoneType();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Returns 0 when there is no connectivity service, no active or available network, or when the
     * active network is not type 0 (mobile); otherwise it returns the mobile subtype as reported.
     */
    public static int getNetworkSubtype(Context context) {
        ConnectivityManager connectivityManager;
        NetworkInfo activeNetworkInfo;
        int subtype = 0;
        try {
            connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
        } catch (Exception e) {
            e.printStackTrace();
            connectivityManager = null;
        }
        if (connectivityManager == null) {
            return 0;
        }
        try {
            activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        } catch (Exception e) {
            e.printStackTrace();
            activeNetworkInfo = null;
        }
        if (activeNetworkInfo == null || !activeNetworkInfo.isAvailable()) {
            return 0;
        }
        if (NetworkMonitor.getType(activeNetworkInfo) == 0) {
            subtype = NetworkMonitor.getSubtype(activeNetworkInfo);
        }
        return subtype;
    }

    /**
     * A null context falls back to the application context. Every failure, including
     * SecurityException and OutOfMemoryError, yields "unknown".
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager connectivityManager;
        if (context == null) {
            context = KGCommonApplication.getContext();
        }
        try {
            connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
        } catch (Exception e) {
            e.printStackTrace();
            connectivityManager = null;
        }
        if (connectivityManager == null) {
            return "unknown";
        }
        try {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo == null) {
                return "nonetwork";
            }
            // Types 1 and 9 (Wi-Fi and Ethernet) are both reported as "wifi"; any type other than
            // 0 (mobile) is "unknown".
            if (NetworkMonitor.getType(activeNetworkInfo) == 1) {
                return "wifi";
            }
            if (NetworkMonitor.getType(activeNetworkInfo) == 9) {
                return "wifi";
            }
            if (NetworkMonitor.getType(activeNetworkInfo) != 0) {
                return "unknown";
            }
            int subtype = NetworkMonitor.getSubtype(activeNetworkInfo);
            // Subtype 20 (NR) is "5G". 1, 2, 4, 7 and 11 are "2G"; 13 (LTE) is "4G". The listed 3G
            // subtypes and 17 break out to "3G". Any other value is logged and treated as "4G", so
            // subtype 0 also returns "4G".
            if (subtype != 20) {
                switch (subtype) {
                    case 1:
                    case 2:
                    case 4:
                    case 7:
                    case 11:
                        return "2G";
                    case 3:
                    case 5:
                    case 6:
                    case 8:
                    case 9:
                    case 10:
                    case 12:
                    case 14:
                    case 15:
                        break;
                    case 13:
                        return "4G";
                    default:
                        if (subtype != 17) {
                            Log.e("acmeapp", "getNetworkType returns a unknown value:" + subtype);
                            return "4G";
                        }
                        break;
                }
                return "3G";
            }
            return "5G";
        } catch (SecurityException ignored) {
            return "unknown";
        } catch (Exception ignored) {
            return "unknown";
        } catch (OutOfMemoryError ignored) {
            return "unknown";
        }
    }

    /**
     * "0" stands in when the platform resource is missing, unreadable or empty.
     */
    public static String getPlatformName(Context context) {
        String readRawResource = readRawResource(context, ResourceIds.raw.platform, "GB2312");
        return TextUtils.isEmpty(readRawResource) ? "0" : readRawResource;
    }

    /**
     * Reads the raw resource one byte at a time into a buffer that starts at 1024 bytes and grows,
     * then decodes it with the given charset. Failing to open the resource or an IOException while
     * reading gives "", and the stream is closed on every path once it has been opened.
     */
    public static String readRawResource(Context context, int resId, String charset) {
        InputStream inputStream;
        try {
            inputStream = context.getResources().openRawResource(resId);
        } catch (Exception ignored) {
            inputStream = null;
        }
        if (inputStream == null) {
            return "";
        }
        ByteArrayBuffer byteArrayBuffer = new ByteArrayBuffer(1024);
        String result;
        try {
            int read;
            while ((read = inputStream.read()) != -1) {
                byteArrayBuffer.append(read);
            }
            result = EncodingUtils.getString(byteArrayBuffer.toByteArray(), charset);
        } catch (IOException ignored) {
            return "";
        } finally {
            try {
                inputStream.close();
            } catch (IOException ignored) {
            }
        }
        return result;
    }

    public static String getModel() {
        return DeviceInfoMonitor.getModel();
    }

    /**
     * Same caching pattern as getAppVersionName, but any exception returns 1 and nothing is
     * cached.
     */
    public static int getAppVersionCode(Context context) {
        int versionCode = cachedVersionCode;
        if (versionCode != 0) {
            return versionCode;
        }
        try {
            String packageName = context.getPackageName();
            PackageInfo packageInfo = InstalledAppListMonitor.getPackageInfo(context.getPackageManager(), packageName, 0);
            cachedVersionCode = packageInfo.versionCode;
            return packageInfo.versionCode;
        } catch (Exception ignored) {
            return 1;
        }
    }

    /**
     * Left-pads the hex form of gitVersion with zeros and keeps the last seven characters: 0xabc
     * gives "0000000abc" and then "0000abc". Longer hex values lose their leading digits.
     */
    public static String getGitVersion() {
        String str = "0000000" + Integer.toHexString(KGCommonApplication.gitVersion);
        return str.substring(str.length() - 7, str.length());
    }

    /**
     * When the config flag is on (it defaults to true), the cached subscriber id is returned;
     * otherwise the result is "".
     */
    public static String getImeiIfAllowed() {
        PrivacyUtil.assertAgreed();
        if (ConfigManager2.getInstance().getBoolean(AppConfigKeys.listenStaticQueryImsi, true)) {
            return getCachedSubscriberId();
        }
        return "";
    }

    public static String getCachedSubscriberId() {
        if (cachedSubscriberId == null) {
            cachedSubscriberId = loadSubscriberId();
        }
        return cachedSubscriberId;
    }

    /**
     * Only reads the subscriber id when the SIM state is 5 (ready). A SecurityException is logged
     * and gives "", and a null id is also turned into "".
     */
    @SuppressLint("MissingPermission")
    private static String loadSubscriberId() {
        String str = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) KGCommonApplication.getContext().getSystemService("phone");
            if (telephonyManager != null && telephonyManager.getSimState() == 5) {
                str = SecretAccess.getSafeSubscriberId();
                if (str == null) {
                    str = "";
                }
            }
        } catch (SecurityException e) {
            DebugLog.logException(e);
        }
        return str;
    }

    /**
     * -1 when there is no telephony service; otherwise the raw SIM state constant.
     */
    @SuppressLint({"MissingPermission"})
    public static int getSimState() {
        PrivacyUtil.assertAgreed();
        TelephonyManager telephonyManager = (TelephonyManager) KGCommonApplication.getContext().getSystemService("phone");
        if (telephonyManager != null) {
            return telephonyManager.getSimState();
        }
        return -1;
    }

    /**
     * Passes useCache as true, so repeated calls return the first DeviceIdResult stored in the
     * process.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context... contexts) {
        return getImeiWithPermission(true, contexts);
    }

    /**
     * Immutable device id together with whether it came from stored preferences and its material
     * code; it round-trips through JSON so it can be persisted.
     */
    public static class DeviceIdResult {
        public final String content;
        /**
         * Process-wide cache that resolveDeviceId fills and reads only when useCache is true.
         */
        private static DeviceIdResult cachedResult = null;
        public final boolean fromFileCache;
        public final int material;

        private DeviceIdResult(String content, boolean fromFileCache, int material) {
            this.content = content;
            this.fromFileCache = fromFileCache;
            this.material = material;
        }

        @Override
        @NonNull
        public String toString() {
            return toJson();
        }

        /**
         * A failing put is printed and skipped, so the JSON may lack that key.
         */
        public String toJson() {
            JSONObject jSONObject = new JSONObject();
            try {
                jSONObject.put("content", this.content);
                jSONObject.put("fromFileCache", this.fromFileCache);
                jSONObject.put("material", this.material);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jSONObject.toString();
        }

        /**
         * Null for empty input, malformed JSON, or any missing or mistyped key, so callers see a
         * partial record as absent.
         */
        public static DeviceIdResult fromJson(String json) {
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            try {
                JSONObject jSONObject = new JSONObject(json);
                return new DeviceIdResult(jSONObject.getString("content"), jSONObject.getBoolean("fromFileCache"), jSONObject.getInt("material"));
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Path into getDeviceIdResult, which passes allowDeviceId as false, so the telephony id is
     * never read along this route.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImeiWithPermission(boolean useCache, Context... contexts) {
        return getDeviceIdResult(useCache).content;
    }

    public static DeviceIdResult getDeviceIdResult(boolean useCache) {
        return resolveDeviceId(false, useCache);
    }

    /**
     * Resolves a device id. The material code tells its source: 0 none, 1 the telephony device id,
     * 3 the stored id from preferences, 4 the fallback id from the settings.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static DeviceIdResult resolveDeviceId(boolean allowDeviceId, boolean useCache) {
        // A refused privacy check returns an empty result with material 0 and caches nothing, so a
        // later call can still succeed once consent is given.
        PrivacyUtil.assertAgreed();
        if (!imeiPrivacyGranted) {
            if (!PrivacyUtil.isAgreed()) {
                if (DebugLog.DEBUG && KGCommonApplication.isForeProcess()) {
                    String message = "Important!!!: The IMEI acquisition failed because there is no authorized privacy., stack info:"
                            + DebugLog.getStackInfo();
                }
                return new DeviceIdResult("", false, 0);
            }
            imeiPrivacyGranted = true;
        }
        // The cache is consulted only after the privacy check, so a cached id is never served
        // before consent.
        if (useCache && DeviceIdResult.cachedResult != null) {
            return DeviceIdResult.cachedResult;
        }
        String deviceId = "";
        // The telephony id is tried only when the caller allows it, the SDK is 28 or lower, and
        // the read-phone-state permission is held. An exception leaves the id empty and material
        // 0.
        boolean atMostPie = Build.VERSION.SDK_INT <= 28;
        boolean hasReadPhoneStatePermission = PermissionHandler.hasReadPhoneStatePermission();
        int material;
        if (allowDeviceId && atMostPie && hasReadPhoneStatePermission) {
            try {
                deviceId = SecretAccess.getSafeDeviceId();
                material = 1;
            } catch (Exception e) {
                material = 0;
            }
        } else {
            material = 0;
        }
        boolean fromFileCache = false;
        boolean loadedFromPrefs;
        // An empty id, or one equal to "02:00:00:00:00:00", falls back to storage. A saved JSON
        // record supplies both id and material; without one, the older stored IMEI is used with
        // material 3.
        if (!TextUtils.isEmpty(deviceId) && !"02:00:00:00:00:00".equals(deviceId)) {
            loadedFromPrefs = false;
        } else {
            try {
                DeviceIdResult saved = DeviceIdResult.fromJson(PreferenceHelper.getDeviceIdJson());
                if (saved != null) {
                    deviceId = saved.content;
                    material = saved.material;
                } else {
                    deviceId = PreferenceHelper.getImei();
                    material = 3;
                }
                loadedFromPrefs = true;
            } catch (Exception e) {
                e.printStackTrace();
                if (DebugLog.DEBUG) {
                    DebugLog.log("jsmith", "getIMEI2=: exception");
                }
                loadedFromPrefs = false;
            }
        }
        // If nothing usable was found, the settings UUID is used with material 4 and fromFileCache
        // stays false. For example, on SDK 30 with nothing stored, material goes 0, then 3, then
        // 4.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = CommonSettingPrefs.getInstance().getUuid(false);
            material = 4;
        } else {
            fromFileCache = loadedFromPrefs;
        }
        DeviceIdResult result = new DeviceIdResult(deviceId, fromFileCache, material);
        if (useCache) {
            DeviceIdResult.cachedResult = result;
        }
        // Only a fresh telephony id (material 1, not loaded from storage) is written back, in both
        // the older IMEI slot and the JSON record. A stored record with material 1 therefore is
        // not rewritten.
        if (material == 1 && !fromFileCache) {
            try {
                PreferenceHelper.saveImei(deviceId);
                PreferenceHelper.saveDeviceIdJson(result.toJson());
            } catch (Exception e) {
                e.printStackTrace();
                if (DebugLog.DEBUG) {
                    DebugLog.log("jsmith", "getIMEI=3: exception");
                }
            }
        }
        return result;
    }

    /**
     * The input is first hashed to an MD5 hex string, which is then summed digit by digit as base
     * 16. For example, the hex "1f" would give 1*16 + 15 = 31. Any exception leaves whatever
     * partial sum has been built, starting from 0.
     */
    public static String hexToDecimal(String str) {
        BigInteger bigInteger = new BigInteger("0");
        try {
            BigInteger base = new BigInteger("16");
            String hex = new Md5Helper().toMd5Hex(str);
            int length = hex.length();
            for (int i = 0; i < length; i++) {
                bigInteger = bigInteger.add(new BigInteger("" + hex.charAt(i), 16).multiply(base.pow((length - 1) - i)));
            }
        } catch (Exception ignored) {
        }
        return bigInteger.toString();
    }

    /**
     * 0 when the value was never stored in the "setting" preferences.
     */
    public static long getCoverInstallDate(Context context) {
        return context.getSharedPreferences("setting", Context.MODE_PRIVATE).getLong("coverInstallDateTemp", 0L);
    }

    /**
     * One "key=value" line per Build field, separated by CRLF and followed by a blank line; the
     * model comes from the monitor wrapper.
     */
    public static String buildInfoDump() {
        return "Build.ID=" + Build.ID + "\r\nBuild.DISPLAY=" + Build.DISPLAY + "\r\nBuild.BOARD=" + Build.BOARD + "\r\nBuild.BRAND=" + Build.BRAND + "\r\nBuild.CPU_ABI=" + Build.CPU_ABI + "\r\nBuild.DEVICE=" + Build.DEVICE + "\r\nBuild.FINGERPRINT=" + Build.FINGERPRINT + "\r\nBuild.HOST=" + Build.HOST + "\r\nBuild.MANUFACTURER=" + Build.MANUFACTURER + "\r\nBuild.MODEL=" + DeviceInfoMonitor.getModel() + "\r\nBuild.PRODUCT=" + Build.PRODUCT + "\r\nBuild.TAGS=" + Build.TAGS + "\r\nBuild.TIME=" + Build.TIME + "\r\nBuild.TYPE=" + Build.TYPE + "\r\nBuild.USER=" + Build.USER + "\r\n\r\n";
    }

    /**
     * The active.ca file is decoded as GB2312 and expected to hold "channel|flag". Content such as
     * "1234|1" yields "1234". A leading '|', a flag other than "1", an empty channel or any read
     * error falls through to the default channel.
     */
    public static String getChannel(Context context) {
        String str = CommonConstants.APP_DIR_PATH + "active.ca";
        if (fileExists(str)) {
            try {
                byte[] readFileBytes = readFileBytes(str);
                String content = new String(readFileBytes, "GB2312");
                int indexOf = content.indexOf("|");
                if (indexOf > 0) {
                    String trim = content.substring(0, indexOf).trim();
                    String trim2 = content.substring(indexOf + 1).trim();
                    if (trim2.equals("1") && !TextUtils.isEmpty(trim.trim())) {
                        Log.d("KG Channel:", "Channel:" + trim + "  activity:" + trim2);
                        return trim;
                    }
                }
            } catch (Exception ignored) {
            }
        }
        return getDefaultChannel(context);
    }

    /**
     * False for null or empty paths and when the existence check throws.
     */
    public static boolean fileExists(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        try {
            return new File(str).exists();
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Null when the file is missing or opening it fails. Otherwise the array is sized from the
     * file length and filled by a single read call, and a negative return is only logged.
     */
    public static byte[] readFileBytes(String str) {
        FileInputStream fileInputStream = null;
        byte[] bArr = null;
        try {
            File file = new File(str);
            if (file.exists()) {
                bArr = new byte[(int) file.length()];
                fileInputStream = new FileInputStream(file);
                int read = fileInputStream.read(bArr);
                if (read < 0) {
                    Log.e("InfoUtils", "getFileData read failed ret: " + read);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bArr;
    }

    /**
     * Loaded once through ChannelUtils with "201" passed as the fallback argument.
     */
    public static String getDefaultChannel(Context context) {
        if (cachedChannel == null) {
            cachedChannel = ChannelUtils.readChannel(context, "201");
        }
        return cachedChannel;
    }

    /**
     * Unlike getPlatformName there is no "0" substitute, so a missing resource gives "".
     */
    public static String getOemName(Context context) {
        return readRawResource(context, ResourceIds.raw.oem, "GB2312");
    }

    /**
     * Pixel sizes of the current display metrics, in width then height order.
     */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics displayMetrics = context.getApplicationContext().getResources().getDisplayMetrics();
        return new int[]{displayMetrics.widthPixels, displayMetrics.heightPixels};
    }

    /**
     * The getters run in this order, and getImei may return a cached id. The screen size is
     * formatted as "width*height", for example "1080*2340".
     */
    public static DeviceInfo2 buildDeviceInfo(Context context) {
        String platformName = getPlatformName(context);
        String oemName = getOemName(context);
        String channel = getChannel(context);
        String versionCode = String.valueOf(getAppVersionCode(context));
        String osRelease = getOsRelease();
        int sdkInt = getSdkInt();
        String model = getModel();
        String imei = getImei(context);
        String networkType = getNetworkType(context);
        int[] screenSize = getScreenSize(context);
        return new DeviceInfo2(platformName, oemName, channel, versionCode, osRelease, sdkInt, model, imei, networkType, screenSize[0] + "*" + screenSize[1]);
    }

    /**
     * False only when the network type is "unknown" or "nonetwork"; "wifi" and all of "2G" through
     * "5G" count as available.
     */
    public static boolean isNetworkAvailable(Context context) {
        return !"unknown".endsWith(getNetworkType(context)) && !"nonetwork".endsWith(getNetworkType(context));
    }

    /**
     * Short-circuits, so true as soon as any one of the brand, device, model or product checks is
     * true.
     */
    public static final boolean hasSuspiciousBuild() {
        return BuildChecker.checkBrand() || BuildChecker.checkDevice() || BuildChecker.checkModel() || BuildChecker.checkProduct();
    }

    public static boolean isSupported() {
        return true;
    }
}
