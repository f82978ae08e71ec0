/*
 * Hosts a WebView page inside a fragment and connects it to the rest of the app. It sets up the
 * view, exposes a bridge object to page script under the name external, and installs a
 * WebViewClient that routes each navigation, retries failed loads and reports page status to the
 * page. A chrome client drives the progress bar, page titles, alerts and file choosers. Two
 * handlers share fields with these clients: a worker handler fires a load timeout and resolves
 * picked file paths off the main thread, and a UI handler animates a simulated progress bar and
 * hands chooser results back. Lifecycle callbacks push numeric status codes into the page through
 * KgWebMobileCall.pageStatusNew, and subclasses supply the abstract hooks for success, error
 * pages, URL rewriting and bridge answers.
 */
package com.zaltatro.android.app.flexowebview;

import com.zaltatro.framework.events.EventBusKeys;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import androidx.annotation.WorkerThread;

import com.bumptech.glide.request.target.SimpleTarget;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.dialog.custom.CommonDialog;
import com.zaltatro.android.app.flexowebview.bridge.JsBridge;
import com.zaltatro.android.app.flexowebview.scheme.SchemeChecker;
import com.zaltatro.android.app.flexowebview.scheme.ThirdPartyAppOpener;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.app.msgchat.image.entity.ImageItem;
import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.gallery.GalleryBuilder;
import com.zaltatro.android.gallery.GalleryUtil;
import com.zaltatro.common.apm.auto.ApmModel;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.datacollect.view.web.DataCollectWebViewClient;
import com.zaltatro.common.datacollect.view.web.WebExternal;
import com.zaltatro.common.event.CountEvent;
import com.zaltatro.common.network.retry.RetryHelper;
import com.zaltatro.common.network.retry.RetryHelperFactory;
import com.zaltatro.common.network.retry.RetryUtils;
import com.zaltatro.common.skinpro.widget.SkinCommonProgressBar;
import com.zaltatro.common.statistics.easytrace.task.ItemTask;
import com.zaltatro.common.useraccount.util.AccountErrorUtil;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.common.utils.ImageUtil;
import com.zaltatro.common.utils.PreferenceUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.UrlEncodeUtils;
import com.zaltatro.common.web.WebSafeUtil;
import com.zaltatro.common.web.WebUrlUtils;
import com.zaltatro.common.web.client.InjectedChromeClient;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceEvent;
import com.zaltatro.hw.app.util.ViperUtils;
import com.zaltatro.viper.R;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@SuppressLint({"SetJavaScriptEnabled"})
public abstract class AbsBaseFlexoWebFragment extends DelegateFragment implements WebUrlUtils {
    // Also serves as the key this fragment registers under in the retry helper, so prepareUrl and
    // nextRetryUrl calls all share one retry state.
    private final String TAG;
    // Static, so it is shared by every instance: initRetryHelper sets it true and onDestroyView
    // sets it false, and the last of these calls wins.
    public static boolean sAlive;
    protected SkinCommonProgressBar progressBar;
    // When non-empty, onPageFinished takes the failure branch and calls onPageLoadFailed.
    // onReceivedError sets it for every error code except -10.
    protected String failUrl;
    protected JavaWebExternal javaWebExternal;
    // Delay passed to sendEmptyMessageDelayed, so it is in milliseconds: 300000 ms is five minutes
    // before a load still in progress is stopped.
    private final int loadCheckTimeout;
    protected final boolean useSystemWeb;
    protected WebView webView;
    protected boolean needReload;
    protected String title;
    protected boolean forceTitle;
    protected boolean shouldCheck;
    protected String pageTitle;
    public String cachedUrl;
    // Last http URL passed to onPageStarted; when the same URL starts again the progress bar is
    // not reset to zero.
    private String lastPageUrl;
    private WorkerHandler workerHandler;
    private UIHandler uiHandler;
    // Last progress value accepted in onProgressChanged. startVirtualProgress only runs the end
    // animation while this is below 100.
    private int lastProgress;
    // Value of the simulated progress animation. Zero means no animation is running, and
    // onPageStarted only starts a new one in that state.
    private int virtualProgress;
    // Single-file callback from the older openFileChooser path; it is answered for request codes
    // 101 and 103 and then cleared.
    private ValueCallback<Uri> fileChooserCallback;
    // Multi-file callback from onShowFileChooser; it is answered for request codes 102 and 104, or
    // later by the UI handler when clip data is resolved on the worker thread.
    private ValueCallback<Uri[]> filesChooserCallback;
    // -1 means not yet read; the first CountEvent stores the WebView's layer type here so it can
    // be restored later.
    private int originalLayerType;
    // Set when shouldOverrideUrlLoading reloads an http URL itself, and cleared after the next
    // progress callback. While it is set, reaching 100 does not reset virtualProgress.
    private boolean urlRedirecting;
    // Set by the worker timeout; while true, onProgressChanged stops both progress animations
    // instead of advancing the bar.
    private boolean loadTimedOut;
    private RetryHelper retryHelper;
    private ThirdPartyAppOpener bridgeHelper;
    private JsBridge jsInterceptor;
    protected View contentView;
    // Public array that getViewSize returns as the same reference, so a caller that writes into it
    // changes this fragment's value.
    public int[] viewSize;
    // When true, the next onReceivedTitle sends the magazine tracking event; the flag is cleared
    // after any title arrives.
    public boolean magazineTitlePending;
    public boolean magazineSent;
    // Volatile because onPageFinished writes it while processHTML, called from page script, reads
    // it.
    private volatile String currentUrl;
    // Starts true so the first onResume, which follows onViewCreated, does not send status 3 right
    // after status 1.
    private boolean skipFirstResume;
    // Starts true; updated only by SlideExitEvent and returned by canSlide.
    private boolean canSlideExit;
    public View immersionView;

    // Called from onPageFinished when failUrl is empty and the sp_web_error preference is false.
    protected abstract void onLoadSuccess();

    // Called from page start, finish, error and progress callbacks whenever the device has no
    // network or network use is not allowed.
    protected abstract void showErrorPage();

    // Checked in onPageStarted; when it returns false, prepareLoading runs before the progress bar
    // starts.
    protected abstract boolean isWebReady();

    protected abstract void prepareLoading();

    // Applied to every http URL in shouldOverrideUrlLoading after the retry helper has prepared
    // it, and before it is loaded.
    protected abstract String transformUrl(String paramString);

    // Passed with the name external to the chrome client when initWebView builds it.
    protected abstract Class getPageClass();

    /** Answers the page's bridge call that carries JSON data. */
    public abstract String handleBridgeCall(int command, String json);

    /** Answers the page's bridge call with only a command code. */
    public abstract String getBridgeString(int command);

    @Override
    public boolean onLayerChange() {
        return false;
    }

    // Called only when a load error happens on an allowed network and the retry helper has no
    // further URL to try.
    protected void onLoadError(int errorCode) {
    }

    protected void onPageStart(String url) {
    }

    // Runs before getBridgeString for the command-only bridge call, so subclasses can react
    // without changing the returned string.
    protected void onJsCall(int cmd) {
    }

    public int[] getViewSize() {
        return this.viewSize;
    }

    // Runs on getWorkLooper's looper and holds the fragment weakly so a queued message does not
    // keep a destroyed fragment alive.
    private static class WorkerHandler extends Handler {
        private WeakReference<AbsBaseFlexoWebFragment> weakReference;
        public static final int WORKER_CHECK_LOAD_URL_PROGRESS = 1;
        public static final int WORKER_GET_FILE_URI = 2;

        public WorkerHandler(Looper looper, AbsBaseFlexoWebFragment fragment) {
            super(looper);
            this.weakReference = new WeakReference(fragment);
        }

