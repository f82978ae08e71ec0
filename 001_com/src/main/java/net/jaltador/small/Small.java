/*
 * Static entry point for the plugin framework. It caches the application Context, asks Bundle2 to
 * load bundles or find their entry activity, and opens URIs either through UriUtil or through a
 * matching Bundle2. It keeps per-bundle state in separate SharedPreferences files: versions,
 * download versions, blacklists, rollback flags, the last reported error, modify times and upgrade
 * flags. Most preference methods go through getContext and assume it returns non-null. reportError
 * and setRollback work together, so a repeated error message marks the bundle it names for
 * rollback.
 */
package net.jaltador.small;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.helper.ByteConverter;
import com.zaltatro.common.utils.DebugLog;

import java.io.File;
import java.util.Set;

import net.jaltador.small.util.BundleDirectory;
import net.jaltador.small.util.UriUtil;

public final class Small {

    /**
     * Listener of bundle lifecycle
     */
    public interface LifecycleCallback {
        void onStart();

        void onFinish();
    }


    /* 获取application的context */
    public static Context getContext() {
        // Fills the cache lazily from the application. If that throws, the exception is printed
        // and null is returned, and the next call tries again.
        if (appContext == null) {
            try {
                appContext = KGCommonApplication.getContext();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return appContext;
    }

    public static String getTag() {
        return tag;
    }

    public static void log(String msg) {
        if (msg == null) return;
        if (msg.length() <= 0) return;
        DebugLog.print("small", msg);
    }

    public static void logError(Throwable e) {
        if (e == null) return;
        if (DebugLog.enabled) {
            DebugLog.error(e);
        }

    }

    /**
     * 清楚某个插件的旧包
     *
     * @param bundle          插件
     * @param versionCode     插件版本号
     * @param pathVersionCode 插件路径版本号
     */
    public static void removeOldBundles(final AppBundle bundle, int versionCode, int pathVersionCode) {
        // Bundle files are named name_smallVersion_version.apk. For example, modulefm_3_120.apk
        // becomes modulefm_3_120 and splits into [modulefm, 3, 120]. With a current small version
        // of 3, the file is kept when 120 equals versionCode or pathVersionCode and deleted
        // otherwise; any file of another small version is deleted.
        File bundleDir = BundleDirectory.get();
        final int curSmallVersion = Small.getSmallVersion();
        for (File oldBundle : bundleDir.listFiles()) {
            // The trailing underscore keeps a name from matching another that merely starts with
            // it, such as androidfanxing and androidfanxingmedia.
            if (oldBundle.getName().startsWith(bundle.getName() + "_")) {

                final String fileName = oldBundle.getName()
                        .substring(0, oldBundle.getName().length() - ".apk".length());

                final String[] names = fileName.split("_");
                // This parse sits outside the try, so a non-numeric second part throws
                // NumberFormatException out of the method. A non-numeric third part is only
                // printed, and that file is kept.
                int pathSmallVersion = Integer
                        .valueOf(names[1]);
                if (pathSmallVersion != curSmallVersion) {
                    //如果不是当前smallVersion的路径，则删掉
                    oldBundle.delete();
                } else {
                    try {
                        int pathVersion = Integer
                                .valueOf(names[2]);
                        if (pathVersion != versionCode && pathVersion != pathVersionCode) {
                            //如果不是当前bundle的版本or路径插件的版本，删掉
                            oldBundle.delete();
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Synchronized so concurrent callers load bundles one at a time. getContext is called first so
     * the cached context is filled before the check; the result is whatever Bundle2.load reports
     * with no callback.
     */
    public static synchronized boolean isInstalled(AppBundle bundle) {
        Small.getContext();
        if (appContext == null) {
            throw new UnsupportedOperationException(NOT_INITIALIZED_EXCEPTION_MSG);
        }
        return Bundle2.load(bundle, null);
    }

    /**
     * The activity that the loaded bundle declares first, which opens it; null while the bundle is
     * not loaded.
     */
    public static String getEntryActivity(AppBundle bundle) {
        Bundle2 loadedBundle = ApkBundleLauncher.findBundle(bundle);
        return loadedBundle != null ? loadedBundle.getActivityName() : null;
    }

    public static void registerCallback(AppBundle bundle, LifecycleCallback callback) {
        // Unlike isInstalled, this does not call getContext first, so it throws unless an earlier
        // call has already cached the context.
        if (appContext == null) {
            throw new UnsupportedOperationException(NOT_INITIALIZED_EXCEPTION_MSG);
        }
        // 加载插件
        Bundle2.load(bundle, callback);
    }

    public static byte[] buildSignature() {
        // Each stored version is narrowed to its low eight bits, so 300 becomes 44 and 256 becomes
        // 0.
        byte fanxingVersion = (byte) Small.getBundleVersion(AppBundle.ANDROIDFANXING);
        byte ktvVersion = (byte) Small.getBundleVersion(AppBundle.ANDROIDKTV);
        byte fmVersion = (byte) Small.getBundleVersion(AppBundle.MODULEFM);
        byte dlnaVersion = (byte) Small.getBundleVersion(AppBundle.MODULEDLNA);
        byte networkTestVersion = (byte) Small.getBundleVersion(AppBundle.MODULENETWORKTEST);
        byte ringtoneVersion = (byte) Small.getBundleVersion(AppBundle.MODULERINGTONE);
        byte transferVersion = (byte) Small.getBundleVersion(AppBundle.MODULETRANSFER);
        byte[] signature  = new byte[0];
        byte[] versions = new byte[7];
        versions[0] = fanxingVersion;
        versions[1] = ktvVersion;
        versions[2] = fmVersion;
        versions[3] = dlnaVersion;
        versions[4] = networkTestVersion;
        versions[5] = ringtoneVersion;
        versions[6] = transferVersion;
        for (int i = 0; i < versions.length; i++) {

            // Zero entries are dropped, so the array length varies and positions are not fixed:
            // fanxing 9, fm 5 and all others 0 gives {9, 5}.
            if (versions[i] != 0) {
                byte b = versions[i];
                signature = ByteConverter.appendByte(signature, b);
            }
        }
        DebugLog.print("siganid", "拿到的插件数组长度：" + signature.length);
        for (int i1 = 0; i1 < signature.length; i1++) {
            DebugLog.print("siganid", "插件值：" + String.valueOf(signature[i1]));
        }
        return signature;
    }

    public static int getBundleVersion(AppBundle bundle) {
        if (getContext() == null){
            Log.w("exception kugou", "getBundleVersion_getContext = null");
            return 0;
        }
        SharedPreferences sp = getContext().getSharedPreferences(APP_VERSIONS_KEY, Context.MODE_PRIVATE);
        // Keyed by package name with a default of 0 when missing; 0 is also returned when no
        // context is available.
        int anInt = sp.getInt(bundle.getPackageName(), 0);

        Log.w("exception kugou", bundle + " anInt:" + anInt);
        return anInt;
    }

    public static int getDownloadBundleVersion(AppBundle bundle) {
        if (getContext() == null){
            Log.w("exception kugou", "getDownloadBundleVersion_getContext = null");
            return 0;
        }
        SharedPreferences sp = getContext().getSharedPreferences(APP_VERSIONS_KEY, Context.MODE_PRIVATE);
        int anInt = sp.getInt(bundle.getPackageName() + "_download" , 0);
        Log.w("exception kugou", bundle + " anInt:" + anInt);
        return anInt;
    }

    /**
     * Stores under key plus _download, which getDownloadBundleVersion reads back only when key is
     * the bundle's package name.
     */
    public static void setDownloadVersion(String key, int version) {
        SharedPreferences sp = getContext().getSharedPreferences(APP_VERSIONS_KEY, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
		editor.putInt(key + "_download", version);
		editor.commit();
    }

    public static void setBlacklist(String bundleName, Set<String> versionList) {
        SharedPreferences sp = getContext().getSharedPreferences(APP_BLACKLIST_KEY, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        // isBlacklisted reads by package name, so bundleName must be the package name for the set
        // to be found. Versions are then matched as decimal strings, so 120 matches only "120".
        editor.putStringSet(bundleName, versionList);
        editor.commit();
    }

    public static boolean isBlacklisted(AppBundle bundle, int version) {
        SharedPreferences sp = getContext().getSharedPreferences(APP_BLACKLIST_KEY, Context.MODE_PRIVATE);
        Set<String> versionList = sp.getStringSet(bundle.getPackageName(), null);
        if (versionList == null) return false;
        return versionList.contains(String.valueOf(version));
    }

    public static int getSmallVersion() {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(SMALL_KEY, Context.MODE_PRIVATE);
        int version = sharedPreferences.getInt(SMALL_VERSION_KEY, 0);
        return version;
    }

    /**
     * 查询是否回滚
     */
    public static boolean isRollback(AppBundle bundle) {
        SharedPreferences sp = getContext().getSharedPreferences(APP_ROOLBACK_KEY, Context.MODE_PRIVATE);
        // Keyed by the lowercase bundle name, unlike the version and blacklist files, which use
        // the package name.
        return sp.getBoolean(bundle.getName(), false);
    }

    /**
     * 备份是否回滚
     */
    public static void setRollback(AppBundle bundle, boolean isRollback) {
        SharedPreferences sp = getContext().getSharedPreferences(APP_ROOLBACK_KEY, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        // A null bundle still commits, writing nothing.
        if (bundle != null)
            editor.putBoolean(bundle.getName(), isRollback);
        editor.commit();
    }

    private static void saveError(String message) {
        SharedPreferences sp = getContext().getSharedPreferences(APP_ERROR_KEY, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putString(APP_ERROR_KEY_ERROR, message);
        editor.commit();
    }

    private static String loadError() {
        SharedPreferences sp = getContext().getSharedPreferences(APP_ERROR_KEY, Context.MODE_PRIVATE);
        return sp.getString(APP_ERROR_KEY_ERROR, "");
    }

    public static void reportError(String message) {
        // A message is stored the first time, and only an identical consecutive report marks a
        // bundle. Bundles are searched in declaration order and the first whose package name
        // occurs in the message wins. A message naming the fanxing media package therefore matches
        // ANDROIDFANXING first, because that package name is contained in it. When no bundle
        // matches, the stored message stays, so each further identical report searches again.
        if (loadError().equals(message)) {
            //第二次
            for (AppBundle each :
                    AppBundle.values()) {
                if (message.contains(each.getPackageName())) {
                    setRollback(each, true);
                    saveError("");
                    return;
                }
            }
        } else {
            //第一次
            saveError(message);
        }

    }

    public static void setModifyTime(String key, long time) {
        SharedPreferences sp = getContext().getSharedPreferences(APP_MODIFIES_KEY, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putLong(key, time);
        editor.commit();
    }

    public static long getModifyTime(String key) {
        SharedPreferences sp = getContext().getSharedPreferences(APP_MODIFIES_KEY, Context.MODE_PRIVATE);
        if (sp == null)
            return 0;
        long time = sp.getLong(key, 0);
        return time;
    }

    public static void setUpgraded(String key, boolean hasUpgraded) {
        SharedPreferences sp = getContext().getSharedPreferences(APP_UPGRADES_KEY, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putBoolean(key, hasUpgraded);
        editor.commit();
    }

    public static boolean isUpgraded(String key) {
        SharedPreferences sp = getContext().getSharedPreferences(APP_UPGRADES_KEY, Context.MODE_PRIVATE);
        if (sp == null)
            return false;
        boolean hasUpgraded = sp.getBoolean(key, false);
        return hasUpgraded;
    }

    public static void openUri(Uri uri, Context context) {
        // Only URIs whose scheme is not http, https or file, and that UriUtil accepts as bundle
        // URIs, go to UriUtil.open. Everything else, web and file URIs included, is matched
        // against the bundles, and nothing happens when none matches.
        if (!uri.getScheme().equals("http") && !uri.getScheme().equals("https") && !uri.getScheme().equals("file")
                && UriUtil.isBundleUri(uri, context)) {
            UriUtil.open(uri, context);
            return;
        }
        Bundle2 bundle = Bundle2.find(uri);
        if (bundle != null) bundle.launch(context);
    }

    public static Uri getQueryUri(Activity activity) {
        Bundle bundle = activity.getIntent().getExtras();
        if (bundle == null) return null;

        // Null when the activity's intent carries no extras or no string under this key.
        String uriString = bundle.getString("net.jaltador.small-query");
        if (uriString == null) return null;

        return Uri.parse(uriString);
    }

    /**
     * Each APP_*_KEY and SMALL_KEY names its own SharedPreferences file opened in private mode.
     * SMALL_VERSION_KEY and APP_ERROR_KEY_ERROR are entry keys inside SMALL_KEY and APP_ERROR_KEY.
     */
    private static final String SMALL_VERSION_KEY = "version";
    private static final String APP_VERSIONS_KEY = "net.jaltador.small.app-versions";
    private static final String APP_ROOLBACK_KEY = "net.jaltador.small.app-roolback";
    private static final String APP_ERROR_KEY = "net.jaltador.small.app-error";
    private static final String APP_ERROR_KEY_ERROR = "error";
    private static final String APP_BLACKLIST_KEY = "net.jaltador.small.app-blacklist";
    private static final String APP_MODIFIES_KEY = "net.jaltador.small.app-modifies";
    private static final String APP_UPGRADES_KEY = "net.jaltador.small.app-upgrades";
    private static final String SMALL_KEY = "net.jaltador.net.jaltador.small";

    private static final String NOT_INITIALIZED_EXCEPTION_MSG = "Please call 'Small.preSetUp' in your application first";
    private static Context appContext;
    private static String tag = "";

    public static int getCurrentCode() {
        return currentCode;
    }

    private static int currentCode;
}
