/*
 * Shows one web page in an SDK WebView, with its URL and title taken from intent extras, and swaps
 * a loading bar, a refresh bar and the web view as the load starts, fails or finishes. loadFailed
 * is shared state: an error sets it and shows the refresh bar, and it blocks both showing the page
 * and updating the title until the refresh button clears it and reloads. The page can call
 * superCall on the injected "external" object, which opens a URL from a JSON argument in an
 * outside browsable activity.
 */
package com.zaltatro.android.app.about;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.common.datacollect.view.web.DataCollectWebViewClient;
import com.zaltatro.common.datacollect.view.web.WebExternal;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.web.client.InjectedChromeClient;
import com.zaltatro.viper.R;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;

public class AbsCopyrightFragment extends KGSwipeBackActivity
{

    private WebView webView = null;

    private View loadingBar = null;

    private View refreshBar = null;

    private String pageUrl = "";

    private String pageTitle = "";

    /**
     * Reloads only when the network is up; otherwise it shows a no-network toast and keeps the
     * refresh bar.
     */
    private View.OnClickListener refreshClickListener = new View.OnClickListener()
    {

        @TargetApi(11)
        @Override
        public void onClick(View v)
        {

            if (DisplayUtils.isNetworkAvailable(getApplicationContext()))
            {
                // loadFailed is cleared before the reload so onPageFinished can show the page
                // again.
                loadFailed = false;
                showLoading();
                webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                if (Build.VERSION.SDK_INT >= 11)
                {
                    InjectedChromeClient.removeJavascriptInterface(webView);
                }
                webView.loadUrl(pageUrl);
            }
            else
            {
                ToastUtils.show(context, R.string.kg_no_available_network);
            }

        }
    };

    /**
     * Set by onReceivedError and cleared by the refresh button; while true, the web view stays
     * hidden and page titles are ignored.
     */
    private boolean loadFailed = false;

    @TargetApi(11)
    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        if (DebugLog.isEnabled)
        {
            DebugLog.trace("AbsCopyrightFragment", "onCreate!");
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.copyright_fragment);

        enableTitleDelegate();
        initDelegates();
        // The title delegate must be enabled before the extras set the title, and the views must
        // be bound before the settings read webView.
        readIntentExtras();
        initViews();
        configureWebSettings();

