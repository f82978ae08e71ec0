/*
 * Describes one bundle and keeps a static list of loaded bundles. A bundle gets its .so and patch
 * files from an AppBundle or from JSON, plus a base URI and a rules map that turns URI paths into
 * activity paths. find matches a URI against the list and falls back to a web bundle for URIs that
 * have a scheme; a match stores bundlePath and query on the bundle for the launcher to read. load
 * registers a bundle and resolves its Launcher either on the calling thread or, when given a
 * callback, on a single LoadThread whose result MessageHandler delivers on the main looper.
 */
package net.jaltador.small;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import net.jaltador.small.util.BundleDirectory;
import net.jaltador.small.util.BundleFile;
import net.jaltador.small.webkit.WebBundleManager;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Bundle2 {

    /**
     * CopyOnWriteArrayList lets LoadThread add bundles while find iterates on another thread.
     */
    private static List<Bundle2> bundles = new CopyOnWriteArrayList<Bundle2>();
    private static List<Launcher> launchers;
    private static LoadThread loadThread;
    private static MessageHandler handler;

    private static File bundleCacheDir = null;
    private static String nativeLibDir = null;

    private static boolean initialized = false;

    private String packageName;
    private File soFile;
    private File patchFile;
    private Uri uri;
    private URL url;
    private String bundlePath;
    private Intent launchIntent;
    private Launcher launcher;
    private String baseUri;
    private String query;
    private HashMap<String, String> rules;
    private BundleFile callback;
    private boolean visible;
    private boolean enabled;
    private boolean finished;
    private String activityName;

    public Bundle2() {
        enabled = true;
        visible = true;
        finished = false;
        activityName = null;
        launcher = null;
        soFile = null;
        patchFile = null;
    }

    /**
     * Example: the name "home" gives dataDir/lib/libhome.so; an empty package name falls back to
     * the host app's package.
     */
    public Bundle2(AppBundle appBundle) {
        this();

        String soName = "lib" + appBundle.getName() + ".so";
        soFile = new File(getNativeLibDir(), soName);
        patchFile = findPatch(appBundle);
        packageName = appBundle.getPackageName();
        if (TextUtils.isEmpty(packageName)) {
            packageName = Small.getContext().getPackageName();
        }
    }

    /**
     * Expects names such as "home_3_12" plus a four-character suffix. Once the suffix is cut, part
     * 1 is the small version and part 2 the patch version. Patches built for another small version
     * are deleted. Among the rest, the highest patch version wins unless the bundle is rolled back
     * or that version is blacklisted. A file whose numbers don't parse is skipped. Returns null if
     * the directory can't be listed or no file qualifies.
     */
    private File findPatch(AppBundle appBundle) {
        File patchDir = BundleDirectory.getPatchDir();
        int version = Small.getSmallVersion();
        int maxVersion = -1;
        File maxFile = null;
        File[] files = patchDir.listFiles();
        if (files == null) return null;

        for (File file : files) {
            if (!file.getName().startsWith(appBundle.getName() + "_")) {
                continue;
            }
            String fileName = file.getName().substring(0, file.getName().length() - 4);
            try {
                int smallVersion = Integer.valueOf(fileName.split("_")[1]);
                if (smallVersion != version) {
                    // small version changed
                    file.delete();
                    continue;
                }
                int fileVersion = Integer.valueOf(fileName.split("_")[2]);
                if (fileVersion > maxVersion) {
                    if (!Small.isRollback(appBundle) && !Small.isBlacklisted(appBundle, fileVersion)) {
                        maxVersion = fileVersion;
                        maxFile = file;
                    }
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return maxFile;
    }

    /**
     * On a JSON error, the bundle keeps the no-arg defaults plus whatever parse set before it
     * failed.
     */
    public Bundle2(JSONObject object) {
        this();

        try {
            parse(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * True from the start of a callback load until MessageHandler handles its result.
     */
    protected static Boolean isLoading() {
        return loadThread != null;
    }

    /**
     * Only the first matching bundle counts; if it is disabled the result is null, with no web
     * fallback.
     */
    protected static Bundle2 find(Uri uri) {
        if (bundles != null) {
            // Traverse installed bundles to find a matching one
            for (Bundle2 bundle : bundles) {
                if (bundle.matches(uri)) {
                    if (!bundle.enabled) return null;

                    return bundle;
                }
            }
        }

        if (uri.getScheme() != null) {
            // Use web bundle as a fallback
            Bundle2 webBundle = new Bundle2();
            try {
                webBundle.url = new URL(uri.toString());
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            webBundle.resolveLauncher();
            webBundle.setQuery(uri.getEncodedQuery());
            webBundle.launcher = new WebBundle();
            webBundle.launcher.prepareIntent(webBundle);
            return webBundle;
        }

        return null;
    }

    private Boolean matches(Uri uri) {
        String s = uri.toString();
        if (baseUri == null || !s.startsWith(baseUri)) return false;

        String path = s.substring(baseUri.length());
        String query = uri.getQuery();
        String fragment = uri.getEncodedFragment();
        if (fragment != null) {
            path = path.substring(0, path.length() - fragment.length() - 1); // -1 for '#'
        }
        if (query != null) {
            path = path.substring(0, path.length() - uri.getEncodedQuery().length() - 1); // -1 for '?'
        }

        String action = null;
        // An empty remaining path skips the rules and leaves bundlePath empty; a non-empty path
        // must equal a rule key exactly, or the URI doesn't match.
        if (!path.equals("")) {
            for (String key : rules.keySet()) {
                if (key.equals(path)) {
                    action = rules.get(key);
                }
                if (action != null) break;
            }
            if (action == null) return false; // not matching!

            int j = action.indexOf("?");
            // Because the test is j > 0, a '?' at index 0 is not split off and stays in the
            // action.
            if (j > 0) {
                if (query == null) {
                    query = action.substring(j + 1);
                } else {
                    query += "&" + action.substring(j + 1);
                }
                action = action.substring(0, j);
            }
            path = action;
        }
        // A match writes bundlePath and query on this shared bundle, replacing the values from the
        // previous match.
        bundlePath = path;
        this.query = query;
        return true;
    }

    private void parse(JSONObject object) throws JSONException {
        // getString throws if "pkg" is missing, and the JSON constructor catches it. Example:
        // "com.ex.home" gives libcom_ex_home.so in the lib directory and a patch file of the same
        // name; "main" sets no files and no package.
        String packageName = object.getString("pkg");
        if (packageName != null && !packageName.equals("main")) {
            String soName = "lib" + packageName.replaceAll("\\.", "_") + ".so";
            soFile = new File(getNativeLibDir(), soName);
            patchFile = new File(BundleDirectory.getPatchDir(), soName);
            this.packageName = packageName;
        }

        if (object.has("uri")) {
            String uri = object.getString("uri");
            baseUri = uri.startsWith("http") || Small.getTag() == null ? uri : Small.getTag() + uri;
            this.uri = Uri.parse(baseUri);
        }

        // These defaults map the bare base URI, ".html", "/index" and "/index.html" to an empty
        // path, which launches the default activity.
        rules = new HashMap<String, String>();
        rules.put("", "");
        rules.put(".html", "");
        rules.put("/index", "");
        rules.put("/index.html", "");

        if (object.has("rules")) {
            JSONObject aRules = object.getJSONObject("rules");
            Iterator<String> it = aRules.keys();
            while (it.hasNext()) {
                String key = it.next();
                // JSON rule keys get a leading '/', so the key "detail" matches the path
                // "/detail".
                rules.put("/" + key, aRules.getString(key));
            }
        }
    }

    /**
     * Returns true when an intent already exists, a launcher is already set, or no launchers are
     * registered. Otherwise it keeps the first launcher whose tryLaunch accepts the bundle, which
     * also runs that launcher's loadBundle. It returns false only when none accept.
     */
    public boolean resolveLauncher() {
        if (launchIntent != null) return true;

        if (launcher == null) {
            if (launchers != null) {
                for (Launcher la : launchers) {
                    if (la.tryLaunch(this)) {
                        launcher = la;
                        return true;
                    }
                }
            } else {
                return true;
            }
        } else {
            return true;
        }

        return false;
    }

    protected void launch(Context context) {
        if (launcher != null) {
            launcher.launch(this, context);
        }
    }

    protected Intent getIntent() {
        return launchIntent;
    }

    protected void setIntent(Intent intent) {
        launchIntent = intent;
    }

    protected String getPackageName() {
        return packageName;
    }

    protected void setUrl(URL url) {
        this.url = url;
    }

    protected URL getUrl() {
        return this.url;
    }

    public File getSoFile() {
        return soFile;
    }

    public File getPatchFile() {
        return patchFile;
    }

    protected String getQuery() {
        return query;
    }

    protected void setQuery(String query) {
        this.query = query;
    }

    protected String getBundlePath() {
        return bundlePath;
    }

    /**
     * A bundle can launch only if it is both visible and enabled; loadBundle hides a bundle that
     * has no activities.
     */
    protected boolean isAvailable() {
        return visible && enabled;
    }

    protected void setVisible(boolean visible) {
        this.visible = visible;
    }

    protected String getActivityName() {
        return activityName;
    }

    protected void setActivityName(String name) {
        activityName = name;
    }

    protected void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    protected void setCallback(BundleFile callback) {
        this.callback = callback;
    }

    /**
     * The message is handled on the main looper by MessageHandler, which passes the url to
     * WebBundleManager.preload.
     */
    protected static void postMessage(String url) {
        MessageHandler handler = Bundle2.handler;
        Message msg = handler.obtainMessage(MessageHandler.MSG_PRELOAD_URL, url);
        msg.sendToTarget();
    }

    public static String getNativeLibDir() {
        return Small.getContext().getApplicationInfo().dataDir + "/lib/";
    }

    /**
     * Synchronized on the class. Without a callback, the bundle is found, added to the list once
     * and resolved on the calling thread, and the call returns false only when findBundle gives
     * null. With a callback, only one LoadThread runs at a time; a call made while one is running
     * returns true, and its callback is not used.
     */
    public static synchronized boolean load(AppBundle appBundle, Small.LifecycleCallback callback) {
        Log.d("Plugin", "loadBundle " + appBundle.getName());
        if (callback == null) {
            Bundle2 bundle2 = ApkBundleLauncher.findBundle(appBundle);
            if (bundle2 != null && !bundles.contains(bundle2)) {
                bundles.add(bundle2);
            }
            if (bundle2 != null) {
                bundle2.resolveLauncher();
                PluginChecker.checkAll();
                return true;
            }
            return false;
        }
        if (loadThread == null) {
            loadThread = new LoadThread(appBundle);
            handler = new MessageHandler(callback, Looper.getMainLooper());
            loadThread.start();
        }
        return true;
    }

    private static class LoadThread extends Thread {

        AppBundle appBundle;

        public LoadThread(AppBundle appBundle) {
            this.appBundle = appBundle;
        }

        @Override
        public void run() {
            // Same steps as the synchronous path, but the result goes to the handler; a null
            // bundle or a failed launcher resolution posts MSG_ERROR.
            Bundle2 bundle2 = ApkBundleLauncher.findBundle(appBundle);
            if (bundle2 != null && !bundles.contains(bundle2)) {
                bundles.add(bundle2);
            }
            if (bundle2 != null && bundle2.resolveLauncher()) {
                PluginChecker.checkAll();
                handler.obtainMessage(MessageHandler.MSG_LOADED).sendToTarget();
            } else {
                handler.obtainMessage(MessageHandler.MSG_ERROR).sendToTarget();
            }
        }
    }

    private static class MessageHandler extends Handler {

        private static final int MSG_LOADED = 1;
        private static final int MSG_ERROR = 2;
        private static final int MSG_PRELOAD_URL = 100;

        private Small.LifecycleCallback callback;

        public MessageHandler(Small.LifecycleCallback callback, Looper looper) {
            super(looper);
            this.callback = callback;
        }

        /**
         * Both result messages clear the callback, thread and handler, so the next load with a
         * callback starts a new thread; MSG_PRELOAD_URL leaves them unchanged.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOADED:
                    if (callback != null) {
                        callback.onStart();
                    }
                    callback = null;
                    loadThread = null;
                    handler = null;
                    break;
                case MSG_ERROR:
                    if (callback != null) {
                        callback.onFinish();
                    }
                    callback = null;
                    loadThread = null;
                    handler = null;
                    break;
                case MSG_PRELOAD_URL:
                    String url = (String) msg.obj;
                    WebBundleManager.getInstance().preload(url);
                    break;
            }
        }
    }

}
