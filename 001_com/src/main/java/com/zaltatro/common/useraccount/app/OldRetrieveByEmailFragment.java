/*
 * Shows a password-retrieval web page in an embedded WebView and switches among three views: a
 * loading bar, a refresh bar for errors, and the page itself. Loading is shown first. The first
 * page title received reveals the page, while a load error swaps in blank HTML and shows the
 * refresh bar. The refresh button reloads when the network is up and otherwise posts a toast
 * through uiHandler. Skin colors are computed into hex strings, recomputed on a skin change and
 * passed to the page through a JavaScript call.
 */
package com.zaltatro.common.useraccount.app;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zaltatro.common.R;
import com.zaltatro.common.datacollect.view.web.DataCollectWebViewClient;
import com.zaltatro.common.skin.SkinDrawables;
import com.zaltatro.common.skin.SkinTheme;
import com.zaltatro.common.skin.SkinUtils;
import com.zaltatro.common.skinpro.config.SkinPrefs;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.web.client.InjectedChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;

/**
 * 找回密码
 */
public class OldRetrieveByEmailFragment extends CommonBaseAccountFragment {
	
	/**
	 * email找回密码
	 **/
  	protected WebView webView;
  	/**
  	 * Toggled together with webView by the show*State methods, each of which makes exactly one of
  	 * the three visible.
  	 */
  	protected LinearLayout loadingBar;
  	protected LinearLayout refreshBar;

    
    /**
     * Set on the first page title and never reset, so only that first title switches to the web
     * state.
     */
    private boolean titleReceived;
    /**
     * Hex color strings filled by initSkinColors; only themeColor and, for deep skins,
     * backgroundColor depend on the skin.
     */
    protected String backgroundColor;
    protected String textColor;
    protected String subTextColor;
    protected String hintColor;
    protected String buttonTextColor;
    protected String themeColor;
    