        // With an empty URL nothing is loaded and no bar is changed.
        if (!TextUtils.isEmpty(pageUrl))
        {
            showLoading();
            InjectedChromeClient.removeJavascriptInterface(webView);
            webView.loadUrl(pageUrl);
        }
    }

    private void configureWebSettings()
    {
        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setSavePassword(false);

        webSettings.setDefaultTextEncodingName("utf-8");

        // 提供给页面js以获取一些更深层次的支持
        if (!InjectedChromeClient.Is_Injected_Open)
        {
            webView.addJavascriptInterface(new JavaWebExternal(), "external");
        }
        webView.setWebViewClient(new CopyrightWebViewClient());

        webView.setWebChromeClient(new CopyrightWebChromeClient("external", JavaWebExternal.class));

        webSettings.setAppCachePath(getActivity().getCacheDir().getAbsolutePath());
        try
        {
            webSettings.setAppCacheEnabled(true);
            // This path replaces the one set just above, unless one of these calls throws, in
            // which case the cache-dir path stays.
            webSettings.setAppCachePath(getActivity().getDir("cache", Context.MODE_PRIVATE).getAbsolutePath());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        try
        {
            webSettings.setDatabaseEnabled(true);
            webSettings.setDatabasePath(getActivity().getDir("database", Context.MODE_PRIVATE).getAbsolutePath());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        if (DebugLog.isEnabled)
        {
            DebugLog.log("webdev", "mode:" + webView.getSettings().getCacheMode());
        }
    }

    private void initViews()
    {
        webView = (WebView)findViewById(R.id.web_view);
        loadingBar = findViewById(R.id.loading_bar);
        refreshBar = findViewById(R.id.refresh_bar);
        refreshBar.findViewById(R.id.btn_refresh).setOnClickListener(refreshClickListener);

    }

    private void readIntentExtras()
    {
        pageUrl = getIntent().getStringExtra("url");
        pageTitle = getIntent().getStringExtra("title");
        getTitleDelegate().setTitle(pageTitle);
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setCloseButtonVisible(true);
    }

    private void showLoading()
    {
        loadingBar.setVisibility(View.VISIBLE);
        refreshBar.setVisibility(View.INVISIBLE);
        webView.setVisibility(View.INVISIBLE);
    }

    private void showRefresh()
    {
        refreshBar.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.INVISIBLE);
        webView.setVisibility(View.INVISIBLE);
    }

    private void showWebView()
    {
        webView.setVisibility(View.VISIBLE);
        refreshBar.setVisibility(View.INVISIBLE);
        loadingBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Empty input counts as a URL, so a missing title may be replaced by the page's title.
     */
    private boolean isHttpUrl(String url)
    {
        if (TextUtils.isEmpty(url))
        {
            return true;
        }
        return url.startsWith("http") || url.startsWith("https");
    }

    @Override
    protected void onDestroy()
    {

        if (DebugLog.isEnabled)
        {
            DebugLog.trace("AbsCopyrightFragment", "onDestroy!");
        }

        super.onDestroy();
        // webView is nulled after destroy; onPageFinished checks for that before showing it.
        if (webView != null)
        {
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    /**
     * data must be a JSON object with a non-empty "url"; a parse error or a missing key lands in
     * the catch and nothing opens.
     */
    public void openUrlByOuter(String data)
    {

        if (TextUtils.isEmpty(data)) return;

        try
        {
            JSONObject json = new JSONObject(data);
            String url = json.getString("url");
            if (TextUtils.isEmpty(url)) return;

            final Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // Clearing the component and selector leaves the system to pick a browsable activity
            // for the URL.
            intent.setComponent(null);
            intent.setSelector(null);
            intent.setData(Uri.parse(url));
            startActivity(intent);

        }
        catch (Exception e)
        {

        }
    }

    class CopyrightWebChromeClient extends InjectedChromeClient
    {
        public CopyrightWebChromeClient(String name, Class external)
        {
            super(name, external);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result)
        {
            return super.onJsAlert(view, url, message, result);
        };

        @Override
        public void onProgressChanged(WebView view, int newProgress)
        {
            super.onProgressChanged(view, newProgress);
        };

        @Override
        public void onReceivedTitle(WebView view, String title)
        {
            super.onReceivedTitle(view, title);
            if (DebugLog.isEnabled)
            {
                DebugLog.info("AbsCopyrightFragment", "onReceivedTitle,mTitle=" + title);
            }

            if (!loadFailed
                    && ((isHttpUrl(pageTitle) && !TextUtils.isEmpty(title)) || canModifyTitle))
            {
                pageTitle = title;
                getTitleDelegate().setTitle(pageTitle);
            }
        };
    }

    class JavaWebExternal extends WebExternal
    {

        @Override
        @JavascriptInterface
        public String superCall(int cmdid, String param)
        {
            // The two-argument call runs the base handling and then opens the param as an outer
            // URL; it always returns an empty string.
            super.superCall(cmdid, param);
            openUrlByOuter(param);
            return "";
        }

        @Override
        @JavascriptInterface
        public String superCall(int cmdid)
        {
            // The one-argument form skips the base call and returns an empty string.
            return "";

        }
    }

    private class CopyrightWebViewClient extends DataCollectWebViewClient
    {
        @Override
        @TargetApi(11)
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Links load in the same view; returning true stops default handling after the same
            // interface removal used before every load.
            if (Build.VERSION.SDK_INT >= 11)
            {
                InjectedChromeClient.removeJavascriptInterface(webView);
            }

            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // A blank page replaces the error page, and because loadFailed is set, its
            // onPageFinished leaves the refresh bar in place.
            view.loadData("<html><p></p></html>", "text/html", "utf-8");
            showRefresh();
            loadFailed = true;

        }

        @Override
        public void onPageFinished(WebView webView, String url)
        {
            super.onPageFinished(webView, url);
            if (!loadFailed && AbsCopyrightFragment.this.webView != null)
            {
                showWebView();
            }
        }
    }
}
