/*
 * Stores HTTP responses in an OkHttp DiskLruCache under an MD5 hex key built from the request.
 * Each entry has two values: value 0 holds metadata lines (url, method, status code, sent time,
 * reason phrase, header count, then headers as "name: value"), and value 1 holds the raw body. put
 * writes both for GET and POST and drops the entry for any other method; updateMetadata rewrites
 * only value 0. getEntry reads both back, accepts the entry only if method and url match, and
 * remembers it as the last entry. The cache field must be assigned before any of these calls.
 */
package com.zaltatro.common.network;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.ByteString;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import okhttp3.internal.cache.DiskLruCache;
import com.zaltatro.common.network.protocol.ApiRequest;
import com.zaltatro.common.network.util.ResponseHeaders;
import com.zaltatro.fanxing.util2.StreamUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.message.BasicHeader;

public final class HttpResponseCache {
    /**
     * Package-private and never assigned here; every cache method dereferences it directly.
     */
    DiskLruCache cache;
    /**
     * Set only by a successful getEntry; a later miss leaves the previous entry in place.
     */
    private Entry lastEntry;
    /**
     * Returns the cached entry with its body fully loaded, or null on a miss, a read failure or a
     * method/url mismatch.
     */
    @Nullable
    Entry getEntry(Request req) {
        String key = keyFor(req);

        DiskLruCache.Snapshot snapshot;
        try {
            snapshot = cache.get(key);
        } catch (IOException e) {
            // Give up because the cache cannot be read.
            return null;
        }

        if (snapshot == null) {
            return null;
        }

        try {
            final Entry entry = new Entry(snapshot.getSource(0));
            // The key may come from a protocol request key rather than the url, so an entry found
            // under the key can still belong to another url or method; that is treated as a miss.
            if (!TextUtils.equals(entry.requestMethod, req.getMethod()) || !TextUtils.equals(entry.url, req.getUrl())) {
                StreamUtils.closeQuietly(snapshot);
                return null; // a cached response is only used for the same request method and url.
            }

            // Closing this source also closes the snapshot, so the close two lines down releases
            // the snapshot after the body is read.
            BufferedSource body = Okio.buffer(new ForwardingSource(snapshot.getSource(1)) {
                @Override
                public void close() throws IOException {
                    snapshot.close();
                    super.close();
                }
            });

            // Loads the whole body into memory; Entry.body stays null until this runs.
            entry.readBody(body);
            body.close();
            lastEntry = entry;
            return entry;
        } catch (IOException e) {
            StreamUtils.closeQuietly(snapshot);
            return null;
        }
    }

    public Entry getLastEntry() {
        return lastEntry;
    }

    private String keyFor(Request request) {
        StringBuilder builder = new StringBuilder();
        if (request.isProtocolRequest()) {
            builder.append(((ApiRequest) request.getProtocolRequest()).getRequestKey());
        } else {
            builder.append(request.getUrl());
        }
        builder.append(request.getParams());
        "POST".equalsIgnoreCase(request.getMethod());
        return hashKey(builder.toString());
    }

    /**
     * Methods are compared case-insensitively, so "get" is stored too. Any other method removes a
     * cached entry for the same key, ignoring every failure.
     */
    void put(Request request, byte[] body, HttpResponse response) {
        String url = request.getUrl();
        String requestMethod = request.getMethod();
        if (requestMethod.equalsIgnoreCase("GET") || requestMethod.equalsIgnoreCase("POST")) {
            Entry entry = new Entry(url, requestMethod, response);
            DiskLruCache.Editor editor = null;
            try {
                // DiskLruCache.edit returns null while another edit of the same key is open; the
                // write is then skipped.
                editor = cache.edit(keyFor(request));
                if (editor == null) {
                    return;
                }
                entry.writeMetadata(editor);
                // Metadata is written before the body, and commit publishes both values together.
                entry.writeBody(editor, body);
                editor.commit();
            } catch (IOException e) {
                // Aborting discards the partial write, so the previous entry, if any, stays
                // readable.
                abortEditor(editor);
            }
        } else {
            try {
                remove(request);
            } catch (Exception ignore) {
            }
        }
    }

    void remove(Request request) throws IOException {
        String key = keyFor(request);
        cache.remove(key);
    }

    private String hashKey(String key) {
        // A 32-character lowercase hex MD5, which keeps keys within the characters DiskLruCache
        // accepts.
        return ByteString.encodeUtf8(key).md5().hex();
    }

    void updateMetadata(Request request, HttpResponse response) {
        // The new Entry stamps the current time as sentMillis. For an existing entry, the body
        // stored in value 1 is kept because it is not rewritten.
        Entry entry = new Entry(request.getUrl(), request.getMethod(), response);
        DiskLruCache.Editor editor = null;
        try {
            editor = cache.edit(keyFor(request));
            if (editor == null) {
                return;
            }
            entry.writeMetadata(editor);
            editor.commit();
        } catch (IOException e) {
            abortEditor(editor);
        } catch (IllegalStateException e) {
            // The commit has already aborted an entry that had no body stored.
        }
    }

