/*
 * Web client that handles main-frame GET requests to hosts accepted by isKugouHost. It downloads
 * the page itself, inserts a script tag for the collection JavaScript before </head>, and hands
 * the modified HTML back to the WebView. A request falls back to normal loading when hooking is
 * off, the URL is excluded, the request is not a plain page GET, the response redirects elsewhere,
 * the body lacks "html", or any step throws. onPageFinished reports each finished URL to the
 * foreground collector and resets the view's retry counter. Static helpers run the collection
 * script from assets or from HookJsLoader's cached file through javascript: URLs.
 */
package com.zaltatro.common.datacollect.view.web;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.datacollect.helper.CollectConfig;
import com.zaltatro.common.utils.DebugLog;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class DataCollectWebViewClient extends WebViewClient {

    String pageStartUrl = "";
    /**
     * Maps a URL to the time of its last onPageFinished, so a repeat within 1000 ms is skipped.
     */
    Map<String, Long> cache = new HashMap<String, Long>();
    boolean isloadjs = false; //是否加载过hook js

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.d("siganidweb", "1shouldOverrideUrlLoading:" + url);
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Log.d("siganidweb", "onPageStarted:" + url);
        pageStartUrl = url;
        super.onPageStarted(view, url, favicon);
        if (!this.checkExclude(url))
            return;

    }

    @TargetApi(21)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        // Below Lollipop, the default path handles the request.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return super.shouldInterceptRequest(view, request);
        }
        DebugLog.d("siganidweb", "shouldInterceptRequest:mainframe：" + request.isForMainFrame() + " ： " + request.getUrl());
        //不hook条件1.已关闭。2.不是首个资源。3.非酷狗不处理。4.黑名单不处理
        if (!CollectConfig.getInstance().isHookEnabled()) {
            return super.shouldInterceptRequest(view, request);
        }
        // Only main-frame requests to a host whose second-to-last label matches are handled.
        // Subresources such as scripts and images always load normally.
        if (!(isKugouHost(request.getUrl().getHost()) && request.isForMainFrame())) {
            return super.shouldInterceptRequest(view, request);
        }
        if (url.contains("ida.webank.com")) {
            return super.shouldInterceptRequest(view, request);
        }
        if (url.contains("openapi.baidu.com/oauth/2.0/authorize")) {
            return super.shouldInterceptRequest(view, request);
        }
        // Each configured entry is matched as a substring of the whole URL, not just the host. For
        // example, an entry "pay" excludes any URL containing "pay".
        if (CollectConfig.getInstance().getExcludeHosts() != null) {
            String[] array = CollectConfig.getInstance().getExcludeHosts();
            for (String host : array) {
                if (url.contains(host))
                    return super.shouldInterceptRequest(view, request);
            }
        }
        DebugLog.d("siganid", "request.getRequestHeaders().get(\"Content-Type\"):" + request.getRequestHeaders().get("Content-Type"));
        // A request that itself declares Content-Type "text/html" is not intercepted. The match is
        // exact, so "text/html; charset=utf-8" still continues.
        if (request.getRequestHeaders().get("Content-Type") != null && request.getRequestHeaders().get("Content-Type").equals("text/html")) {
            DebugLog.d("siganid", "不符合类型不hook ：" + request.getUrl());
            return super.shouldInterceptRequest(view, request);
        }
        if (request.getUrl().toString().endsWith(".apk")) {
            return super.shouldInterceptRequest(view, request);
        }
        // Only GET is refetched, since a WebResourceRequest carries no request body.
        if (!"GET".equalsIgnoreCase(request.getMethod())) {
            return super.shouldInterceptRequest(view, request);
        }
        DebugLog.d("siganidweb", "pageStartUrl:" + url);
        DebugLog.d("siganidweb", "开始下载");
        // The page is fetched again outside the WebView, with the WebView's own headers copied so
        // the server sees the same request.
        DefaultHttpClient httpclient = new DefaultHttpClient();
        try {
            HttpGet httpget = new HttpGet(request.getUrl().toString());
            //添加头信息
            Map<String,String> headers = request.getRequestHeaders();
            for(String key : headers.keySet()){
                httpget.addHeader(key,headers.get(key));
            }
            String cookie = CookieManager.getInstance().getCookie(url);
            // The WebView cookie store is added only when the request did not already carry a
            // Cookie header.
            if (cookie != null && !headers.containsKey("Cookie")) {
                httpget.addHeader("Cookie", cookie);
            }
            HttpParams params = new BasicHttpParams();
            // Redirects are not followed, so a 3xx response is inspected below instead of being
            // replaced by the target page.
            params.setParameter(ClientPNames.HANDLE_REDIRECTS, false);
            httpget.setParams(params);
            HttpResponse response = httpclient.execute(httpget);
            int code = response.getStatusLine().getStatusCode();
            // A redirect to a different URL is returned to the WebView, which then follows it
            // itself. A 3xx whose Location equals the request URL falls through and its body is
            // used. With no Location header, getValue throws and the catch falls back.
            if (code >= 300 && code < 400) {
                Header location = response.getFirstHeader("Location");
                String redirectUrl = location.getValue();
                DebugLog.d("siganidweb", "Location:" + redirectUrl);
                DebugLog.d("siganidweb", "pageStartUrl:" + url);
                if (!redirectUrl.equals(url)) {
                    DebugLog.d("siganidweb", "重定向了");
                    return super.shouldInterceptRequest(view, request);
                }
            }
            InputStream instream = response.getEntity().getContent();
            // Decodes with the response's declared charset, falling back to UTF-8. The rewritten
            // page is always re-encoded as UTF-8 below, which matches the "utf-8" given to
            // WebResourceResponse.
            String charset = EntityUtils.getContentCharSet(response.getEntity());
            String s = convertStreamToString(instream, charset != null ? charset : "UTF-8");
            instream.close();
            DebugLog.d("siganidweb", "下载完成:");


            // A loose check: any body containing the text "html" anywhere is treated as a page.
            if (!s.contains("html")) {
                return super.shouldInterceptRequest(view, request);
            }


            String newContent = insertHookJs(s, url);
            ByteArrayInputStream bais = new ByteArrayInputStream(newContent.getBytes("UTF-8"));
            Map<String, String> responseHeaders = new HashMap<String, String>();
            // Set-Cookie values go into the WebView cookie store instead of the headers.
            // Content-Length and Content-Type are dropped because the body length changed and the
            // type is fixed to text/html below.
            for (Header header : response.getAllHeaders()) {
                if ("Set-Cookie".equalsIgnoreCase(header.getName())) {
                    CookieManager.getInstance().setCookie(url, header.getValue());
                } else if (!"Content-Length".equalsIgnoreCase(header.getName()) && !"Content-Type".equalsIgnoreCase(header.getName())) {
                    responseHeaders.put(header.getName(), header.getValue());
                }
            }
            // The original status code and reason phrase are kept.
            WebResourceResponse webResourceResponse = new WebResourceResponse("text/html", "utf-8", code, response.getStatusLine().getReasonPhrase(), responseHeaders, bais);
            DebugLog.d("siganidweb", "注入完成:");
            return webResourceResponse;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.shouldInterceptRequest(view, request);
    }


    /**
     * Lower-cases the host and compares its second-to-last dot-separated label. For
     * "a.b.example.com" that label is "example". A null or single-label host is rejected.
     */
    private static boolean isKugouHost(String host) {
        if (host == null) {
            return false;
        }
        String[] labels = host.toLowerCase(Locale.US).split("\\.");
        return labels.length >= 2 && "kugou".equals(labels[labels.length - 2]);
    }

    /**
     * Uses the https script URL when pageUrl starts with "https" and the plain one otherwise, then
     * inserts the tag just before the first "</head>". Without "</head>", indexOf gives -1,
     * substring throws, and the catch returns the content unchanged.
     */
    public String insertHookJs(String content, String pageUrl) {
        try {
            String JsOnlineUrl = ConfigManager2.getInstance().getString(ListenConfigKeys.listenStatsmoduleJsKgcollect);
            if (pageUrl.startsWith("https")) {
                JsOnlineUrl = ConfigManager2.getInstance().getString(ListenConfigKeys.listenStatsmoduleJsKgcollectHttps);
            }
            String jsScript = "<script src=\"" + JsOnlineUrl + "\"></script>";
            int jsHtmlIndex = content.indexOf("</head>");
            String newContent = content.substring(0, jsHtmlIndex) + jsScript + content.substring(jsHtmlIndex, content.length());
            DebugLog.d("siganid", "insertHookJs:" + newContent);
            content = newContent;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }

    /**
     * Reads the whole stream in 1024-byte chunks and decodes it with the given charset. It returns
     * "" for a null stream or on any read or decoding error.
     */
    String convertStreamToString(InputStream inputStream, String charset) {
        String resStr = "";
        if (inputStream == null) {
            return resStr;
        } else {
            try {
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int count = -1;// 记录每次读取的字节数
                while ((count = inputStream.read(buffer)) != -1) {
                    data.write(buffer, 0, count);
                }
                return data.toString(charset);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return resStr;
        }
    }

    /**
     * Returns false only for URLs that contain the fixed report page address, and true otherwise.
     */
    boolean checkExclude(String url) {
        return !(url.contains("http://commentstatic.zaltatro.com/html/report.html"));
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        DebugLog.d("siganidweb", "descrption:" + description);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // The cast is unconditional, so this client works only on a DataCollectWebView; any other
        // view throws ClassCastException.
        DataCollectWebView dataCollectWebView = (DataCollectWebView) view;
        DebugLog.d("siganid", "onPageFinished:" + url);
        super.onPageFinished(view, url);
        dataCollectWebView.setUrl(url);
        // Resets the retry counter so HookJsChecker can retry up to ten times again on the new
        // page.
        dataCollectWebView.setHookTimes(0);
        DebugLog.d("siganidweb", "onPageFinished设置url:" + url);
        // Every finished URL is reported, repeats included, before the throttle below.
        DataCollector.getForeCollector().onWebUrlChange(url);
        // A finish within 1000 ms of the last one for the same URL returns here without updating
        // the stored time.
        if (cache.get(url) != null) {
            if (System.currentTimeMillis() - cache.get(url) < 1000) {
                return;
            }
        }
        cache.put(url, System.currentTimeMillis());
        if (!this.checkExclude(url))
            return;
    }


    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
    }

    /**
     * Base64-encodes the asset and adds it as an inline script element in the page head. Base64
     * plus atob keeps quotes and newlines from breaking the javascript: URL. It does nothing while
     * HookJsLoader has no cached file, even though the script itself comes from the asset.
     */
    static void injectScriptFileForHeadByAssets(WebView view) {
        Log.d("siganid", "injectScriptFileForHeadByAssets");
        File hookJsFile = HookJsLoader.getInstance().getHookJsFile();
        if (hookJsFile == null) {
            return;
        }

        try {
            InputStream input = KGCommonApplication.getContext().getAssets().open("kgcollect.min.js");
            byte[] buffer = new byte[input.available()];
            input.read(buffer);
            input.close();
            String encoded = Base64.encodeToString(buffer, Base64.NO_WRAP);
            DebugLog.d("siganid", encoded);
            String js = "javascript:(function() {" +
                    "var parent = document.getElementsByTagName('head').item(0);" +
                    "var script = document.createElement('script');" +
                    "script.type = 'text/javascript';" +
                    "script.innerHTML = window.atob('" + encoded + "');" +
                    "parent.appendChild(script)" +
                    "})()";
            view.loadUrl(js);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the file's contents directly with eval after the page decodes them, instead of adding a
     * script element.
     */
    static void injectScriptFileForRun(WebView view, final File file) {
        try {
            DebugLog.d("siganid", "执行前script");
            InputStream input = new FileInputStream(file);
            byte[] buffer = new byte[input.available()];
            input.read(buffer);
            input.close();
            String encoded = Base64.encodeToString(buffer, Base64.NO_WRAP);
            DebugLog.d("siganid", encoded);
            final String js = "javascript:eval(window.atob('" + encoded + "'))";
            view.loadUrl(js);
            DebugLog.d("siganid", "执行后script");
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("siganid", "执行失败：");
        }
    }

    /**
     * When no file is cached yet, getHookJsFile starts a background download and nothing is
     * injected on this call.
     */
    public static void injectScriptFromNetFile(WebView view) {
        File hookJsFile = HookJsLoader.getInstance().getHookJsFile();
        if (hookJsFile == null) {
            return;
        }

        injectScriptFileForRun(view, hookJsFile);
    }

    /**
     * Passes the asset text unencoded as a javascript: URL, decoded with the platform default
     * charset. On a DataCollectWebView, loadUrl runs it through toSafeJs, which may rewrite the
     * first KgWebMobileCall call.
     */
    public static void injectScriptFromAssets(WebView view) {

        try {
            DebugLog.d("siganid", "执行前scrip2t");
            InputStream input = KGCommonApplication.getContext().getAssets().open("kgcollect.min.js");
            byte[] buffer = new byte[input.available()];
            input.read(buffer);
            input.close();
            String script = new String(buffer);

            DebugLog.d("siganid", "script:" + script);

            final String js = "javascript:" + script;
            view.loadUrl(js);
            DebugLog.d("siganid", "执行后script");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does the same head insertion as injectScriptFileForHeadByAssets, but reads the script from
     * the given file.
     */
    private static void injectScriptFile(WebView view, File file) {
        try {
            InputStream input = new FileInputStream(file);
            byte[] buffer = new byte[input.available()];
            input.read(buffer);
            input.close();
            String encoded = Base64.encodeToString(buffer, Base64.NO_WRAP);
            DebugLog.d("siganid", encoded);
            String js = "javascript:(function() {" +
                    "var parent = document.getElementsByTagName('head').item(0);" +
                    "var script = document.createElement('script');" +
                    "script.type = 'text/javascript';" +
                    "script.innerHTML = window.atob('" + encoded + "');" +
                    "parent.appendChild(script)" +
                    "})()";
            view.loadUrl(js);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
