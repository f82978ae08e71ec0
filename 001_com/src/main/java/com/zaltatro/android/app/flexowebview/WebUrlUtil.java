package com.zaltatro.android.app.flexowebview;

import android.text.TextUtils;

/**
 * Checks on a url before a web page opens it.
 */
public class WebUrlUtil {

    /**
     * Whether a magazine page opened at this url takes the default magazine title: any page with
     * a url does, as MagazineFragment gives it to each magazine it opens.
     */
    public static boolean needsDefaultTitle(String url) {
        return !TextUtils.isEmpty(url);
    }
}
