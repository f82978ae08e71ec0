/*
 * Shows a web page in an embedded web view whose URL and title arrive as fragment arguments.
 * onViewCreated sets up the title bar and web settings, installs both clients, shows the loading
 * state and schedules the load. The load waits on an IO thread for the fragment's first start,
 * then runs on the main thread. The three view-state methods switch between loading, error and
 * content, driven by the web client callbacks and the shared loadError flag, and the refresh
 * button retries. onDestroy tears down the web view and nulls the field, which later callbacks
 * check.
 */
package com.zaltatro.android.app.eq;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.zaltatro.android.app.flexowebview.KGImmersionWebFragment;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.common.datacollect.view.web.DataCollectWebViewClient;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.web.security.WebViewSecurityUtil;
import com.zaltatro.common.widget.CommonLoadingView;
import com.zaltatro.viper.R;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class EQEffectIntroFragment extends KGImmersionWebFragment {
    private static final String TAG = EQEffectIntroFragment.class.getSimpleName();

    private WebView webView = null;
    private View loadingBar2 = null;
    private View refreshBar = null;
    /**
     * Read from key_url; if it is empty or null, the initial load in requestStatusCode is skipped.
     */
    private String url2 = "";
    private String title;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kg_eq_effect_intro_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The title delegate must be enabled and initDelegates run before getTitleDelegate is used
        // below.
        enableTitleDelegate(null);
        initDelegates();

        Bundle bundle = getArguments();
        if (bundle != null) {
            url2 = bundle.getString("key_url");
            title = bundle.getString("key_title");
        }

        getTitleDelegate().setTitle(title);
        getTitleDelegate().setSearchVisible(false);
        getTitleDelegate().setCustomVisible(true);
        getTitleDelegate().setTitleBackgroundColor(getContext().getResources().getColor(R.color.kg_eq_title));

        getTitleDelegate().setBackListener(new TitleBarDelegate.BackListener() {
            @Override
            public void onBackClick(View v) {
                finish();
            }
        });

        webView = (WebView) findViewById(R.id.web_view);
        loadingBar2 = findViewById(R.id.loading_bar);
        refreshBar = findViewById(R.id.refresh_bar);
        // The loading indicator is removed from the skin engine and has skinning turned off, so
        // skin changes leave it unstyled.
        View loadingInfo = loadingBar2.findViewById(R.id.progress_info);
        if (loadingInfo instanceof CommonLoadingView) {
            CommonLoadingView loadingView = (CommonLoadingView) loadingInfo;
            removeViewFromSkinEngine(loadingView);
            loadingView.setSkinEnabled(false);
        }

        // JavaScript is on, while file access and password saving are off; LOAD_NO_CACHE makes
        // every load fetch the page again.
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setSavePassword(false);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.setWebViewClient(new EffectWebViewClient());
        webView.setWebChromeClient(new EffectWebChromeClient(getContext()));

        refreshBar.findViewById(R.id.btn_refresh).setOnClickListener(refreshClickListener);

        // The loading state is shown first; the actual load is deferred until the fragment has
        // started.
        prepareLoading();
        requestStatusCode(url2);

    }

    /**
     * Blocks an IO thread in waitForFragmentFirstStart, then loads on the main thread, where
     * WebView calls must run. webView is null-checked because onDestroy may clear it during the
     * wait, and a NullPointerException while loading is only logged in debug builds.
     */
    private void requestStatusCode(final String url) {
        Observable.just("").subscribeOn(Schedulers.io()).map(new Func1<String, Object>() {
            @Override
            public Object call(String s) {
                waitForFragmentFirstStart();
                return null;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                if (!TextUtils.isEmpty(url) && webView != null) {
                    try {
                        WebViewSecurityUtil.removeJavascriptInterface(webView);
                        webView.loadUrl(url2);
                    } catch (NullPointerException e) {
                        if (DebugLog.isDebug) {
                            DebugLog.print(Log.getStackTraceString(e));
                        }
                    }
                }
            }
        });
    }

    /**
     * Retries only when the network is available. loadError is cleared first so the next
     * onPageFinished can show the content again; otherwise a toast reports that there is no
     * network.
     */
    private View.OnClickListener refreshClickListener = new View.OnClickListener() {
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        public void onClick(View v) {
            if (DisplayUtils.isNetworkAvailable(getApplicationContext())) {
                loadError = false;
                prepareLoading();
                WebViewSecurityUtil.removeJavascriptInterface(webView);
                webView.loadUrl(url2);
            } else {
                ToastUtils.show(getContext(), R.string.kg_no_available_network);
            }
        }
    };

    /**
     * Set by onReceivedError and cleared only by the refresh button, so after a failed load later
     * onPageFinished callbacks keep the error page up until the user retries.
     */
    private boolean loadError = false;

    /**
     * Drives the view state: an error shows the refresh bar, and a finished page with no prior
     * error shows the content.
     */
    private class EffectWebViewClient extends DataCollectWebViewClient {
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view,
                                                String url) {
            // Every navigation is reloaded in this same view and true is returned, so the page's
            // links stay inside this web view.
            WebViewSecurityUtil.removeJavascriptInterface(webView);
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // The failed page is replaced by an empty HTML document so the web view's own error
            // content is not kept. The refresh bar is then shown.
            view.loadData("<html><p></p></html>", "text/html", "utf-8");
            showErrorPage();
            loadError = true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (!loadError && webView != null) {
                onLoadSuccess();
            }
        }

    }

    /**
     * Only alerts change behaviour: onJsAlert cancels the result and returns true, so page alerts
     * are dismissed without a dialog.
     */
    private class EffectWebChromeClient extends WebChromeClient {
        private Activity activity;

        public EffectWebChromeClient(Activity act) {
            activity = act;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

            result.cancel();
            return true;
        }
    }

    /**
     * Each of the three state methods makes exactly one of loading bar, refresh bar and web view
     * visible; INVISIBLE keeps the layout space of the hidden views.
     */
    @Override
    protected void prepareLoading() {
        loadingBar2.setVisibility(View.VISIBLE);
        refreshBar.setVisibility(View.INVISIBLE);
        webView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void showErrorPage() {
        refreshBar.setVisibility(View.VISIBLE);
        loadingBar2.setVisibility(View.INVISIBLE);
        webView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onLoadSuccess() {
        webView.setVisibility(View.VISIBLE);
        refreshBar.setVisibility(View.INVISIBLE);
        loadingBar2.setVisibility(View.INVISIBLE);
    }


    /**
     * super.onDestroy runs first. The web view is then detached from its parent, emptied and
     * destroyed, and the field is nulled so a pending load from requestStatusCode skips it. Any
     * exception is caught and printed, so a teardown failure does not propagate.
     */
    @Override
    public void onDestroy() {
        if (DebugLog.isDebug) {
            DebugLog.logError(TAG, "EQEffectIntroFragment onDestroy!");
        }
        try {
            super.onDestroy();
            if (webView != null) {
                ViewParent parent = webView.getParent();
                if (parent != null && parent instanceof ViewGroup) {
                    ViewGroup parentViewGroup = (ViewGroup) parent;
                    parentViewGroup.removeView(webView);
                }
                webView.removeAllViews();
                webView.clearCache(true);
                webView.destroy();
                webView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (DebugLog.isDebug) {
                DebugLog.logError(TAG, "EQEffectIntroFragment onDestroy Exception!");
            }
        }
    }


    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }
}
