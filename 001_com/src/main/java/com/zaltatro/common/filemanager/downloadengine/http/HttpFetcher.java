/*
 * Wraps one Apache DefaultHttpClient for a single download run. The constructor builds the client
 * with 30-second connect and read timeouts, a 64 KB socket buffer, Expect: 100-continue turned
 * off, and the proxy that ProxyProvider names for the given url. fetch then sends a GET with the
 * provider's headers for the url it is passed and turns the reply into a FetchResponse. close
 * shuts down the client's connection manager.
 */
package com.zaltatro.common.filemanager.downloadengine.http;

import com.zaltatro.common.filemanager.downloadengine.DownloadLog;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;

public class HttpFetcher {
    private HttpClient client;
    private DownloadManager.ProxyProvider proxyProvider;
    /**
     * Milliseconds: 30 * 1000 is 30 seconds. Field initialisers run before the constructor body,
     * so both values are set when createClient reads them.
     */
    private int connectTimeout = 30 * 1000;
    private int readTimeout = 30 * 1000;

    public HttpFetcher(DownloadManager.ProxyProvider proxyProvider, String url) {
        this.proxyProvider = proxyProvider;
        client = createClient(url);
    }

    public FetchResponse fetch(String url) throws Exception {
        HttpResponse response = executeGet(client, url);
        return toEntryResponse(response);
    }

    public void close() throws Exception {
        if (client != null) {
            client.getConnectionManager().shutdown();
        }
    }

    private HttpClient createClient(String url) {
        BasicHttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, connectTimeout);
        HttpConnectionParams.setSoTimeout(params, readTimeout);
        // 64 * 1024 is 65536 bytes.
        HttpConnectionParams.setSocketBufferSize(params, 64 * 1024);

        HttpClient client = new DefaultHttpClient(params);
        client.getParams().setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);

        // The proxy is asked for the url given to the constructor, which can differ from the one
        // later fetched; null means a direct connection.
        HttpHost proxy = proxyProvider.getProxy(url);
        if (proxy != null)
            client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
        return client;
    }

    private HttpResponse executeGet(HttpClient client, String url) throws Exception {
        org.apache.http.client.methods.HttpGet httpGet = new org.apache.http.client.methods.HttpGet(url);
        applyHeaders(httpGet, url);
        return client.execute(httpGet);
    }

    private void applyHeaders(org.apache.http.client.methods.HttpGet httpGet, String url) {
        // Headers are looked up for each fetched url and added after the HttpGet is built; none
        // are added when the provider returns null.
        Header[] headers = proxyProvider.getHeaders(url);
        if (headers != null) {
            for (Header header : headers) {
                httpGet.addHeader(header);
            }
        }
    }

    /**
     * A null response gives null, which DownloadWorker reports as 103. Without an entity the body
     * is an empty stream of length -1. The returned stream is left open, and DownloadWorker closes
     * it in a finally block.
     */
    private FetchResponse toEntryResponse(HttpResponse response) throws Exception {
        if (response == null)
            return null;

        int statusCode = response.getStatusLine().getStatusCode();
        // The status string is built only when logging is enabled.
        if (DownloadLog.isEnabled()) DownloadLog.debugWithTag("responseCode", "responseCode-->" + statusCode);
        HttpEntity entity = response.getEntity();
        InputStream stream = entity != null ? entity.getContent() : new ByteArrayInputStream(new byte[0]);
        long length = entity != null ? entity.getContentLength() : -1;
        FetchResponse entryResponse = new FetchResponse(statusCode, stream);
        entryResponse.setContentLength(length);
        Header contentType = entity != null ? entity.getContentType() : null;
        if (contentType != null) {
            entryResponse.setContentType(contentType.getValue());
        }
        return entryResponse;
    }
}
