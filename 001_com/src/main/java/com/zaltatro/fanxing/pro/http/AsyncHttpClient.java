/*
 * Builds a FanxingProtocolRequest from a URL, parameters and this client's headers. It runs the
 * request on a new RequestExecutor2 set to the current timeout and collects status, body and error
 * text in a StringResponse or ByteResponse. A result counts as success only when the executor call
 * returned normally and the recorded code is 200; the matching callback method is then posted to
 * the main looper. request and requestCallback make the network call on the caller's thread, while
 * requestBytesAsync and requestInBackground move it to the shared thread pool. A
 * VerifyCodeException hands the request to VerifyCodeManager, whose VerifyRetryListener later
 * resends it or fails the callback.
 */
package com.zaltatro.fanxing.pro.http;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.BaseRequestClient;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.protocol.NetworkRequest2;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.fanxing.pro.http.listener.VerifyCodeException;
import com.zaltatro.fanxing.pro.http.listener.VerifyCodeManager;
import com.zaltatro.fanxing.util.FanxingProtocolRequest;
import com.zaltatro.fanxing.util.FeatureLog;
import com.zaltatro.fanxing.util.Logger2;
import com.zaltatro.fanxing.util.ThreadPoolHolder;

import java.util.Hashtable;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * Sends requests through RequestExecutor2 and always reports results on the main thread. A request
 * needing a verification code is parked until verification ends, then resent or failed.
 */
public class AsyncHttpClient
{

    /**
     * Read by newClient on every send and passed as both of the executor's timeout arguments;
     * starts at 20000.
     */
    private int timeout;
    private ResponseTypeChecker.ResponseChecker responseChecker;
    /**
     * Attached to every request built; starts as an empty array, so builders never get null unless
     * setHeaders passes one.
     */
    private Header headers[];
    /**
     * Bound to the main looper in the constructor, so the client can be created on any thread and
     * still deliver callbacks on the main thread.
     */
    private Handler handler;

