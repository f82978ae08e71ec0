package com.zaltatro.android.app.flexowebview;

import android.app.Activity;
import android.net.Uri;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

/**
 * Asked first when a web page opens its file chooser: true when it took the choice over, false when
 * the page's own chooser (AbsBaseFlexoWebFragment) opens. No other chooser is known in the app, so it
 * takes none.
 */
public class FileChooserHelper {

    private static final FileChooserHelper INSTANCE = new FileChooserHelper();

    public static FileChooserHelper getInstance() {
        return INSTANCE;
    }

    public boolean openFileChooser(ValueCallback<Uri> callback, String acceptType, Activity activity) {
        return false;
    }

    public boolean showFileChooser(WebView webView, ValueCallback<Uri[]> callback, Activity activity,
            WebChromeClient.FileChooserParams params) {
        return false;
    }
}
