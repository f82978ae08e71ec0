package com.zaltatro.android.app.flexowebview.feature;

import android.text.TextUtils;

import com.zaltatro.android.app.flexowebview.command.WebActionRegistry;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.web.WebUrlUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The page's feature commands: 868 asks whether the app has a handler for a feature (a command
 * number), 869 runs that feature with the data the page sends.
 */
public class WebFeatureHelper {

    /** {"cmd":N} gives {"cmd":N,"support":1} when a handler is registered for N, else support 0. */
    public static String query(String json) {
        int cmd = readCommand(json);
        JSONObject result = new JSONObject();
        try {
            result.put("cmd", cmd);
            result.put("support", cmd > 0 && WebActionRegistry.getInstance().hasHandler(cmd) ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result.toString();
    }

    /** {"cmd":N,"data":...} runs the handler registered for N with the data, answering in the page. */
    public static void handle(DelegateFragment fragment, String json) {
        int cmd = readCommand(json);
        if (cmd <= 0) {
            return;
        }
        String data = "";
        try {
            Object value = new JSONObject(json).opt("data");
            data = value == null ? "" : value.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        WebUrlUtils page = fragment instanceof WebUrlUtils ? (WebUrlUtils) fragment : null;
        WebActionRegistry.getInstance().dispatch(cmd, fragment, page, data);
    }

    private static int readCommand(String json) {
        if (TextUtils.isEmpty(json)) {
            return -1;
        }
        try {
            return new JSONObject(json).optInt("cmd", -1);
        } catch (JSONException e) {
            return -1;
        }
    }
}
