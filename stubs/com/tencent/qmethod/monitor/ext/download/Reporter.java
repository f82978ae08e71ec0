// Stand-in for the QMethod privacy-monitor SDK (not served by a registry): the download-page report; with no SDK server nothing is reported.
package com.tencent.qmethod.monitor.ext.download;

import android.graphics.Bitmap;
import android.webkit.WebView;

public final class Reporter {
    private Reporter() {
    }

    /** No report can be sent without the SDK's server. */
    public static boolean canReport(String pageUrl, String checkUrl) {
        return false;
    }

    public static void report(WebView webView, String pageUrl, String apkDownloadUrl, String checkUrl,
                              boolean hasDownloadBtn, Bitmap webCapture) {
    }
}
