/*
 * Runs skin loads on one background thread and fans their results out to registered listeners.
 * loadSkin writes the request into a single shared SkinConfig and queues the one SkinLoaderTask
 * built in the constructor; the task reports back through loadCallback, which records the skin
 * name in preferences and then notifies every listener on the executor thread. The static loading
 * flag is set when a load is queued and cleared by either callback or by notifyLoadSkipped.
 * Because the executor has one thread, cache clearing and loads run strictly in the order they
 * were queued.
 */
package com.zaltatro.common.skinpro.engine;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.skinpro.config.SkinPaths;
import com.zaltatro.common.skinpro.config.SkinPrefs;
import com.zaltatro.common.skinpro.entity.SkinConfig;
import com.zaltatro.common.skinpro.entity.SkinLoaderTask;
import com.zaltatro.common.skinpro.utils.SkinFileFilter;
import com.zaltatro.common.utils.CursorUtils;
import com.zaltatro.common.utils.FileUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class SkinManager {
    /**
     * Guards the listener list only; config and the executor are not covered by it.
     */
    private Object lock = new Object();
    private Context context;
    private SkinConfig config;
    private SkinLoaderTask loaderTask;
    private ArrayList<SkinChangeListener> listeners = new ArrayList<SkinChangeListener>();

    private ExecutorService executor;

    /**
     * Static and volatile so any thread can poll whether a load is pending, across all instances.
     */
    public static volatile boolean loading = false;

    public SkinManager(Context context) {
        this.context = context;
        executor = Executors.newSingleThreadExecutor();
        this.config = new SkinConfig();
        Resources res = context.getResources();
        // Skin files are extracted below the app's private files directory, under "/skin/".
        config.setRootDir(context.getFilesDir().getPath());
        config.setConfiguration(res.getConfiguration());
        config.setMetrics(res.getDisplayMetrics());
        // The listener travels inside config so the task can report without a reference to this
        // manager.
        config.setListener(loadCallback);
        loaderTask = new SkinLoaderTask(config);
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            executor.shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            super.finalize();
        }
    }

    /**
     * The task reads config when it runs, not when it is queued, so a second call before the first
     * run starts changes what both runs load.
     */
    public void loadSkin(String abspath, boolean custom, boolean forceRefresh) {
        config.setSkinPath(abspath);
        config.setCustom(custom);
        config.setForceRefresh(forceRefresh);
        loading = true;
        executor.execute(loaderTask);
    }

    /** A load that was asked for and not queued: nothing is loading any more. */
    public void notifyLoadSkipped() {
        loading = false;
    }

    public void shutdown() {
        executor.shutdown();
    }

    public void clearSkinCache() {
        // Skipped after shutdown, where execute would be rejected; otherwise the deletion runs
        // after any load already queued.
        if (executor != null && !executor.isShutdown()) {
            executor.execute(new Runnable() {

                @Override
                public void run() {

                    FileUtils.deleteFiles(SkinPaths.CUSTOM_DIR, "", new SkinFileFilter());

                    FileUtils.deleteDir(config.getRootDir() + "/skin/");
                }
            });
        }
    }

    public void addListener(SkinChangeListener listener) {
        synchronized (lock) {
            // Null and duplicate listeners are ignored, so each is notified at most once per
            // result.
            if (null != listener && !listeners.contains(listener))
                listeners.add(listener);
        }
    }

    public void removeListener(SkinChangeListener listener) {
        synchronized (lock) {
            if (listeners.contains(listener)) {
                listeners.remove(listener);
            }
        }
    }

    private SkinLoaderTask.SkinLoadListener loadCallback = new SkinLoaderTask.SkinLoadListener() {

        @Override
        public void onSkinLoaded(Resources res, String skinPath) {

            // Cleared first, so listeners already see no load pending when they are called.
            loading = false;

            // 更新换肤名字
            String skinName = skinPath.replace(SkinPaths.ROOT_DIR, "");
            // The name is the skin path with ROOT_DIR removed, so ROOT_DIR + "abc/x.ks" becomes
            // "abc/x.ks"; it is saved even when empty.
            SkinPrefs.setSkinName(skinName);

            // Custom skins and "defalut_skin" get fixed display names; any other non-empty name
            // takes the title from the JSON in ROOT_DIR/<code>/.info, storing an empty name when
            // title is absent and leaving the stored name unchanged when the file is missing,
            // empty or not valid JSON.
            if (skinName.startsWith(".custom/")) {

                CommonSettingPrefs.getInstance().setUsedSkinName("自定义皮肤");

            } else if (!TextUtils.isEmpty(skinName)) {

                if (skinName.equals("defalut_skin")) {

                    CommonSettingPrefs.getInstance().setUsedSkinName("经典蓝");

                } else {

                    String skinCode = SkinPrefs.resolveSkinCode(skinName);
                    String skinInfo = SkinPaths.ROOT_DIR + skinCode + "/.info";
                    String skinName2 = "";
                    if (FileUtils.exists(skinInfo)) {

                        BufferedReader reader = null;
                        StringBuilder sb = new StringBuilder();
                        try {
                            reader = new BufferedReader(new InputStreamReader(new FileInputStream(skinInfo)));
                            String line = null;
                            // Lines are joined without separators, which keeps valid JSON valid
                            // since line breaks there are only whitespace.
                            while ((line = reader.readLine()) != null) {
                                sb.append(line);
                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            CursorUtils.closeQuietly(reader);
                        }

                        if (!TextUtils.isEmpty(sb.toString())) {

                            try {
                                JSONObject json = new JSONObject(sb.toString());
                                skinName2 = json.optString("title", "");
                                CommonSettingPrefs.getInstance().setUsedSkinName(skinName2);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

            // Listeners are called while the lock is held and the list is iterated directly, so a
            // listener must not add or remove listeners from inside a callback.
            synchronized (lock) {
                for (SkinChangeListener listener : listeners) {
                    listener.onSkinLoaded(res, skinPath);
                }
            }
        }

        @Override
        public void onSkinFailed(String skinPath) {

            loading = false;

            synchronized (lock) {
                for (SkinChangeListener listener : listeners) {
                    listener.onSkinFailed(skinPath);
                }
            }
        }

    };

    /**
     * Both methods are called on the executor thread, not the caller of loadSkin.
     */
    public interface SkinChangeListener {

        public void onSkinLoaded(Resources res, String skinPath);

        public void onSkinFailed(String skinPath);
    }
}
