package com.zaltatro.android.app.flexowebview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.common.skinpro.widget.SkinCommonProgressBar;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.viper.R;
import com.tencent.smtt.sdk.WebView;

/**
 * The plain web page fragment: loads the "web_url" argument (the bundled asset page when it is
 * empty) under the "web_title" title, with a loading bar, an error page with a refresh button and
 * the shared bridge, progress and retry handling of AbsBaseFlexoWebFragment.
 */
public class KGFelxoWebFragment extends AbsBaseFlexoWebFragment {
    private static final String TAG = "KGFelxoWebFragment";
    private final String defaultUrl = "file:///android_asset/android_conn/index.html";

    protected View rootView;
    /** Read by KGFelxoWebActivity: back walks the web history only while this is set. */
    public boolean backEnabled = true;
    protected String url = "";
    private boolean webActivity;
    private LinearLayout loadingBar;
    private FrameLayout webViewContainer;
    private LinearLayout refreshLayout;
    protected KugouLogicWebLogicProxy logicProxy;
    /** Set once the current page has finished loading without error; a new load or an error clears it. */
    protected boolean pageLoaded;
    /** What a share of the shown page sends: its title (the page's own), text and image URL. */
    protected String shareTitle;
    protected String shareContent;
    protected String shareImage;
    /** Set (by a subclass, before onAttach) to let swipe-back gestures start on the web view. */
    protected boolean ignoreWebView = true;
    /** The "kg_felxo_web_fragment_destroy_clear_cache" argument: the web cache is cleared as this page closes. */
    protected boolean clearCacheOnDestroy;
    /** Index of the shown page in this fragment's history, and the last loaded URL; -1 before the first. */
    private int pageIndex = -1;
    private String loadedUrl;
    private boolean goingBack;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        logicProxy = new KugouLogicWebLogicProxy(this, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logicProxy.onPause();
    }