        public void handleMessage(Message message) {
            super.handleMessage(message);
            final AbsBaseFlexoWebFragment fragment = (AbsBaseFlexoWebFragment) this.weakReference.get();
            // Messages that arrive after the fragment is collected or no longer alive are dropped.
            if ((fragment != null) && (fragment.isAlive())) {
                switch (message.what) {
                    // Load timeout posted by onPageStarted: the flag is set and loading is stopped
                    // on the UI thread, because WebView calls must run there.
                    case 1:
                        if (DebugLog.isDebug) {
                            DebugLog.info("flexoweb", "WORKER_CHECK_LOAD_URL_PROGRESS");
                        }
                        fragment.runOnUITread(new Runnable() {
                            public void run() {
                                fragment.loadTimedOut = true;
                                if (fragment.webView != null) {
                                    fragment.webView.stopLoading();
                                }
                            }
                        });
                        break;
                    // Resolves each ClipData item to a file path here, off the main thread. Items
                    // whose path cannot be found are skipped, and if none remain the result stays
                    // null.
                    case 2: {
                        ClipData clipData = (ClipData) message.obj;
                        Uri[] results = null;

                        if ((clipData != null) && (clipData.getItemCount() > 0)) {
                            List<Uri> uriList = new ArrayList();
                            for (int i = 0; i < clipData.getItemCount(); i++) {
                                ClipData.Item item = clipData.getItemAt(i);
                                if ((item != null) && (item.getUri() != null)) {
                                    String uriString = KugouWebUtils.getFilePathFromUri(fragment.getContext(), item.getUri());
                                    if (!TextUtils.isEmpty(uriString)) {
                                        uriList.add(Uri.fromFile(new FileHelper2(uriString)));
                                    }
                                }
                            }
                            // An empty list is sent as null rather than as an empty array, so the
                            // page sees the same result as a cancelled pick.
                            if (uriList.size() > 0) {
                                results = (Uri[]) uriList.toArray(new Uri[uriList.size()]);
                            }
                        }
                        if (DebugLog.isDebug) {
                            DebugLog.info("flexoWeb", "5.0以上：clipData != null : WORKER_GET_FILE_URI");
                        }
                        // Any earlier result still queued is removed so the callback gets only the
                        // latest one.
                        fragment.uiHandler.removeMessages(1);
                        fragment.uiHandler.obtainMessage(1, results).sendToTarget();
                    }
                }
            }
        }
    }

    @Override
    public int getThisPage() {
        return 82;
    }

    @Override
    public void onStateChanged(int state) {
    }

    @Override
    public void onScrollStateChanged(boolean canScroll, boolean isFromBottom) {
    }

    @Override
    public void onAlphaChanged(int alpha) {
    }

    @Override
    public void onPageVisible() {
    }

    @Override
    public void onPageInvisible() {
    }

    // Bridge object that page script calls as external, and which JsBridge also uses; each call is
    // forwarded to the outer fragment's abstract handlers.
    protected class JavaWebExternal extends WebExternal implements JsBridge.JsBridgeExternal {
        protected JavaWebExternal() {
        }

        /**
         * Lets the WebExternal base see the call first, then returns whatever the subclass's
         * handleBridgeCall returns to the page.
         */
        @JavascriptInterface
        public String superCall(int actionCode, String actionJsonString) {
            super.superCall(actionCode, actionJsonString);
            if (DebugLog.isDebug) {
                DebugLog.debug("BLUE", "网页回调  代号：" + actionCode + "内容：" + actionJsonString);
            }
            return AbsBaseFlexoWebFragment.this.handleBridgeCall(actionCode, actionJsonString);
        }

        @JavascriptInterface
        public String superCall(int actionCode) {
            if (DebugLog.isDebug) {
                DebugLog.debug("BLUE", "网页回调  代号：" + actionCode);
            }
            AbsBaseFlexoWebFragment.this.onJsCall(actionCode);
            return AbsBaseFlexoWebFragment.this.getBridgeString(actionCode);
        }

        /**
         * Called by the script that onPageFinished injects, with the page's HTML and its location.
         * If the HTML is judged an error page, a retry is tried; otherwise the onPageHtmlNormal
         * hook runs.
         */
        @JavascriptInterface
        public void processHTML(String head, String url) {
            // Pages on this one fixed host are never checked.
            if ((url != null) &&
                    (url.contains("https://beian.miit.gov.cn/"))) {
                return;
            }
            // Uses the URL recorded in onPageFinished, not the one the script passed, as the base
            // for the retry.
            String url2 = currentUrl;
            if (!RetryUtils.isErrorPage(head)) {
                AbsBaseFlexoWebFragment.this.onPageHtmlNormal();
            } else if (url2 != null) {
                reloadWithRetry(head, url2);
            }
        }
    }

