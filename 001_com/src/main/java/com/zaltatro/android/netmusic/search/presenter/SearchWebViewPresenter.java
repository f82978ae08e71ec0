/*
 * Drives the search page's H5 WebView. initWebView configures the settings, installs
 * PageLoadClient, registers JavaWebExternal as "external" and wires the loading view.
 * loadWebParams then loads the entry's URL, adding mute=1 unless getNetworkTypeValue is non-zero
 * and the connection is not Wi-Fi. When a page finishes, the client shows the WebView, asks the
 * page to send its HTML back through processHTML, and registers the bridge again. Calls from the
 * page arrive on the bridge, which holds the presenter only weakly and moves most actions to the
 * UI thread, where they show or hide the view, set the search keyword, switch full screen or open
 * a user centre. initWebView creates the bridge that init and the page-finished hook register
 * again, so it has to run first.
 */
package com.zaltatro.android.netmusic.search.presenter;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;
import android.widget.RelativeLayout;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.flexowebview.FlexoUrlOpener;
import com.zaltatro.android.app.flexowebview.model.FlexoWebInfo;
import com.zaltatro.android.netmusic.search.SearchMainFragment;
import com.zaltatro.android.netmusic.search.SearchPageHost;
import com.zaltatro.android.netmusic.search.util.SearchCacheHelper;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.datacollect.view.web.DataCollectWebViewClient;
import com.zaltatro.common.datacollect.view.web.WebExternal;
import com.zaltatro.common.network.retry.RetryUtils;
import com.zaltatro.common.useraccount.util.AccountErrorUtil;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.database.SearchH5Dao;
import com.zaltatro.framework.musicfees.privilege.MusicFeeHelper;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索页Web H5控制器
 */
public class SearchWebViewPresenter {

    /**
     * Object exposed to page scripts. It holds the presenter through a weak reference, so the
     * bridge alone does not keep the presenter alive, and each entry point returns an empty string
     * or does nothing once the presenter is gone.
     */
    private static class JavaWebExternal extends WebExternal {
        private final WeakReference<SearchWebViewPresenter> presenterWeakReference;

        public JavaWebExternal(SearchWebViewPresenter presenter) {
            presenterWeakReference = new WeakReference<>(presenter);
        }

        @Override
        @JavascriptInterface
        public String superCall(final int action, final String payload) {
            // The base class handles the call first; this override then adds the page-specific
            // actions.
            super.superCall(action, payload);
            final SearchWebViewPresenter presenter = presenterWeakReference.get();
            if (presenter == null) {
                return "";
            }
            // Action 125 is answered synchronously with the playback result, because a value
            // computed inside the posted runnable could not be returned to the caller.
            if (action == 125) {
                return FlexoUrlOpener.handlePlaybackCommand(payload);
            }
            // Other actions return an empty string at once and run later on the UI thread; unknown
            // codes do nothing.
            presenter.host.getFragment().runOnUITread(new Runnable() {
                @Override
                public void run() {
                    switch (action) {
                        case 701:
                            FlexoUrlOpener.openWebPage(presenter.host.getFragment().getContext(), payload);
                            break;
                        case 235:
                            presenter.handleJsAction(payload);//关闭页面，获取H5回传信息
                            break;
                        case 128://H5状态变化通知
                            presenter.handleStateChange(payload);
                            break;
                        case 182:
                            presenter.openUserCenter(payload);
                            break;
                    }
                }
            });
            return "";
        }

        @Override
        @JavascriptInterface
        public String superCall(int action) {
            super.superCall(action);
            SearchWebViewPresenter presenter = presenterWeakReference.get();
            if (presenter == null) {
                return "";
            }
            // Only action 122 returns data, the JSON from buildNativeInfo; every other code gets
            // an empty string.
            switch (action) {
                case 122://H5获取native信息
                    return presenter.buildNativeInfo();
            }
            return "";
        }

        /**
         * 页面加载完毕后回传的html
         */
        @JavascriptInterface
        public void processHTML(final String html, final String url) {
            final SearchWebViewPresenter presenter = presenterWeakReference.get();
            if (presenter == null) {
                return;
            }
            presenter.host.getFragment().runOnUITread(new Runnable() {
                @Override
                public void run() {
                    // A result RetryUtils does not accept as valid just shows the page; otherwise
                    // the HTML is checked for an account error code.
                    if (!RetryUtils.isValidResult(html)) {
                        presenter.showWebView();
                    } else {
                        presenter.handleLoginResult(html);
                    }
                }
            });
        }
    }

    /**
     * 页面加载状态
     */
    private static class PageLoadClient extends DataCollectWebViewClient {
        private final WeakReference<SearchWebViewPresenter> presenterRef;

