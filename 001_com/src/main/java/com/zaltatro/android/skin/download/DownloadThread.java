package com.zaltatro.android.skin.download;

import com.zaltatro.common.network.RequestExecutor2;

/**
 * Keeps the RequestExecutor2 so cancel() can release it. The executor has no abort of its own;
 * a cancelled download is stopped by SkinDownloader's cancelled flag while streaming. run() is
 * the supplied Runnable.
 */
public class DownloadThread extends Thread {
    private RequestExecutor2 request;

    public DownloadThread(Runnable r, RequestExecutor2 request) {
        super(r);
        this.request = request;
    }

    public synchronized void cancel() {
        if (this.request != null) {
            this.request.release();
        }
    }
}