    /**
     * The line must be exactly a non-negative decimal that fits in an int. For "12\n" it returns
     * 12. For "12x\n" the leftover "x" causes an IOException with the text "12x". A line with no
     * digits turns readDecimalLong's NumberFormatException into an IOException.
     */
    static int readInt(BufferedSource source) throws IOException {
        try {
            long result = source.readDecimalLong();
            String line = source.readUtf8LineStrict();
            if (result < 0 || result > Integer.MAX_VALUE || !line.isEmpty()) {
                throw new IOException("expected an int but was \"" + result + line + "\"");
            }
            return (int)result;
        } catch (NumberFormatException e) {
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Null-safe, and a failure while aborting is ignored.
     */
    private void abortEditor(DiskLruCache.Editor editor) {
        if (editor != null) {
            try {
                editor.abort();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * One cached response. The metadata fields are read and written in the same line order.
     */
    public static final class Entry {
        final String url;
        final Header[] headers;
        final String requestMethod;
        final String reasonPhrase;
        final int responseCode;
        final long sentMillis;

        /**
         * Null until readBody runs; put passes the bytes straight to writeBody without setting
         * this field.
         */
        byte[] body;

        Entry(String url, String requestMethod, HttpResponse response) {
            this.url = url;
            this.requestMethod = requestMethod;
            this.responseCode = response.getStatusLine().getStatusCode();
            // The time this Entry was built, meaning when put or updateMetadata ran, not when the
            // response arrived.
            this.sentMillis = System.currentTimeMillis();
            this.reasonPhrase = response.getStatusLine().getReasonPhrase();
            this.headers = response.getAllHeaders();
        }

        /**
         * Parses value 0 in the order writeMetadata writes it. The input is closed in the finally
         * block even when parsing fails.
         */
        Entry(Source in) throws IOException {
            BufferedSource source;
            try {
                source = Okio.buffer(in);
                url = source.readUtf8LineStrict();
                requestMethod = source.readUtf8LineStrict();
                responseCode = Integer.parseInt(source.readUtf8LineStrict());
                sentMillis = Long.parseLong(source.readUtf8LineStrict());
                reasonPhrase = source.readUtf8LineStrict();

                int headerSize = readInt(source);
                List<BasicHeader> headerList = new ArrayList<>(headerSize);
                BasicHeader header;
                for (int i = 0; i < headerSize; i++) {
                    String line = source.readUtf8LineStrict();
                    // The search starts at 1, so a leading colon is not taken as the separator.
                    // "Content-Type: text/html" gives the name "Content-Type" and the value "
                    // text/html", keeping the space from the ": " separator.
                    int index = line.indexOf(":", 1);
                    if (index != -1) {
                        header = new BasicHeader(line.substring(0, index), line.substring(index + 1));
                    } else if (line.startsWith(":")) {
                        header = new BasicHeader("", line.substring(1));
                    } else {
                        header = new BasicHeader("", line);
                    }
                    headerList.add(header);
                }
                headers = headerList.toArray(new Header[headerSize]);
            } finally {
                in.close();
            }
        }

        public Header[] getHeaders() {
            return headers;
        }

        public void readBody(BufferedSource in) throws IOException {
            this.body = in.readByteArray();
        }

        public long getSentMillis() {
            return sentMillis;
        }

        public byte[] getBody() {
            return body;
        }

        public void writeMetadata(DiskLruCache.Editor editor) throws IOException {
            BufferedSink sink = Okio.buffer(editor.newSink(0));
            sink.writeUtf8(url).writeByte('\n');
            sink.writeUtf8(requestMethod).writeByte('\n');
            sink.writeUtf8(String.valueOf(responseCode)).writeByte('\n');
            sink.writeUtf8(String.valueOf(sentMillis)).writeByte('\n');
            sink.writeUtf8(reasonPhrase).writeByte('\n');
            // The header count is read back by readInt, which requires it to stand alone on its
            // line.
            sink.writeDecimalLong(headers.length).writeByte('\n');
            for (Header header : headers) {
                sink.writeUtf8(header.getName()).writeUtf8(": ").writeUtf8(header.getValue()).writeByte('\n');
            }
            sink.close();
        }

        public void writeBody(DiskLruCache.Editor editor, byte[] content) throws IOException {
            // Value 1 holds the body bytes unchanged, with no length prefix.
            BufferedSink sink = Okio.buffer(editor.newSink(1));
            sink.write(content);
            sink.close();
        }
    }

    /**
     * Cacheable only when ResponseHeaders.parse accepts the headers and the status is exactly 200.
     */
    public static boolean isCacheable(HttpResponse response) {
        if (ResponseHeaders.parse(response.getAllHeaders()) == null) {
            return false;
        }
        return response.getStatusLine().getStatusCode() == HttpStatus.SC_OK;
    }
}
