/*
 * Opens a URL from a web page either as a known app scheme or as a generic VIEW intent. open looks
 * the URL up in AppSchemeTable, checking the live table before the shopping table. Unknown URLs go
 * straight to startUrl, while known ones are launched only if the app's package is installed.
 */
package com.zaltatro.android.app.flexowebview.scheme;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;

public class ThirdPartyAppOpener {
    private Context context;
    private MessageDialog dialog;

    public ThirdPartyAppOpener(Context context) {
        this.context = context;
    }

    /**
     * Returns true when the URL was handled, including a known scheme whose app is not installed,
     * where nothing is launched. It returns false only when starting the activity threw.
     */
    public boolean open(String jump_url) {
        SchemeLaunchInfo launchInfo = findAppScheme(jump_url);
        if (launchInfo == null) {
            return startUrl(context, jump_url);
        }

        if (!DisplayUtils.isAppInstalled(launchInfo.getPackageName())) {
            return true;
        }

        return startApp(context, launchInfo);
    }


    private SchemeLaunchInfo findAppScheme(String jump_url) {
        if (TextUtils.isEmpty(jump_url)) {
            return null;
        }

        // Matching uses the lower-cased copy, but the launch info keeps the URL as given, so case
        // in the path or query is preserved.
        String json = jump_url.toLowerCase();
        for (String[] mScheme : AppSchemeTable.liveAppSchemes) {
            if (json.startsWith(mScheme[2])) {
                SchemeLaunchInfo launchInfo = new SchemeLaunchInfo(mScheme[0], mScheme[1], jump_url);
                launchInfo.setInternalApp(true);
                return launchInfo;
            }
        }

        for (String[] mScheme : AppSchemeTable.shoppingAppSchemes) {
            if (json.startsWith(mScheme[2])) {
                SchemeLaunchInfo launchInfo = new SchemeLaunchInfo(mScheme[0], mScheme[1], jump_url);
                launchInfo.setInternalApp(false);
                return launchInfo;
            }
        }
        return null;
    }

    /**
     * Any exception from Uri.parse or startActivity, such as no activity handling the URL, makes
     * this return false.
     */
    private boolean startUrl(Context context, String url) {
        try {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }


    }

    private boolean startApp(Context context, SchemeLaunchInfo launchInfo) {
        try {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(launchInfo.getUrl()));
            context.startActivity(intent);
        } catch (Exception e) {
            return false;
        }
        // The tracking event is sent only after startActivity returned without throwing.
        BackgroundServiceUtil.trackEvent(EasyTraceIds.OPEN_THIRD_PARTY_APP);
        return true;
    }


    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