        public PageLoadClient(SearchWebViewPresenter presenter) {
            presenterRef = new WeakReference<>(presenter);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            SearchWebViewPresenter presenter = presenterRef.get();
            if (presenter == null) {
                return;
            }
            // The blank page loaded when hiding the view or leaving the search page is ignored, so
            // it neither shows the view nor requests HTML.
            if (JAVA_SCRIPT_BLANK.equals(url)) {
                return;
            }
            super.onPageFinished(view, url);
            presenter.showWebView();

            final String functionName = "window.external";
            final String functionNameHTML = "processHTML";
            // Injects script that calls the bridge's processHTML with the page markup and the page
            // location, each wrapped in head tags.
            view.loadUrl("javascript:" + functionName + "." + functionNameHTML +
                    "('<head>' + document.getElementsByTagName('html')[0].innerHTML+'</head>','<head>'+document.location+'</head>');");

            // Registers the bridge again after every page that is not blank.
            presenter.reattachJsBridge();
        }
    }

    /**
     * URL loaded to unload the page's content.
     */
    private static final String JAVA_SCRIPT_BLANK = "about:blank";
    private SearchPageHost host;
    private JavaWebExternal jsBridge;//js与Java的桥梁
    private SearchH5Dao.SearchH5Entry webParams;
    /**
     * Last full-screen state the page reported; when it is false, tapping the loading view
     * restores full screen before unloading.
     */
    private boolean stateOn = true;//H5状态变化通知，默认true

    public SearchWebViewPresenter(SearchPageHost host) {
        this.host = host;
    }

    /**
     * 传入h5Url跟h5Id进行载入
     */
    public void loadWebParams(SearchH5Dao.SearchH5Entry params, String url) {
        webParams = params;
        // Nothing is loaded without an H5 URL or a WebView, but webParams is stored first, so the
        // loading view's click still saves these params.
        if (TextUtils.isEmpty(webParams.h5Url) || host.getWebView() == null) {
            return;
        }
        if (DisplayUtils.getNetworkTypeValue(KGApplication.getContext()) != 0
                && !DisplayUtils.isWifi(KGApplication.getContext())) {
            // Example: base URL B with h5Id 7 gives B?7 on this branch and B?7&mute=1 on the
            // other.
            url = webParams.h5Url + "?" + webParams.h5Id;
        } else {
            url = webParams.h5Url + "?" + webParams.h5Id + "&mute=1";
        }

        host.getWebView().loadUrl(url);
    }

