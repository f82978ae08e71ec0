/*
 * Plain result holder: an optional Meta (size, tag), a label defaulting to empty, and an optional
 * Endpoint (host, port, path).
 */
package com.zaltatro.common.filemanager.downloadengine;

public class DownloadResult {
    public static class Meta {
        public long size;
        public String tag;
    }

    public static class Endpoint {
        public String host;
        public int port;
        public String path;
    }

    public Meta meta;
    public String label = "";
    public Endpoint endpoint;
}
