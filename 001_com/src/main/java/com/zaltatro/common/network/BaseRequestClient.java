package com.zaltatro.common.network;

import com.zaltatro.common.network.protocol.BaseProtocol;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.config.ConfigManager2;
import android.content.Context;

import com.zaltatro.common.network.protocol.NetworkRequest2;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.network.protocol.RequestOption;
import com.zaltatro.common.network.protocol.RetryRequest;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Sends one NetworkRequest2 over HTTP and hands what comes back to its ResponseCallback: the body
 * of a successful response through setContent, the headers and body of a failed one through
 * onResponseHeaders and onContentException, after which it throws. A StreamHandler gets the body
 * of a successful response as a stream instead.
 */
public class BaseRequestClient {

    /** Checks a response before its body is handed on; a false answer fails the request. */
    public interface ResponseHandler {

        boolean checkStatusCode(int statusCode);

        boolean checkHeaders(Header[] headers);

        /** Gets the response's Content-Type ("" when the server sends none). */
        boolean checkResponse(String contentType);
    }

    /** Marks a request whose host may be checked before it is sent. */
    public interface IpCheckable {

        /** Runs the host check before the request is sent; throws to stop the request. */
        void beforeRequest() throws Exception;
    }

    /** Marks a request that statistics follow. */
    public interface TrackerRequest {
    }

    /** Marks a request whose URL and body come from its own getters (a config key, a POST entity). */
    public interface RequestPackage {
    }

    /** Marks a callback that takes the whole body at once through setContent. */
    public interface ContentHandler {
    }

    /** A handler that keeps the status code it was asked to check. */
    public interface MonitorAware {

        int getStatusCode();
    }

    /** Takes the body of an accepted response as a stream, with its length (-1 when unknown). */
    public interface StreamHandler {

        void handleStream(InputStream stream, long contentLength, ProgressCallback progress) throws Exception;
    }

    /** Told how many bytes a stream handler has just read. */
    public interface ProgressCallback {

        void onProgress(int bytes);
    }

    /**
     * Follows the requests of a client: the URL of each request as it is sent, then that URL
     * again when it is answered or when it fails. getResponse gives what the listener kept.
     */
    public interface ResponseListener {

        void setValue(String url);

        void onRequestUrl(String url, boolean fromCache);

        void updateValue(String url);

        String getResponse(String url);
    }

    /**
     * A callback that says whether its request may be sent again, whether it reads the body and
     * whether it was cancelled; a callback that does not say reads the body and is not cancelled.
     */
    public interface ResponseListener2 {

        boolean canRetry();

        default boolean needsBody() {
            return true;
        }

        default boolean isCancelled() {
            return false;
        }
    }

    private static final int DEFAULT_TIMEOUT = 15000;

    private static final OkHttpClient BASE_CLIENT = new OkHttpClient();

    protected final Context context;

    protected final AbsHttpVars httpVars;

    private int connectTimeout = DEFAULT_TIMEOUT;

    private int readTimeout = DEFAULT_TIMEOUT;

    private volatile NetworkResponse lastResponse;

    private NetworkListener networkListener;

    private ResponseListener responseListener;

    /** The disk cache that clients set to use a cache share; made on first use. */
    private static Cache httpCache;

    private boolean useCache;

    /** How many times a request is sent again after its connection fails; none by default. */
    private int retryCount;

    /** When set, requests go out even while the app's network switch is off. */
    private boolean disableOffline;

    /**
     * The isEnable flag its maker passes: whether this client's requests count as protocol
     * traffic (AbsHttpVars.enableTrafficProtocol when one starts, recordTraffic when it ends).
     */
    private final boolean trafficEnabled;

    /** The call last sent, so that cancel can stop it while it is in flight. */
    private volatile Call currentCall;

    public BaseRequestClient(Context context, AbsHttpVars httpVars) {
        this(true, context, httpVars);
    }

    public BaseRequestClient(boolean isEnable, Context context, AbsHttpVars httpVars) {
        this.trafficEnabled = isEnable;
        this.context = context;
        this.httpVars = httpVars;
    }

    public void setTimeout(int connectTimeout, int readTimeout) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    /**
     * With the cache on, answers are kept in an HTTP cache on disk and a request is answered from
     * it as the server's cache headers allow.
     */
    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    private Cache httpCache() {
        synchronized (BaseRequestClient.class) {
            if (httpCache == null) {
                httpCache = new Cache(new File(context.getCacheDir(), "http"), 10L * 1024 * 1024);
            }
            return httpCache;
        }
    }

    /** Stops the request in flight, if any: it then fails with an IOException. */
    public void cancel() {
        Call call = currentCall;
        if (call != null) {
            call.cancel();
        }
    }

