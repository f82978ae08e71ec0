// Stand-in for the Tencent X5 browser core SDK (TBS): only the members this app calls, handed on to android.webkit.
package com.tencent.smtt.sdk;

/**
 * Settings of the platform web view that a WebView holds. The application cache and plugins
 * that the platform no longer has are kept off.
 */
public class WebSettings {
	public static final int LOAD_DEFAULT = android.webkit.WebSettings.LOAD_DEFAULT;
	public static final int LOAD_NO_CACHE = android.webkit.WebSettings.LOAD_NO_CACHE;
	public static final int LOAD_CACHE_ELSE_NETWORK = android.webkit.WebSettings.LOAD_CACHE_ELSE_NETWORK;

	public enum PluginState {
		ON, ON_DEMAND, OFF
	}

	public enum RenderPriority {
		NORMAL, HIGH, LOW
	}

	public enum TextSize {
		NORMAL(100);

		final int percent;

		TextSize(int percent) {
			this.percent = percent;
		}
	}

	public enum LayoutAlgorithm {
		NORMAL, SINGLE_COLUMN, NARROW_COLUMNS
	}

	private final android.webkit.WebSettings settings;

	WebSettings(android.webkit.WebSettings settings) {
		this.settings = settings;
	}

	public void setJavaScriptEnabled(boolean flag) {
		settings.setJavaScriptEnabled(flag);
	}

	public void setSavePassword(boolean save) {
		settings.setSavePassword(save);
	}

	public void setDefaultTextEncodingName(String encoding) {
		settings.setDefaultTextEncodingName(encoding);
	}

	public void setCacheMode(int mode) {
		settings.setCacheMode(mode);
	}

	public void setAppCachePath(String appCachePath) {
	}

	public void setAppCacheEnabled(boolean flag) {
	}

	public void setPluginState(PluginState state) {
	}

	public void setDomStorageEnabled(boolean flag) {
		settings.setDomStorageEnabled(flag);
	}

	public void setDatabaseEnabled(boolean flag) {
		settings.setDatabaseEnabled(flag);
	}

	public void setDatabasePath(String databasePath) {
	}

	public void setAllowFileAccess(boolean allow) {
		settings.setAllowFileAccess(allow);
	}

	public void setMediaPlaybackRequiresUserGesture(boolean require) {
		settings.setMediaPlaybackRequiresUserGesture(require);
	}

	public void setGeolocationEnabled(boolean flag) {
		settings.setGeolocationEnabled(flag);
	}

	public String getUserAgentString() {
		return settings.getUserAgentString();
	}

	public void setUserAgentString(String ua) {
		settings.setUserAgentString(ua);
	}

	public int getCacheMode() {
		return settings.getCacheMode();
	}

	public void setRenderPriority(RenderPriority priority) {
		settings.setRenderPriority(android.webkit.WebSettings.RenderPriority.valueOf(priority.name()));
	}

	public void setTextSize(TextSize size) {
		settings.setTextZoom(size.percent);
	}

	public void setTextZoom(int textZoom) {
		settings.setTextZoom(textZoom);
	}

	public void setAppCacheMaxSize(long appCacheMaxSize) {
	}

	public void setBuiltInZoomControls(boolean enabled) {
		settings.setBuiltInZoomControls(enabled);
	}

	public void setDisplayZoomControls(boolean enabled) {
		settings.setDisplayZoomControls(enabled);
	}

	public void setLayoutAlgorithm(LayoutAlgorithm algorithm) {
		settings.setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.valueOf(algorithm.name()));
	}

	public void setUseWideViewPort(boolean use) {
		settings.setUseWideViewPort(use);
	}

	public void setLoadWithOverviewMode(boolean overview) {
		settings.setLoadWithOverviewMode(overview);
	}

	public void setMixedContentMode(int mode) {
		settings.setMixedContentMode(mode);
	}

	public int getMixedContentMode() {
		return settings.getMixedContentMode();
	}

	public boolean getLoadsImagesAutomatically() {
		return settings.getLoadsImagesAutomatically();
	}

	public void setLoadsImagesAutomatically(boolean flag) {
		settings.setLoadsImagesAutomatically(flag);
	}
}
