/*
 * Loads a skin package into a Resources object on a background thread and reports success or
 * failure through the listener stored in SkinConfig. run first syncs custom-skin files with the
 * app's skin version, then copies the ".ks" package into rootDir/skin/ and opens it through a
 * reflectively built AssetManager. The skin's own version string is compared with the current one:
 * an unknown version or a null Resources fails, a lower one may start a package update and reload,
 * and anything else succeeds. Each run calls the listener at most once, and calls none when a
 * lower-version reload has been started.
 */
package com.zaltatro.common.skinpro.entity;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.text.TextUtils;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.skinpro.config.SkinPaths;
import com.zaltatro.common.skinpro.config.SkinPrefs;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.common.skinpro.utils.SkinFileFilter;
import com.zaltatro.common.skinpro.utils.SkinFileHelper;
import com.zaltatro.common.skinpro.utils.SkinVerChecker;
import com.zaltatro.common.utils.CacheManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils;

import org.json.JSONObject;

public class SkinLoaderTask implements Runnable {

    private SkinConfig config;

    public SkinLoaderTask(SkinConfig config) {
        this.config = config;
    }

    @Override
    public void run() {

        // Runs before loading so a stale custom copy is replaced before the package is opened.
        checkCustomSkin(config);

        Resources res = loadSkinResources(config);
        String curVerCode;
        if (res != null) {
            String verCode = readSkinVersion(res);

            if (!TextUtils.isEmpty(verCode)) {
                SkinVersion ver = new SkinVersion(verCode);

                curVerCode = SkinVerChecker.getInstance().compareWithCurrent(ver);
            } else {
                // A skin with no version string is treated as matching the current version and
                // loads normally.
                curVerCode = "EQUAL";
            }

            if ("UNKNOWN".equals(curVerCode)) {

                // Deleting the extracted directory forces a fresh copy of the package on the next
                // load.
                FileUtils.deleteDir(config.getRootDir() + "/skin/");
                config.getListener().onSkinFailed(config.getSkinPath());
                return;
            }

            if ("MAX_LOWER".equals(curVerCode)) {

                // When this starts a reload, this run ends without reporting and leaves the
                // outcome to that reload.
                boolean handled = handleLowerVersion();
                if (handled) {
                    return;
                }

                // A lower-version VIP skin also clears the stored VIP skin name before failing.
                boolean isVipSkin = readVipFlag(res);
                if (isVipSkin) {
                    CommonSettingPrefs.getInstance().setUsedVipSkinName("");
                }

                FileUtils.deleteDir(config.getRootDir() + "/skin/");
                // The flag is set on lower-version failure and cleared on every success, so it
                // reflects the last completed load.
                CommonSettingPrefs.getInstance().setShowSkinUpdateDialog(true);
                config.getListener().onSkinFailed(config.getSkinPath());

            } else {
                CommonSettingPrefs.getInstance().setShowSkinUpdateDialog(false);
                config.getListener().onSkinLoaded(res, config.getSkinPath());
            }
        } else {
            config.getListener().onSkinFailed(config.getSkinPath());
        }
    }