    // The fragment is listed in the WebFragmentManager singleton from onCreate until onDestroy.
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebFragmentManager.getInstance().addFragment(this);
    }

    public void onDestroy() {
        super.onDestroy();
        WebFragmentManager.getInstance().removeFragment(this);
    }

    // initWebView reads webView without a null check, so a subclass must assign it before this
    // method runs.
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The page's content is its whole view; subclasses colour it.
        contentView = view;
        initWebView();
        initRetryHelper();
        // Status 1 tells the page it has been created. The call is posted to the view and does
        // nothing if webView is null.
        loadJavascript("javascript:KgWebMobileCall.pageStatusNew(" + buildStatusJson(1) + ")");
    }

    public void onPause() {
        super.onPause();
        // Status 4 tells the page it is paused; onEvent also calls this when the web view is
        // hidden.
        loadJavascript("javascript:KgWebMobileCall.pageStatusNew(" + buildStatusJson(4) + ")");
    }

    public void onResume() {
        super.onResume();
        // The first resume is skipped because onViewCreated has already sent status 1.
        if (skipFirstResume) {
            skipFirstResume = false;
        } else {
            loadJavascript("javascript:KgWebMobileCall.pageStatusNew(" + buildStatusJson(3) + ")");
        }
    }

    // Registers this fragment's TAG with a new retry helper and marks sAlive; onDestroyView undoes
    // both.
    protected void initRetryHelper() {
        retryHelper = RetryHelperFactory.create();
        retryHelper.register(TAG);
        sAlive = true;
    }

    // The WebView clients use both handlers, so they must exist before a page starts loading.
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        workerHandler = new WorkerHandler(getWorkLooper(), this);
        uiHandler = new UIHandler(this);
    }

    // Subscribes this fragment for events so that the onEvent and onEventMainThread methods
    // receive them; a failure is only logged.
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            EventBusKeys.register(getClass().getClassLoader(), AbsBaseFlexoWebFragment.class.getName(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Undoes the subscription made in onAttach; any exception is only logged.
    public void onDetach() {
        super.onDetach();
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Sends status 2 to the page, then releases the retry registration, the progress timer, any
    // open app-opener dialog and the JsBridge.
    public void onDestroyView() {
        super.onDestroyView();
        loadJavascript("javascript:KgWebMobileCall.pageStatusNew(" + buildStatusJson(2) + ")");
        sAlive = false;
        if (retryHelper != null) {
            retryHelper.unregister(TAG);
        }

        if (progressBar != null) {
            progressBar.stopTimer();
        }
        if (bridgeHelper != null) {
            bridgeHelper.dismissDialog();
        }
        if (jsInterceptor != null) {
            jsInterceptor.release();
        }
    }

    // Reacts to CountEvent only when the WebView's original layer type is not 1 (software). A
    // count of 0 switches to software rendering and pauses the view and the fragment; any other
    // count restores the stored layer type and resumes both. The fragment's own onPause and
    // onResume therefore also send status 4 and 3 to the page.
    public void onEvent(final CountEvent event) {
        // Read once on the first event, so the restored value is the type the view had before this
        // method first changed it.
        if (originalLayerType == -1) {
            originalLayerType = webView.getLayerType();
        }
        if (originalLayerType != 1) if (event.getCount() == 0) {
            if (DebugLog.isDebug) {
                DebugLog.debug("web_player", "VISIABLE");
            }
            webView.setLayerType(1, null);
            webView.onPause();
            onPause();
        } else {
            if (DebugLog.isDebug) {
                DebugLog.debug("web_player", "INVISIBLE");
            }
            webView.setLayerType(originalLayerType, null);
            webView.onResume();
            onResume();
        }
    }

    // Stores whether swipe-to-exit is allowed. The setting goes to the delegate when there is one,
    // otherwise to the swipe-back activity's gesture.
    public void onEventMainThread(SlideExitEvent slideEvent) {
        if (slideEvent == null) {
            return;
        }
        this.canSlideExit = slideEvent.enabled;
        if (DebugLog.isDebug) {
            DebugLog.debug(TAG, "onEventMainThread: canSlideExit=" + this.canSlideExit);
        }
        if ((getContext() != null) && (getContext().getDelegate() != null)) {
            getContext().getDelegate().setFragmentSlidable(getFrameworkFragment(), canSlideExit);
        } else if ((getActivity() != null) && ((getActivity() instanceof KGSwipeBackActivity)))
            ((KGSwipeBackActivity) getActivity()).getSwipeBackLayout().setEnableGesture(this.canSlideExit);
    }

    // Reports the last value set by SlideExitEvent, true by default.
    @Override
    public boolean canSlide() {
        return this.canSlideExit;
    }

    // Adjusts which views the swipe-back gesture ignores. Count 0 ignores the web view. Count 1
    // swaps it for immersionView and resizes that view. Count 2 clears both. Other counts change
    // nothing.
    public void onEventMainThread(CountRatioPair mCountRatioPair) {
        if (this.immersionView == null) {
            return;
        }
        if (DebugLog.isDebug) {
            DebugLog.info("ImmersionWeb", "KGImmersionWebFragment-->onEventMainThread,swipeBackState=" + mCountRatioPair.getCount());
        }
        switch (mCountRatioPair.getCount()) {
            case 0:
                addIgnoredView(this.webView);
                break;
            case 1:
                removeIgnoredView(this.webView);
                ViewGroup.LayoutParams params = this.immersionView.getLayoutParams();
                // A positive ratio is taken as a height in dp, so a ratio of 120 becomes
                // dip2px(120). Otherwise the height is a third of the screen: 1920 px gives 640
                // px.
                if (mCountRatioPair.getRatio() > 0.0D) {
                    params.height = DisplayUtils.dip2px(getContext(), (float) mCountRatioPair.getRatio());
                } else {
                    params.height = getResources().getDisplayMetrics().heightPixels / 3;
                }
                this.immersionView.setLayoutParams(params);
                addIgnoredView(this.immersionView);
                break;
            case 2:
                removeIgnoredView(this.immersionView);
                removeIgnoredView(this.webView);
        }
    }

    /** Runs a "javascript:" url in the page, on the main thread. */
    protected void loadJavascript(final String script) {
        // Captured in a local so the posted task uses the view that existed when the call was
        // made, even if the field later changes.
        final WebView view = webView;
        if (view == null) {
            return;
        }
        // post runs the script on the view's UI thread, so this method can be called from any
        // thread.
        view.post(new Runnable() {
            @Override
            public void run() {
                view.loadUrl(script);
            }
        });
    }

    /** Tells the user why the page could not be shown; callers may be off the main thread. */
    protected void showErrorTip(final String info) {
        final WebView view = webView;
        if (view == null || TextUtils.isEmpty(info)) {
            return;
        }
        view.post(new Runnable() {
            @Override
            public void run() {
                showToast(info);
            }
        });
    }

    // Builds a one-key object; for example, status 3 yields {"status":3}. The onEvent sequence
    // uses 1 after view creation, 3 on resume, 4 on pause and 2 on view destruction.
    public String buildStatusJson(int status) {
        JSONObject json = new JSONObject();
        try {
            json.put("status", status);
            if (DebugLog.isDebug) {
                DebugLog.error("web-log", "---cmd ----status:" + status + "---:" + this);
            }
        } catch (JSONException e) {
            DebugLog.printException(e);
        }
        return json.toString();
    }

    // Sets up JavaScript, the bridge object, both clients, downloads, long press and cache and
    // zoom settings. It must run on a WebView that has already been assigned.
    @SuppressLint({"JavascriptInterface"})
    protected void initWebView() {
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        this.javaWebExternal = new JavaWebExternal();
        this.jsInterceptor = new JsBridge(this.webView, this.javaWebExternal);
        // The bridge is added under the name external only when Is_Injected_Open is false; the
        // chrome client is still given the same name.
        if (!InjectedChromeClient.Is_Injected_Open) {
            this.webView.addJavascriptInterface(this.javaWebExternal, "external");
        }
        this.webView.setWebChromeClient(new FlexoWebChromeClient("external", getPageClass()));

        this.webView.setWebViewClient(new MyWebViewClient());

        this.webView.setDownloadListener(new MyWebViewDownLoadListener(this));
        // Returning false from the long-click listener lets the WebView's own long-press handling
        // run after the image check.
        this.webView.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                handleLongClick(v);
                return false;
            }
        });
        this.webView.getSettings().setDomStorageEnabled(true);
        this.webView.getSettings().setSavePassword(false);
        // 8388608 bytes is 8 MiB for the application cache, which lives in the app's cache
        // directory.
        long maxsize = 8388608L;
        this.webView.getSettings().setAppCacheMaxSize(maxsize);
        String cacheDir = getApplicationContext().getCacheDir().getAbsolutePath();

        this.webView.getSettings().setAppCachePath(cacheDir);

        this.webView.getSettings().setAllowFileAccess(true);
        this.webView.getSettings().setAppCacheEnabled(true);
        this.webView.getSettings().setBuiltInZoomControls(true);
        this.webView.getSettings().setDisplayZoomControls(false);
        this.webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        this.webView.getSettings().setUseWideViewPort(true);
        this.webView.getSettings().setLoadWithOverviewMode(true);

        // From API 17, media may start without a user gesture.
        if (android.os.Build.VERSION.SDK_INT >= 17) {
            this.webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }

        // From API 21, third-party cookies are accepted and mixed HTTP/HTTPS content uses
        // compatibility mode.
        if (Build.VERSION.SDK_INT >= 21) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, true);
            this.webView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            DebugLog.debug("web_x5", "mixMode: " + this.webView.getSettings().getMixedContentMode());
        }

        // On K6 builds the marker " Name/K6" is appended to the default user agent.
        if (DisplayUtils.isK6Build()) {
            this.webView.getSettings().setUserAgentString(this.webView.getSettings().getUserAgentString() + " Name/K6");
        }
    }

    public void reload() {
        if (webView != null) {
            webView.reload();
        }
    }

    // Goes back one history entry when possible and returns whether it did; with no view or no
    // history it returns false.
    public boolean goBack() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    // Returns true when the press was used to step back in the WebView history, otherwise false so
    // the host can handle it.
    @Override
    public boolean handleBackPress() {
        if (this.webView.canGoBack()) {
            this.webView.goBack();
            return true;
        }
        return false;
    }

    // Only long presses on image hit results open the save dialog; any other target is ignored.
    private void handleLongClick(View v) {
        if ((v instanceof WebView)) {
            WebView.HitTestResult hr = ((WebView) v).getHitTestResult();
            if (hr == null) {
                return;
            }
            int type = hr.getType();
            // 5 and 8 are the image hit types
            if ((type == 5) || (type == 8)) {
                String longClickUrl = hr.getExtra();
                if (DebugLog.isDebug) {
                    DebugLog.info("ImageSave", "longClickUrl:" + longClickUrl);
                }
                showLongClickDialog(longClickUrl);
            }
        }
    }

    private void showLongClickDialog(String longClickUrl) {
        new SavePhotoDialog(getContext(), new View.OnClickListener() {
            public void onClick(View v) {
                AbsBaseFlexoWebFragment.this.saveImage(longClickUrl);
            }
        }).show();
    }

    // Glide decodes the image URL to a bitmap; the file is written on an RxJava io thread, while a
    // progress dialog is shown from subscription until termination.
    private void saveImage(final String longClickUrl) {
        com.bumptech.glide.Glide.with(getContext()).load(longClickUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
            public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
                // The save directory is created if it is missing, before the file name is derived
                // from the image URL.
                File destFile = new File(CommonConstants.SAVE_IMAGE_DIR);
                if ((!destFile.exists()) && (!destFile.isDirectory())) {
                    destFile.mkdirs();
                }
                final File file = new File(destFile, com.zaltatro.common.utils.StringUtils.toFileName(longClickUrl));
                final Bitmap finalBitmap = bitmap;
                // The emitted Boolean is the compress result, so false means a failed write and
                // leads to the fail toast.
                rx.Observable.create(new rx.Observable.OnSubscribe<Boolean>() {
                    public void call(rx.Subscriber<? super Boolean> subscriber) {
                        boolean erro = AbsBaseFlexoWebFragment.this.compressBitmapToFile(finalBitmap, file);
                        subscriber.onNext(Boolean.valueOf(erro));
                        subscriber.onCompleted();
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(new rx.functions.Action0() {
                    public void call() {
                        AbsBaseFlexoWebFragment.this.showProgressDialog();
                    }
                }).doAfterTerminate(new rx.functions.Action0() {
                    public void call() {
                        AbsBaseFlexoWebFragment.this.dismissProgressDialog();
                    }
                }).subscribe(new rx.functions.Action1<Boolean>() {
                    public void call(Boolean aBoolean) {
                        if (aBoolean.booleanValue()) {
                            ToastUtils.showSuccess(AbsBaseFlexoWebFragment.this.getContext(), AbsBaseFlexoWebFragment.this.getString(R.string.img_save_2_gallery));
                            // API levels 15 to 25 use a media scanner connection; other levels
                            // insert the image into MediaStore and send a scan broadcast so the
                            // gallery shows it.
                            if ((Build.VERSION.SDK_INT > 14) && (Build.VERSION.SDK_INT < 26)) {
                                new AbsBaseFlexoWebFragment.SingleMediaScanner(AbsBaseFlexoWebFragment.this.getContext(), file);
                            } else {
                                try {
                                    String url = MediaStore.Images.Media.insertImage(AbsBaseFlexoWebFragment.this.getContext().getContentResolver(), file.getAbsolutePath(), file.getName(), file.getName());
                                    if (DebugLog.isDebug) {
                                        DebugLog.info("ImageSave", "url:" + url);
                                    }
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                }
                                BroadcastUtils.send(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(file)));
                            }
                        } else {
                            ToastUtils.showToast(AbsBaseFlexoWebFragment.this.getContext(), R.string.img_save_fail);
                        }
                    }
                }, new rx.functions.Action1<Throwable>() {
                    // An error also dismisses the dialog here, because the error path goes
                    // straight to this handler.
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        AbsBaseFlexoWebFragment.this.dismissProgressDialog();
                        ToastUtils.showToast(AbsBaseFlexoWebFragment.this.getContext(), R.string.img_save_fail);
                    }
                });
            }
        });
    }

    // Writes the bitmap as JPEG at quality 100 and returns compress's own result. Open or write
    // failures return false, and the stream is always closed in finally.
    @WorkerThread
    private boolean compressBitmapToFile(Bitmap bmp, File file) {
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            int softValue = 100;
            boolean hard = bmp.compress(Bitmap.CompressFormat.JPEG, softValue, fileOutputStream);

            fileOutputStream.flush();
            return hard;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // Holds the fragment weakly so the WebView's listener does not keep it alive; a download opens
    // the URL in whatever app handles ACTION_VIEW.
    private static class MyWebViewDownLoadListener implements DownloadListener {
        final WeakReference<AbsBaseFlexoWebFragment> mOwner;

        private MyWebViewDownLoadListener(AbsBaseFlexoWebFragment fragment) {
            mOwner = new WeakReference(fragment);
        }

        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            AbsBaseFlexoWebFragment fragment = (AbsBaseFlexoWebFragment) mOwner.get();
            if (fragment != null) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                // The intent is started only if some activity resolves it, and a start failure is
                // only logged.
                if (DisplayUtils.isIntentAvailable(KGApplication.getContext(), intent)) {
                    try {
                        fragment.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    // Routes navigation, retries failed loads, drives the progress and timeout state and reports
    // page status back to the page.
    public class MyWebViewClient extends DataCollectWebViewClient {
        protected MyWebViewClient() {
        }

        /**
         * On Android 4.4.3 and 4.4.4 only, one payment checkout URL is fetched directly with a
         * Referer header, and the body is returned as UTF-8 text/html. Every other URL goes to
         * WebSafeUtil.interceptRequest. Any exception falls back to the default handling.
         */
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            try {
                String tenpayWeb = "https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb";
                if (url.startsWith(tenpayWeb)) {
                    String androidVersion = "4.4.3";
                    String androidVersion2 = "4.4.4";
                    String release = Build.VERSION.RELEASE;
                    // on these releases the payment page is fetched here so that a Referer header can be sent
                    if ((androidVersion.equals(release)) || (androidVersion2.equals(release))) {
                        URL url2 = URI.create(url).toURL();
                        HttpURLConnection client = (HttpURLConnection) url2.openConnection();
                        String referer = "http://referer.example/";
                        client.setRequestProperty("Referer", referer);
                        client.setRequestMethod("GET");
                        InputStream inputStream = client.getInputStream();
                        String mimeType = "text/html";
                        String encoding = "UTF-8";
                        return new WebResourceResponse(mimeType, encoding, inputStream);
                    }
                }
                if (DebugLog.isDebug) {
                }
                WebResourceResponse resourceResponse = WebSafeUtil.interceptRequest(url);
                return resourceResponse;
            } catch (Exception e) {
                e.printStackTrace();
                return super.shouldInterceptRequest(view, url);
            }
        }

        @TargetApi(11)
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Runs on every navigation, before the empty-URL check.
            InjectedChromeClient.removeJavascriptInterface(webView);
            if (TextUtils.isEmpty(url)) {
                return false;
            }

            // When a product id can be taken from the URL, an APM timing record is begun for it.
            String productId = ViperUtils.resolveProductId(url);
            if (!TextUtils.isEmpty(productId)) {
                ApmModel.create().begin(productId);
            }

            if (jsInterceptor.handleUrl(url)) {
                return true;
            }

            // http URLs are not left to the WebView: they pass through the retry helper and
            // transformUrl, then load with a Referer header, and urlRedirecting is set so the
            // progress animation continues.
            if (KugouWebUtils.isHttpUrl(url)) {
                urlRedirecting = true;
                url = retryHelper.prepareUrl(TAG, url);
                url = transformUrl(url);

                if (DebugLog.isDebug) {
                    DebugLog.debug(TAG, "shouldOverrideUrlLoading url is " + url);
                }
                String referer = "Referer";
                String mfanxing = "http://referer.example";
                Map<String, String> additionalHttpHeaders = new HashMap(1);
                additionalHttpHeaders.put(referer, mfanxing);
                webView.loadUrl(url, additionalHttpHeaders);
                return true;
            }
            // App schemes that SchemeChecker supports are handed to the third-party app opener,
            // which is created on first use.
            boolean isAppScheme = SchemeChecker.isSupportedScheme(url);
            if (isAppScheme) {
                boolean ignore = DebugLog.isVerbose();
                if ((ignore) && (DebugLog.isDebug)) {
                    DebugLog.info(TAG, "shouldOverrideUrlLoading isOtherScheme is " + url);
                }
                AbsBaseFlexoWebFragment.this.getBridgeHelper().open(url);
                return true;
            }
            String lowercaseUrl = url.toLowerCase();
            if (lowercaseUrl.startsWith("intent://")) {
                return true;
            }

            if (SchemeChecker.isSupportedScheme(url)) {
                boolean ignore = DebugLog.isVerbose();
                if ((ignore) && (DebugLog.isDebug)) {
                    DebugLog.info(TAG, "shouldOverrideUrlLoading isOtherScheme is " + url);
                }

                AbsBaseFlexoWebFragment.this.getBridgeHelper().open(url);
                return true;
            }

            if (KugouWebUtils.handleTelOrSms(AbsBaseFlexoWebFragment.this, url)) {
                return true;
            }

            // For content and file URLs, WebSafeUtil.checkLocalUrl decides the return value; the
            // code passes 2 for content and 1 for file.
            if (lowercaseUrl.startsWith("content://")) {
                return WebSafeUtil.checkLocalUrl(2, lowercaseUrl);
            }

            if (lowercaseUrl.startsWith("file://")) {
                return WebSafeUtil.checkLocalUrl(1, lowercaseUrl);
            }

            if (lowercaseUrl.startsWith("about://")) {
                return false;
            }

            // Returning false lets the WebView load URLs with this prefix itself; every other
            // unmatched URL is blocked.
            String H5_UNICORN_key = "kugou://";
            return !lowercaseUrl.startsWith(H5_UNICORN_key);
        }

        /**
         * Offline or network-disallowed states show the error page. Otherwise the next retry URL
         * is loaded through shouldOverrideUrlLoading, and only when none is left does the error
         * stop the timeout and finish the progress animation.
         */
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            if (!DisplayUtils.isNetworkAvailable(getContext())) {
                String str = getResources().getString(R.string.no_network);
                ToastUtils.show(getContext(), str);
                showErrorPage();
            } else if (!LoginManager.isNetworkAllowed()) {
                DisplayUtils.showOfflineDialog(getContext());
                showErrorPage();
            } else {
                String retryUrl = retryHelper.nextRetryUrl(TAG, failingUrl);
                if (!TextUtils.isEmpty(retryUrl)) {
                    if (DebugLog.isDebug) {
                        DebugLog.info(TAG, "onReceivedError retry url=" + retryUrl);
                    }
                    shouldOverrideUrlLoading(view, retryUrl);
                } else {
                    onLoadError(errorCode);
                    if (DebugLog.isDebug) {
                        DebugLog.info(TAG, "onReceivedError errorCode= " + errorCode + " failingUrl= " + failingUrl);
                    }
                    workerHandler.removeMessages(1);
                    // Error code -10 is the only one that does not record failUrl, so it alone
                    // does not mark the page as failed.
                    if (errorCode != -10) {
                        failUrl = failingUrl;
                    }
                    // true resets virtualProgress, so the end animation climbs from the bar's
                    // current value.
                    AbsBaseFlexoWebFragment.this.startVirtualProgress(true);
                }
            }
        }

        /**
         * For http pages, records currentUrl, asks the page for its HTML through processHTML and
         * finishes the progress. It then reports success or failure and adds the bridge object
         * again.
         */
        public void onPageFinished(WebView view, String url) {
            if (!DisplayUtils.isNetworkAvailable(getContext())) {
                String str = getResources().getString(R.string.no_network);
                ToastUtils.show(getContext(), str);
                showErrorPage();
            } else if (!LoginManager.isNetworkAllowed()) {
                DisplayUtils.showOfflineDialog(getContext());
                showErrorPage();
            } else {
                String http = "http";
                // Non-http pages return here, before the base client, the HTML check and the
                // bridge injection.
                if (!url.startsWith(http)) {
                    return;
                }

                currentUrl = url;

                super.onPageFinished(view, url);

                // Pages on this checkout host are skipped by both the HTML check script and the
                // success status call.
                String mclient = "https://mclient.alipay.com";
                if (!url.startsWith(mclient)) {
                    String funName = "javascript:window.external.processHTML('<head>' + " + "document.getElementsByTagName('html')[0].innerHTML+'</head>','<head>'+document.location+'</head>');";
                    loadJavascript(funName);
                }
                if (DebugLog.isDebug) {
                    DebugLog.info(TAG, "onPageFinished : url = " + url);
                }

                // Only a fully loaded page cancels the timeout here; a smaller progress value
                // leaves the timer running.
                if ((webView != null) && (webView.getProgress() == 100)) {
                    workerHandler.removeMessages(1);
                    startVirtualProgress(true);
                }

                loadImagesIfNeeded(url);
                try {
                    String preference = "sp_web_error";
                    boolean bool = true;
                    // The preference defaults to true, so when sp_web_error has never been stored
                    // the failure branch runs even if failUrl is empty.
                    if ((TextUtils.isEmpty(failUrl)) && (!PreferenceUtils.getBoolean(getActivity(), preference, bool))) {
                        onLoadSuccess();
                        if (!url.startsWith(mclient)) {
                            int state = 204;
                            int result = 1;
                            // Success is sent as pageStatus(204, {"status":1}).
                            String funName = "javascript:KgWebMobileCall.pageStatus(" + state + "," + buildStatusJson(result) + ")";
                            loadJavascript(funName);
                        }
                    } else {
                        if (DebugLog.isDebug) {
                            DebugLog.debug(TAG, "onPageFinished mFailURL " + failUrl + "  " + PreferenceUtils.getBoolean(getActivity(), preference, bool));
                        }
                        onPageLoadFailed();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (DebugLog.isDebug) {
                        DebugLog.debug(TAG, "onPageFinished Exception");
                    }
                }
                // Adds the bridge again after every http page that gets this far, unless
                // Is_Injected_Open is set.
                injectJavascriptInterface();
            }
        }

        /**
         * Resource URLs go through the bridge as well; a URL it handles skips the base client.
         */
        public void onLoadResource(WebView view, String url) {
            if (DebugLog.isDebug) {
                DebugLog.error("JSBridge", "onLoadResource=" + url);
            }
            if (jsInterceptor.handleUrl(url)) {
                return;
            }
            super.onLoadResource(view, url);
        }

        /**
         * On an allowed network, starts the simulated progress and the load timeout, and records
         * the URL of http pages.
         */
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (!DisplayUtils.isNetworkAvailable(getContext())) {
                String str = getResources().getString(R.string.no_network);
                ToastUtils.show(getContext(), str);
                showErrorPage();
            } else if (!LoginManager.isNetworkAllowed()) {
                DisplayUtils.showOfflineDialog(getContext());
                showErrorPage();
            } else {
                onPageStart(url);
                if (DebugLog.isDebug) {
                    DebugLog.info(TAG, "onPageStarted : url = " + url);
                }

                // prepareLoading runs only while the subclass reports it is not ready.
                if (!isWebReady()) {
                    AbsBaseFlexoWebFragment.this.prepareLoading();
                }

                // A new animation starts only when none is running. The bar is reset to zero
                // unless the same URL as the last http page starts again.
                if ((progressBar != null) && (virtualProgress == 0)) {
                    lastProgress = 0;
                    if ((TextUtils.isEmpty(lastPageUrl)) || (!lastPageUrl.equals(url))) {
                        updateProgress(0);
                    }

                    uiHandler.removeMessages(2);
                    uiHandler.removeMessages(3);
                    uiHandler.sendEmptyMessage(2);
                    progressBar.startTimer();
                }

                // The timeout is armed only if none is pending, so redirects within one load share
                // the first five-minute deadline.
                if (!workerHandler.hasMessages(1)) {
                    if (DebugLog.isDebug) {
                        DebugLog.info(TAG, "mWorkerHandler does not has message");
                    }

                    loadTimedOut = false;
                    workerHandler.removeMessages(1);
                    workerHandler.sendEmptyMessageDelayed(1, loadCheckTimeout);
                }

                if (webView != null) {
                    webView.clearView();
                    webView.invalidate();
                }

                // lastPageUrl is updated only for http URLs, so other schemes do not affect the
                // reset rule above.
                if (KugouWebUtils.isHttpUrl(url)) {
                    lastPageUrl = url;
                }
            }
        }

        /**
         * Every SSL error goes to handleSslError, which cancels the load.
         */
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handleSslError(view, handler, error);
        }
    }

    // Runs on the main looper and holds the fragment weakly. It delivers worker file results and
    // steps the two progress animations by re-posting itself.
    private static class UIHandler extends Handler {
        public static final int MSG_RECIEVE_FILE_URI = 1;
        public static final int UI_REFRESH_PREGRESS_BAR_VIRTUAL_START = 2;
        public static final int UI_REFRESH_PREGRESS_BAR_VIRTUAL_END = 3;
        private WeakReference<AbsBaseFlexoWebFragment> weakReference;

        public UIHandler(AbsBaseFlexoWebFragment fragment) {
            this.weakReference = new WeakReference(fragment);
        }

        public void handleMessage(Message message) {
            super.handleMessage(message);
            AbsBaseFlexoWebFragment fragment = (AbsBaseFlexoWebFragment) this.weakReference.get();
            if ((fragment != null) && (fragment.isAlive())) {
                int progress;
                switch (message.what) {
                    // Sends the worker's resolved Uri array, or null, to the multi-file callback
                    // and clears it.
                    case MSG_RECIEVE_FILE_URI:
                        Uri[] uris = (Uri[]) message.obj;
                        fragment.filesChooserCallback.onReceiveValue(uris);
                        fragment.filesChooserCallback = null;
                        break;

                    case UI_REFRESH_PREGRESS_BAR_VIRTUAL_START:
                        // Start animation: only while the bar is at or below 20. Each step takes
                        // the larger of virtualProgress and the bar, adds 5 and repeats every 100
                        // ms. From 0 it shows 5, 10, 15 and 20 at about 0, 100, 200 and 300 ms,
                        // then stops.
                        if ((fragment.progressBar != null) && (fragment.progressBar.getProgress() <= 20)) {
                            fragment.virtualProgress = Math.max(fragment.virtualProgress, fragment.progressBar.getProgress());
                            fragment.virtualProgress += 5;
                            fragment.updateProgress(fragment.virtualProgress);

                            fragment.progressBar.setVisibility(View.VISIBLE);
                            if (fragment.virtualProgress >= 20) {
                                fragment.uiHandler.removeMessages(2);
                            } else {
                                int duration = 100;
                                fragment.uiHandler.sendEmptyMessageDelayed(UI_REFRESH_PREGRESS_BAR_VIRTUAL_START, duration);
                            }
                        } else {
                            fragment.uiHandler.removeMessages(2);
                        }
                        break;
                    // End animation: every 50 ms it raises the larger of virtualProgress and the
                    // bar by 5, capped at 100. From 60 it reaches 100 on the eighth step, and the
                    // next step, about 400 ms after the first, hides the bar and stops its timer.
                    case UI_REFRESH_PREGRESS_BAR_VIRTUAL_END:
                        if (fragment.progressBar != null) {
                            progress = fragment.progressBar.getProgress();
                            if (progress >= 100) {
                                fragment.hideProgressBar();
                                fragment.progressBar.stopTimer();
                            } else {
                                int delay = 50;
                                int maxProgress = Math.max(fragment.virtualProgress, progress);
                                progress = maxProgress + 5;
                                int MAX_PROGRESS = 100;
                                if (progress > MAX_PROGRESS) {
                                    progress = MAX_PROGRESS;
                                }
                                fragment.updateProgress(progress);

                                fragment.progressBar.setVisibility(View.VISIBLE);
                                fragment.uiHandler.sendEmptyMessageDelayed(UI_REFRESH_PREGRESS_BAR_VIRTUAL_END, delay);
                            }
                        }
                        break;
                }
            }
        }
    }

    // Resets virtualProgress to 0, so the next onPageStarted may start a new animation, and
    // cancels both pending animation steps.
    private void hideProgressBar() {
        if (progressBar != null) {
            virtualProgress = 0;
            progressBar.setVisibility(View.GONE);
            uiHandler.removeMessages(2);
            uiHandler.removeMessages(3);
        }
    }

    // Sets primary and secondary progress to the same value.
    protected void updateProgress(int i) {
        String ticket = "flexoweb";
        if (DebugLog.isDebug) {
            DebugLog.debug(ticket, "progress = " + i);
        }
        if (progressBar != null) {
            progressBar.setProgress(i);
            progressBar.setSecondaryProgress(i);
        }
    }

    // Posts the end animation unless one is pending or lastProgress has already reached 100. When
    // called from onProgressChanged at 100, lastProgress still holds the previous value, so the
    // animation starts.
    private void startVirtualProgress(boolean resetProgress) {
        if (resetProgress) {
            virtualProgress = 0;
        }
        if ((progressBar != null) && (lastProgress < 100) && (uiHandler != null) && (!uiHandler.hasMessages(3))) {
            uiHandler.removeMessages(2);
            uiHandler.sendEmptyMessage(3);
        }
    }

    private ArrayList<String> splitAcceptTypes(String[] acceptTypes) {
        ArrayList<String> acceptTypesStrings = new ArrayList();
        if ((acceptTypes != null) && (acceptTypes.length > 0)) {
            for (String acceptType : acceptTypes) {
                if (!TextUtils.isEmpty(acceptType)) {
                    String[] types = acceptType.split(",");
                    if (types.length > 0) {
                        for (int j = 0; j < types.length; j++) {
                            if (!TextUtils.isEmpty(types[j])) {
                                acceptTypesStrings.add(types[j]);
                            }
                        }
                    }
                }
            }
        }
        return acceptTypesStrings;
    }

    // valueCallback selects the single-file path (codes 101 and 103) instead of the multi-file
    // path (102 and 104). Types that map to gallery media open the in-app gallery; otherwise a
    // system GET_CONTENT picker opens.
    private void openFileChooser2(boolean valueCallback, List<String> acceptTypes, boolean isMultiSelect) {
        List<GalleryUtil> images = toGalleryItems(acceptTypes);
        if (images.isEmpty()) {
            Intent galleryIntent = new Intent("android.intent.action.GET_CONTENT");
            galleryIntent.addCategory("android.intent.category.OPENABLE");
            if ((acceptTypes != null) && (acceptTypes.size() == 1)) {
                galleryIntent.setType((String) acceptTypes.get(0));
            } else {
                galleryIntent.setType("*/*");
            }
            // If no app resolves the picker intent, nothing starts and the callback is left
            // unanswered.
            if (DisplayUtils.isIntentAvailable(getActivity(), galleryIntent)) {
                try {
                    if (valueCallback) {
                        startActivityForResult(galleryIntent, 101);
                    } else {
                        // Multiple selection is requested only from API 21 and only for the
                        // multi-file path.
                        if ((Build.VERSION.SDK_INT >= 21) && (isMultiSelect)) {
                            galleryIntent.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
                        }
                        startActivityForResult(galleryIntent, 102);
                    }
                } catch (Exception exception) {
                    DebugLog.printException((Throwable) exception);
                }
            }
        } else if (valueCallback) {
            // The single-file path always uses single selection; the multi-file path allows
            // several items only when isMultiSelect is set.
            GalleryBuilder.with(this).mediaTypes(images).singleSelect().startForResult(103);
        } else if (isMultiSelect) {
            GalleryBuilder.with(this).mediaTypes(images).startForResult(104);
        } else {
            GalleryBuilder.with(this).mediaTypes(images).singleSelect().startForResult(104);
        }
    }

    private List<GalleryUtil> toGalleryItems(List<String> acceptTypes) {
        List<GalleryUtil> images = GalleryUtil.fromMimeTypes(acceptTypes);
        return images;
    }

    // Chrome client that shows alerts, supplies a video poster and updates the progress bar, title
    // and file choosers.
    protected class FlexoWebChromeClient extends InjectedChromeClient {
        public FlexoWebChromeClient(String jsInterfaceName, Class pageClass) {
            super(jsInterfaceName, pageClass);
        }

        /**
         * Shows the message in an app dialog with only the OK button, labelled close.
         * result.cancel() is called at once, so the page's alert returns without waiting for the
         * dialog.
         */
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

            final CommonDialog dialog = new CommonDialog(getActivity());

            dialog.setCancelButtonVisibility(8);

            dialog.setOkButtonVisibility(0);

            dialog.setOkButtonLabel("关闭");
            dialog.setTitle(R.string.kg_dialog_title_tip);
            dialog.setContentText(message);
            dialog.show();

            result.cancel();
            return true;
        }

        /**
         * -16777216 is opaque black (0xFF000000), so the default poster is a plain black bitmap.
         */
        public Bitmap getDefaultVideoPoster() {
            int color = -16777216;
            Bitmap bitmap = ImageUtil.drawableToBitmap(new ColorDrawable(color));
            return bitmap;
        }


        /**
         * Moves the bar only forward: a callback lower than the bar's current value is ignored.
         * The value is clamped to 0–100. Values above 20 replace the start animation, and 100
         * starts the end animation.
         */
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (!DisplayUtils.isNetworkAvailable(getContext())) {
                String str = getResources().getString(R.string.no_network);
                ToastUtils.show(getContext(), str);
                showErrorPage();
            } else if (!LoginManager.isNetworkAllowed()) {
                DisplayUtils.showOfflineDialog(getContext());
                showErrorPage();
            } else {
                if ((progressBar != null) && (progressBar.getProgress() <= newProgress)) {

                    // After a timeout, later progress callbacks stop both animations instead of
                    // moving the bar.
                    if (!loadTimedOut) {
                        if (newProgress < 0) {
                            newProgress = 0;
                        } else if (newProgress > 100) {
                            newProgress = 100;
                        }
                        if (newProgress < 100) {
                            if (newProgress > 20) {
                                uiHandler.removeMessages(2);
                                updateProgress(newProgress);
                                progressBar.setVisibility(View.VISIBLE);
                            }
                            // Any end animation is cancelled while the real progress is below 100.
                            uiHandler.removeMessages(3);
                        } else {
                            // After a redirect done in shouldOverrideUrlLoading, virtualProgress
                            // is kept so the bar does not restart lower.
                            startVirtualProgress(!urlRedirecting);
                        }
                    } else {
                        virtualProgress = 0;
                        uiHandler.removeMessages(2);
                        uiHandler.removeMessages(3);
                    }
                    lastProgress = newProgress;
                }
                // Cleared after every progress callback on an allowed network, even one the bar
                // ignored.
                urlRedirecting = false;
            }
        }

        /**
         * pageTitle always keeps the raw title; the title bar changes only for acceptable titles
         * or when forceTitle is set.
         */
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (DebugLog.isDebug) {
                DebugLog.info(TAG, "onReceivedTitle,mTitle=" + title);
            }
            pageTitle = title;
            if ((isPerfectTitle(title)) || (forceTitle)) {
                AbsBaseFlexoWebFragment.this.title = title;
                getTitleDelegate().setTitle(title);
            }
            // Sends the magazine event once for the title that follows a set magazineTitlePending.
            if (magazineTitlePending) {
                sendMagazineBI();
            }
            magazineTitlePending = false;
        }

        /**
         * Tracks event 20064 with the page tag plus "/" plus the page title; an empty title uses
         * the fixed label in the code instead. magazineSent is then set.
         */
        private void sendMagazineBI() {
            if (TextUtils.isEmpty(pageTitle)) {
                ViperUtils.setPayCode("音乐杂志");
                BackgroundServiceUtil.trackTask(new ItemTask(getContext(), EasyTraceEvent.EVENT_20064)
                        .setFo(ViperUtils.getPageTag() + "/音乐杂志"));
            } else {
                ViperUtils.setPayCode(pageTitle);
                BackgroundServiceUtil.trackTask(new ItemTask(getContext(), EasyTraceEvent.EVENT_20064)
                        .setFo(ViperUtils.getPageTag() + "/" + pageTitle));
            }
            magazineSent = true;
        }

        private boolean isNotPerfectTitle(String title) {
            if (TextUtils.isEmpty(title)) {
                return true;
            }
            String http = "http";
            String https = "https";

            if (title.startsWith(http)) {
                return true;
            }

            return title.startsWith(https);
        }

        protected boolean isPerfectTitle(String title) {
            if (TextUtils.isEmpty(title)) {
                return false;
            }
            String http = "http";
            String https = "https";

            String htm = ".html";
            if (title.startsWith(http)) {
                return false;
            }
            if (title.startsWith(https)) {
                return false;
            }
            return !title.contains(htm);
        }

        public void openFileChooser(ValueCallback<Uri> callback, String acceptType, String capture) {
            if (FileChooserHelper.getInstance().openFileChooser(callback, acceptType, AbsBaseFlexoWebFragment.this.getActivity())) {
                return;
            }
            fileChooserCallback = callback;
            List acceptTypes;
            if (!TextUtils.isEmpty(acceptType)) {
                acceptTypes = splitAcceptTypes(new String[]{acceptType});
            } else {
                acceptTypes = Collections.singletonList("*/*");
            }
            boolean mayTakePhoto = true;
            boolean multiSelect = false;
            openFileChooser2(mayTakePhoto, acceptTypes, multiSelect);
        }

        /**
         * Always returns true, so the callback must be answered later in onActivityResult or by
         * the UI handler. Mode 1 (open multiple) enables multi-select.
         */
        @SuppressLint({"NewApi"})
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, WebChromeClient.FileChooserParams fileChooserParams) {
            if (FileChooserHelper.getInstance().showFileChooser(webView, callback, AbsBaseFlexoWebFragment.this.getActivity(), fileChooserParams)) {
                return true;
            }
            filesChooserCallback = callback;
            List<String> acceptTypes = null;
            boolean isMultiSelect = false;
            // With no params or no accept types, acceptTypes stays null when it reaches
            // openFileChooser2.
            if (fileChooserParams != null) {
                String[] acceptTypeStrings = fileChooserParams.getAcceptTypes();
                if ((acceptTypeStrings != null) && (acceptTypeStrings.length > 0)) {
                    acceptTypes = AbsBaseFlexoWebFragment.this.splitAcceptTypes(acceptTypeStrings);
                }
                isMultiSelect = fileChooserParams.getMode() == 1;
            }
            openFileChooser2(false, acceptTypes, isMultiSelect);
            return true;
        }
    }

    // Adds the bridge again under the name external when webView exists and Is_Injected_Open is
    // false.
    protected void injectJavascriptInterface() {
        if ((webView != null) && (!InjectedChromeClient.Is_Injected_Open)) {
            webView.addJavascriptInterface(javaWebExternal, "external");
        }
    }

    // Called from processHTML when the page's HTML looks like an error. It loads the retry
    // helper's next URL on the view's thread. With no URL left or no view, it shows the error
    // message read from the HTML and calls onProcessHtmlFailed.
    private void reloadWithRetry(String html, String url) {
        final String retryUrl = retryHelper.nextRetryUrl(TAG, url);
        if ((TextUtils.isEmpty(retryUrl)) || (webView == null)) {
            String info = AccountErrorUtil.getErrorMessage(html);
            showErrorTip(info);
            onProcessHtmlFailed();
            return;
        }
        if (DebugLog.isDebug) {
            DebugLog.info(TAG, "reload retry url=" + retryUrl);
        }
        // Loads the retry URL directly, so transformUrl and the Referer header from
        // shouldOverrideUrlLoading are not applied to it.
        webView.post(new Runnable() {
            public void run() {
                if (webView != null) {
                    webView.loadUrl(retryUrl);
                }
            }
        });
    }

    // Cancels the request so the page does not load over the failed connection, then reports the
    // error; exceptions are only logged.
    public void handleSslError(WebView view, SslErrorHandler handler, SslError error) {
        try {
            handler.cancel();
            reportSslError(error);
        } catch (Exception e) {
            DebugLog.printException(e);
        }
    }

    // Sends a trace with a readable form of the primary error code, an empty url field and the
    // current user agent. Codes outside 0–5 give an empty message.
    private void reportSslError(SslError error) {
        try {
            WebSettings webSettings = webView.getSettings();
            String userAgent = webSettings.getUserAgentString();
            String errorCodeMessage = "";
            switch (error.getPrimaryError()) {
                case 1:
                    errorCodeMessage = error.getPrimaryError() + " cer has expired";
                    break;
                case 2:
                    errorCodeMessage = error.getPrimaryError() + " hostname dismatch";
                    break;
                case 0:
                    errorCodeMessage = error.getPrimaryError() + " cer is not yet valid";
                    break;
                case 3:
                    errorCodeMessage = error.getPrimaryError() + " cer is untrusted";
                    break;
                case 4:
                    errorCodeMessage = error.getPrimaryError() + " ssl date invalid";
                    break;
                case 5:
                    errorCodeMessage = error.getPrimaryError() + " cer is invalid";
                    break;
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("primaryError", errorCodeMessage);
            jsonObject.put("url", "");
            jsonObject.put("userAgent", userAgent);

            String err = jsonObject.toString();
            BackgroundServiceUtil.trackTask(new WebErrorTrace(getContext(), err));
        } catch (JSONException jsonException) {
            DebugLog.printException(jsonException);
        }
    }

    // Matches each request code to its callback. 101 and 103 answer the single-file callback, and
    // 102 and 104 the multi-file one. A cancelled result still answers with null (or an empty
    // array for 104), and each callback is cleared once used.
    @SuppressLint({"NewApi"})
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String tag = TAG;
        if (DebugLog.isDebug) {
            DebugLog.info(tag, "requestCode = " + requestCode + ", resultCode = " + resultCode);
        }
        Uri result;
        String uri;
        if (requestCode == 101) {
            result = null;
            // -1 is Activity.RESULT_OK; with an OK result and no pending callback the method
            // returns without answering.
            if (resultCode == -1) {
                if (fileChooserCallback == null) {
                    return;
                }
                if (data != null) {
                    Uri uri2 = data.getData();
                    if (uri2 != null) {
                        // The content Uri is turned into a file path and then into a file Uri; if
                        // no path is found the result stays null.
                        uri = KugouWebUtils.getFilePathFromUri(getContext(), uri2);
                        if (!TextUtils.isEmpty(uri)) {
                            result = Uri.fromFile(new FileHelper2(uri));
                        }
                    }
                }
            }
            fileChooserCallback.onReceiveValue(result);
            fileChooserCallback = null;
        } else if (requestCode == 102) {
            Uri[] results = null;
            boolean useClipData = false;
            if (resultCode == -1) {
                if (filesChooserCallback == null) {
                    return;
                }
                if (data != null) {
                    ClipData clipData = data.getClipData();
                    // Several picked items are resolved on the worker thread, and useClipData
                    // stops the callback from being answered twice here.
                    if ((clipData != null) && (clipData.getItemCount() > 0)) {
                        // the file paths are resolved on the worker thread, which hands them back to the UI handler
                        workerHandler.removeMessages(2);
                        workerHandler.obtainMessage(2, clipData).sendToTarget();
                        useClipData = true;
                    } else {
                        Uri uri2 = data.getData();
                        if (uri2 != null) {
                            uri = KugouWebUtils.getFilePathFromUri(getContext(), uri2);
                            if (!TextUtils.isEmpty(uri)) {
                                results = new Uri[]{Uri.fromFile(new FileHelper2(uri))};
                                if (DebugLog.isDebug) {
                                    DebugLog.info(tag, "5.0以上：clipData = null, results = " + results[0]);
                                }
                            }
                        }
                    }
                }
            }
            if (!useClipData) {
                filesChooserCallback.onReceiveValue(results);
                filesChooserCallback = null;
            }
        } else if (requestCode == 103) {
            result = null;
            if (resultCode == -1) {
                if (fileChooserCallback == null) {
                    return;
                }
                if (data != null) {
                    // The gallery returns the item's Uri, which is passed on unchanged.
                    result = data.getData();
                }
            }
            fileChooserCallback.onReceiveValue(result);
            fileChooserCallback = null;
        } else if (requestCode == 104) {
            Uri[] results = new Uri[0];
            if (resultCode == -1) {
                if (filesChooserCallback == null) {
                    return;
                }
                if (data != null) {
                    // The multi-image gallery returns a serializable list of ImageItem, each
                    // turned into a file Uri from its path.
                    List<ImageItem> uris = (List) data.getSerializableExtra("key_send_multi_images");
                    List<Uri> uriList = new ArrayList();
                    for (ImageItem image : uris) {
                        uriList.add(Uri.fromFile(new File(image.getPath())));
                    }
                    results = (Uri[]) uriList.toArray(results);
                }
            }
            filesChooserCallback.onReceiveValue(results);
            filesChooserCallback = null;
        }
    }

    // Returns null here; subclasses may override it to supply their own URL.
    @Override
    public String getCustomUrl() {
        return null;
    }

    public WebView getWebView() {
        return webView;
    }

    // Adds the window's fullscreen flag; exitFullScreen clears it. Both do nothing without an
    // activity.
    @Override
    public void enterFullScreen() {
        if (getActivity() != null) {
            getActivity().getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public void exitFullScreen() {
        if (getActivity() != null) {
            getActivity().getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    // hide=true hides the title bar; the back arrow is shown only when showArrow is true.
    @Override
    public void setTitleBar(boolean hide, boolean showArrow) {
        getTitleDelegate().setTitleBarVisible(!hide);
        getTitleDelegate().setBackVisibility(showArrow ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setTitleBarColor(int color) {
        getTitleDelegate().setTitleBackgroundColor(color);
    }

    @Override
    public void setTitleFontColor(int color) {
        getTitleDelegate().setTitleColor(color);
    }

    // Called from onPageFinished when failUrl is set or the sp_web_error preference is true.
    public void onPageLoadFailed() {
    }

    /** The page stayed an error page after every retry. */
    protected void onProcessHtmlFailed() {
    }

    // Called from processHTML when the page's HTML is not judged an error page.
    protected void onPageHtmlNormal() {
    }

    // Created on first use and reused, so onDestroyView can dismiss the dialog of the one
    // instance.
    protected ThirdPartyAppOpener getBridgeHelper() {
        if (bridgeHelper == null) {
            bridgeHelper = new ThirdPartyAppOpener(getContext());
        }
        return bridgeHelper;
    }

    // Turns on automatic image loading after each finished http page if it was turned off.
    protected void loadImagesIfNeeded(String url) {
        if ((webView != null) &&
                (!webView.getSettings().getLoadsImagesAutomatically())) {
            webView.getSettings().setLoadsImagesAutomatically(true);
        }
    }

    // Scans one saved image: it connects in the constructor, scans when connected and disconnects
    // when the scan completes.
    public class SingleMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
        private MediaScannerConnection mediaScanner;
        private File mFile;

        public SingleMediaScanner(Context context, File f) {
            this.mFile = f;
            this.mediaScanner = new MediaScannerConnection(context, this);
            this.mediaScanner.connect();
        }

        public void onMediaScannerConnected() {
            // An empty MIME type is passed, so the scanner works out the type of the file itself.
            this.mediaScanner.scanFile(this.mFile.getAbsolutePath(), "");
        }

        public void onScanCompleted(String path, Uri uri) {
            this.mediaScanner.disconnect();
        }
    }

    // Sets the defaults that the lifecycle and progress code relies on: the TAG used as retry key,
    // the five-minute timeout, the -1 layer-type marker, and skipFirstResume and canSlideExit both
    // true.
    public AbsBaseFlexoWebFragment() {
        TAG = "AbsBaseFlexoWebFragment";
        loadCheckTimeout = 300000;
        useSystemWeb = false;

        needReload = false;
        shouldCheck = true;

        lastPageUrl = "";

        lastProgress = 0;
        virtualProgress = 0;

        originalLayerType = -1;
        urlRedirecting = false;
        loadTimedOut = false;
        magazineTitlePending = false;
        magazineSent = false;
        currentUrl = null;

        skipFirstResume = true;

        canSlideExit = true;
    }
}
