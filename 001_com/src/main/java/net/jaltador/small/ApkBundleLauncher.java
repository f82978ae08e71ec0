/*
 * Loads an APK bundle. It reads the archive's activities with PackageManager and uses a valid
 * patch archive when there is one. It injects the chosen archive's dex into the host class loader
 * once per package, runs the bundle's Application onCreate and records its activities.
 * prepareIntent later turns a bundle's path into a registered activity class name, and launch
 * rebuilds that intent before the inherited launch starts it. State is kept in static maps:
 * apkInfos per package, activityInfos per activity class name, and bundles, which findBundle
 * reads.
 */
package net.jaltador.small;

import android.app.Application;
import android.app.Instrumentation;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import net.jaltador.small.util.PluginLoaderHelper;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class ApkBundleLauncher extends SoBundleHandler {

    /**
     * Per-package record created on the first load of that package; refCount starts at 0 and rises
     * by one each time another package is loaded for the first time after it.
     */
    private static class ApkInfo {
        public String path;
        public ActivityInfo[] activities;
        public int refCount;
        public File dexFile;
    }

    /**
     * For this package these give "net.jaltador.small.A" and "net.jaltador.small.A1".
     */
    private static final String packageName = ApkBundleLauncher.class.getPackage().getName();
    private static final String proxyActivityName = packageName + ".A";
    private static final String proxyServiceName = proxyActivityName + "1";

    /**
     * Keyed by package name and created lazily in loadBundle.
     */
    private static ConcurrentHashMap<String, ApkInfo> apkInfos;
    /**
     * Keyed by fully qualified activity class name across all loaded packages, so prepareIntent
     * can check a path against every bundle; an activity with the same name from a later package
     * replaces the earlier entry.
     */
    private static ConcurrentHashMap<String, ActivityInfo> activityInfos;
    private static ConcurrentHashMap<String, Bundle2> bundles;
    private static final ConcurrentHashMap<String, List<IntentFilter>> intentFilters = null;

    protected static final Instrumentation instrumentation = null;

    @Override
    protected String[] getSoNames() {
        return new String[]{
                "app",
                "lib"
        };
    }

    /**
     * Synchronized, so only one call runs at a time on this launcher; a missing or zero-length
     * file is skipped, otherwise its absolute path goes to PluginLoaderHelper.loadResources.
     */
    public synchronized void optimizeDex(Context context, File file) {
        if (!file.exists()) {
            return;
        }
        if (file.length() <= 0) {
            return;
        }
        PluginLoaderHelper.loadResources(context, file.getAbsolutePath());
    }

    @Override
    public void loadBundle(Bundle2 bundle) {
        Log.d("net/jaltador/small", "loadBundle APKBundleLauncher");
        String packageName = bundle.getPackageName();
        File file = bundle.getSoFile();
        PackageManager pm = Small.getContext().getPackageManager();
        PackageInfo packageInfo = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_ACTIVITIES);
        File patchFile = bundle.getPatchFile();
        // If the built-in archive fails to parse, a parsable patch is used; an unparsable patch is
        // ignored. A patch older than the built-in file is deleted. An equal or newer one replaces it.
        if (patchFile != null && patchFile.exists()) {
            PackageInfo patchInfo = pm.getPackageArchiveInfo(patchFile.getPath(), PackageManager.GET_ACTIVITIES);
            if (packageInfo == null || patchInfo == null) {
                if (patchInfo != null) {
                    file = patchFile;
                    packageInfo = patchInfo;
                }
            } else if (patchInfo.versionCode < packageInfo.versionCode) {
                Log.d("ApkBundleLauncher", "Patch file should be later than built-in!");
                patchFile.delete();
            } else {
                file = patchFile;
                packageInfo = patchInfo;
            }
        }
        // On Android N and newer, the chosen archive (patch or built-in) is passed to optimizeDex
        // before the dex is injected below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Log.e("siganid", "begin load");
            optimizeDex(Small.getContext(), file);
        }
        if (file == null) return;

        String path = file.getPath();
        Log.d("net/jaltador/small", "load apk path " + path);
        if (apkInfos == null) {
            apkInfos = new ConcurrentHashMap<String, ApkInfo>();
        }
        // Only the first load of a package creates its record and injects dex; later loads of the
        // same package reuse the record but still run the Application and register the activities
        // again.
        ApkInfo info = apkInfos.get(packageName);
        if (info == null){
            info = new ApkInfo();
            info.path = path;
            info.refCount = 0;
            info.activities = packageInfo.activities;

            Context context = Small.getContext();
            // getFileStreamPath resolves inside the app's files directory, so each package gets
            // its own dex output at files/storage/<packageName>/bundle.dex.
            File dexDirFile = context.getFileStreamPath("storage");
            File storageFile = new File(dexDirFile, packageName);
            if (!storageFile.exists()) {
                storageFile.mkdirs();
            }
            File dexFile = new File(storageFile, "bundle.dex");

            Iterator<ApkInfo> iterator = apkInfos.values().iterator();
            while (iterator.hasNext()) {
                iterator.next().refCount++;
            }

            // After an upgrade, the old bundle.dex is deleted before injection, and the flag is
            // cleared so this happens only on the first load after each upgrade.
            if (Small.isUpgraded(packageName)) {
                if (dexFile.exists()) {
                    dexFile.delete();
                }
                Small.setUpgraded(packageName, false);
            }
            PluginLoaderHelper.injectDex(context.getClassLoader(), path, dexFile.getPath());
            info.dexFile = dexFile;
            apkInfos.put(packageName, info);
        }

        // Application
        String application = packageInfo.applicationInfo.className;
        // Class.forName runs after the dex injection above; any exception while loading, creating
        // or starting the Application is printed and loading continues.
        if (application != null) {
            try {
                Class clazz = Class.forName(application);
                Application app = Instrumentation.newApplication(clazz, Small.getContext());
                new Instrumentation().callApplicationOnCreate(app);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A bundle with no activities is marked invisible, which makes isAvailable false so
        // Launcher.launch does nothing; no activity names are registered.
        if (packageInfo.activities == null) {
            bundle.setVisible(false);
            return;
        }

        // The first declared activity becomes the default that prepareIntent uses when the bundle
        // path is empty.
        String activityName = packageInfo.activities[0].name;
        bundle.setActivityName(activityName);

        if (activityInfos == null) {
            activityInfos = new ConcurrentHashMap<String, ActivityInfo>();
        }
        for (ActivityInfo ai : packageInfo.activities) {
            activityInfos.put(ai.name, ai);
        }
    }

    @Override
    public void prepareIntent(Bundle2 bundle) {
        super.prepareIntent(bundle);

        Intent intent = new Intent();
        bundle.setIntent(intent);

        String proxyClass;
        String bundlePath = bundle.getBundlePath();
        // An empty or null path, such as the one left after matching "/index.html", launches the
        // default activity.
        if (bundlePath == null || bundlePath.equals("")) {
            proxyClass = bundle.getActivityName();
        } else {
            // Example with package "com.ex": ".ui.Main" becomes "com.ex.ui.Main", "Main" becomes
            // "com.ex.Main", and a path starting with a lowercase letter, such as "org.x.Main", is
            // used unchanged.
            char c0 = bundlePath.charAt(0);
            if (c0 == '.') {
                // .relative.path.to.Clazz
                bundlePath = bundle.getPackageName() + bundlePath;
            } else if (c0 >= 'A' && c0 <= 'Z') {
                // Capital.class
                bundlePath = bundle.getPackageName() + "." + bundlePath;
            }

            // An unregistered name gets one retry with "Activity" appended, so "com.ex.Main" tries
            // "com.ex.MainActivity"; a name that already ends in "Activity" fails at once.
            if (!activityInfos.containsKey(bundlePath)) {
                // Try path `bundlePath`Activity
                if (bundlePath.endsWith("Activity")) {
                    throw new ActivityNotFoundException("Unable to find explicit activity class { " +
                            bundlePath + " }");
                }
                String activityPath = bundlePath + "Activity";
                if (!activityInfos.containsKey(activityPath)) {
                    throw new ActivityNotFoundException("Unable to find explicit activity class { " +
                            bundlePath + "(Activity) }");
                }
                bundlePath = activityPath;
            }
            proxyClass = bundlePath;
        }

        // The component is built from the host context, so its package is the host's and its class
        // is the resolved activity name.
        intent.setComponent(new ComponentName(Small.getContext(), proxyClass));
        final String query = bundle.getQuery();
        if (query != null) {
            // The query is stored with a leading '?', so "id=3" becomes "?id=3".
            intent.putExtra("net.jaltador.small-query", "?" + query);
        }
    }

    @Override
    public void launch(Bundle2 bundle, Context context) {
        // The intent is rebuilt on every launch, so the bundlePath and query set by the latest URI
        // match are used.
        prepareIntent(bundle);
        super.launch(bundle, context);
    }

    /**
     * When the map is null, a fresh Bundle2 is built from appBundle; otherwise the result is the
     * map entry for the name, which may be null.
     */
    public static Bundle2 findBundle(AppBundle appBundle) {
        if (bundles != null) {
            String pkg = appBundle.getName();
            return bundles.get(pkg);
        }
        return new Bundle2(appBundle);
    }
}
