package com.zaltatro.android.app.flexowebview.bridge;

import android.text.TextUtils;

import com.zaltatro.android.app.flexowebview.KugouWebUtils;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells a page's call to the app from an address to load: not a web address, and its query is
 * the command as JSON with a "cmd" number (JsBridge then runs it).
 */
class JsBridgeUrlMatcher {

    static boolean matches(String url) {
        if (TextUtils.isEmpty(url) || KugouWebUtils.isHttpUrl(url)) {
            return false;
        }
        int mark = url.indexOf('?');
        if (mark < 0 || mark == url.length() - 1) {
            return false;
        }
        try {
            return new JSONObject(URLDecoder.decode(url.substring(mark + 1))).has("cmd");
        } catch (JSONException e) {
            return false;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
