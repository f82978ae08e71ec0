package com.zaltatro.android.app.flexowebview.utils;

import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

/**
 * Hands the title-bar style options of a web page's open request (the request's JSON) on to the
 * page it opens, under KEY_TITLE_BAR_OPTIONS.
 */
public class TitleBarExtras {

    public static final String KEY_TITLE_BAR_OPTIONS = "title_bar_options";

    public static void putTitleBarOptions(Bundle args, JSONObject options) {
        if (args != null && options != null) {
            args.putString(KEY_TITLE_BAR_OPTIONS, options.toString());
        }
    }

    public static void putTitleBarOptions(Intent intent, JSONObject options) {
        if (intent != null && options != null) {
            intent.putExtra(KEY_TITLE_BAR_OPTIONS, options.toString());
        }
    }
}
