package com.zaltatro.common.filemanager.downloadengine;

import com.zaltatro.common.filemanager.downloadengine.entity.P2PStatistics;
import com.zaltatro.common.filemanager.downloadengine.entity.URLStatInfo;

/**
 * What a download run reports beside its state: the file size in bytes it works with and the
 * HTTP statistics of the urls it fetched from.
 */
public class DownloadStatusDetail {
    private final long fileSize;
    private final HttpStats httpStats;

    public DownloadStatusDetail(long fileSize, HttpStats httpStats) {
        this.fileSize = fileSize;
        this.httpStats = httpStats;
    }

    public long getFileSize() {
        return fileSize;
    }

    public HttpStats getHttpStats() {
        return httpStats;
    }

    /** The engine downloads over HTTP only (it has no P2P transport), so there are no P2P statistics. */
    public P2PStatistics getP2PStats() {
        return null;
    }

    /** The hosts a run used (comma-separated, the current one first) and each url's outcome. */
    public static class HttpStats {
        private final String hosts;
        private final URLStatInfo[] urlStats;

        public HttpStats(String hosts, URLStatInfo[] urlStats) {
            this.hosts = hosts;
            this.urlStats = urlStats;
        }

        public String getHosts() {
            return hosts;
        }

        public URLStatInfo[] getUrlStats() {
            return urlStats;
        }
    }
}
