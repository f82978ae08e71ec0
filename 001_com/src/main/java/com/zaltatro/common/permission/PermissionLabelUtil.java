/*
 * Builds permission-related texts from string resources, choosing some by device manufacturer and
 * API level. Also opens the agreement, privacy and permission-info pages in PrivacyDetailActivity.
 */
package com.zaltatro.common.permission;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.privacy.PrivacyDetailActivity;

public class PermissionLabelUtil {
    @StringRes
    public static int getTitleStringRes() {
        // Only oppo and vivo get title1. Huawei, xiaomi, meizu and any other maker get title2,
        // since the default's position inside the switch doesn't change matching.
        switch (Build.MANUFACTURER.toLowerCase()) {
            case "huawei":
                return ResourceIds.StringRes2.permission_denied_title2;

            case "oppo":
                return ResourceIds.StringRes2.permission_denied_title1;

            case "vivo":
                return ResourceIds.StringRes2.permission_denied_title1;

            default:
                return ResourceIds.StringRes2.permission_denied_title2;

            case "xiaomi":
                return ResourceIds.StringRes2.permission_denied_title2;

            case "meizu":
                return ResourceIds.StringRes2.permission_denied_title2;
        }
    }

    public static String getNoticeString() {
        // From API 29 the format gets one argument, below it two, matching the one- and two-entry
        // PermissionHandler.permissions arrays.
        return (Build.VERSION.SDK_INT >= 29) ? getPermissionStringV29(ResourceIds.StringRes2.permission_request_notice_format_v29) : getPermissionString(ResourceIds.StringRes2.permission_request_notice_format);
    }

    public static String getRetainString() {
        return getPermissionString(ResourceIds.StringRes2.permission_request_retain_format);
    }

    public static String getPermissionString(final int n) {
        Build.MANUFACTURER.toLowerCase();
        // Fills the format with two notice strings; if the format has fewer placeholders,
        // String.format ignores the extra argument.
        return String.format(KGCommonApplication.getContext().getString(n), new Object[]{KGCommonApplication.getContext().getString(ResourceIds.StringRes2.permission_request_notice_storage1), KGCommonApplication.getContext().getString(ResourceIds.StringRes2.permission_request_notice_imei3)});
    }

    public static String getPermissionStringV29(final int n) {
        Build.MANUFACTURER.toLowerCase();
        return String.format(KGCommonApplication.getContext().getString(n), new Object[]{KGCommonApplication.getContext().getString(ResourceIds.StringRes2.permission_request_notice_storage1)});
    }

    public static String getDeniedStorageRes() {
        String s = null;
        String manufacturerScript;
        manufacturerScript = Build.MANUFACTURER.toLowerCase();
        // Xiaomi and oppo use storage2. Huawei, meizu, vivo and any unmatched maker end up with
        // storage1, the last through the null fallback below.
        switch (manufacturerScript) {
            case "huawei":
            case "meizu":
                s = KGCommonApplication.getContext().getString(ResourceIds.StringRes2.permission_request_notice_storage1);
                break;
            case "vivo":
                s = KGCommonApplication.getContext().getString(ResourceIds.StringRes2.permission_request_notice_storage1);
                break;
            case "xiaomi":
            case "oppo":
                s = KGCommonApplication.getContext().getString(ResourceIds.StringRes2.permission_request_notice_storage2);
                break;
        }
        if (s == null)
            s = KGCommonApplication.getContext().getString(ResourceIds.StringRes2.permission_request_notice_storage1);
        // The chosen string is passed twice so it can fill two placeholders in the format.
        return String.format(KGCommonApplication.getContext().getString(ResourceIds.StringRes2.permission_denied_write_external_storage_format), s, s);
    }

    public static void jumpToAgreement(@NonNull final Context context) {
        jump2H5DetailPage(context, "示例用户协议", "http://m.example/html/service.html");
    }

    public static void jumpToAllInfo(@NonNull final Context context) {
        jump2H5DetailPage(context, "全部权限及说明", "https://m3ws.example/html/permission.html");
    }

    public static void jumpToPrivacy(@NonNull final Context context) {
        jump2H5DetailPage(context, "示例隐私政策", "http://m.example/html/privacy.html");
    }

    /**
     * URL and title travel as the "url" and "title" extras, so PrivacyDetailActivity must read
     * them under those keys.
     */
    private static void jump2H5DetailPage(@NonNull final Context context, final String s, final String s2) {
        final Intent intent = new Intent(context, PrivacyDetailActivity.class);
        intent.putExtra("url", s2);
        intent.putExtra("title", s);
        context.startActivity(intent);
    }
}
