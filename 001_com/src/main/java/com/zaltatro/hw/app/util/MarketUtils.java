package com.zaltatro.hw.app.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.SecretAccess;
import com.zaltatro.common.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class MarketUtils {

    /**
     * 跳转至应用市场详情页面
     */
    public static void openMarketDetail(Context context, String packageName) {
        try {
            // On the matching brand the URI gains a th_name query parameter and the intent is
            // pinned to that brand's store package. The brand check is a case-sensitive substring
            // test on DisplayUtils.getBrand().
            Uri uri = Uri.parse("market://details?id=" + packageName);
            if (DisplayUtils.getBrand().contains("vivo")) {//vivo跳转加入&th_name=need_comment
                uri = Uri.parse("market://details?id=" + packageName + "&th_name=need_comment");
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (DisplayUtils.getBrand().contains("vivo")) {//vivo跳转启动对应包名的应用市场app
                intent.setPackage("com.bbk.appstore");
            }
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a non-Activity context such as
            // the application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException anf) {
            ToastUtils.showToast(context, "您的系统中没有安装应用市场");
            anf.printStackTrace();
        }
    }

    /**
     * Returns the names of packages whose FLAG_SYSTEM bit is clear. A null context, or a null or
     * empty package list, yields an empty list.
     */
    public static ArrayList<String> getUserInstalledPackages(Context context) {
        ArrayList<String> localPackages = new ArrayList<String>();
        if (context == null) {
            return localPackages;
        }
        List<PackageInfo> installedPackages = SecretAccess.getInstalledPackages(0);
        if (installedPackages == null || installedPackages.size() == 0) {
            return localPackages;
        }
        int size = installedPackages.size();
        for (int i = 0; i < size; i++) {
            try {
                PackageInfo packageInfo = installedPackages.get(i);
                //非系统应用
                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    String packageName = packageInfo.applicationInfo.packageName;
                    if (!TextUtils.isEmpty(packageName)) {
                        localPackages.add(packageName);
                    }
                }
            } catch (Exception e) {
                // An exception on one entry is logged and skipped, so the remaining packages are
                // still collected.
                e.printStackTrace();
            }
        }
        return localPackages;
    }

    /**
     * 跳转至应用市场
     *
     * @param packageName 需要在应用市场中打开的应用包名
     * @param marketPackageName 应用市场包名
     */
    public static void openMarketApp(Context context, String packageName, String marketPackageName) {
        try {
            // An empty package name returns without opening anything and without the fallback.
            if (TextUtils.isEmpty(packageName)) {
                return;
            }
            Uri uri = Uri.parse("market://details?id=" + packageName);
            // An exact match on that store package adds the same query parameter openMarketDetail
            // adds for its brand.
            if("com.bbk.appstore".equals(marketPackageName)){//适配vivo
                uri = Uri.parse("market://details?id=" + packageName + "&th_name=need_comment");
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // With no market package the intent is left to any handler of market URIs.
            if (!TextUtils.isEmpty(marketPackageName)) {
                intent.setPackage(marketPackageName);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            // Any launch failure, including a target store that is not installed, retries through
            // openMarketDetail, which itself handles a missing store.
            if (DebugLog.debug) {
                DebugLog.log("MarketUtils", "启动第三方应用市场失败");
            }
            MarketUtils.openMarketDetail(context, packageName);
            e.printStackTrace();
        }
    }


    /**
     * Unlisted ids yield the string "other", so the result is never null.
     */
    public static String getMarketPackageName(int id) {
        String marketPackageName = null;
        switch (id) {
            case 56:
                marketPackageName = "com.huawei.appmarket";//华为
                break;
            case 46:
                marketPackageName = "com.oppo.market";//oppo
                break;
            case 130:
                marketPackageName = "com.xiaomi.market";//小米
                break;
            case 238:
                marketPackageName = "com.bbk.appstore";//vivo
                break;
            case 47:
                marketPackageName = "com.meizu.mstore";//魅族
                break;
            case 27:
                marketPackageName = "com.tencent.android.qqdownloader";//应用宝
                break;
            case 7:
                marketPackageName = "cn.goapk.market";//安智
                break;
            case 15:
                marketPackageName = "com.qihoo.appstore";//360
                break;
            default:
                marketPackageName = null;
                break;
        }
        return marketPackageName == null ? "other" : marketPackageName;
    }
}
