/*
 * Tells whether a URL starts with one of a fixed set of app scheme prefixes, compared
 * case-insensitively.
 */
package com.zaltatro.android.app.flexowebview.scheme;

import android.text.TextUtils;

public class SchemeChecker {
    public static boolean isSupportedScheme(String url){
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // Lower-casing first lets upper-case prefixes match. The prefixes repeat those in
        // AppSchemeTable, so adding an app there also means adding its prefix here.
        String lower = url.toLowerCase();
        //这些scheme能正常跳转
        if(lower.startsWith("tmall://")||
           lower.startsWith("taobao://")||
           lower.startsWith("weixin://")||
           lower.startsWith("openapp.jdmobile://")||
           lower.startsWith("yhd://")||
           lower.startsWith("youku://")||
           lower.startsWith("alipays://")||
           lower.startsWith("tudou://")){
            return true;
        }
        if(lower.startsWith("fanxing://")||
           lower.startsWith("ringapps://")||
           lower.startsWith("wusingapps://")||
           lower.startsWith("fmapps://")){
           return true;
        }

        return false;
    }
}
