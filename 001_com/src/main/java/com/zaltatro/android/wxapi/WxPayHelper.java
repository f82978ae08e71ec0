/*
 * Turns a JSON order into a WeChat PayReq, and checks whether the installed WeChat app is new
 * enough to pay. buildPayReq never throws on bad input: a null, empty or malformed order yields a
 * PayReq with some or all fields unset. isWxSupported relies on getWxVersionCode, which turns "not
 * installed" and any lookup error into version 0.
 */
package com.zaltatro.android.wxapi;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.SecretKeyManager;
import com.zaltatro.common.utils.DisplayUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.qmethod.pandoraex.monitor.InstalledAppListMonitor;

import org.json.JSONException;
import org.json.JSONObject;

public class WxPayHelper {

    /**
     * Builds a WeChat pay request from the order JSON; a missing appid falls back to the locally configured one.
     */
    public static PayReq buildPayReq(String json) {

        PayReq req = new PayReq();
        // A null or empty order returns a PayReq whose fields are all unset.
        if (TextUtils.isEmpty(json)) {
            return req;
        }

        try {
            JSONObject object = new JSONObject(json);
            // optString yields an empty string for a missing key, so the fallback below covers an
            // "appid" that is absent or empty.
            req.appId = object.optString("appid");
            if (TextUtils.isEmpty(req.appId)) {
                req.appId = SecretKeyManager.getInstance().getSecretKey(0);
            }

            // getString throws JSONException on a missing key, and the catch below then returns
            // the request as filled so far; for example, a missing "partnerid" leaves partnerId,
            // prepayId, timeStamp and sign unset.
            req.nonceStr = object.getString("noncestr");
            req.packageValue = object.getString("package");
            req.partnerId = object.getString("partnerid");
            req.prepayId = object.getString("prepayid");
            req.timeStamp = object.getString("timestamp");
            req.sign = object.getString("sign");
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        return req;
    }

    public static boolean isWxSupported(Context context) {
        int code = getWxVersionCode(context);
        // The 0 that getWxVersionCode returns for a missing app or a failed lookup falls below the
        // threshold, so both cases report false.
        return code > 351;
    }

    private static int getWxVersionCode(Context context) {
        try {
            String packageName = "com.tencent.mm";
            // Checking installation first lets the common "not installed" case return 0 without a
            // package lookup.
            if (!DisplayUtils.isAppInstalled(context, packageName)) {
                return 0;
            }
            PackageInfo packageInfo = InstalledAppListMonitor.getPackageInfo(context.getPackageManager(), packageName, 0);
            if (DebugLog.DEBUG) {
                DebugLog.e("alexwang", "versionCode@" + packageInfo.versionCode);
            }
            return packageInfo.versionCode;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}
