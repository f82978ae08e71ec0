package com.zaltatro.android.app.flexowebview.utils;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.constant.CommonConstants;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * The web pages' offline package cache (CommonConstants.OFFLINE_CACHE_DIR): a page asks for its
 * size ({"type":1}, the default) or has it cleared with the web view's own cache ({"type":2}).
 */
public class OfflinePkgCacheMgr {

    public static String handleRequest(DelegateFragment fragment, WebView webView, String json) {
        int type = 1;
        try {
            type = new JSONObject(json).optInt("type", 1);
        } catch (Exception e) {
            // no data: a size query
        }
        File dir = new File(CommonConstants.OFFLINE_CACHE_DIR);
        JSONObject result = new JSONObject();
        try {
            if (type == 2) {
                deleteContents(dir);
                if (webView != null) {
                    webView.clearCache(true);
                }
            }
            result.put("status", 1);
            result.put("size", sizeOf(dir));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result.toString();
    }

    private static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    private static void deleteContents(File dir) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                deleteContents(child);
            }
            child.delete();
        }
    }
}