    /**
     * Kept so the refresh button reloads the same page.
     */
    protected String retrieveUrl;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.kg_old_retrieve_password_fragment, container, false);
	}
	
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getBackButton().setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
				clearWebView(webView);
        		finish();
        	}
        });

        // initViews must run before showLoadingState, which uses the views it looks up, and the
        // page load starts only once the loading bar is up.
        initViews();
        initSkinColors();
        showLoadingState();
        retrieveUrl = "https://m.musicapp.example/forget.php?act=html&view=0";
        // The JavaScript interface is removed before every load: here, in the refresh handler, in
        // shouldOverrideUrlLoading and before the skin script call.
        InjectedChromeClient.removeJavascriptInterface(webView);
        webView.loadUrl(retrieveUrl);
    }
    
    @SuppressLint("NewApi")
	private void initViews() {
    	setTitleText("找回密码");
        // A missing web view, loading bar or refresh bar throws a RuntimeException here, so the
        // later code uses them without null checks.
        webView = (WebView) $(R.id.app_wv);

        if (webView == null) {
            throw new RuntimeException(
                    "Your content must have a TextView whose id attribute is 'R.id.app_wv'");
        }
        
        loadingBar = (LinearLayout) $(R.id.kg_common_loading_bar);

        if (loadingBar == null) {
        	throw new RuntimeException("Your content must have a TextView whose id attribute is 'R.id.loading_bar'");
        }
        
        refreshBar = (LinearLayout) $(R.id.refresh_bar);
        if (refreshBar == null) {
        	throw new RuntimeException("Your content must have a TextView whose id attribute is 'R.id.refresh_bar'");
        }

        if (refreshBar == null) {
        	throw new RuntimeException("Your content must have a TextView whose id attribute is 'R.id.common_title_colse_button'");
        }
        
        webView.setVerticalScrollBarEnabled(false);
        com.tencent.smtt.sdk.WebSettings settings = webView.getSettings();
        // JavaScript is needed by the page and by the script call in onSkinColorChanged; password
        // saving is off and the cache is bypassed, so each load fetches the page again.
        settings.setJavaScriptEnabled(true);
        settings.setSavePassword(false);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new RetrieveWebViewClient());
        
        // The chrome client gets the same interface name that the bridge object below is
        // registered under.
        webView.setWebChromeClient(new TitleChromeClient(getJsInterfaceName(), JsBridgeMarker.class));
        
        // The bridge object is added only when InjectedChromeClient.Is_Injected_Open is false. Here
        // startCountdown supplies an empty string, and subclasses may override it to expose
        // something else.
        if (!InjectedChromeClient.Is_Injected_Open) {
        	webView.addJavascriptInterface(startCountdown(), getJsInterfaceName());
        }
		refreshBar.findViewById(R.id.btn_refresh).setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		// Without network the page is left untouched and comm_no_network is shown as a
        		// toast through uiHandler.
        		if (DisplayUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
        		    showWebState();
        		    InjectedChromeClient.removeJavascriptInterface(webView);
               	    webView.loadUrl(retrieveUrl);
        	    } else {
        		    postRefreshState(R.string.comm_no_network);
        	    }
        	}
        });
  	
    } 
    
    protected Object startCountdown() {
    	return "";
	}

	/**
	 * Name the bridge object is exposed under to page scripts, shared by the chrome client and
	 * addJavascriptInterface.
	 */
	public String getJsInterfaceName() {
    	return "android";
    }
	
	/**
	 * Empty class passed to TitleChromeClient as its class argument.
	 */
	class JsBridgeMarker {}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
            // Back first steps through the page's own history and is consumed; only when no
            // history is left does it reach the default handling.
            if (webView.canGoBack()) {
            	webView.goBack();
            	return true;
            }
            break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onDestroyView() {
		// destroyed is set and pending stageOne messages are dropped first; the web view is then
		// torn down and nulled under viewLock, so other code holding the lock sees it gone.
		destroyed = true;
		uiHandler.removeMessages(stageOne);
        synchronized (viewLock) {
        	 if (webView != null) {
             	webView.removeAllViews(); 
         	    webView.clearCache(true);
         	    webView.destroy();
         	    webView = null;
             }
		}
	    super.onDestroyView();
	}
	
	protected final int stageOne = 1;
	protected final int stageTwo = 2;
	protected final int stageThree = 3;

	/**
	 * stageTwo expects a String in obj, which is formatted into an error toast, and stageThree
	 * expects a string resource id in arg1; stageOne and any other value are ignored.
	 */
	protected Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case stageTwo:
				String message = (String) msg.obj;
				showToast((CharSequence) getString(R.string.kg_download_error_tips, message));
				break;
			case stageThree:
				int resid = msg.arg1;
				showToast(resid);
				break;
			}
		}
	};

	protected boolean destroyed = false;
	protected Object viewLock = new Object();
	
    protected class RetrieveWebViewClient extends DataCollectWebViewClient {
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
		@Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	// Every navigation loads in this same view with the interface removed first, and
        	// returning true skips the default handling.
        	InjectedChromeClient.removeJavascriptInterface(view);
        	view.loadUrl(url);
            return true;
        }

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Blank HTML replaces the error page before the refresh bar is shown.
			view.loadData("<html><p></p></html>", "text/html", "utf-8");
 			showErrorState();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
    }
    
	protected void postRefreshState(int resid) {
		// Example: postRefreshState(R.string.comm_no_network) sends what = stageThree with the id
		// in arg1, which handleMessage shows as a toast.
		Message msg = uiHandler.obtainMessage(stageThree, resid, 0);
		msg.sendToTarget();
	}
	
	protected void showLoadingState() {
		loadingBar.setVisibility(View.VISIBLE);
		refreshBar.setVisibility(View.GONE);
		webView.setVisibility(View.GONE);
	}
	
	protected void showErrorState() {
		refreshBar.setVisibility(View.VISIBLE);
		loadingBar.setVisibility(View.GONE);
		webView.setVisibility(View.GONE);
	}
	
	protected void showWebState() {
		webView.setVisibility(View.VISIBLE);
		refreshBar.setVisibility(View.GONE);
		loadingBar.setVisibility(View.GONE);
	}
	
	/**
	 * Selectors for getSkinColor; only flagFive and flagSix are passed in this class.
	 */
	private final int flagOne = 1;
    private final int flagTwo = 2;
    private final int flagThree = 3;
    private final int flagFour = 4;
    private final int flagFive = 5;
    private final int flagSix = 6;
	
    
    private void initSkinColors() {
		// Fixed defaults come first. Deep skins take the theme and background colors from the
		// skin; otherwise skin type 0, skin type 1 and any other type each map to one fixed theme
		// color.
		backgroundColor = "#ffffff";
		textColor = "#000000";
		subTextColor = "#666666";
        hintColor = "#666666";
		buttonTextColor = "#ffffff";
		if (SkinPrefs.isSkinDeep()) {
        	themeColor =  getSkinColor(flagFive);
        	backgroundColor = getSkinColor(flagSix);
        } else {
        	int skinType = SkinDrawables.getSkinType();
        	if (skinType == 0) {
        		themeColor = "#72AAD6";
        	} else if (skinType == 1) {
        		themeColor = "#DB778F";
        	} else {
        		themeColor = "#2A2A2A";
        	}
		}
	}
    
    /** Stops the page and leaves it blank, so nothing of it stays in the web view's history. */
    private void clearWebView(WebView view) {
        if (view != null) {
            view.stopLoading();
            view.loadUrl("about:blank");
            view.clearHistory();
        }
    }

    /**
     * Values 1 to 4 read a text color resource from the current theme as a string, 5 and 6 both
     * return the current skin color value, and any other value falls back to the middle text
     * color; every result goes through normalizeColor.
     */
    private String getSkinColor(int what) {
    	SkinTheme skinTheme = SkinUtils.getCurrentTheme();
    	
    	int resId;
    	switch (what) {
    	case 1:
    		resId = skinTheme.getMaxTextColor();
    		break;
    	case 2:
    		resId = skinTheme.getMiddleTextColor();
    		break;
    	case 3:
    		resId = skinTheme.getMinTextColor();
    		break;
    	case 4:
    		resId = skinTheme.getColorBarTextColor();
    		break;
    	case flagFive:
    		return normalizeColor(SkinDrawables.getSkinColorValue(getActivity()));
    	case flagSix:
    		return normalizeColor(SkinDrawables.getSkinColorValue(getActivity()));
    	default:
    		resId = skinTheme.getMiddleTextColor();
    		break;
    	}
    	String value = getString(resId);
    	return normalizeColor(value);
    }
    
    /**
     * fix html argb color
     */
    private String normalizeColor(String value) {
    	// An #AARRGGBB value keeps characters 3 to 8, so #FF336699 becomes #336699 without its
    	// alpha. A value that starts with # but is shorter than 9 characters, such as #336699,
    	// gives an empty string. A value without # is returned unchanged, and null or empty gives
    	// an empty string.
    	if (!TextUtils.isEmpty(value)) {
    		if (value.startsWith("#")) {
    			if (value.length() >= 9) {
    				return "#" + value.substring(3, 9);
    			}
    		} else {
    			return value;
    		}
    	}
    	return "";
    }
    
    class TitleChromeClient extends InjectedChromeClient {
        public TitleChromeClient(String interfaceName, Class<?> clazz) {
            super(interfaceName, clazz);
        }
        
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
        	super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
        	super.onReceivedTitle(view, title);
        	// Only the first title calls showWebState; the refresh button sets the web state
        	// itself before reloading.
        	if (titleReceived == false) {
                titleReceived = true;
        		showWebState();
        	}
        }
    }
    
    @Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void onSkinColorChanged() {
    	super.onSkinColorChanged();
    	
    	// Colors are recomputed before the page's notifySkinChanged script is called, so the page
    	// is told after the new values are in place.
    	initSkinColors();
    	InjectedChromeClient.removeJavascriptInterface(webView);
    	webView.loadUrl("javascript:notifySkinChanged()");
    }

    protected static HashMap<String, Integer> sessionCache = new HashMap<String, Integer>();

}
