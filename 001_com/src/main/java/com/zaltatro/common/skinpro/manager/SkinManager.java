/*
 * Singleton front end that keeps track of the active skin and forwards loads to a lazily created
 * engine-package SkinManager, with SkinEngine holding the default and skin Resources. initialize
 * sets the default resources and background rectangle, reads the saved skin name from SkinPrefs,
 * registers engineListener and loads that skin. loadSkin handles an empty path by restoring the
 * built-in skin and skips a repeat load of the current non-APK skin; any other path goes to the
 * engine. The engine reports back through engineListener, which installs the resources, broadcasts
 * the change and records the name. setContext must come first, because ensureEngine, initialize
 * and restoreDefaultSkin use the context.
 */
package com.zaltatro.common.skinpro.manager;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.skinpro.config.SkinPaths;
import com.zaltatro.common.skinpro.config.SkinPrefs;
import com.zaltatro.common.skinpro.entity.SkinDrawableKey;
import com.zaltatro.common.skinpro.entity.SkinPage;
import com.zaltatro.common.skinpro.utils.SkinVerChecker;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ImageUtil;

import android.content.Intent;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SkinManager{

    private Context context;
    private com.zaltatro.common.skinpro.engine.SkinManager engine;

    /**
     * Path of the skin in use; "defalut_skin" marks the built-in skin and is what
     * restoreDefaultSkin writes here and to prefs.
     */
    private String currentSkin = "defalut_skin";

    /**
     * Starts at Integer.MIN_VALUE until setSkinMode is called; within this class only getSkinMode
     * reads it.
     */
    private int skinMode = Integer.MIN_VALUE;

    private SkinManager() {}

    /**
     * The holder class is initialized on the first getInstance call, so INSTANCE is built once,
     * lazily, with class-initialization thread safety.
     */
    private static class SingletonHolder {
        private static final SkinManager INSTANCE = new SkinManager();
    }

    public static SkinManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void initialize() {
        // The status bar height is taken off the screen height so the rectangle covers the area
        // below the bar; from KitKat on it is 0, so a 1080x1920 screen gives a full 1080x1920
        // rectangle.
        int statusBarHeight = getStatusBarHeight();
        int[] sreenDimen = DisplayUtils.getScreenSize(context);
        SkinEngine.getInstance().setDefaultResources(context.getResources());
        SkinEngine.getInstance().setBgRect(0, 0, sreenDimen[0], sreenDimen[1] - statusBarHeight);
        SkinVerChecker.getInstance().setCurrentVersion(SkinPrefs.getSkinVersion());

        String skinLastUsed = SkinPrefs.getSkinName();

        // Stored names without the custom prefix are relative to ROOT_DIR, so only custom skins
        // keep their stored name as is.
        if (!skinLastUsed.startsWith(SkinPaths.APK_SKIN_PREFIX)) {
            skinLastUsed = SkinPaths.ROOT_DIR + skinLastUsed;
        }

        // The engine must exist and engineListener must be registered before loadSkin, or the
        // result of this first load would not reach this class.
        ensureEngine();
        addListener(engineListener);
        loadSkin(skinLastUsed, false, DisplayUtils.isBroadcastLongTime(KGCommonApplication.getContext()));
    }

    private int getStatusBarHeight() {
        int statusBarHeight = 0;
        // Only below KitKat is the height queried; an exception is printed and leaves 0.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            try {
                statusBarHeight = DisplayUtils.getStatusBarHeight(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return statusBarHeight;
    }

    public void addListener(com.zaltatro.common.skinpro.engine.SkinManager.SkinChangeListener listener) {
        ensureEngine();
        engine.addListener(listener);
    }

    public void removeListener(com.zaltatro.common.skinpro.engine.SkinManager.SkinChangeListener listener) {
        ensureEngine();
        engine.removeListener(listener);
    }

    public void loadSkin(String skinPath) {
        loadSkin(skinPath, false);
    }

    public void loadSkin(String skinPath, boolean ignoreCache) {
        loadSkin(skinPath, ignoreCache, false);
    }

    /**
     * Empty path restores the default; the current path with ignoreCache false and no APK prefix
     * is skipped; everything else is loaded by the engine.
     */
    public void loadSkin(String skinPath, boolean ignoreCache, boolean broadcastLongTime) {

        ensureEngine();

        if (DebugLog.enabled) {
            DebugLog.e("SkinEngine", "SkinManager load skin path@" + skinPath);
        }

        //恢复默认皮肤
        if (TextUtils.isEmpty(skinPath)) {
            // With broadcastLongTime set, the engine is told no load happened before the default
            // is restored.
            if (broadcastLongTime){
                engine.notifyLoadSkipped();
            }
            restoreDefaultSkin();
            return;
        }

        //使用当前皮肤
        boolean useApk = skinPath.startsWith(SkinPaths.APK_SKIN_PREFIX);
        // Example: if the current skin is ROOT_DIR + "blue", loading it again returns here, but
        // ignoreCache true or an APK-prefixed path always reaches the engine.
        if (getCurrentSkin().equals(skinPath) && !ignoreCache && !useApk) {
            if(DebugLog.enabled){
                DebugLog.e("SkinEngine", "Is using now, skin path@" + skinPath);
            }

            if (broadcastLongTime){
                engine.notifyLoadSkipped();
            }
            return;
        }
        //手动加载皮肤，可忽略缓存
        engine.loadSkin(skinPath, useApk, broadcastLongTime);
    }

    /**
     * Created once with whatever context is set at the first call; later setContext calls do not
     * replace it.
     */
    private void ensureEngine() {
        if (engine == null) {
            engine = new com.zaltatro.common.skinpro.engine.SkinManager(context);
        }
    }

    /**
     * Used both for an empty path and on load failure; clearing the skin resources makes
     * SkinEngine fall back to the defaults set just before.
     */
    private void restoreDefaultSkin() {
        setCurrentSkin("defalut_skin");
        SkinPrefs.setSkinName("defalut_skin");
        SkinEngine.getInstance().setDefaultResources(context.getResources());
        SkinEngine.getInstance().setSkinResources((Resources) null);
        cacheDialogBackground("defalut_skin");
        broadcastSkinChanged();
    }

    private void refreshMainSkins() {
        // When preloading is on, the main and menu backgrounds are requested so they are built
        // ahead of use; the returned drawables are discarded.
        if (SkinPrefs.isPreloadEnabled()) {
            SkinEngine.getInstance().getPageBackground(SkinPage.MAIN);
            SkinEngine.getInstance().getPageBackground(SkinPage.MENU);
        }
    }

    /**
     * Saves the skin's colors on an io thread, takes the dialog page background bitmap on the main
     * thread, then writes it as a JPEG to DIALOG_IMAGE on an io thread; an error at any stage ends
     * the chain and is printed only in debug builds.
     */
    private void cacheDialogBackground(final String currentSkin) {
        Observable.just(currentSkin)
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, String>() {
                    @Override
                    public String call(String currentSkin) {
                        com.zaltatro.common.skinpro.engine2.SkinColorCache.getInstance().saveSkinColors(currentSkin);
                        return currentSkin;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<String, Bitmap>() {
                    @Override
                    public Bitmap call(String s) {
                        // An exception here, such as a null background, is passed to the error
                        // action rather than thrown.
                        return SkinEngine.getInstance().getPageBackground(SkinPage.DIALOG).getBitmap();
                    }
                })
                .observeOn(Schedulers.io())
                .subscribe(new Action1<Bitmap>() {
                    @Override
                    public void call(Bitmap bitmap) {
                        ImageUtil.saveBitmap(bitmap, SkinPaths.DIALOG_IMAGE, Bitmap.CompressFormat.JPEG);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (DebugLog.isDebugEnabled()) {
                            throwable.printStackTrace();
                        }
                    }
                });

    }

    private void broadcastSkinChanged() {
        BroadcastUtils.send(new Intent("action.com.kugou.android.skin.changed"));
    }

    public String getCurrentSkin() {
        return currentSkin;
    }

    public void setCurrentSkin(String currentSkin) {
        this.currentSkin = currentSkin;
    }

    public void release() {
        // Nothing happens if no engine was ever created.
        if (engine != null) engine.shutdown();
    }

    /** The current skin's drawable the key names. */
    public Drawable getDrawable(SkinDrawableKey key) {
        return SkinEngine.getInstance().getPageBackground(key.getPage());
    }

    /** The main page's skin background. */
    public Drawable getPrimaryDrawable() {
        return SkinEngine.getInstance().getPageBackground(SkinPage.MAIN);
    }

    /** The menu page's skin background. */
    public Drawable getSecondaryDrawable() {
        return SkinEngine.getInstance().getPageBackground(SkinPage.MENU);
    }

    public int getSkinMode() {
        return skinMode;
    }

    public void setSkinMode(int skinMode) {
        this.skinMode = skinMode;
    }

    /**
     * On success the resources are installed and preloaded before the broadcast goes out; the name
     * is recorded afterwards, and the dialog background is cached last.
     */
    private com.zaltatro.common.skinpro.engine.SkinManager.SkinChangeListener engineListener = new com.zaltatro.common.skinpro.engine.SkinManager.SkinChangeListener() {
        @Override
        public void onSkinLoaded(Resources resources, String name) {
            SkinEngine.getInstance().setSkinResources(resources);
            refreshMainSkins();
            broadcastSkinChanged();
            setCurrentSkin(name);
            cacheDialogBackground(name);

        }

        @Override
        public void onSkinFailed(String name) {
            // A failed load falls back to the built-in skin, which also stores "defalut_skin" as
            // the saved skin name.
            restoreDefaultSkin();
        }
    };
}
