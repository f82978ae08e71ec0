/*
 * Shows a web survey page loaded from the configured LISTEN_SURVEY_URL_DEFAULT address, switching
 * between a loading bar, a refresh bar and the WebView. onCreate sets up the WebView and starts
 * the first load; FeedBackWebViewClient moves the screen to the WebView when a page finishes, or
 * to the refresh bar on error, and the retry button reloads the same url. The shared loadFailed
 * flag ties these together: set on error, cleared on retry, and checked before the WebView is
 * revealed. JavaScript alerts from the page are shown as native dialogs.
 */
package com.zaltatro.android.app.userfeedback;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.datacollect.view.web.DataCollectWebViewClient;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.web.security.WebViewSecurityUtil;
import com.zaltatro.viper.R;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

public class FeedBackReportFragment extends KGSwipeBackActivity {

	private static final String LOG_TAG = FeedBackReportFragment.class
			.getSimpleName();

	private WebView webView = null;

	private View loadingBar = null;

	private View refreshBar = null;

	private String url = "";

	/**
	 * Reloads only when the network is up; otherwise a toast is shown and the refresh bar stays.
	 */
	private View.OnClickListener retryListener = new View.OnClickListener() {
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		@Override
		public void onClick(View v) {
			if (DisplayUtils.isNetworkAvailable(getApplicationContext())) {
				loadFailed = false;
				showLoading();
				WebViewSecurityUtil.removeJavascriptInterface(webView);
				webView.loadUrl(url);

			} else {
				ToastUtils.show(context, R.string.kg_no_available_network);
			}
		}
	};

	/**
	 * True from a load error until the next retry; while set, onPageFinished leaves the refresh
	 * bar in place.
	 */
	private boolean loadFailed = false;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (DebugLog.isDebug) {
			DebugLog.e(LOG_TAG, "FeedBackReportFragment onCreate!");
		}
		super.onCreate(savedInstanceState);

		setContentView(R.layout.feedback_report_activity);
		enableTitleDelegate();
		initDelegates();

		getTitleDelegate().setTitle(R.string.feedback_report_title);
		getTitleDelegate().setMenuVisible(false);
		getTitleDelegate().setBackEnabled(true);

		webView = (WebView) findViewById(R.id.feedbook_report_web_view);
		loadingBar = findViewById(R.id.loading_bar);

		refreshBar = findViewById(R.id.refresh_bar);

		url = ConfigManager2.getInstance().getString(
				AppConfigKeys.LISTEN_SURVEY_URL_DEFAULT);

		WebSettings webSetting = webView.getSettings();
		// 添加js
		webSetting.setJavaScriptEnabled(true);
		webSetting.setSavePassword(false);
		// 设置编码
		webSetting.setDefaultTextEncodingName("utf-8");
		// No cache, so each load and each retry fetches the page from the network.
		webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.setWebViewClient(new FeedBackWebViewClient());
		WebChromeClient chromeClient = new AlertChromeClient(this);
		webView.setWebChromeClient(chromeClient);
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
			webView.setVerticalScrollBarEnabled(false);
		}

		refreshBar.findViewById(R.id.btn_refresh).setOnClickListener(
				retryListener);

		// With an empty configured address nothing is loaded and no visibility is changed here.
		if (!TextUtils.isEmpty(url)) {
			showLoading();
			WebViewSecurityUtil.removeJavascriptInterface(webView);
			webView.loadUrl(url);
		}
	}

	/**
	 * Each of these three show methods makes exactly one of the three views visible and hides the
	 * other two as INVISIBLE, so they keep their layout space.
	 */
	private void showLoading() {
		loadingBar.setVisibility(View.VISIBLE);
		refreshBar.setVisibility(View.INVISIBLE);
		webView.setVisibility(View.INVISIBLE);
	}

	private void showRefreshBar() {
		refreshBar.setVisibility(View.VISIBLE);
		loadingBar.setVisibility(View.INVISIBLE);
		webView.setVisibility(View.INVISIBLE);

	}

	private void showWebView() {
		webView.setVisibility(View.VISIBLE);
		refreshBar.setVisibility(View.INVISIBLE);
		loadingBar.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onDestroy() {
		if (DebugLog.isDebug) {
			DebugLog.e(LOG_TAG, "FeedBackReportFragment onDestroy!");
		}
		super.onDestroy();
		// Guarded so a second call does nothing; the nulled field also stops onPageFinished from
		// revealing a destroyed view.
		if (webView != null) {
			webView.removeAllViews();
			webView.clearCache(true);
			webView.destroy();
			webView = null;
		}
	}

	class AlertChromeClient extends WebChromeClient {

		private Activity activity;

		AlertChromeClient(Activity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
			// When this activity is embedded in a parent activity, the dialog is built on the
			// parent instead.
			AlertDialog.Builder dlg = new AlertDialog.Builder(
					this.activity.getParent() == null ? this.activity
							: this.activity.getParent());
			dlg.setTitle("提示");
			dlg.setMessage(message);
			// Both the OK button and cancelling the dialog call result.cancel(), and returning
			// true tells the WebView that this client handles the alert and finishes it through
			// result.
			dlg.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					result.cancel();
				}
			});
			dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					result.cancel();
				}
			});
			dlg.show();
			return true;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}
	}

	private class FeedBackWebViewClient extends DataCollectWebViewClient {
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		@Override
		public boolean shouldOverrideUrlLoading(final WebView view,
				final String url) {
			// Every link is opened in this same WebView; removeJavascriptInterface is called on
			// the webView field before this load, as before every other load in this class.
			WebViewSecurityUtil.removeJavascriptInterface(webView);
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Replaces the error page with an empty document; loadFailed then keeps the page
			// finish for that document from showing the WebView.
			view.loadData("<html><p></p></html>", "text/html", "utf-8");
			showRefreshBar();
			loadFailed = true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (!loadFailed && webView != null) {
				showWebView();
			}
		}

	}

}
