/*
 * Turns bridge URLs loaded by a WebView into calls on a host-supplied JsBridgeExternal and sends
 * each result back to page script. handleUrl checks the URL with JsBridgeUrlMatcher and, on a
 * match, posts work to a lazily started background thread, or to the main looper if that thread
 * could not be made. There, extractQuery takes the decoded text after the first '?', and
 * executeCommand parses it as JSON, calls superCall and, when a callback name is given, posts a
 * javascript: URL to the WebView on the main thread. release clears queued work on both handlers.
 */
package com.zaltatro.android.app.flexowebview.bridge;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.UrlEncodeUtils;
import com.tencent.smtt.sdk.WebView;

import java.net.URLDecoder;

import org.json.JSONObject;

public class JsBridge {

    /**
     * Host side of the bridge: each superCall receives the numeric cmd sent by the page and
     * returns the text handed to the page's callback; the one-argument form is used when no
     * jsonStr is sent.
     */
    public interface JsBridgeExternal {
        String superCall(int command);

        String superCall(int command, String msg);
    }

    private JsBridgeExternal bridgeExternal;
    private WebView webView;
    private Handler workerHandler;
    private Handler mainHandler;

    /**
     * Both arguments are required, since a null one makes the constructor throw RuntimeException;
     * later code relies on this and does not check them again.
     */
    public JsBridge(WebView webView, JsBridgeExternal jsBridgeExternal) {
        this.webView = webView;
        this.bridgeExternal = jsBridgeExternal;
        if (bridgeExternal == null || this.webView == null) {
            throw new RuntimeException("mJsBridgeExternal or mWebView is null");
        }
    }

    public void release() {
        if (workerHandler != null) {
            workerHandler.getLooper().quit();
            workerHandler.removeCallbacksAndMessages(null);
        }
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Starts the background thread on first use and caches its handler. It returns null if the
     * thread has no looper or creating the thread ran out of memory, and handleUrl treats null as
     * a signal to use the main handler instead.
     */
    private Handler getWorkerHandler() {
        if (workerHandler == null) {
            try {
                HandlerThread thread = new HandlerThread("jsbridge_thread");
                thread.start();
                if (thread.getLooper() != null) {
                    workerHandler = new Handler(thread.getLooper());
                }
            } catch (OutOfMemoryError e) {
                // callers fall back to the main thread handler
            }
        }

        return workerHandler;
    }

    private Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /**
     * Returns false for URLs the matcher rejects, so the caller can load them normally. For
     * matches it returns true at once, before the command runs, because parsing and the superCall
     * happen asynchronously on the runner.
     */
    public boolean handleUrl(String url) {
        if (!JsBridgeUrlMatcher.matches(url)) {
            return false;
        } else {
            if (DebugLog.isDebug)
                DebugLog.e("JSBridge", "url = " + url);
            Handler runner = getWorkerHandler();
            if (runner == null)
                runner = getMainHandler();
            runner.post(new Runnable() {
                @Override
                public void run() {
                    String query = extractQuery(url);
                    executeCommand(query);
                }
            });
            return true;
        }
    }

    /**
     * 从url取出?后面的参数部分，并做url解码
     */

    private String extractQuery(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        int markIndex = url.indexOf("?");
        if (markIndex < 0) {
            return "";
        }
        String query = url.substring(markIndex + 1);
        if (TextUtils.isEmpty(query)) {
            return "";
        } else {
            String query_utf8 = null;
            // The one-argument decode uses the platform default charset; '+' turns into a space
            // and %XX escapes are decoded before the JSON parse.
            query_utf8 = URLDecoder.decode(query);
            return query_utf8;
        }

    }

    /**
     * Expects a JSON object with an int cmd, an optional jsonStr and an optional callback. A
     * missing or non-numeric cmd, or an unparsable query, lands in the catch, so no superCall runs
     * and no callback fires.
     */
    private void executeCommand(String query) {
        try {
            if (DebugLog.isDebug)
                DebugLog.e("JSBridge", "cmd = " + query);
            JSONObject object = new JSONObject(query);
            int cmd = object.getInt("cmd");
            String jsonStr = object.optString("jsonStr");
            final String result;
            // An absent or empty jsonStr selects the one-argument superCall. For example,
            // {"cmd":5} calls superCall(5), while {"cmd":5,"jsonStr":"{}"} calls superCall(5,
            // "{}").
            if (TextUtils.isEmpty(jsonStr)) {
                result = bridgeExternal.superCall(cmd);
            } else {
                result = bridgeExternal.superCall(cmd, jsonStr);
            }

            if (DebugLog.isDebug)
                DebugLog.e("JSBridge", "result = " + result);
            String callback = object.optString("callback");
            if (!TextUtils.isEmpty(callback)) {

                // The result is URL-encoded twice before it goes inside single quotes, and the
                // second argument is the encoded '#', so the page callback must undo both
                // encodings. The WebView is only touched from the main looper, hence the post.
                final String script = "javascript:" + callback + "('" + UrlEncodeUtils.urlEncode(UrlEncodeUtils.urlEncode(result)) + "','" + UrlEncodeUtils.urlEncode("#") + "')";
                Handler mainHandler = getMainHandler();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (DebugLog.isDebug) {
                            DebugLog.e("JSBridge", "js = " + script);
                        }
                        webView.loadUrl(script);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
