/*
 * A WebView that wires in the collection bridge. Every constructor runs initSettings, which
 * enables JavaScript, registers a WebExternal as "external", optionally adds a HookJsChecker as
 * "js_checker", and installs a DataCollectWebViewClient. The overridden loadUrl rewrites
 * javascript: URLs through toSafeJs, while setWebViewClient and addJavascriptInterface reject
 * replacements that are not of the collection types. A static key set through setWebViewKey lets
 * one waiting listener receive the next WebView created. HookJsChecker re-runs a test script every
 * two seconds, up to ten times per page, until the page reports success.
 */
package com.zaltatro.common.datacollect.view.web;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.webkit.JavascriptInterface;

import com.zaltatro.android.init.StaticInitHook;
import com.zaltatro.common.datacollect.helper.CollectConfig;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DataCollectWebView extends WebView {
    static {
        StaticInitHook.onClassInit();
    }

    /**
     * Listeners are held weakly, so one that has been collected is skipped in
     * attachPendingWebView.
     */
    private static final SparseArray<WeakReference<WebViewAttachListener>> webViewRefs =
            new SparseArray<WeakReference<WebViewAttachListener>>();
    /**
     * Zero or less means nothing is pending. attachPendingWebView resets it to 0 after one
     * delivery.
     */
    private static int pendingWebViewKey;
    /**
     * Matches the first KgWebMobileCall member call, e.g. "KgWebMobileCall.play" in
     * "javascript:KgWebMobileCall.play(1)".
     */
    private Pattern jsCallPattern = Pattern.compile("KgWebMobileCall\\.\\w+");
    String jsInterfaceName = "external";
    WebExternal externalBridge = new WebExternal();
    String url = "";
    String content = "";

    /**
     * Counts HookJsChecker retries. The client resets it to 0 on each finished page, and retries
     * stop once it reaches 10.
     */
    volatile int hookTimes = 0;
    DataCollectWebViewClient webViewClient;

    /**
     * Static defaults that getHeight overwrites with the size the page reports. They are shared by
     * all instances.
     */
    public static int pageHeight = 393;
    public static int pageWidth = 634;

    public DataCollectWebView(Context context) {
        super(context);
        initSettings();
    }

    public DataCollectWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSettings();
    }

    public DataCollectWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initSettings();
    }

    /**
     * This constructor ignores defStyleRes and passes privateBrowsing as false to the superclass.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DataCollectWebView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, false);
        initSettings();
    }

    public DataCollectWebView(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
        super(context, attrs, defStyle, privateBrowsing);
        initSettings();
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void loadUrl(String url) {
        // A null URL is dropped silently rather than passed to the superclass.
        if (url == null) {
            return ;
        }
        try {
            super.loadUrl(toSafeJs(url));
        } catch(Exception e) {
            DebugLog.e(e);
        }
    }

    @Override
    public void loadUrl(String url, Map<String, String> extraHeaders) {
        if (url == null) {
            return ;
        }
        try {
            super.loadUrl(toSafeJs(url), extraHeaders);
        } catch(Exception e) {
            DebugLog.e(e);
        }
    }
    public String getContent() {
        return this.content;
    }
    public void setHookTimes(int hookTimes){
        this.hookTimes = hookTimes;
    }
    @SuppressLint("SetJavaScriptEnabled")
    public void initSettings() {
        getSettings().setJavaScriptEnabled(true); // web页面需要使用js
        getSettings().setSavePassword(false);
        DisplayUtils.configureWebView(this, false);
        // Registered through super, so the type check in this class's addJavascriptInterface does
        // not run. externalBridge is a WebExternal in any case.
        super.addJavascriptInterface(externalBridge, jsInterfaceName);
        DebugLog.d("flexWeb", "initWebViewClient 2 " + externalBridge);

        // The checker bridge exists only while hooking is enabled in CollectConfig, and the retry
        // script calls window.js_checker.
        if(CollectConfig.getInstance().isHookEnabled()){
            super.addJavascriptInterface(new HookJsChecker(),"js_checker");
        }

        webViewClient = new DataCollectWebViewClient();
        // Goes through the override below, which accepts it because it is a
        // DataCollectWebViewClient.
        setWebViewClient(webViewClient);
        getSettings().setGeolocationEnabled(isGeolocationEnabled());

        // Runs at the end of every constructor, so a pending listener is handed the first WebView
        // built after setWebViewKey.
        attachPendingWebView();
    }

    public void attachPendingWebView() {
        // Delivery happens once: after onAttached, the reference is cleared and the key reset. If
        // the referent was already collected, the key stays set and the next WebView tries again.
        if (pendingWebViewKey > 0) {
            WeakReference<WebViewAttachListener> ref = webViewRefs.get(pendingWebViewKey);
            if (ref != null) {
                WebViewAttachListener l = ref.get();
                if (l != null) {
                    l.onAttached(this);
                    ref.clear();
                    pendingWebViewKey = 0;
                }
            }
        }
    }

    /**
     * Bridge exposed as "js_checker". The injected script calls getSource(2) on success, and the
     * retry script calls getSource(1) when toObj2 is missing.
     */
    final class HookJsChecker extends WebExternal{
        @JavascriptInterface
        public void getSource(String key) {
            DebugLog.d("siganid", "html："+key);
            // "2" means the test function ran in the page. Any other key, e.g. "1" from the catch
            // branch, schedules another try.
            if(key.equals("2")){
                DebugLog.d("siganid", "inject success");
                return;
            }else{
                Handler handler = new Handler(Looper.getMainLooper());
                // Bridge methods are called off the main thread, so the reload is posted to the
                // main looper and runs after 2000 ms.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Limits retries to ten per page, because hookTimes is reset to 0 only in
                        // the client's onPageFinished.
                        if(hookTimes < 10){
                            DebugLog.d("siganidweb", "再次注入web");
                            // The script starts with "javascript:try", so toSafeJs leaves it
                            // unchanged.
                            loadUrl("javascript:try{toObj2(2);}catch(e){window.js_checker.getSource(1);}");
                            hookTimes++;
                        }
                    }
                }, 2000);
            }
        }
        @JavascriptInterface
        public void getHeight(int height, int width) {
            DebugLog.d("siganid", "height:" + height + " width: " + width);
            // Writes static fields, so the latest report from any instance wins.
            pageHeight = height;
            pageWidth = width;
        }
    }

    @Override
    public void setWebViewClient(WebViewClient webViewClient) {
        // Any other client type is rejected with a NullPointerException. A subclass of
        // DataCollectWebViewClient is accepted.
        if (!(webViewClient instanceof DataCollectWebViewClient)) {
            throw new NullPointerException("注册的 webViewClient 接口没继承DataCollectWebViewClient");
        }
        super.setWebViewClient(webViewClient);
    }

    @SuppressLint("JavascriptInterface")
    @Override
    public void addJavascriptInterface(Object object, String name) {
        // Names other than the "external" bridge name are registered as given. A null name throws
        // from equals.
        if (!name.equals(jsInterfaceName)) {
            DebugLog.d("siganid", "addJavascriptInterface:" + name);
            super.addJavascriptInterface(object, name);
        } else {
            // The "external" bridge may be replaced only by a WebExternal or a subclass, so
            // superCall handling stays in place.
            if (!(object instanceof WebExternal)) {
                throw new NullPointerException("注册的 js 接口没继承DataCollectWebExternal");
            }
            DebugLog.d("siganid", "addJavascriptInterface:" + name);
            DebugLog.d("siganid", "addJavascriptInterface:" + object.getClass().getName());
            super.addJavascriptInterface(object, name);
        }
    }

    // 将loadUrl(String)中的js调用都改为安全调用，防止因为可能存在的web页面中动态删掉
    // js对象导致JS代码在执行时抛出异常使页面崩溃
    private String toSafeJs(String url) {
        // Only non-empty javascript: URLs are rewritten. Every other URL passes through untouched.
        if (!TextUtils.isEmpty(url) && url.startsWith("javascript:")) {
            if (DebugLog.isDebug) {
                DebugLog.d("webviewJs", String.format("covertToSafe: %s", url));
            }
            String result = url;
            // Scripts that already start with "javascript:try" are treated as guarded and left
            // alone.
            if (!url.startsWith("javascript:try")) {
                Matcher m = jsCallPattern.matcher(url);
                if (m.find()) {
                    String fn = m.group();
                    // Only the first match is rewritten. For example,
                    // "javascript:KgWebMobileCall.play(1)" becomes
                    // "javascript:window.KgWebMobileCall && KgWebMobileCall.play &&
                    // KgWebMobileCall.play(1)", which evaluates to false instead of throwing when
                    // the object or method is missing.
                    result = m.replaceFirst("window.KgWebMobileCall && " + fn + " && " + fn);
                }
            }
            if (DebugLog.isDebug) {
                DebugLog.d("webviewJs", String.format("origin: %s, result: %s", url, result));
            }
            url = result;
        }
        return url;
    }

    /**
     * Always false, so initSettings turns geolocation off.
     */
    public static boolean isGeolocationEnabled() {
        return false;
    }

    /**
     * Takes effect for the next DataCollectWebView constructed, through attachPendingWebView.
     */
    public static void setWebViewKey(int key) {
        pendingWebViewKey = key;
    }

    public interface WebViewAttachListener {
        void onAttached(WebView webView);
    }
}
