package com.zaltatro.android.ugc.wusing;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.app.flexowebview.KugouWebUtils;
import com.zaltatro.common.config.ConfigManager2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What a web page learns of, and opens of, the sing-platform (Wusing) upload that the server
 * config switches on (UgcWusingHelper's switch and page address).
 */
public class WusingHelper {

    /** Command 124: whether the upload is on, with its page address. */
    public String getInfo() {
        JSONObject json = new JSONObject();
        try {
            json.put("status", UgcWusingHelper.isAvailable() ? 1 : 0);
            json.put("url", ConfigManager2.getInstance().getString(UgcWusingHelper.WUSING_UPLOAD_URL));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /** Command 129: whether the upload is on. */
    public String getStatus() {
        JSONObject json = new JSONObject();
        try {
            json.put("status", UgcWusingHelper.isAvailable() ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /** Opens the page the json names ("url", "title"), else the upload page, when the upload is on. */
    public void show(Context context, String jsonStr) {
        if (context == null || !UgcWusingHelper.isAvailable()) {
            return;
        }
        String url = ConfigManager2.getInstance().getString(UgcWusingHelper.WUSING_UPLOAD_URL);
        String title = "";
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONObject json = new JSONObject(jsonStr);
                if (!TextUtils.isEmpty(json.optString("url"))) {
                    url = json.optString("url");
                }
                title = json.optString("title");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        KugouWebUtils.startWebActivity(context, title, url);
    }
}
