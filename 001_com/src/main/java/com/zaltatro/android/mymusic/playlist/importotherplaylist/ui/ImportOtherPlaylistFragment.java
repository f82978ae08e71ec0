/*
 * Shows the progress screen while a playlist from another service is matched. A WebView created in
 * code loads the URL passed in the arguments, and its client reports finished URLs to an
 * ImportPresenter. The fragment is passed to that presenter as its callback and receives onMatched
 * or onError. Meanwhile three Rx timers deliver on the main thread: a fake percentage counter, a
 * five-second delayed hint, and a three-minute timeout that sets timedOut and routes into onError,
 * after which onMatched no longer opens the result page. A match hands its result to
 * ImportPlaylistResultFragment partly by bundle and partly by static setters, while a failure
 * shows the error state and a button that closes the screen.
 */
package com.zaltatro.android.mymusic.playlist.importotherplaylist.ui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.mymusic.playlist.importotherplaylist.ImportContract;
import com.zaltatro.android.mymusic.playlist.importotherplaylist.ImportPresenter;
import com.zaltatro.android.mymusic.playlist.importotherplaylist.entity.ImportResult;
import com.zaltatro.android.mymusic.playlist.importotherplaylist.util.PlaylistImportUtils;
import com.zaltatro.common.datacollect.view.web.DataCollectWebView;
import com.zaltatro.common.datacollect.view.web.DataCollectWebViewClient;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.hw.app.util.ViperUtils;
import com.zaltatro.viper.R;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class ImportOtherPlaylistFragment extends DelegateFragment implements View.OnClickListener, ImportContract.ImportResultCallback {

    private ImportContract.ViewCallback presenter;
    private DataCollectWebView webView;
    /**
     * Set only by the three-minute timeout; once true, onMatched still stops the spinner and
     * counter but does not open the result page.
     */
    private boolean timedOut = false;

    private TextView tipsText1, tipsText2;
    private KGCircleAndPercentButton reMatchButton;
    private ImageView matchingImage;
    /**
     * All three are released in onDestroy; progressSubscription is also released in onError and
     * onMatched, and timeoutSubscription in onError.
     */
    private Subscription timeoutSubscription, progressSubscription, pendingSubscription;
    private String url;
    private String pageType;
    private int maxSize;

    /**
     * Fake percentage driven by startProgressTimer; it grows by random steps and is not tied to
     * real matching work.
     */
    private int progress = 0;

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kg_import_otherplaylist_fragment, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter must exist before initWebView, which calls it right after starting the
        // load.
        presenter = new ImportPresenter(this);
        enableTitleDelegate(null);
        initDelegates();
        getTitleDelegate().setBackVisibility(android.view.View.GONE);
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setTitle("正在匹配歌单");
        int bgColor = getResources().getColor(R.color.kg_webview_title_background);
        getTitleDelegate().setTitleBackgroundColor(bgColor);

        reMatchButton = (KGCircleAndPercentButton) findViewById(R.id.btn_re_match);
        reMatchButton.setOnClickListener(this);
        reMatchButton.setVisibility(View.GONE);

        tipsText1 = (TextView) findViewById(R.id.tv_tips1);
        tipsText2 = (TextView) findViewById(R.id.tv_tips2);
        tipsText2.setVisibility(View.GONE);
        showTipsDelayed();
        matchingImage = (ImageView) findViewById(R.id.iv_matching);
        // The cast assumes the layout gives iv_matching an AnimationDrawable background; onError
        // later replaces it with a static error drawable.
        AnimationDrawable drawable = (AnimationDrawable) matchingImage.getBackground();
        drawable.start();
        // The page load, the progress counter and the timeout all start here, so the three-minute
        // limit counts from view creation.
        initWebView();
        startProgressTimer();
        startTimeout();
    }

    @SuppressLint("JavascriptInterface")
    private void initWebView() {
        webView = new DataCollectWebView(getContext());
        // Arguments must be present, because a missing bundle throws here; the url value is used
        // as-is for the load below.
        Bundle bundle = getArguments();
        url = bundle.getString("url");//请注意参数名字
        pageType = bundle.getString("type");
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); //不使用缓存
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSavePassword(false);
        // The same desktop browser user agent is set on the settings and also sent as an explicit
        // User-Agent header with the first request.
        String ua = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_14_5) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/75.0.3770.90 Safari/537.36";
        webView.getSettings().setUserAgentString(ua);
        HashMap<String, String> hashMap=new HashMap<>();
        hashMap.put( "User-Agent",ua);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.loadUrl(url,hashMap);
        // The start URL is passed to the presenter's onImportFailed as soon as loading is issued,
        // before any page has finished.
        presenter.onImportFailed(url);
        webView.setWebViewClient(new PlaylistWebViewClient());
    }

    @Override
    public void waitForFirstStart() {
        waitForFragmentFirstStart();
    }

    /**
     * Decides which finished pages are reported as success, using the fragment's tri-state
     * urlOverridden field.
     */
    private class PlaylistWebViewClient extends DataCollectWebViewClient {
        private String overrideUrl = "";

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every redirect is loaded in this same WebView and remembered, so that onPageFinished
            // can later accept only that URL.
            urlOverridden = true;
            view.loadUrl(url);
            overrideUrl = url;
            if (DebugLog.enabled)
                DebugLog.log("zhpu_url", "override1 " + urlOverridden + "  " + url);
            return true;
        }

        @Override
        public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
            // This only moves true to false; while the field is still null because no redirect has
            // been seen, it stays null.
            if (urlOverridden != null)
                urlOverridden = false;
            if (DebugLog.enabled)
                DebugLog.log("zhpu_url", (null == urlOverridden ? "null" : "false") + " onPageStarted " + s);
        }

        @Override
        public void onPageFinished(WebView webView, String s) {
            presenter.onImportFailed(s);
            if (DebugLog.enabled)
                DebugLog.log("zhpu_url", "onPageFinished " + s);
            super.onPageFinished(webView, s);
            // There are three cases. Null means no redirect ever happened, so every finished page
            // goes to onImportSuccess. True means a redirect was caught but its page has not
            // started, so this finish is skipped. False means the redirected page started, and a
            // finish is reported only when its URL equals the last overridden one. Example: an
            // override to page B, then B starting sets false, so finishes of B report success and
            // finishes of any other URL are dropped.
            if (urlOverridden == null) {
                presenter.onImportSuccess(s);
            } else if (urlOverridden) {
                // nothing
            } else {
                if (overrideUrl.equals(s)) {//只在与上次拦截的url相同时才处理
                    presenter.onImportSuccess(s);
                }
            }
        }

    }

    /**
     * Shared with PlaylistWebViewClient: null before any redirect, true right after one, and false
     * once the next page starts loading.
     */
    private Boolean urlOverridden = null;

    /**
     * Checks the current background type because onError may have swapped it for a non-animated
     * drawable.
     */
    public void stopLoadingAnimation() {
        Drawable drawable = matchingImage.getBackground();
        if (drawable != null && drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).stop();
        }
    }

    @Override
    public void onError(int errorCode, String errMsg) {
        // Stops the fake counter first so that it cannot overwrite the error text set below.
        PlaylistImportUtils.unsubscribeSafely(progressSubscription);

        matchingImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.kg_import_playlist_match_error));
        boolean hasMessage = !TextUtils.isEmpty(errMsg);
        if (hasMessage) {
            tipsText2.setGravity(Gravity.CENTER_HORIZONTAL);
        }
        // A null or empty errMsg falls back to the default string and keeps the existing gravity;
        // the highlight step still receives the raw errMsg.
        String msg = hasMessage ? errMsg : getString(R.string.kg_import_playlist_match_error_message);
        tipsText2.setText(msg);
        PlaylistImportUtils.highlightTaggedText(getContext(), tipsText2, errMsg);
        tipsText2.setVisibility(View.VISIBLE);

        // Only positive codes are shown; the timeout passes 0 and so gets the generic error line.
        if (errorCode > 0) {
            tipsText1.setText(getString(R.string.kg_import_playlist_match_error_hascode, errorCode));
        } else {
            tipsText1.setText(getString(R.string.kg_import_playlist_match_error));
        }
        getTitleDelegate().setTitle("匹配失败");
        reMatchButton.setVisibility(View.VISIBLE);

        // Cancels the pending timeout so that a real error is not followed three minutes later by
        // a second, timeout-driven onError.
        if (null != timeoutSubscription && !timeoutSubscription.isUnsubscribed()) {
            timeoutSubscription.unsubscribe();
        }

    }

    private void startProgressTimer() {
        // The first tick fires at once and then every 500 ms, each adding 5, 6 or 7. At least 5
        // per tick means 20 ticks (about 9.5 s) always reach 100, and at most 7 means the first 14
        // ticks reach at most 98. Values of 100 or more are not displayed, so the text freezes
        // below 100 until onMatched writes 100.
        final int stepCount[] = {5, 6, 7};
        final Random random = new Random();
        progressSubscription = Observable.interval(0, 500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        progress += stepCount[random.nextInt(3)];
                        if (progress < 100) {
                            tipsText1.setText(getString(R.string.kg_import_playlist_matching, progress));
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }


    @Override
    public void onMatched(ImportResult importResult, HashMap<String, Integer> songTags, HashMap<String, Integer> tagIndexTag, boolean isCheck) {
        PlaylistImportUtils.unsubscribeSafely(progressSubscription);
        stopLoadingAnimation();

        // The spinner and counter stop before this check, so on the timed-out path the error
        // screen stays as it is.
        if (timedOut) {
            return;
        }
        tipsText1.setText(getString(R.string.kg_import_playlist_matching, 100));
        Bundle bundle = new Bundle(4);
        bundle.putString("playlistname", importResult.getName());
        bundle.putString("url",  importResult.getExtra());
        bundle.putInt("count",  importResult.getCount());
        bundle.putInt("max_size",  maxSize);
        bundle.putBoolean("viewpager_framework_delegate_open_two_fragment", true);
        bundle.putBoolean("isCheckPrivilege",isCheck);

        // 歌曲列表和标签通过静态字段传给结果页
        ViperUtils.setMusicList(importResult.getSongs());
        ViperUtils.setTagMap(songTags);
        ViperUtils.setTagIndexMap(tagIndexTag);
        replaceFragment(ImportPlaylistResultFragment.class, bundle);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_re_match:
                // The re-match button is made visible only by onError, and it simply closes this
                // screen.
                finish();
                break;
        }
    }

    @Override
    public void onDestroy() {
        Drawable drawable = matchingImage.getBackground();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).stop();
        }
        // The presenter's onStart is called during teardown, before the subscriptions are
        // released.
        presenter.onStart();
        PlaylistImportUtils.unsubscribeSafely(timeoutSubscription);
        PlaylistImportUtils.unsubscribeSafely(progressSubscription);
        PlaylistImportUtils.unsubscribeSafely(pendingSubscription);
        super.onDestroy();

    }

    private void showTipsDelayed() {
        // tipsText2 starts hidden in onViewCreated; this reveals it after 5 s unless onDestroy
        // unsubscribes first.
        pendingSubscription = Observable.just(null)
                .delay(5, TimeUnit.SECONDS) //延迟5秒发送
                .observeOn(AndroidSchedulers.mainThread())//在UI线程中执行
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        tipsText2.setVisibility(View.VISIBLE);
                    }
                });
    }

    private void startTimeout() {
        // If not cancelled within 3 minutes, this marks timedOut and shows the generic error, with
        // code 0 and an empty message.
        timeoutSubscription = Observable.just(null)
                .delay(3, TimeUnit.MINUTES)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        timedOut = true;
                        onError(0, "");
                    }
                });
    }
}
