/*
 * Shows a verification page from VerifyCoder in a WebView inside a popup-sized window and reports
 * the outcome on LiveEventBus as a VerifyResultEvent tagged with the caller's "from" code. The
 * intent must carry a jsurl extra; without it the activity reports code 3 and finishes at once.
 * onCreate sizes the window from the screen width, shows a non-cancelable progress dialog and
 * starts a 20 second timer. onIframeLoaded hides the dialog and reveals the WebView; if the timer
 * fires first, a timeout is reported and the activity closes. A successful verification posts the
 * token and sign, and onDestroy tears down the WebView, the SDK state, the timer and the dialog.
 */
package com.zaltatro.fanxing.base;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.zaltatro.common.R;
import com.zaltatro.common.useraccount.entity.VerifyResultInfo;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.widget.KGProgressDialog;
import com.zaltatro.fanxing.base.entity.VerifyResultEvent;
import com.zaltatro.fanxing.pro.common.event.LiveEventBus;
import com.tencent.smtt.sdk.WebView;
import com.token.verifysdk.VerifyCoder;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class FxVerifyPopupActivity extends BaseActivity {
	public static final int FX_LIVE_ROOM_CHAT_VERIFY = 3;
    public static final int FX_LIVE_SOCKET_SCHEDULER = 7;
    public static final int FX_LIVE_SOCKET_CONNECT = 8;
    public static final int FX_SIGN_VERIFY = 5;//签到验证
    public static final int KUGOU_LOGIN_IN = 1;

    public static final String FROM = "from";

    public static final String JSURL = "jsurl";

    private WebView webView;
    private RelativeLayout container;
    private float widthRatio = 0.7f;
    private final float popupBaseHeight = (float) (140 * 2.08);
    private float density;
    private String jsUrl;
    private KGProgressDialog progressDialog2;
    private int sourceFrom;
    private final int cancelCodeUnused = 2;
    private final int timeoutCodeUnused = 4;
    private final int stateCodeUnused = 6;
    private final int stateCodeUnused2 = 7;
    public static final int CANCEL_BY_WEBVIEW = 2;//webview取消验证
    public static final int CANCEL_BY_TIMEOUT = 4;//超时
    public static final int CANCEL_BY_OTHERS = 3;
    public static final int SUCCESSED = 1;
    Subscription queryTimerSubscription;
    boolean iframeLoaded = false;
    /**
     * Starts as CANCEL_BY_OTHERS and is overwritten with SUCCESSED or CANCEL_BY_TIMEOUT when one
     * of those outcomes happens.
     */
    private int resultState = CANCEL_BY_OTHERS;

    public void setQueryTimer() {
        // Fires once after 20000 ms and delivers on the main thread, so finishing the activity and
        // touching its state is done on the UI thread.
        queryTimerSubscription = Observable.timer(20 * 1000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())

                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        onQueryTimeout((Long) o);
                    }

                    public void onQueryTimeout(Long time) {
                        // If the iframe already loaded, the timer does nothing; in both cases the
                        // subscription is released.
                        if (!iframeLoaded) {
                            resultState = CANCEL_BY_TIMEOUT;
                            LiveEventBus.a().onEvent(new VerifyResultEvent(CANCEL_BY_TIMEOUT, sourceFrom));
                            FxVerifyPopupActivity.this.finish();

                        }
                        queryTimerSubscription.unsubscribe();
                        
                    }
                });
    }

    @Override
    public Resources getResources() {
        // Resetting the configuration to defaults on every call makes this activity's resources
        // ignore user settings such as font scale, so the popup layout keeps fixed proportions.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, which comes later in this method.
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        LiveEventBus.a().a(this);
        jsUrl = getIntent().getStringExtra(FxVerifyPopupActivity.JSURL);
        sourceFrom = getIntent().getIntExtra(FxVerifyPopupActivity.FROM, 0);
        // Without a URL nothing can be shown, so the caller gets result code 3 (the
        // CANCEL_BY_OTHERS value) before any view is created.
        if (jsUrl == null) {
            LiveEventBus.a().onEvent(new VerifyResultEvent(3, sourceFrom));
            finish();
            return;
        }

        WindowManager wm = getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        density = dm.density;
		// The popup takes 70% of the screen width, capped at 582 dp. Example: 1080 px at density 3
		// gives 756 px and 252 dp, which stays; 2560 px at density 2 gives 1792 px and 896 dp,
		// capped to 582 dp and 1164 px.
		int width = (int) (dm.widthPixels * widthRatio);
        int iframeWidthDp = (int) (width / density);
        if (iframeWidthDp >= 582) {
            iframeWidthDp = 582;
            width = (int) (iframeWidthDp * density);
        }
        // The SDK returns the iframe height in dp for this width and captype 7; multiplying by
        // density converts it to pixels for the window.
        int height = (int) (VerifyCoder.getPopupIframeHeightByWidthAndCaptype(iframeWidthDp, 7) * density);
        VerifyCoder verifyCoder = VerifyCoder.getVerifyCoder();
        // The SDK is given the same dp width used for the window, so the page lays out to the
        // popup size.
        verifyCoder.setJson("type:'popup',fwidth:" + iframeWidthDp);
        if (DebugLog.DEBUG) {
            DebugLog.error("verify-log", "fwidth:" + iframeWidthDp);
        }
        webView = verifyCoder.getWebView(getApplicationContext(), jsUrl, verifyListener);
        webView.requestFocus();
        webView.forceLayout();
        setContentView(R.layout.fx_verify_popup);

        container = (RelativeLayout) findViewById(R.id.container);
        // Kept invisible behind the progress dialog until onIframeLoaded reports that the page is
        // ready.
        webView.setVisibility(View.INVISIBLE);
        container.addView(webView);
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        wl.width = width;
        wl.height = height;
        this.getWindow().setAttributes(wl);
        progressDialog2 = new KGProgressDialog(FxVerifyPopupActivity.this);
        // Together with the ignored back key, this means the popup closes only through success,
        // the timeout or onDestroy.
        progressDialog2.setCancelable(false);
        progressDialog2.show();
        setQueryTimer();
    }


    @Override
    public void onBackPressed() {
        // back key is ignored while the verification is shown
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LiveEventBus.a().b(this);
        if (webView != null) {
            webView.clearHistory();
            webView.clearCache(true);
            webView.freeMemory();
            // The WebView is detached from its parent before destroy is called.
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        // Releases the SDK singleton's state after each popup.
        VerifyCoder.getVerifyCoder().release();
        if (queryTimerSubscription != null) {
            queryTimerSubscription.unsubscribe();
        }

        // The dialog may still be showing if the activity closes before the iframe loads, for
        // example after a timeout.
        if (progressDialog2 != null && progressDialog2.isShowing()) {
            progressDialog2.dismiss();
        }
    }


	private VerifyCoder.VerifyListener verifyListener=new VerifyCoder.VerifyListener() {
		
		
		@Override
		public void onVerifySucc(String token, String sign) {
            // The token and sign from the SDK are packed into a VerifyResultInfo and posted with
            // code 1 before closing.
            VerifyResultInfo result = new VerifyResultInfo();
            result.sign = sign;
            result.token = token;
            resultState = SUCCESSED;
            LiveEventBus.a().onEvent(new VerifyResultEvent(1, sourceFrom, result));
            FxVerifyPopupActivity.this.finish();

		}
		
		@Override
		public void onVerifyFail() {
			// On failure the popup stays open and the page content for jsUrl is reloaded into the
			// WebView as HTML with no base URL.
			webView.loadDataWithBaseURL(null, VerifyCoder.getVerifyCoder().getContent(jsUrl), "text/html", "UTF-8", null);

		}
		
		@Override
		public void onIframeLoaded(int arg0, String arg1) {
            DebugLog.error("verify-log", "onIframeLoaded");
			// Setting iframeLoaded here is what stops the 20 second timer from reporting a
			// timeout.
			progressDialog2.dismiss();
            iframeLoaded = true;
			webView.setVisibility(View.VISIBLE);
		}
		
		@Override
		public void onIFrameResize(float width, float height) {
            DebugLog.error("verify-log", "onIFrameResize");
			WindowManager.LayoutParams wl = getWindow().getAttributes();
			// The SDK reports sizes in dp, so they are scaled by density; for example 300 x 200 at
			// density 3 becomes a 900 x 600 px window.
			wl.width = (int) (width * density);
			wl.height = (int) (height * density);
			FxVerifyPopupActivity.this.getWindow().setAttributes(wl);

		}
	};
}