    public KugouLogicWebLogicProxy getLogicProxy() {
        return logicProxy;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.kg_immersion_web_fragment, container, false);
        this.immersionView = rootView.findViewById(R.id.empty_view);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // webView must be found before super.onViewCreated, whose initWebView configures it.
        setupTitleAndUrl();
        webView = (WebView) findViewById(R.id.web_view);
        progressBar = (SkinCommonProgressBar) findViewById(R.id.kg_web_progress_bar);
        loadingBar = (LinearLayout) findViewById(R.id.loading_bar);
        webViewContainer = (FrameLayout) findViewById(R.id.webview_comtainer);
        super.onViewCreated(view, savedInstanceState);
        if (ignoreWebView) {
            addIgnoredView(webView);
        }
    }

    private void setupTitleAndUrl() {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        url = args.getString("web_url");
        title = args.getString("web_title");
        webActivity = args.getBoolean("web_activity");
        clearCacheOnDestroy = args.getBoolean("kg_felxo_web_fragment_destroy_clear_cache", false);
        if (TextUtils.isEmpty(url)) {
            url = defaultUrl;
        }
        url = transformUrl(url);
        initTitleDelegates();
    }

    /** Sets up the title bar, after the arguments are read and before the web view is found. */
    protected void initTitleDelegates() {
        enableTitleDelegate();
        initDelegates();
        // Inside a web activity back closes the whole activity; otherwise only this fragment.
        getTitleDelegate().setBackListener(new TitleBarDelegate.BackListener() {
            @Override
            public void onBackClick(View v) {
                if (webActivity) {
                    getActivity().finish();
                } else {
                    finish();
                }
            }
        });
        getTitleDelegate().setTitle(title);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!DisplayUtils.isNetworkAvailable(getActivity())) {
            showErrorPage();
            return;
        }
        startLoad();
    }

    /** Loads the argument URL. */
    protected void startLoad() {
        if (webView == null) {
            return;
        }
        failUrl = null;
        applyCacheMode();
        prepareLoading();
        updateProgress(0);
        webView.loadUrl(url);
    }

    /** Sets the web view's cache mode before a load; the web view's default is kept here. */
    protected void applyCacheMode() {
    }

    /** Clears the last failure and hides the error page before a new load. */
    protected void onLoadReset() {
        failUrl = null;
        if (refreshLayout != null) {
            refreshLayout.setVisibility(View.INVISIBLE);
        }
    }

    /** Starts the page again from the argument URL, as the refresh button does. */
    protected void refreshPage() {
        if (!DisplayUtils.isNetworkAvailable(getActivity())) {
            ToastUtils.show(getContext(), getResources().getString(R.string.no_network));
            return;
        }
        onLoadReset();
        startLoad();
    }

    /** Reloads the page that is shown now. */
    protected void reloadPage() {
        if (webView == null) {
            return;
        }
        String current = webView.getUrl();
        onLoadReset();
        prepareLoading();
        webView.loadUrl(TextUtils.isEmpty(current) ? url : current);
    }

    @Override
    protected String transformUrl(String url) {
        return url;
    }

    @Override
    protected Class getPageClass() {
        return AbsBaseFlexoWebFragment.JavaWebExternal.class;
    }

    @Override
    protected boolean isWebReady() {
        // Ready exactly while the loading bar is visible.
        return loadingBar != null && loadingBar.getVisibility() == View.VISIBLE;
    }

    @Override
    protected void prepareLoading() {
        pageLoaded = false;
        if (loadingBar != null) {
            loadingBar.setVisibility(View.VISIBLE);
        }
        if (refreshLayout != null) {
            refreshLayout.setVisibility(View.INVISIBLE);
        }
        if (webView != null) {
            webView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void showErrorPage() {
        pageLoaded = false;
        onLoadingStopped();
        initRefreshLayout();
        if (refreshLayout != null) {
            refreshLayout.setVisibility(View.VISIBLE);
        }
        if (loadingBar != null) {
            loadingBar.setVisibility(View.INVISIBLE);
        }
        if (webView != null) {
            webView.setVisibility(View.INVISIBLE);
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onLoadSuccess() {
        // Each loaded page starts its share data afresh from its own title.
        pageLoaded = true;
        shareTitle = pageTitle;
        shareContent = null;
        shareImage = null;
        if (webView != null) {
            webView.setVisibility(View.VISIBLE);
        }
        if (refreshLayout != null) {
            refreshLayout.setVisibility(View.INVISIBLE);
        }
        if (loadingBar != null) {
            loadingBar.setVisibility(View.INVISIBLE);
        }
        String shownUrl = webView != null ? webView.getUrl() : url;
        if (goingBack) {
            goingBack = false;
        } else if (shownUrl != null && !shownUrl.equals(loadedUrl)) {
            int lastPageIndex = pageIndex++;
            if (lastPageIndex >= 0) {
                onPageChanged(lastPageIndex);
            }
        }
        loadedUrl = shownUrl;
        onPageLoaded(shownUrl);
        onPageFinished();
    }

    @Override
    protected void onPageStart(String url) {
        super.onPageStart(url);
        onPageStarted();
    }

    @Override
    protected void updateProgress(int progress) {
        super.updateProgress(progress);
        onProgressChanged(progress);
    }

    /** Called when a page starts loading. */
    protected void onPageStarted() {
    }

    /** Called after onPageLoaded, once a page has finished loading without error. */
    protected void onPageFinished() {
    }

    /** Called with each progress value that the loading bar shows. */
    protected void onProgressChanged(int progress) {
    }

    /** Called when a load fails, after onWebViewError. */
    protected void onLoadError() {
    }

    @Override
    public boolean handleBackPress() {
        if (!super.handleBackPress()) {
            return false;
        }
        goingBack = true;
        int lastPageIndex = pageIndex--;
        onPageChanged(lastPageIndex);
        return true;
    }

    /** Called when the shown page moves to another page of the history, with the index of the page left. */
    public void onPageChanged(int lastPageIndex) {
    }

    /** Called when a load ends without a page, as the error page takes the loading bar's place. */
    protected void onLoadingStopped() {
    }

    /** Called once a page has finished loading without error. */
    protected void onPageLoaded(String url) {
        if (DebugLog.isDebug) {
            DebugLog.info(TAG, "page loaded: " + url);
        }
    }

    @Override
    protected void onLoadError(int errorCode) {
        super.onLoadError(errorCode);
        onWebViewError(errorCode);
        onLoadError();
    }

    /** Called with the web view's error code when a load fails and no retry URL is left. */
    protected void onWebViewError(int errorCode) {
        if (DebugLog.isDebug) {
            DebugLog.info(TAG, "web view error: " + errorCode);
        }
    }

    @Override
    public void onPageLoadFailed() {
        super.onPageLoadFailed();
        showErrorPage();
    }

    /** The error page's refresh bar; made on first use and kept hidden until a load fails. */
    public View getRefreshBar() {
        if (refreshLayout == null) {
            // No error page has been shown yet (showErrorPage makes the bar itself), so it starts hidden.
            initRefreshLayout();
            if (refreshLayout != null) {
                refreshLayout.setVisibility(View.INVISIBLE);
            }
        }
        return refreshLayout;
    }

    /** The container that holds the web view and, on an error, the refresh bar. */
    public ViewGroup getWebLayout() {
        return webViewContainer;
    }

    /** The bar shown while a page loads. */
    public View getLoadingView() {
        return loadingBar;
    }

    /** Loads a URL, or runs a "javascript:" call, in the web view. */
    public void loadUrl(String url) {
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    private void initRefreshLayout() {
        if (refreshLayout == null && webViewContainer != null) {
            // Inflated and added once; later calls reuse it.
            refreshLayout = (LinearLayout) View.inflate(getActivity(), R.layout.refresh_layout, null);
            webViewContainer.addView(refreshLayout);
            Button refreshButton = (Button) refreshLayout.findViewById(R.id.btn_refresh);
            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refreshPage();
                }
            });
        }
    }

    @Override
    public void onStateChanged(int state) {
        super.onStateChanged(state);
        // 1 is the dragging state, which starts a swipe.
        if (state == 1) {
            onSwipeStart();
        }
        onSwipeStateChanged(state);
    }

    /** Called when a swipe-back gesture starts. */
    protected void onSwipeStart() {
        if (DebugLog.isDebug) {
            DebugLog.info(TAG, "swipe start");
        }
    }

    /** Called with each swipe-back state change. */
    protected void onSwipeStateChanged(int state) {
        if (DebugLog.isDebug) {
            DebugLog.info(TAG, "swipe state: " + state);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        logicProxy.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public String handleBridgeCall(int command, String json) {
        return onWebCallbackWithData(command, json);
    }

    @Override
    public String getBridgeString(int command) {
        return onWebCallback(command);
    }

    /** A page's bridge call with data; subclasses answer their own commands before calling this. */
    public String onWebCallbackWithData(int command, String json) {
        return logicProxy.dispatchCommand(command, json);
    }

    /** A page's bridge call with only a command code; subclasses answer their own first. */
    public String onWebCallback(int command) {
        return logicProxy.dispatchSimpleCommand(command);
    }

    /** Hands the login ticket a page returned back to the activity that opened this page. */
    public void setLoginResultData(String ticket) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.setResult(Activity.RESULT_OK, new Intent().putExtra("ticket", ticket));
        }
    }

    /** The page asked to close this web view; loading stops before the fragment finishes. */
    public void onCloseWebView(String params) {
        if (DebugLog.isDebug) {
            DebugLog.info(TAG, "onCloseWebView: " + params);
        }
        if (webView != null) {
            webView.stopLoading();
        }
    }

    @Override
    public void onDestroy() {
        // The web view is destroyed and nulled before super.onDestroy.
        if (webView != null) {
            if (clearCacheOnDestroy) {
                webView.clearCache(true);
            }
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
        logicProxy.onResume();
    }
}
