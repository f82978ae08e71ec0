/*
 * Mutable bag of settings, counters and listeners for one download task, read and written directly
 * through public fields. Nothing is initialised, so numbers start at 0, flags at false, and
 * strings, listeners and the P2PParam at null until a caller sets them.
 */
package com.zaltatro.common.filemanager.downloadengine;

public class DownloadTaskInfo {
    public String key;
    public int port;
    public long startTime;
    public long totalSize;
    public String host;
    public int errorCode;
    public int type;
    public int bitrate;
    public String cdnHost;
    public long downloadSize;
    public int maxThreads;
    public boolean isP2p;
    public String tag;
    public int quality;
    public String name;
    public int sourceType;
    public String album;
    public Engine.ResultHandler resultListener;
    public P2PParam p2pParam;
    public int retryCount;
    public int priority;
    public String hash;
    public String cookie;
    public boolean ignoreCache;
    public SeedResponseListener seedListener;
    public Engine.ProxyListener proxyListener;
    public String localPath;
    public Engine.StatusListener statusListener;
}
