/*
 * Shows a web page in a fragment with an optional transparent title bar, a bottom margin for the
 * playing bar, a title menu built from stored flags, and a refresh view for errors. onViewCreated
 * reads the arguments, rewrites the URL and configures the web view. onActivityCreated then posts
 * message 1 to a handler on the work looper, which loads the page, gets its HTTP status with a
 * blocking HEAD request and stores whether it succeeded in preferences. The status travels through
 * the volatile httpCode field to onLoadError and endApmRequest, which close the APM record for
 * high-song pages. onDestroy resets the stored menu flags, the URL history stack and the playing
 * bar.
 */
package com.zaltatro.android.app.flexowebview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.common.apm.ApmReporter;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.skinpro.widget.SkinCommonProgressBar;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.common.utils.PreferenceUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.viper.R;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class KGImmersionWebFragment extends AbsFlexoLogicFragment {

    /**
     * Set in initImmersionWebView; initRefreshLayout adds the refresh view to it, so it must be
     * bound before showErrorPage runs.
     */
    private FrameLayout webViewContainer;
    private KugouLogicWebLogicProxy logicProxy;
    /**
     * Used by setupTitleAndUrl when the "web_url" argument is empty.
     */
    private final String defaultUrl = "file:///android_asset/android_conn/index.html";
    /**
     * Rewritten once by transformUrl during setup; message 1 loads it when the message carries no
     * URL of its own.
     */
    private String url = "";
    /**
     * Created in onActivityCreated; reload posts through it, so reload must not run before then.
     */
    private MessageHandler handler;
    /** 是否忽略webview */
    private boolean ignoreWebView = true;
    /**
     * Both come from arguments and default to true; showMenu also answers hasMenu.
     */
    private boolean showMenu = true, showTitleMenu = true;
    private LinearLayout loadingBar;
    /**
     * Boxed, but getBoolean returns false for a missing key, so it is non-null once loadArguments
     * has run.
     */
    private Boolean webActivity;
    /** 底部栏显示 */
    private boolean playingBarShown = true;
    /**
     * isImmersion makes the title transparent and shows the loading bar while loading; isHighSong
     * turns on APM reporting and layer-type changes; isTagPage selects page id 102.
     */
    private boolean isImmersion = false, isHighSong = false, isTagPage=false;
    /**
     * Written on the work looper by the HEAD request and read by onLoadError on another thread; 0
     * means no result yet and -1 means the request threw.
     */
    private volatile int httpCode;
    /**
     * 缓存策略
     */
    private int cacheMode = -1;
    /**
     * The delegate's playing-bar visibility when the arguments were read; onDestroy compares it
     * with playingBarShown to decide whether to show the bar again.
     */
    private boolean titleBarVisible = true;

    private LinearLayout refreshLayout;

    private Button refreshButton;

    private volatile boolean apmFsReported = false;//fs 只上报一次

    private volatile boolean apmErrorReported = false;//是否已回调加载错误

    private final int modeDefault = 0;
    private final int modeOne = 1;
    private final int modeTwo = 2;
    private final int modeThree = 3;
    private final int modeFour = 4;
    private final int modeFive = 5;

    /**
     * Compared case-insensitively with the logged-in user name in buildMenu to add the URL-input
     * item.
     */
    private final String salesTesterUser = "qa_account";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.kg_immersion_web_fragment, container, false);
        this.immersionView = view.findViewById(R.id.empty_view);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Created here because onCreate, which runs after onAttach, already calls into the proxy.
        logicProxy = new KugouLogicWebLogicProxy(this, this);
    }

    /**
     * getArguments must be non-null. A missing boolean key takes the default shown, and title-bar
     * visibility is sampled only when a delegate exists.
     */
    private void loadArguments() {
        ignoreWebView = this.getArguments().getBoolean("ignore_webview", true);
        showMenu = this.getArguments().getBoolean("felxo_fragment_has_menu", true);
        showTitleMenu = this.getArguments().getBoolean("felxo_fragment_has_title_menu", true);
        isImmersion = this.getArguments().getBoolean("extra_is_immersion", false);
        isHighSong = this.getArguments().getBoolean("is_high_song", false);
        isTagPage = this.getArguments().getBoolean("is_tag_page", false);
        url = this.getArguments().getString("web_url");
        webActivity = this.getArguments().getBoolean("web_activity");
        title = this.getArguments().getString("web_title");
        if (this.getDelegate() != null) {
            titleBarVisible = this.getDelegate().isPlayingBarVisible();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (DebugLog.enabled) {
            DebugLog.info("lina", "KGImmersionWebFragment-->onViewCreated," + "canIgnoreWebView=" + ignoreWebView);
        }
        // webView is assigned by initImmersionWebView before super.onViewCreated runs and before
        // addIgnoredView uses it. Arguments and the title delegate must be set up before that.
        setupTitleAndUrl();
        initImmersionWebView();
        super.onViewCreated(view, savedInstanceState);
        if (ignoreWebView) {
            addIgnoredView(webView);
        }
        // Lets the keyboard resize the page; onDestroyView switches back to pan, and the restart
        // and resume hooks apply resize again.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        buildMenu();
        getTitleDelegate().setMenuVisible(showTitleMenu);
        //根据情况显示菜单按钮
        getTitleDelegate().setMenuVisible(showMenu);
        // Tag pages (id 102) get a chrome client that copies each non-empty page title into the
        // title bar.
        if (getThisPage() == 102) {
            webView.setWebChromeClient(new TitleChromeClient("external", getPageClass()));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A work looper keeps the blocking HEAD request in handleMessage off the UI thread.
        handler = new MessageHandler(getWorkLooper(), this);
        // With no connection the error page is shown and no load message is sent; the refresh
        // button's reload sends it later.
        if (!DisplayUtils.isNetworkConnected(getActivity())) {
            showErrorPage();
            return;
        }
        handler.sendEmptyMessage(1);
    }

    /**
     * Holds the fragment weakly so queued messages do not keep a destroyed fragment alive; message
     * 1 carries an optional URL string in obj.
     */
    private static class MessageHandler extends Handler {
        private WeakReference<KGImmersionWebFragment> fragmentRef;

        public MessageHandler(Looper looper, KGImmersionWebFragment fragment) {
            super(looper);
            this.fragmentRef = new WeakReference<KGImmersionWebFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final KGImmersionWebFragment fragment = fragmentRef.get();
            // Messages that arrive after the fragment has died are dropped.
            if (fragment == null || !fragment.isAlive()) {
                return;
            }
            if (msg.what == 1) {
                if(fragment.isHighSong) {
                    ApmReporter.getInstance().startData(ApmDataEnum.APM_ENTER_MUSICUITL_PIC, -2);
                }
                fragment.waitForFragmentFirstStart();
                // View changes must run on the UI thread because this handler runs on the work
                // looper; isAlive is checked again because the fragment can die before the
                // runnable runs.
                fragment.runOnUITread(new Runnable() {
                    @Override
                    public void run() {
                        if (fragment.isAlive()) {
                            if (fragment.isImmersion) {
                                fragment.updateTitleLayout(true);
                            }
                            if(fragment.isHighSong) {
                                fragment.setWebViewLayerType(fragment.webView, View.LAYER_TYPE_SOFTWARE);
                            }

                        }
                    }
                });

                // obj is null for the empty message from onActivityCreated, so fragment.url is
                // loaded; reload passes the web view's current URL instead.
                final String urlFromCallBack = (String) msg.obj;

                String realUrl;
                if (StringUtils.isEmpty(urlFromCallBack)) {
                    realUrl = fragment.url;
                } else {
                    realUrl = urlFromCallBack;
                }
                fragment.updateProgress(0);
                fragment.loadUrl(realUrl);
                // 用 HEAD 请求取页面的 HTTP 状态码
                final int statusCode = fragment.requestStatusCode(realUrl);
                fragment.httpCode = statusCode;
		  DebugLog.error("42116", "hasOnReceivedErrorSendApm =  " + fragment.apmErrorReported);
                //如果已经回调 OnReceivedError，则上报APM错误
                if (fragment.apmErrorReported) {
                    fragment.endApmRequest();
                }

                // For example, 302 counts as success, while 404 and -1 count as failure.
                boolean success = statusCode >= 0 && statusCode < 400;
                fragment.saveWebErrorState(success);
            }
        }
    }

    /**
     * Arguments must be loaded before the title delegate and the URL are used, and cacheMode is
     * read here before initImmersionWebView applies it. webActivity decides whether back finishes
     * the whole activity or only this fragment.
     */
    private void setupTitleAndUrl() {
        this.loadArguments();
        this.initTitleDelegate();
        if (TextUtils.isEmpty(url)) {
            url = defaultUrl;
        }
        url = this.transformUrl(url);
        if (DebugLog.enabled) {
            DebugLog.log("BLUE", "mUrl is " + url);
        }
        if (webActivity) {
            this.getTitleDelegate().setMenuVisible(false);
            this.getTitleDelegate().setBackListener(new TitleBarDelegate.BackListener() {
                @Override
                public void onBackClick(View v) {
                    getActivity().finish();
                }
            });
        } else {
            this.getTitleDelegate().setBackListener(new TitleBarDelegate.BackListener() {
                @Override
                public void onBackClick(View v) {
                    finish();
                }
            });
        }
        this.getTitleDelegate().setTitle(title);
        updateTitleLayout(isImmersion);
        cacheMode = this.getArguments().getInt("extra_cache_mode", -1);
    }

    /**
     * 初始化WebView
     */
    private void initImmersionWebView() {
        webView = (WebView) findViewById(R.id.web_view);
        // A fully transparent background lets whatever lies behind the web view show through.
        webView.setBackgroundColor(Color.parseColor("#00000000"));
        // The progress bar is only bound in the non-immersive mode; every other use checks it for
        // null.
        if (!isImmersion){
            progressBar = (SkinCommonProgressBar) findViewById(R.id.kg_web_progress_bar);
        }
        loadingBar = (LinearLayout) findViewById(R.id.loading_bar);
        // Reserves room for the playing bar when it is shown and the page is not hosted in a web
        // activity.
        if (hasPlayingBar() && !webActivity) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) webView.getLayoutParams();
            params.bottomMargin = (int) getResources().getDimension(R.dimen.playing_bar_height_without_shadow);
            webView.setLayoutParams(params);
        }
        if (isHighSong) {
            setWebViewLayerType(webView, View.LAYER_TYPE_HARDWARE);
        }
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // -1, 1, 2 and 3 are passed through unchanged; any other value, such as 0 or 5, falls back
        // to -1.
        switch (cacheMode) {
            case -1:
                webView.getSettings().setCacheMode(cacheMode);
                break;
            case 1:
            case 2:
            case 3:
                webView.getSettings().setCacheMode(cacheMode);
                break;
            default:
                webView.getSettings().setCacheMode(-1);
                break;
        }
        // On API 14 and later the text zoom is fixed at 100% so the system font size does not
        // scale the page.
        if (Build.VERSION.SDK_INT >= 14) {
            webView.getSettings().setTextZoom(100);
        } else {
            webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
        }
        webView.getSettings().setSavePassword(false);
        webViewContainer = (FrameLayout) findViewById(R.id.webview_comtainer);
    }

    @TargetApi(11)
    private void setWebViewLayerType(WebView wv, int layerType) {
        if (wv != null){
            if (DisplayUtils.isHoneycombOrLater()) {
                wv.setLayerType(layerType, null);
            }
        }
    }

    @Override
    public boolean hasMenu() {
        return showMenu;
    }

    private void initTitleDelegate() {
        // The delegate must be enabled before initDelegates; the logo is then hidden.
        this.enableTitleDelegate();
        this.initDelegates();
        getTitleDelegate().setLogoVisible(false);
    }

    /**
     * The cached "code=...&hash=..." query, built on the first transformUrl call and reused
     * afterwards.
     */
    private String urlCodeParam;

    @Override
    protected String transformUrl(String url) {
        try {
            if (TextUtils.isEmpty(urlCodeParam)) {
                String code = new Md5Helper().hash(DisplayUtils.getDeviceId(getContext()), "UTF-8").toLowerCase();
                String sub = code + "HASH_SALT_PLACEHOLDER";
                String hashCode = new Md5Helper().hash(sub, "UTF-8").toLowerCase();
                urlCodeParam = "code=" + code + "&hash=" + hashCode;
            }
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            String queryCode = uri.getQueryParameter("code");
            String queryHash = uri.getQueryParameter("hash");
            if (!url.contains(urlCodeParam) && (host.equals("topic1.musicvendor.example") || host.equals("huodong.musicvendor.example"))) {
                if (TextUtils.isEmpty(queryCode) && TextUtils.isEmpty(queryHash)) {
					String connect;
					if (url.indexOf("?") > 0) {
						connect = "&" + urlCodeParam;
					} else {
						connect = "?" + urlCodeParam;
					}
					return url + connect;
                }

            }
            return url;
        } catch (Exception e) {
            return url;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Starts the APM record at creation for every page type; message 1 calls startData again
        // for high-song pages.
        ApmReporter.getInstance().startData(ApmDataEnum.APM_ENTER_MUSICUITL_PIC, -2);
        super.onCreate(savedInstanceState);
        logicProxy.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isHighSong) {
            ApmReporter.getInstance().recordWithFanxingInfo(ApmDataEnum.APM_ENTER_MUSICUITL_PIC, -2);
        }
        try {
            // The resume call goes through reflection, and any failure is only printed.
            Method resume = webView.getClass().getMethod("onResume");
            resume.invoke(webView, new Object[]{});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            Method pause = webView.getClass().getMethod("onPause");
            pause.invoke(webView, new Object[]{});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFragmentRestart() {
        super.onFragmentRestart();
        // Restores adjust-resize when the fragment comes back, since other pages may have changed
        // the mode.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the web view even when ignoreWebView was false.
        removeIgnoredView(webView);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Resets the menu flags to 7 (refresh, open in browser, copy URL) and clears the share
        // flag so the next page starts with the default menu.
        PreferenceUtils.putInt(getActivity(), "kg_immersion_web_fragment_show_hide_fun", 7);
        PreferenceUtils.putString(getActivity(), "kg_felxo_web_fragment_show_hide_share", "");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        logicProxy.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Copies non-empty received page titles into both the title field and the title bar.
     */
    class TitleChromeClient extends AbsBaseFlexoWebFragment.FlexoWebChromeClient {

        public TitleChromeClient(String name, Class clazz) {
            super(name, clazz);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (!TextUtils.isEmpty(title)) {
                KGImmersionWebFragment.this.title = title;
                getTitleDelegate().setTitle(KGImmersionWebFragment.this.title);
            }
        }
    }

    @Override
    public String handleBridgeCall(int command, String json) {
        return logicProxy.dispatchCommand(command, json);
    }

    @Override
    public String getBridgeString(int command) {
        return logicProxy.dispatchSimpleCommand(command);
    }

    /**
     * Stored bit flags select items: 1 refresh, 2 open in browser, 4 copy URL, 8 history. For
     * example, the default 7 gives the first three and 9 gives refresh and history. A non-empty
     * share flag adds share, and the sales-tester account adds URL input.
     */
    protected void buildMenu() {
        List<FlexoMenuFactory.MenuItemData> items = new ArrayList<FlexoMenuFactory.MenuItemData>();
        int defaultValue = 7;
        int flag = PreferenceUtils.getInt(getActivity(), "kg_immersion_web_fragment_show_hide_fun", defaultValue);
        if ((flag & 1) == 1) {
            items.add(new FlexoMenuFactory.MenuItemData(0, R.string.web_menu_refresh,
                    R.drawable.ic_title_menu_refresh));
        }
        if ((flag & 2) == 2) {
            items.add(new FlexoMenuFactory.MenuItemData(1, R.string.web_menu_out_open_url,
                    R.drawable.ic_title_menu_bowser));
        }
        if ((flag & 4) == 4) {
            items.add(new FlexoMenuFactory.MenuItemData(2, R.string.web_menu_copy_url,
                    R.drawable.ic_title_menu_copy_url));
        }
        if ((flag & 8) == 8) {
            items.add(new FlexoMenuFactory.MenuItemData(3, R.string.web_menu_history,
                    R.drawable.ic_title_menu_history_entrance));
        }
        String shareFlag = PreferenceUtils.getString(getActivity(), "kg_felxo_web_fragment_show_hide_share", "");
        if(!StringUtils.isEmpty(shareFlag)){
            items.add(new FlexoMenuFactory.MenuItemData(4, R.string.web_menu_share,
                    R.drawable.ic_title_menu_share));
        }
        boolean isSalesTester = UserVipHelper.hasLoginUser() && salesTesterUser.equalsIgnoreCase(UserVipHelper.getUserName());
        if (isSalesTester){
            items.add(new FlexoMenuFactory.MenuItemData(5, R.string.web_menu_input_url,
                    R.drawable.ic_title_menu_bowser));
        }
        getTitleDelegate().setMenuListener(new FlexoMenuFactory().createCallback(this, this, items));
    }

    @Override
    protected boolean isWebReady() {
        if (loadingBar != null ) {
            return loadingBar.getVisibility() == View.VISIBLE ? true : false;
        }
        return false;
    }

    @Override
    protected Class getPageClass() {
        return AbsBaseFlexoWebFragment.JavaWebExternal.class;
    }

    long loadStartTime;

    @Override
    protected void prepareLoading() {
        if (loadingBar != null && (loadingBar.getVisibility() != View.VISIBLE) && isImmersion) {
            loadingBar.setVisibility(View.VISIBLE);
        }
        if (this.refreshLayout != null) {
            this.refreshLayout.setVisibility(View.INVISIBLE);
        }
        if (webView != null) {
            webView.setVisibility(View.INVISIBLE);
        }
        loadStartTime = System.currentTimeMillis();
        if (DebugLog.enabled) {
            DebugLog.info("tomo1", "load start.");
        }
    }

    @Override
    protected void showErrorPage() {
        // Switches to the opaque title layout before showing the refresh view, which is created on
        // first use, and hides the loading bar, web view and progress bar.
        updateTitleLayout(false);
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
        if (webView != null) {
            webView.setVisibility(View.VISIBLE);
        }
        if (this.refreshLayout != null) {
            this.refreshLayout.setVisibility(View.INVISIBLE);
        }
        if (loadingBar != null) {
            loadingBar.setVisibility(View.INVISIBLE);
        }
        if (DebugLog.enabled) {
            DebugLog.info("tomo1", "load end. cost time: " + (System.currentTimeMillis() - loadStartTime));
        }
    }

    @Override
    public void reload() {
        if (DisplayUtils.isNetworkAvailable(getApplicationContext())) {
            failUrl = null;
            prepareLoading();

            Message message = handler.obtainMessage();
            message.what = 1;
            String encode = encodeUrl(webView.getUrl());
            message.obj = encode;
            handler.sendMessage(message);

        } else {
            showToast(R.string.no_network);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Stack<String> stack = FlexoWebLogic.getUrlStack();
            if (null != stack && stack.size() > 0) {
                String historyUrl = stack.pop();
                updateProgress(0);
                loadUrl(historyUrl);
                if (DebugLog.enabled) {
                    DebugLog.warn("xyz log" + " 分类读取网址：" + historyUrl);
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            webView.removeAllViews();
            webView.clearCache(true);
            webView.destroy();
            webView = null;
        }
        if (httpClient != null) {
            httpClient.getConnectionManager().shutdown();
            httpClient = null;
        }
        super.onDestroy();
        logicProxy.onResume();
        PreferenceUtils.putInt(getActivity(), "kg_immersion_web_fragment_show_hide_fun", 7);
        PreferenceUtils.putString(getActivity(), "kg_felxo_web_fragment_show_hide_share", "");
        FlexoWebLogic.getUrlStack().clear();

        // For example, if the bar was visible on entry and the page hid it, it is shown again; if
        // it was hidden on entry, nothing changes.
        if (titleBarVisible != playingBarShown) {
            if (!playingBarShown) {
                if (DebugLog.enabled) {
                    DebugLog.warn("xyz 网页 bar 显示");
                }
                updatePlayingBar(true);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public void onPlayingBarState(String str) {
        if (TextUtils.isEmpty(str) || !isAlive()) {
            return;
        }

        try {
            JSONObject data = new JSONObject(str);
            if (data.has("state")) {
                //bar显示
                if (1 == data.getInt("state")) {
                    updatePlayingBar(true);
                    playingBarShown = true;
                } else {
                    updatePlayingBar(false);
                    playingBarShown = false;
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public boolean hasPlayingBar() {
        return playingBarShown;
    }

    /**
     * Posted to the UI thread; the margin changes only when a delegate exists, but playingBarShown
     * is updated either way.
     */
    private void updatePlayingBar(final boolean visible) {
        runOnUITread(new Runnable() {
            @Override
            public void run() {
                if (getDelegate() != null) {
                    getDelegate().setPlayingBarVisible(visible);
                    applyWebViewMargin(visible);
                }
                playingBarShown = visible;
            }
        });
    }

    /**
     * Replaces the web view's layout params with new match-parent params, so only the bottom
     * margin of playing-bar height or 0 remains.
     */
    void applyWebViewMargin(boolean visible){
        if (visible) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
            params.bottomMargin = (int) getResources().getDimension(R.dimen.playing_bar_height_without_shadow);
            if (webView != null){
                webView.setLayoutParams(params);
                webView.requestLayout();
            }
        } else {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
            params.bottomMargin = 0;
            if (webView != null) {
                webView.setLayoutParams(params);
                webView.requestLayout();
            }
        }
    }

    private HttpClient httpClient;

    /**
     * The client is created lazily, reused for later requests and shut down in onDestroy. Returns
     * the response status code, or -1 if the request or parsing throws.
     */
    private int requestStatusCode(String urlStr) {
        if (httpClient == null) {
            httpClient = new DefaultHttpClient();
        }

        try {
            HttpHead httpHead = new HttpHead(urlStr);
            HttpResponse response = httpClient.execute(httpHead);

            String statusCode = String.valueOf(response.getStatusLine().getStatusCode());

            if (statusCode.startsWith("4") || statusCode.startsWith("5")) {
                return Integer.valueOf(statusCode);
            } else {
                return Integer.valueOf(statusCode);
            }
        } catch (Exception e) {
            if (DebugLog.enabled) {
                DebugLog.info("xyz log", e.getMessage());
            }
            return -1;
        }
    }

    /**
     * 更新标题栏布局
     * @param transparent 是否透明
     */
    private void updateTitleLayout(boolean transparent) {
        // Transparent mode puts the web container at the top under a translucent, shadowless bar.
        // Otherwise the top margin is the title-bar height plus, on API 19 and later, the
        // status-bar height (for example 144 px + 72 px = 216 px), and the progress bar container
        // gets the same margin.
        View webContainer = findViewById(R.id.webview_comtainer);
        RelativeLayout.LayoutParams webContainerLayoutParams = (RelativeLayout.LayoutParams) webContainer.getLayoutParams();
        if (transparent){
            webContainerLayoutParams.topMargin = 0;
            webContainer.setLayoutParams(webContainerLayoutParams);
            getTitleDelegate().setTitleBackgroundResource(R.drawable.common_title_bar_translucent_bg);
            getTitleDelegate().setShadowVisible(false);
        } else {
            if (DisplayUtils.getSdkInt() >= 19) {
                int topMargin = getResources().getDimensionPixelOffset(R.dimen.common_title_bar_height) + DisplayUtils.getStatusBarHeight(getActivity());
                webContainerLayoutParams.topMargin = topMargin;
            } else {
                webContainerLayoutParams.topMargin = getResources().getDimensionPixelOffset(R.dimen.common_title_bar_height);
            }
            getTitleDelegate().restoreTitleBackground();
            getTitleDelegate().setShadowVisible(true);
            View progressBarContainer = findViewById(R.id.kg_progress_bar_container);
            RelativeLayout.LayoutParams progressBarContainerParams = (RelativeLayout.LayoutParams) progressBarContainer.getLayoutParams();
            progressBarContainerParams.topMargin = webContainerLayoutParams.topMargin;
            progressBarContainer.setLayoutParams(progressBarContainerParams);
        }
        webContainer.setLayoutParams(webContainerLayoutParams);
    }

    /**
     * Stores "sp_web_error" as the inverse of isSuccess.
     */
    private void saveWebErrorState(boolean isSuccess) {
        if (isSuccess) {
            PreferenceUtils.putBoolean(getActivity(), "sp_web_error", false);
        } else {
            PreferenceUtils.putBoolean(getActivity(), "sp_web_error", true);
        }
    }

    /**
     * Trims the URL and replaces "|" with "%7C", so "a|b " becomes "a%7Cb"; a null input throws
     * inside and returns null.
     */
    public String encodeUrl(String loadUrl) {
        String loadurl = null;
        try {
            String replaceOwnerUrl = loadUrl.trim().replace("|", "%7C");
            loadurl = replaceOwnerUrl;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return loadurl;
    }

	@Override
    protected void onProcessHtmlFailed() {
        if (isHighSong) {
            ApmReporter.getInstance().reportFlag(ApmDataEnum.APM_ENTER_MUSICUITL_PIC, true);
            ApmReporter.getInstance().addKeyValue(ApmDataEnum.APM_ENTER_MUSICUITL_PIC, "state", "1");
            ApmReporter.getInstance().endData(ApmDataEnum.APM_ENTER_MUSICUITL_PIC, -2);
            ApmReporter.getInstance().stopData(ApmDataEnum.APM_ENTER_MUSICUITL_PIC, -2);
        }
    }

    @Override
    protected void onLoadError(final int errorCode) {
        if (isHighSong) {
            apmErrorReported = true;
            ApmReporter.getInstance().reportFlag(ApmDataEnum.APM_ENTER_MUSICUITL_PIC, false);
            ApmReporter.getInstance().addKeyValue(ApmDataEnum.APM_ENTER_MUSICUITL_PIC, "position", "01");
            ApmReporter.getInstance().addKeyValue(ApmDataEnum.APM_ENTER_MUSICUITL_PIC, "state", "0");
            if (!apmFsReported) {
                ApmReporter.getInstance().addKeyValue(ApmDataEnum.APM_ENTER_MUSICUITL_PIC, "fs",
                        "" + httpCode);
                apmFsReported = true;
            }
	        DebugLog.error("42116", "urlHttpCode =  " + httpCode);
            if (httpCode != 0) {
                endApmRequest();
            }
        }
    }

    @Override
    protected void showErrorState() {
        super.showErrorState();
        onLoadError(-1);
    }

    /**
     * "te" is E1 when httpCode is 0 or below and E3 when it is positive, but it is only added when
     * the code is not 200. For example, 404 gives E3 and -1 gives E1.
     */
    protected void endApmRequest() {
        DebugLog.error("42116", "endApmRequest: ");
        String urlTe = "E1";

        if (httpCode > 0) {
            urlTe = "E3";
        }

        if (httpCode != 200) {
            ApmReporter.getInstance().addKeyValue(ApmDataEnum.APM_ENTER_MUSICUITL_PIC, "te", urlTe);
        }
        ApmReporter.getInstance().endData(ApmDataEnum.APM_ENTER_MUSICUITL_PIC, -2);
        ApmReporter.getInstance().stopData(ApmDataEnum.APM_ENTER_MUSICUITL_PIC, -2);
    }

    /**
     * Inflates the refresh view into the container only once; its button reloads only while
     * connected.
     */
    private void initRefreshLayout() {
        if (this.refreshLayout == null) {
            this.refreshLayout = (LinearLayout) View.inflate(getActivity(), R.layout.refresh_layout, null);
            webViewContainer.addView(this.refreshLayout);
            this.refreshButton = (Button) webViewContainer.findViewById(R.id.btn_refresh);
            View.OnClickListener refreshOnClick = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!DisplayUtils.isNetworkConnected(getActivity())) {
                        return;
                    }
                    reload();
                }
            };
            this.refreshButton.setOnClickListener(refreshOnClick);
        }
    }

    @Override
    public int getThisPage() {
        if(isHighSong) {
            return 101;
        }

        if(isTagPage) {
            return 102;
        }

        return super.getThisPage();
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        updateTitleLayout(isImmersion);
    }
}
