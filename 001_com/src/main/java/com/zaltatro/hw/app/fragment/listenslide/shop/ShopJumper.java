/*
 * Decides whether a product link belongs to one of two shop apps and opens it in that app. The
 * is...Product checks need a matching link and the app's package installed. A link matches by URL
 * prefix or by a type string. The open methods turn the link into an app URI through
 * ShopUrlBuilder and send an ACTION_VIEW intent in a new task. If starting the activity throws,
 * the error is printed instead of passed on.
 */
package com.zaltatro.hw.app.fragment.listenslide.shop;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.tencent.qmethod.pandoraex.monitor.InstalledAppListMonitor;

public class ShopJumper {
    public static void openTaobaoLink(Context context,String link) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        String url = ShopUrlBuilder.buildTaobaoUrl(link);
        intent.setData(Uri.parse(url));
        // FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try{
            context.startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void openJdLink(Context context,String link){

        // The builder returns null when no product id can be read from the link, and then nothing
        // is launched.
        String url = ShopUrlBuilder.buildJdUrl(link);
        if (url == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.parse(url);
        intent.setData(uri);
        try{
            context.startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }

    }


    public static boolean isTaobaoProduct(String productUrl,String key){
        // The && short-circuits, so the package lookup runs only after the link has matched.
        return isTaobaoUrl(productUrl,key)&&isTaobaoInstalled();
    }

    public static boolean isJdProduct(String productUrl,String key){
        return isJdUrl(productUrl,key)&&isJdInstalled();
    }

    /**
     * Matches on the mobile product prefix or, for any non-empty link, on a type equal to
     * "jingdong" ignoring case. A null or empty link is always false, whatever the type.
     */
    private static boolean isJdUrl(String articleUrl,String type){

        if (!TextUtils.isEmpty(articleUrl)){
            if (articleUrl.startsWith("https://item.m.jd.com/product/")){
                return true;
            }
            if (type!=null){
                if ("jingdong".equalsIgnoreCase(type)){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Matches either of two item-page prefixes, or a type equal to "taobao" ignoring case. As with
     * isJdUrl, a null or empty link is false.
     */
    private static boolean isTaobaoUrl(String articleUrl,String type){
        if (!TextUtils.isEmpty(articleUrl)){
            if (articleUrl.startsWith("https://item.taobao.com/item.htm")){
                return true;
            }

            if (articleUrl.startsWith("https://detail.tmall.com/item.htm?")){
                return true;
            }

            if (type!=null){
                if ("taobao".equalsIgnoreCase(type)){
                    return true;
                }
            }
        }
        return false;
    }


    private static boolean isTaobaoInstalled() {
        final String packageName = "com.taobao.taobao";
        return isAppInstalled(packageName);
    }

    private static boolean isJdInstalled() {
        final String packageName = "com.jingdong.app.mall";
        return isAppInstalled(packageName);
    }

    /**
     * Uses the application context, not the caller's. The app counts as installed only when the
     * lookup does not throw NameNotFoundException; the returned package info is not used.
     */
    private static boolean isAppInstalled(String packageName) {
        PackageManager packageManager = KGCommonApplication.getContext().getPackageManager();
        boolean isInstalled;
        try {
            InstalledAppListMonitor.getPackageInfo(packageManager, packageName, PackageManager.GET_ACTIVITIES);
            isInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
        }
        return isInstalled;
    }
}
