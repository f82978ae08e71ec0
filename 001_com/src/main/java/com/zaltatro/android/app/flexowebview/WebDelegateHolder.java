/*
 * Keeps one WebDelegate in a static field shared across the process; setting replaces it and
 * clearing resets it to null.
 */
package com.zaltatro.android.app.flexowebview;

import com.zaltatro.common.web.WebDelegate;

public class WebDelegateHolder {
    private static WebDelegate webDelegate;

    public static void setWebDelegate(WebDelegate delegate){
        webDelegate = delegate;
    }

    public static WebDelegate getWebDelegate(){
        return webDelegate;
    }

    public static void clearWebDelegate(){
        if(webDelegate != null){
            webDelegate = null;
        }
    }
}
