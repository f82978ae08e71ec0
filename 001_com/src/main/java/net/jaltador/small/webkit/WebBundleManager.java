package net.jaltador.small.webkit;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.jaltador.small.Small;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads web bundle pages ahead of time: a page is loaded into a WebView that WebActivity takes
 * when it opens that page, so it shows without waiting.
 */
public final class WebBundleManager {

    private static final WebBundleManager INSTANCE = new WebBundleManager();

    private final Map<String, WebView> preloaded = new HashMap<String, WebView>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private WebBundleManager() {
    }

    public static WebBundleManager getInstance() {
        return INSTANCE;
    }

    /** Loads the page now; runs on the main thread, as WebViews must be made there. */
    public void preload(String url) {
        if (url == null || preloaded.containsKey(url)) return;
        WebView webView = new WebView(Small.getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        preloaded.put(url, webView);
    }

    /** Loads the page from any thread: hands it to the main thread. */
    public void postMessage(final String url) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                preload(url);
            }
        });
    }

    /** The WebView that holds the preloaded page, taken out of the manager, or null. */
    public WebView take(String url) {
        return preloaded.remove(url);
    }
}
