// Stand-in for the QMethod privacy-monitor SDK (not served by a registry): what the web page's element check hands back to, and asks of, the page's host.
package com.tencent.qmethod.monitor.ext.download.web;

import android.graphics.Bitmap;

public interface WebElementCheckCallback {
    void onCheckResult(int result);

    String getApkDownloadUrl();

    boolean hasDownloadBtn();

    Bitmap getWebCapture();
}