    /**
     * Only a non-custom, force-refresh load qualifies, and forceRefresh is cleared first so the
     * reload started here cannot pass this branch again. The text at the skin path is parsed as an
     * int: "3" gives 3, unparsable text keeps 0, and both pass the > -1 test, while "-1" skips
     * everything. If the package update succeeds the extracted directory is removed, the same path
     * is handed to SkinManager.getInstance().loadSkin and true is returned; otherwise only the
     * mode is recorded and false lets run report failure.
     */
    private boolean handleLowerVersion() {

        if (!config.isCustom() && config.isForceRefresh()) {

            config.setForceRefresh(false);

            String code = FileUtils.readText(config.getSkinPath());
            int skinMode = 0;
            try {
                skinMode = Integer.parseInt(code);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            if (skinMode > -1) {

                if (SkinFileHelper.updateSkinPackage(skinMode)) {

                    // 删除目录
                    FileUtils.deleteDir(config.getRootDir() + "/skin/");

                    SkinManager.getInstance().loadSkin(config.getSkinPath());

                    return true;

                } else {

                    SkinManager.getInstance().setSkinMode(skinMode);
                }
            }
        }

        return false;
    }

    /**
     * For custom skins, a version left in CacheManager under "custom_version_path" is first moved
     * into CommonSettingPrefs when the prefs hold none, then compared with the app's skin_version
     * string. A mismatch records the new version, clears the custom directory, copies the custom
     * skin again and removes the extracted directory. A match does the clearing only on force
     * refresh, and recopies whenever the skin file is missing. Non-custom force refreshes clear
     * both places without copying.
     */
    private void checkCustomSkin(SkinConfig config) {

        if (config.isCustom()) {

            String cacheVersion = CacheManager.getInstance(KGCommonApplication.getContext()).getString("custom_version_path");
            String oldVersion = CommonSettingPrefs.getInstance().getSkinCustomVersion();

            if (TextUtils.isEmpty(oldVersion) && !TextUtils.isEmpty(cacheVersion)) {
                // The cache entry is emptied so this migration happens only once.
                CacheManager.getInstance(KGCommonApplication.getContext()).putString("custom_version_path", "");
                CommonSettingPrefs.getInstance().setSkinCustomVersion(cacheVersion);
                oldVersion = cacheVersion;
            }
            DebugLog.info("devlog SkinLoaderTask", "checkFileForCustom :\ncacheVersion:" + cacheVersion + "\noldVersion:" + oldVersion);

            String curVersion = KGCommonApplication.getContext().getResources().getString(ResourceIds.StringRes2.skin_version);
            boolean eqVersion = curVersion.equals(oldVersion);
            if (!eqVersion) {

                CommonSettingPrefs.getInstance().setSkinCustomVersion(curVersion);
                FileUtils.deleteFiles(SkinPaths.CUSTOM_DIR, config.getSkinPath(), new SkinFileFilter());
                SkinFileHelper.copyCustomSkin(config.getSkinPath());
                FileUtils.deleteDir(this.config.getRootDir() + "/skin/");

            } else {

                if (this.config.isForceRefresh()) {
                    FileUtils.deleteFiles(SkinPaths.CUSTOM_DIR, "", new SkinFileFilter());

                    SkinFileHelper.copyCustomSkin(config.getSkinPath());

                    FileUtils.deleteFiles(this.config.getRootDir() + "/skin/", "", new SkinFileFilter());
                }

                if (!FileUtils.exists(config.getSkinPath())) {
                    SkinFileHelper.copyCustomSkin(config.getSkinPath());
                }
            }
        } else {

            if (config.isForceRefresh()) {

                FileUtils.deleteFiles(SkinPaths.CUSTOM_DIR, config.getSkinPath(), new SkinFileFilter());

                FileUtils.deleteDir(this.config.getRootDir() + "/skin/");
            }
        }
    }

    /**
     * getIdentifier returns 0 when the string is absent and getString(0) throws NotFoundException,
     * so a skin without skin_version yields "" and run treats it as current.
     */
    public String readSkinVersion(Resources skinResource) {
        if (skinResource != null) {
            final int id = skinResource.getIdentifier("skin_version", "string", "com.zaltatro.android.skin");
            try {
                return skinResource.getString(id);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
                return "";
            }
        }
        return "";
    }

    /**
     * 判断是否vip换肤
     */
    public boolean readVipFlag(Resources skinResource) {
        // Same lookup as readSkinVersion for the bool skin_vip_flag; an absent flag means false.
        if (skinResource != null) {
            final int id = skinResource.getIdentifier("skin_vip_flag", "bool", "com.zaltatro.android.skin");
            try {
                return skinResource.getBoolean(id);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }


    /**
     * Returns null, which run reports as failure, when the path is empty or not ".ks", when a
     * custom skin lacks either background image, when the copy into rootDir/skin/ fails, or when
     * the AssetManager cannot be built.
     */
    protected Resources loadSkinResources(SkinConfig config) {
        Resources resources = null;
        AssetManager assetManager;
        long start = System.currentTimeMillis();
        String skinPackagePath = config.getSkinPath();
        if (!TextUtils.isEmpty(skinPackagePath) && skinPackagePath.endsWith(".ks")) {
            String skinTmpDir = config.getRootDir() + "/skin/";
            if (config.isCustom()) {
                String mainBg = skinTmpDir + "main_bg.jpg";
                String menuBg = skinTmpDir + "menu_bg.jpg";
                String main_bg_origin = skinTmpDir + "main_bg_origin.jpg";

                copyBackgroundImages(mainBg, menuBg, main_bg_origin);

                if (!FileUtils.exists(mainBg) || !FileUtils.exists(menuBg)) {
                    return resources;
                }
            }

            // An existing copy is reused, so a changed package with the same file name needs the
            // directory cleared first, as the version checks do.
            String skinFilePath = skinTmpDir + FileUtils.getFileName(skinPackagePath);
            if (!FileUtils.exists(skinFilePath)) {
                FileUtils.copyFile(skinPackagePath, skinFilePath);
                if (!FileUtils.exists(skinFilePath)) {
                    return resources;
                }
            }

            if (DebugLog.enabled) {
                DebugLog.debug("SkinEngine", "SkinLoader skin file path@" + skinFilePath);
            }

            try {
                // The AssetManager constructor and addAssetPath are hidden from the public SDK, so
                // both are reached by reflection.
                assetManager = AssetManager.class.newInstance();
                AssetManager.class.getMethod("addAssetPath", String.class).invoke(assetManager, skinFilePath);
            } catch (Exception e) {
                e.printStackTrace();
                return resources;
            }

            // Reusing the host's metrics and configuration makes the skin's qualified resources
            // resolve as the app's own would.
            resources = new Resources(assetManager, this.config.getMetrics(), config.getConfiguration());

            FileUtils.deleteFiles(skinTmpDir, skinFilePath, new SkinFileFilter());

            long len = System.currentTimeMillis() - start;
            if (DebugLog.enabled) {
                DebugLog.debug("SkinEngine", "SkinLoader loadSkin used time@" + len);
            }
        }

        return resources;
    }

    /**
     * Copies the main and menu backgrounds from the custom skin path only when missing. The origin
     * image is built only when absent: the info JSON comes from prefs, or else from
     * CUSTOM_INFO_FILE read as UTF-8, and when its skin_app_code is 8862 or less the origin source
     * is replaced by a copy of the main background. A missing skin_app_code reads as 0 and takes
     * that branch; empty or invalid JSON throws, is caught and skips it. Either way the origin
     * source is then copied into the temp directory.
     */
    private void copyBackgroundImages(String mainBg, String menuBg, String mainBgOrigin) {

        String customSkinPath = SkinPrefs.getCustomSkinPath();

        String main_bg_src = customSkinPath + "main_bg.jpg";
        String menu_bg_src = customSkinPath + "menu_bg.jpg";
        String main_bg_origin_src = customSkinPath + "main_bg_origin.jpg";

        if (!FileUtils.exists(mainBg)) {
            FileUtils.copyFile(main_bg_src, mainBg);
        }
        if (!FileUtils.exists(menuBg)) {
            FileUtils.copyFile(menu_bg_src, menuBg);
        }

        if (!FileUtils.exists(mainBgOrigin)) {

            try {
                String curInfo = SkinPrefs.getCustomSkinInfo();
                if (TextUtils.isEmpty(curInfo)) {

                    String text = "";
                    byte[] content = FileUtils.readBytes(SkinPaths.CUSTOM_INFO_FILE);
                    if (content != null)
                        text = new String(content, "UTF-8");

                    if (!TextUtils.isEmpty(text)) {
                        curInfo = text;
                    }
                }

                JSONObject json = new JSONObject(curInfo);
                int code = json.optInt("skin_app_code");
                if (code <= 8862) {

                    if (FileUtils.exists(main_bg_origin_src)) {
                        FileUtils.deleteDir(main_bg_origin_src);
                    }
                    FileUtils.copyFile(main_bg_src, main_bg_origin_src);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            FileUtils.copyFile(main_bg_origin_src, mainBgOrigin);
        }
    }

    /**
     * Implemented by SkinManager's callback; each run ends in at most one of these calls.
     */
    public interface SkinLoadListener {
        public void onSkinLoaded(Resources res, String skinPath);

        public void onSkinFailed(String skinPath);
    }


}