    public AsyncHttpClient()
    {
        timeout = 20 * 1000;
        responseChecker = ResponseTypeChecker.ResponseChecker.jsonChecker;
        headers = new Header[0];
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Takes effect on the next send, because every request gets a new client built with the
     * current value.
     */
    public void setTimeout(int timeout)
    {
        this.timeout = timeout;
    }

    /**
     * Stores the array reference itself, so later changes to its elements show up in requests
     * built afterwards.
     */
    public void setHeaders(Header headers[])
    {
        this.headers = headers;
    }

    /**
     * Blocks the calling thread for the whole network call; only the callback runs later on the
     * main thread. Uses the entity-style request, which takes params through setParams rather than
     * prepareParams.
     */
    public void request(ConfigKey key, String url, Hashtable<String, Object> params, HttpEntity httpEntity, StringCallback callback)
    {
        requestWithEntity(key, url, params, httpEntity, callback);
    }

    /**
     * Same flow as request with a body, but returns at once and delivers a byte array. Only
     * runBytesRequest's own catch applies; anything thrown while building the request propagates
     * on the pool thread.
     */
    public void requestBytesAsync(final ConfigKey key, final String url, final Hashtable<String, Object> params, final HttpEntity httpEntity, final BytesCallback callback)
    {
        ThreadPoolHolder.getThreadPool().execute(new Runnable()
        {
            public void run()
            {
                requestBytesWithEntity(key, url, params, httpEntity, callback);
            }

        });
    }

    /**
     * Runs dispatchRequest with retry enabled on a pool thread. If anything escapes it, the URL,
     * params and throwable are reported through FeatureLog, and the callback receives no result at
     * all.
     */
    public void requestInBackground(final ConfigKey key, final String url, final Hashtable<String, Object> params, final StringCallback callback)
    {
        ThreadPoolHolder.getThreadPool().execute(new Runnable()
        {
            public void run()
            {
                String s = "";
                try
                {
                    dispatchRequest(true, key, url, params, callback);
                }
                catch (Throwable throwable)
                {
                    if (params != null)
                        s = params.toString();
                    FeatureLog.reportIgnoredLog((new StringBuilder())
                            .append("url:").append(url).append("\nparams:").append(s).append("\nexception at:").append(throwable.toString()).toString());
                }
            }

        });
    }

    /**
     * Synchronous counterpart of requestInBackground, with retry enabled and no throwable guard.
     */
    public void requestCallback(ConfigKey key, String url, Hashtable<String, Object> params, StringCallback callback)
    {
        dispatchRequest(true, key, url, params, callback);
    }

    /**
     * shouldRetry only reaches the FanxingProtocolRequest constructor. An empty URL yields a null
     * request, which runStringRequest turns into a failure.
     */
    private void dispatchRequest(boolean shouldRetry, ConfigKey key, String url, Hashtable<String, Object> params, StringCallback callback)
    {
        NetworkRequest2 request = buildRequest(shouldRetry, key, url, params);
        runStringRequest(request, callback);
    }

    private void requestWithEntity(ConfigKey key, String url, Hashtable<String, Object> params, HttpEntity body, StringCallback callback)
    {
        NetworkRequest2 request = buildEntityRequest(key, url, params, body);
        runStringRequest(request, callback);
    }

    /**
     * A fresh executor per send means a timeout change affects only later requests, including
     * verification resends.
     */
    private RequestExecutor2 newClient()
    {
        RequestExecutor2 executor = RequestExecutor2.create();
        executor.setTimeout(timeout, timeout);
        return executor;
    }

    /**
     * Silently ignores a null runnable.
     */
    private void postToMain(Runnable runnable)
    {
        if (runnable != null)
            handler.post(runnable);
    }

    /**
     * flag records that the executor returned without throwing. With a null request nothing is
     * sent and flag stays false, so the callback gets onFailure(100000, "") from the fresh
     * StringResponse.
     */
    private void runStringRequest(NetworkRequest2 request, StringCallback callback)
    {
        boolean flag;
        final StringResponse response;

        flag = false;
        response = new StringResponse();
        try
        {
            if (request != null)
            {
                newClient().request(request, response);
                flag = true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // The callback is not called now; the retry listener will either resend this same
            // request or report failure after verification ends. request is non-null here because
            // everything in the try sits inside the null check.
            if (e instanceof VerifyCodeException)
            {
                if (DebugLog.isDebug)
                    DebugLog.debug("VerifyCodeTest", "doRequest KgVerifyCodeException");
                VerifyCodeManager.getInstance().verify(request.getUrl(), new VerifyRetryListener(request, callback));
                return;
            }
            // A ClientCallback takes precedence, so an object of both kinds only hands the
            // exception to its BaseProtocol. Either way, delivery still follows with onFailure.
            if (callback instanceof ClientCallback)
                ((ClientCallback) callback).getClient().setException(e);
            else if (callback instanceof ErrorAwareCallback)
                ((ErrorAwareCallback) callback).setError(e);
        }

        deliverStringResult(response, callback, flag);
    }

    private void deliverStringResult(final StringResponse response, final StringCallback callback, boolean isSuccess)
    {
        // The code is captured now, while the body and message are read when the posted runnable
        // runs.
        final int code = response.getCode();

        // Example: the executor returns normally after recording 404, so onFailure(404, message)
        // is posted, where message is the decoded error body or "".
        if (isSuccess && code == 200)
        {
            postToMain(new Runnable()
            {
                public void run()
                {
                    callback.onSuccess(code, response.getBody());
                }

            });
        }
        else
        {
            postToMain(new Runnable()
            {

                public void run()
                {
                    callback.onFailure(code, response.getMessage());
                }
            });
        }

    }

    private void requestBytesWithEntity(ConfigKey key, String url, Hashtable<String, Object> params, HttpEntity body, BytesCallback callback)
    {
        NetworkRequest2 request = buildEntityRequest(key, url, params, body);
        runBytesRequest(request, callback);
    }

    /**
     * Mirrors runStringRequest, except that exceptions other than VerifyCodeException are only
     * printed and never handed to the callback. A null request yields onFailure(-1, "").
     */
    private void runBytesRequest(NetworkRequest2 request, BytesCallback callback)
    {
        boolean flag;
        final ByteResponse response;

        flag = false;
        response = new ByteResponse();
        try
        {
            if (request != null)
            {
                newClient().request(request, response);
                flag = true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            if (e instanceof VerifyCodeException)
            {
                VerifyCodeManager.getInstance().verify(request.getUrl(), new VerifyRetryListener(request, callback));
                return;
            }
        }

        deliverBytesResult(response, callback, flag);
    }

    private void deliverBytesResult(final ByteResponse response, final BytesCallback callback, boolean isSuccess)
    {
        final int code = response.getCode();

        if (isSuccess && code == 200)
        {
            postToMain(new Runnable()
            {
                public void run()
                {
                    callback.onSuccess(code, response.getBytes());
                }

            });
        }
        else
        {
            postToMain(new Runnable()
            {
                public void run()
                {
                    callback.onFailure(code, response.getMessage());
                }
            });
        }

    }

    /**
     * Returns null for a null or empty URL. Uses the default constructor, passes params unchanged
     * through setParams and attaches the body entity.
     */
    private FanxingProtocolRequest buildEntityRequest(ConfigKey key, String url, Hashtable<String, Object> params, HttpEntity body)
    {
        if (TextUtils.isEmpty(url))
        {
            return null;
        }

        FanxingProtocolRequest networkRequest = new FanxingProtocolRequest();
        networkRequest.setUrl(url);
        networkRequest.setConfigKey(key);
        networkRequest.setHeaders(headers);
        networkRequest.setParams(params);
        networkRequest.setEntity(body);
        return networkRequest;
    }

    /**
     * Returns null for a null or empty URL. Unlike buildEntityRequest, it sends no entity and
     * routes params through prepareParams, with the retry flag given to the constructor.
     */
    private FanxingProtocolRequest buildRequest(boolean shouldRetry, ConfigKey key, String url, Hashtable<String, Object> params)
    {
        if (TextUtils.isEmpty(url))
        {
            return null;
        }

        FanxingProtocolRequest networkRequest = new FanxingProtocolRequest(shouldRetry);
        networkRequest.setUrl(url);
        networkRequest.setConfigKey(key);
        networkRequest.setHeaders(headers);
        networkRequest.prepareParams(params);
        return networkRequest;
    }

    /**
     * Per-send sink for a bytes request: it accepts every status, header set and body check, and
     * records the code plus either the raw content or an error text.
     */
    class ByteResponse implements BaseRequestClient.ResponseHandler,
            ResponseCallback<Object>
    {

        private byte bytes[];
        private int code;
        private String message;

        /**
         * Records the status and accepts it whatever its value; the 200 check happens later in
         * deliverBytesResult.
         */
        @Override
        public boolean checkStatusCode(int code)
        {
            setCode(code);
            return true;
        }

        @Override
        public boolean checkResponse(String s)
        {
            return true;
        }

        @Override
        public boolean checkHeaders(Header headers[])
        {
            return true;
        }

        /**
         * Sets a fixed error text, which a later onResponseBody with a non-empty body replaces.
         */
        @Override
        public void onResponseHeaders(int type, String contentType, int code, Header headers[])
        {
            this.code = code;
            message = "onHeaderException";
        }

        /**
         * The error body becomes the failure message as UTF-8 text; an empty or null body keeps
         * the previous message.
         */
        @Override
        public void onResponseBody(int type, String contentType, int code, byte bytes[])
        {
            this.code = code;
            if (bytes != null && bytes.length > 0)
                try
                {
                    message = new String(bytes, "UTF-8");
                }
                catch (Exception e)
                {
                    message = "onContentException";
                }
        }

        /**
         * Forces the code to 200 regardless of any status recorded before, so reaching this method
         * is what makes a normal return count as success.
         */
        @Override
        public void setContent(byte data[])
        {
            try
            {
                code = 200;
                bytes = data;
            }
            catch (Exception e)
            {
            }
        }

        @Override
        public void getResponseData(Object obj)
        {
        }

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType()
        {
            return responseChecker;
        }

        public byte[] getBytes()
        {
            return bytes;
        }

        public int getCode()
        {
            return code;
        }

        public void setCode(int code)
        {
            this.code = code;
        }

        public String getMessage()
        {
            return message;
        }


        /**
         * -1 is what onFailure reports when no request was sent.
         */
        ByteResponse()
        {
            code = -1;
            message = "";
            bytes = null;
        }
    }

    /**
     * String counterpart of ByteResponse. It decodes content as UTF-8 and leaves the message empty
     * when the header callback runs.
     */
    class StringResponse implements BaseRequestClient.ResponseHandler,
            ResponseCallback<Object>
    {

        private String body;
        private int code;
        private String message;

        @Override
        public boolean checkStatusCode(int code)
        {
            setCode(code);
            return true;
        }

        @Override
        public boolean checkResponse(String s)
        {
            return true;
        }

        @Override
        public boolean checkHeaders(Header headers[])
        {
            return true;
        }

        @Override
        public void onResponseHeaders(int type, String contentType, int code, Header headers[])
        {
            this.code = code;
        }

        /**
         * A non-empty error body becomes the failure message; if decoding fails, the message is
         * reset to empty.
         */
        @Override
        public void onResponseBody(int type, String contentType, int code, byte bytes[])
        {
            this.code = code;
            if (bytes != null && bytes.length > 0)
                try
                {
                    message = new String(bytes, "UTF-8");
                }
                catch (Exception e)
                {
                    message = "";
                }
        }

        /**
         * Example: null data makes the String constructor throw, which is caught. The result is
         * code 200 with body "" and a success callback.
         */
        @Override
        public void setContent(byte data[])
        {
            try
            {
                code = 200;
                body = new String(data, "UTF-8");
            }
            catch (Exception e)
            {
                body = "";
            }
        }

        @Override
        public void getResponseData(Object obj)
        {
        }

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType()
        {
            return responseChecker;
        }

        public String getBody()
        {
            return body;
        }

        public int getCode()
        {
            return code;
        }

        public void setCode(int code)
        {
            this.code = code;
        }

        public String getMessage()
        {
            return message;
        }

        /**
         * 100000 marks a request that was never sent, for example because its URL was empty.
         */
        StringResponse()
        {
            code = 100000;
            message = "";
            body = "";
        }
    }

    /**
     * Lets runStringRequest hand a failing request's exception to the BaseProtocol returned by
     * getClient before onFailure is posted.
     */
    public static interface ClientCallback
            extends StringCallback
    {

        public abstract BaseProtocol getClient();
    }

    /**
     * Both methods run on the main thread, and onSuccess only with code 200. onFailure may also
     * receive 200, after a failed verification.
     */
    public static interface StringCallback
    {

        public abstract void onFailure(int code, String message);

        public abstract void onSuccess(int code, String data);
    }

    /**
     * Same contract as StringCallback, with the raw response bytes on success.
     */
    public static interface BytesCallback
    {

        public abstract void onFailure(int code, String message);

        public abstract void onSuccess(int code, byte data[]);
    }

    /**
     * Receives the exception from a failed string request before onFailure runs.
     */
    public static abstract class ErrorAwareCallback
            implements StringCallback
    {

        private Exception error;

        public void setError(Exception exception)
        {
            error = exception;
        }

        public ErrorAwareCallback()
        {
        }
    }

    /**
     * Holds exactly one of the two callbacks, fixed by the constructor used, and keeps the
     * original request so it can be sent again unchanged.
     */
    private class VerifyRetryListener
            implements VerifyCodeManager.VerifyCodeListener
    {

        private BytesCallback bytesCallback;
        private NetworkRequest2 request;
        private StringCallback stringCallback;

        /**
         * Resends on a pool thread, not on the verification thread. The resend runs the full path
         * again, so another VerifyCodeException starts a new verification round.
         */
        @Override
        public void onVerified()
        {
            Logger2.error("JKgAsyncHttpClient", "VerifyCodeResultListener --> success");
            ThreadPoolHolder.getThreadPool().execute(new Runnable()
            {
                public void run()
                {
                    try
                    {
                        // The bytes callback is checked first, but with one callback per listener
                        // only one branch can apply.
                        if (bytesCallback != null)
                        {
                            runBytesRequest(request, bytesCallback);
                            return;
                        }
                        if (stringCallback != null)
                        {
                            runStringRequest(request, stringCallback);
                            return;
                        }
                    }
                    catch (Throwable throwable)
                    {
                        // A throwable here means the callback receives nothing.
                        FeatureLog.reportIgnoredLog((new StringBuilder())
                                .append("url:").append(request.getUrl()).append("\nexception at:").append(throwable.toString()).toString());
                    }
                }
            });
        }

        /**
         * Reports failure with code 200 and an empty message, so callbacks cannot treat code 200
         * alone as success. step and errorCode only reach the log.
         */
        @Override
        public void onVerifyFailed(int step, int errorCode)
        {
            Logger2.error("JKgAsyncHttpClient", (new StringBuilder())
                    .append("VerifyCodeResultListener --> failed step:").append(step).append("  errorCode:").append(errorCode).toString());
            postToMain(new Runnable()
            {

                public void run()
                {
                    if (bytesCallback != null)
                    {
                        bytesCallback.onFailure(200, "");
                        return;
                    }
                    if (stringCallback != null)
                        stringCallback.onFailure(200, "");
                }
            });
        }


        /**
         * Used by runBytesRequest; the string constructor below is used by runStringRequest.
         */
        public VerifyRetryListener(NetworkRequest2 request, BytesCallback callback)
        {
            this.request = request;
            bytesCallback = callback;
        }

        public VerifyRetryListener(NetworkRequest2 request, StringCallback callback)
        {
            this.request = request;
            stringCallback = callback;
        }
    }


}