    /**
     * 初始化WebView
     */
    public void initWebView() {
        // 配置H5
        WebSettings settings = host.getWebView().getSettings();
        host.getWebView().setBackgroundColor(0x00FFFFFF);//透明背景
        host.getWebView().setHorizontalScrollBarEnabled(false);
        host.getWebView().setVerticalScrollBarEnabled(false);
        settings.setJavaScriptEnabled(true);//支持js
        settings.setSavePassword(false);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setAppCachePath(KGCommonApplication.getContext().getCacheDir().getAbsolutePath());// 缓存路径
        settings.setAllowFileAccess(false);
        settings.setAppCacheEnabled(true);
        jsBridge = new JavaWebExternal(this);
        // The gesture setting is applied only on versions above Jelly Bean.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            host.getWebView().getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        host.getWebView().setWebViewClient(new PageLoadClient(this));

        //给H5提供接口
        host.getWebView().addJavascriptInterface(jsBridge, "external");

        // Tapping the loading view hides the page, saves the current params as a search record,
        // restores full screen if the page had left it, and unloads to a blank page.
        host.getLoadingView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideWebView();//先隐藏H5
                SearchCacheHelper.saveSearchRecord(webParams);
                //非全屏时恢复全屏
                if (!stateOn) {
                    notifyFullScreen(true);
                }
                // onPageFinished returns early for the blank URL, so the view stays hidden.
                host.getWebView().loadUrl("about:blank");
            }
        });
        updateTopMargin();
    }

    /**
     * The loading view must sit in a RelativeLayout, or the cast below fails. Example: a 72 px
     * status bar plus 85 dp at density 3 (255 px) gives a top margin of 327 px.
     */
    private void updateTopMargin() {
        int navBarHeight = 0;
        if (DisplayUtils.getSdkVersion() >= 19) {
            navBarHeight += DisplayUtils.getStatusBarHeight(KGCommonApplication.getContext());
        }
        navBarHeight += DeviceUtils.dpToPx(KGApplication.getContext(), 85);

        ((RelativeLayout.LayoutParams) host.getLoadingView().getLayoutParams()).topMargin = navBarHeight;
    }

    public void showWebView() {
        if (host.getWebView() == null) {
            return;
        }
        if (!(host.getFragment().getCurrentFragment() instanceof SearchMainFragment)) {//当前不是搜索主页面则加载空白页，不显示
            host.getWebView().loadUrl(JAVA_SCRIPT_BLANK);
            return;
        }
        // The WebView is resumed before it is revealed, pairing with the onPause in hideWebView.
        host.getWebView().onResume();
        host.getEmptyView().setVisibility(View.VISIBLE);
        host.getWebView().setVisibility(View.VISIBLE);
        host.getLoadingView().setVisibility(View.VISIBLE);
    }

    public void hideWebView() {
        if (host.getWebView() == null) {
            return;
        }
        host.getWebView().onPause();
        host.getEmptyView().setVisibility(View.GONE);
        host.getWebView().setVisibility(View.GONE);
        host.getLoadingView().setVisibility(View.GONE);
    }

    private void handleLoginResult(String html) {
        int val = AccountErrorUtil.getErrorCode(html);
        // Any error code other than 200 hides the page.
        if (val != 200) {
            hideWebView();
        } else {
            showWebView();
        }
    }

    /**
     * Builds the JSON the page reads through action 122. Status is always 1 and
     * musicPkgFeeV2Toggle is 1 or 0; on any exception an empty string is returned.
     */
    private String buildNativeInfo() {
        FlexoWebInfo info = new FlexoWebInfo();
        info.setStatus(1);
        info.setVersionCode(String.valueOf(DisplayUtils.getVersionCode(KGCommonApplication.getContext())));
        info.setVersionName(DisplayUtils.getVersionName(KGCommonApplication.getContext()));

        String output = "";

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("status", info.getStatus());
            jsonObject.put("version", info.getVersion());
            jsonObject.put("platform", "android");
            jsonObject.put("musicPkgFeeV2Toggle", MusicFeeHelper.isMusicPkgFeeV2On() ? 1 : 0);
            output = jsonObject.toString();
        } catch (Exception e) {
        }

        return output;
    }

    /**
     * 处理H5回传的关闭页面动作
     * <pre>
     * 	{
     *      type:1,//1:收起页面，2：收起页面并处理url
     *      "url":xxxx,// type为2时可能有值
     * }
     * </pre>
     */
    private void handleJsAction(final String data) {
        try {
            JSONObject obj = new JSONObject(data);
            // optInt yields 0 for a missing type, so such data is ignored like any type other than
            // 1 or 2; malformed JSON is only logged.
            int type = obj.optInt("type");
            if (type == 1) {
                hideWebView();
            } else if (type == 2) {
                hideWebView();
                String url = obj.optString("url");
                if (!TextUtils.isEmpty(url)) {
                    // For type 2, a non-empty url value becomes the host's new search keyword.
                    host.setSearchKeyword(url);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 跳转到某用户的个人中心
     */
    private void openUserCenter(String data) {
        try {
            JSONObject obj = new JSONObject(data);
            // Integer.MIN_VALUE marks a missing userid, and in that case the method returns
            // without navigating.
            long uid = obj.optLong("userid", Integer.MIN_VALUE);
            String source = obj.optString("source", "");
            if (uid == Integer.MIN_VALUE) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putLong("guest_user_id", uid);
            // Only source "article" adds the source page label and tab 3; other sources open with
            // just the user id.
            if ("article".equals(source)) {
                bundle.putString("user_info_source_page", "乐库/音乐号/文章");
                bundle.putInt("extra_ucenter_jump_tab", 3);
            }

            NavigationUtils.startNewestUserCenter((AbsFrameworkFragment) host.getFragment(), bundle);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 状态变化回调
     *
     * @param data 1--全屏， 0 退出全屏
     */
    private void handleStateChange(String data) {
        if (TextUtils.isEmpty(data)) {
            return;
        }
        // Skips when the fragment is no longer alive, so no full-screen change is applied to a
        // finished page.
        if (!host.getFragment().isAlive()) {
            return;
        }
        try {
            JSONObject js = new JSONObject(data);
            if (!js.has("state")) {
                return;
            }
            int state = js.getInt("state");
            // Any state other than 1, for example 0 or 2, counts as leaving full screen.
            if (state == 1) {
                stateOn = true;
                notifyFullScreen(true);
            } else {
                stateOn = false;
                notifyFullScreen(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 全屏非全屏切换
     */
    private void notifyFullScreen(final boolean isFullScreen) {
        // Runs on the UI thread and does nothing while the fragment has no delegate.
        host.getFragment().runOnUITread(new Runnable() {
            @Override
            public void run() {
                if (host.getFragment().getDelegate() != null) {
                    host.getFragment().getDelegate().setFullScreen(isFullScreen);
                }
            }
        });
    }

    /**
     * Detaches the WebView from its parent before clearing and destroying it; any exception is
     * logged rather than thrown.
     */
    public void destroyWebView() {
        try {
            if (host.getWebView() == null) {
                return;
            }
            ViewParent p = host.getWebView().getParent();
            if (p != null && p instanceof ViewGroup) {
                ((ViewGroup) p).removeView(host.getWebView());
            }
            host.getWebView().removeAllViews();
            host.getWebView().clearCache(true);
            host.getWebView().destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called when a new search record starts: hands the page the js bridge again.
     */
    public void init() {
        reattachJsBridge();
    }

    /**
     * Does nothing when the host has no WebView.
     */
    private void reattachJsBridge() {
        if (host.getWebView() != null) {
            host.getWebView().addJavascriptInterface(jsBridge, "external");
        }
    }

}
