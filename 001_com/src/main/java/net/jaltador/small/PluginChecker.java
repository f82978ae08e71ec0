/*
 * Tells whether plugin code and plugin resources can be used and, in the foreground process,
 * reports failures as APM event 40211. checkAll runs the code check first, then the resource check
 * on the application's resources. injectAssets points a Resources object at the plugin
 * AssetManager through reflection. When neither reflective write succeeds, it sets a static flag;
 * the next failed resource check in the foreground adds that flag to its report and then clears
 * it.
 */
package net.jaltador.small;

import android.content.res.AssetManager;
import android.content.res.Resources;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.apm.auto.ApmModel;
import com.zaltatro.common.utils.DebugLog;
import com.tencent.tinker.loader.shareutil.ShareReflectUtil;

import java.lang.reflect.Field;

import net.jaltador.small.util.BundleStore;
import net.jaltador.small.util.PluginLoaderHelper;

//判断插件是否可用的工具类
public class PluginChecker {

    /**
     * Each flag marks a resource error seen since the last report. checkResourcesAvailable adds a
     * business param for it and resets it to false, so one flagged error appears in at most one
     * report.
     */
    private static boolean firstResourceErrorReported;
    private static boolean secondResourceErrorReported;
    static boolean resourcesChecked = false;

    //检测当前资源是否可用
    public static boolean checkResources(Resources res) {
        boolean ret = true;

        // look up a layout that only exists in the plugin resources
        try {
            // Any exception from this lookup, such as Resources.NotFoundException when the id
            // cannot be resolved through res, makes the check fail.
            res.getLayout(2114125826);
            DebugLog.print("plugin", "can  find plugin resource");
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.print("plugin", "can't find plugin resource");
            ret = false;
        }

        return ret;
    }

    /**
     * 检查所有可用性.
     */
    public static void checkAll() {
        checkDexAvailable();
        checkResourcesAvailable(KGCommonApplication.getContext().getResources());
    }

    //检测插件资源是否可用，并上报结果
    public static boolean checkResourcesAvailable(Resources res) {
        boolean available = PluginChecker.checkResources(res);
        //如果不是前台进程就不用管了
        if (!KGCommonApplication.isForeProcess())
            return available;
        if (available == false) {
            DebugLog.print("plugin", "插件资源无法使用");
            // begin and finish bracket the params, and the flag params are added before
            // HookResourceErrorAtAll, which every failure report carries.
            ApmModel.create().begin("40211");
            if (firstResourceErrorReported) {
                ApmModel.create().addBusinessParam("40211", "HookResourceErrorAtFirst", "false");
                firstResourceErrorReported = false;
            }
            if (secondResourceErrorReported) {
                ApmModel.create().addBusinessParam("40211", "HookResourceErrorAtSecond", "false");
                secondResourceErrorReported = false;
            }
            ApmModel.create().addBusinessParam("40211", "HookResourceErrorAtAll", "false");

            ApmModel.create().finish("40211");

        } else {
            DebugLog.print("plugin", "插件资源可以使用");
        }
        return available;
    }

    public static boolean checkDexAvailable() {
        boolean available = checkBundlesInstalled();
        //如果不是前台进程就不用管了
        if (!KGCommonApplication.isForeProcess())
            return available;
        if (available == false) {
            DebugLog.print("plugin", "插件代码无法使用");
            ApmModel.create().begin("40211");
            ApmModel.create().addBusinessParam("40211", "HookDexErrorAtAll", "false");

            ApmModel.create().finish("40211");

        } else {
            DebugLog.print("plugin", "插件代码可以使用");
        }
        return available;
    }

    private static boolean checkBundlesInstalled() {
        boolean ret = true;
        AppBundle[] bundlesToCheck = new AppBundle[] {
                AppBundle.ANDROIDFANXINGMEDIA,
                AppBundle.ANDROIDFANXING,
                AppBundle.ANDROIDKTV,
                AppBundle.MODULEGAME,
                AppBundle.ANDROIDKUQUN,
        };

        // Stops at the first installed bundle, so the result is true when any one of the five is
        // installed and false only when none is.
        for (AppBundle bundle : bundlesToCheck) {
            ret = BundleStore.getInstance(KGCommonApplication.getContext())
                    .isInstalled(bundle);
            if (ret) break;
        }

        return ret;
    }



    public static void flagSecondResourceError() {
        try {
            if (!KGCommonApplication.isForeProcess())
                return;
            secondResourceErrorReported = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void injectAssets(Resources res) {

        AssetManager raw = KGCommonApplication.getContext().getAssets();
        // Uses the plugin loader's AssetManager when one exists; otherwise res is pointed back at
        // the application's own assets.
        AssetManager inject = (PluginLoaderHelper.getAssetManager() != null ?   PluginLoaderHelper.getAssetManager() : raw);
        boolean flag = false;
        try {
            // Writes whichever of the two field layouts the running platform has: mAssets directly
            // on Resources, or mAssets on the ResourcesImpl that Resources holds. A failure of
            // either write is caught, and flag records whether at least one succeeded.
            Field assetsField = Resources.class.getDeclaredField("mAssets");
            assetsField.setAccessible(true);
            assetsField.set(res, inject);
            flag = true;
        } catch (Throwable e) {
        }

        // also replace the assets held by the ResourcesImpl of these resources
        try {
            Field resourcesImplField = Resources.class.getDeclaredField("mResourcesImpl");
            resourcesImplField.setAccessible(true);
            Object resourcesImpl = resourcesImplField.get(res);
            Field mAssetsField = ShareReflectUtil.findField(resourcesImpl, "mAssets");
            mAssetsField.setAccessible(true);
            mAssetsField.set(resourcesImpl, inject);
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!flag) {
            flagSecondResourceError();
        }
    }


}