    /** Lets this client's requests go out even while the app's network switch is off. */
    public void setDisableOffline(boolean disableOffline) {
        this.disableOffline = disableOffline;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setTimeout(int timeout) {
        setTimeout(timeout, timeout);
    }

    /** Follows the stages of the requests this client sends; null for none. */
    public void setNetworkListener(NetworkListener listener) {
        this.networkListener = listener;
    }

    /** Told the URL of each request this client sends, and whether it was answered or failed; null for none. */
    public void setListener(ResponseListener listener) {
        this.responseListener = listener;
    }

    /** What the last request of this client got back; null before the first answer. */
    public NetworkResponse getResponse() {
        return lastResponse;
    }

    public void execute(NetworkRequest2 request, ResponseCallback<?> callback) throws Exception {
        request(request, callback);
    }

    public void request(NetworkRequest2 request, ResponseCallback<?> callback) throws Exception {
        String[] urlHolder = new String[1];
        Call call = begin(request, urlHolder);
        String url = urlHolder[0];
        ResponseListener reporter = responseListener;
        NetworkListener listener = networkListener;
        long start = System.currentTimeMillis();
        long received = 0;
        try (Response response = execute(call, request)) {
            int code = response.code();
            if (listener != null) {
                listener.onConnectSuccess();
                listener.onResponseCode(code);
            }
            Header[] responseHeaders = toHeaders(response);
            ResponseBody body = response.body();
            if (listener != null) {
                listener.onReadStart();
            }
            byte[] data = body != null ? body.bytes() : new byte[0];
            received = data.length;
            lastResponse = new NetworkResponse(url, code, responseHeaders, data.length, System.currentTimeMillis() - start);
            if (callback == null) {
                if (!response.isSuccessful()) {
                    throw new NetworkException("status " + code + " from " + url);
                }
                if (reporter != null) {
                    reporter.setValue(url);
                }
                return;
            }
            boolean accepted = accepts(callback, response, responseHeaders);
            ResponseTypeChecker.ResponseChecker checker = callback.getResponseType();
            if (accepted && checker != null && !checker.check(data)) {
                accepted = false;
            }
            if (!accepted) {
                callback.onResponseHeaders(code, url, data.length, responseHeaders);
                callback.onResponseBody(code, url, data.length, data);
                throw new NetworkException("response rejected: status " + code + " from " + url);
            }
            callback.setContent(data);
            if (reporter != null) {
                reporter.setValue(url);
            }
        } catch (Exception e) {
            if (reporter != null) {
                reporter.updateValue(url);
            }
            throw e;
        } finally {
            recordTraffic(received);
            if (listener != null) {
                listener.onRequestEnd();
            }
        }
    }

    /**
     * Checks the network switch (unless offline sending is allowed), refuses a RequestOption that
     * is not enabled and, for an IpCheckable request, checks its host; builds the body first (a request may sign its query while it builds the
     * body), then the URL (handed back in url[0]) and the call, and tells the listeners that the
     * request starts.
     */
    private Call begin(NetworkRequest2 request, String[] url) throws Exception {
        if (!disableOffline && httpVars != null && !httpVars.isNetworkEnabled()) {
            throw new NetworkException("network is disabled");
        }
        if (request instanceof RequestOption && !((RequestOption) request).isEnabled()) {
            throw new NetworkException("request is disabled");
        }
        if (request instanceof IpCheckable) {
            ((IpCheckable) request).beforeRequest();
        }
        HttpEntity entity = request.getPostRequestEntity();
        url[0] = buildUrl(request);
        Call call = newCall(request, url[0], entity);
        ResponseListener reporter = responseListener;
        if (reporter != null) {
            reporter.onRequestUrl(url[0], false);
        }
        NetworkListener listener = networkListener;
        if (listener != null) {
            listener.onRequestStart();
        }
        if (trafficEnabled && httpVars != null) {
            httpVars.enableTrafficProtocol();
        }
        return call;
    }

    /** Ends the traffic record that begin opened, with the bytes received (0 for a failed request). */
    private void recordTraffic(long bytes) {
        if (trafficEnabled && httpVars != null) {
            httpVars.recordTraffic(bytes);
        }
    }

    /** A successful response that the receiver, when it is a ResponseHandler, also accepts. */
    private static boolean accepts(Object receiver, Response response, Header[] headers) {
        if (!response.isSuccessful()) {
            return false;
        }
        if (!(receiver instanceof ResponseHandler)) {
            return true;
        }
        ResponseHandler checker = (ResponseHandler) receiver;
        return checker.checkStatusCode(response.code()) && checker.checkHeaders(headers)
                && checker.checkResponse(response.header("Content-Type", ""));
    }

    public void execute(NetworkRequest2 request, StreamHandler handler) throws Exception {
        request(request, handler);
    }

    /**
     * Sends the request and hands the body of a response that the handler accepts (as a
     * ResponseHandler, when it is one) to its handleStream; a rejected response fails the request.
     */
    public void request(NetworkRequest2 request, StreamHandler handler) throws Exception {
        String[] urlHolder = new String[1];
        Call call = begin(request, urlHolder);
        String url = urlHolder[0];
        ResponseListener reporter = responseListener;
        NetworkListener listener = networkListener;
        long start = System.currentTimeMillis();
        long received = 0;
        try (Response response = execute(call, request)) {
            int code = response.code();
            if (listener != null) {
                listener.onConnectSuccess();
                listener.onResponseCode(code);
            }
            Header[] responseHeaders = toHeaders(response);
            boolean accepted = accepts(handler, response, responseHeaders);
            if (!accepted) {
                lastResponse = new NetworkResponse(url, code, responseHeaders, 0, System.currentTimeMillis() - start);
                throw new NetworkException("response rejected: status " + code + " from " + url);
            }
            if (listener != null) {
                listener.onReadStart();
            }
            ResponseBody body = response.body();
            final long[] read = new long[1];
            if (body != null) {
                handler.handleStream(body.byteStream(), body.contentLength(), new ProgressCallback() {
                    @Override
                    public void onProgress(int bytes) {
                        read[0] += bytes;
                    }
                });
            }
            received = read[0];
            lastResponse = new NetworkResponse(url, code, responseHeaders, read[0], System.currentTimeMillis() - start);
            if (reporter != null) {
                reporter.setValue(url);
            }
        } catch (Exception e) {
            if (reporter != null) {
                reporter.updateValue(url);
            }
            throw e;
        } finally {
            recordTraffic(received);
            if (listener != null) {
                listener.onRequestEnd();
            }
        }
    }

    /**
     * Sends the call, and sends it again while the connection fails and tries are left: the
     * client's retry count, at least one for a RetryRequest that enables it.
     */
    private Response execute(Call call, NetworkRequest2 request) throws java.io.IOException {
        int retries = retryCount;
        if (request instanceof RetryRequest && ((RetryRequest) request).isRetryEnabled()) {
            retries = Math.max(retries, 1);
        }
        while (true) {
            currentCall = call;
            try {
                return call.execute();
            } catch (java.io.IOException e) {
                if (call.isCanceled() || retries-- <= 0) {
                    throw e;
                }
                call = call.clone();
            }
        }
    }

    private Call newCall(NetworkRequest2 request, String url, HttpEntity entity) throws Exception {
        Request.Builder builder = new Request.Builder().url(url);
        Header[] headers = request.getHeaders();
        if (headers != null) {
            for (Header header : headers) {
                builder.addHeader(header.getName(), header.getValue());
            }
        }
        if ("POST".equalsIgnoreCase(request.getRequestType()) || entity != null) {
            builder.post(toBody(entity, request.getContentType()));
        }
        OkHttpClient client = BASE_CLIENT.newBuilder()
                .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                .cache(useCache && !(request instanceof BaseProtocol && ((BaseProtocol) request).isCacheDisabled())
                        ? httpCache() : null)
                .build();
        return client.newCall(builder.build());
    }

    private static String buildUrl(NetworkRequest2 request) throws NetworkException {
        String url = request.getUrl();
        if ((url == null || url.isEmpty()) && request instanceof ProtocolRequest) {
            // A request that names its address only by its config key is sent to that key's value.
            url = ConfigManager2.getInstance().getString(((ProtocolRequest) request).getConfigKey());
        }
        if (url == null || url.isEmpty()) {
            throw new NetworkException("no url for " + request.getRequestModuleName());
        }
        String params = request.getGetRequestParams();
        if (params != null && params.startsWith("?")) {
            params = params.substring(1);
        }
        if (params == null || params.isEmpty()) {
            return url;
        }
        return url + (url.indexOf('?') < 0 ? "?" : "&") + params;
    }

    private static RequestBody toBody(HttpEntity entity, String contentType) throws java.io.IOException {
        MediaType mediaType = contentType != null ? MediaType.parse(contentType) : null;
        if (entity == null) {
            return RequestBody.create(mediaType, new byte[0]);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        entity.writeTo(out);
        Header type = entity.getContentType();
        if (mediaType == null && type != null) {
            mediaType = MediaType.parse(type.getValue());
        }
        return RequestBody.create(mediaType, out.toByteArray());
    }

    private static Header[] toHeaders(Response response) {
        Header[] headers = new Header[response.headers().size()];
        for (int i = 0; i < headers.length; i++) {
            headers[i] = new BasicHeader(response.headers().name(i), response.headers().value(i));
        }
        return headers;
    }
}
