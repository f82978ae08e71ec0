/*
 * Routes OkHttp requests onto the cellular network when MultiCardSwitcher grants a credit, and
 * otherwise sends them normally. One static CardNetworkCallback, shared by every instance, keeps
 * the current cellular Network and a Dns that resolves through it. Binding copies that Network's
 * socket factory and Dns into the request's RequestOptions tag. If the card attempt gets an error
 * response or a connection-level exception, the options are restored and the same request is sent
 * again without the binding. Outcomes go back to MultiCardSwitcher to adjust its credits, and
 * hosts whose plain attempt threw are remembered until a later card-path attempt to them succeeds.
 */
package com.zaltatro.common.network.interceptor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Looper;

import androidx.annotation.RequiresApi;

import com.zaltatro.common.network.netgate.NetgateIpManager;
import com.zaltatro.common.utils.DebugLog;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.SocketFactory;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Dns;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * 断开WiFi, 自动发起切卡网络的请求.
 * MultiCardSwitcher用来打开相关的配置信息.
 */
@SuppressLint("NewApi")
public class CardInterceptor implements Interceptor {

    private static final String LOG_TAG = "c";
    /**
     * Counts constructions only while debug logging is on, because the increment sits inside the
     * log guard.
     */
    private static int initCount = 0;

    /**
     * Matches any cellular network that offers internet access; the same request object is used
     * for every registration.
     */
    @SuppressLint("NewApi")
    private final static NetworkRequest cardRequest = new NetworkRequest.Builder()
            .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build();

    /**
     * Static, so all interceptor instances share one registration and one view of the current
     * cellular network.
     */
    @SuppressLint("NewApi")
    final static CardNetworkCallback callback = new CardNetworkCallback();

    /**
     * Host keys from hostKeyOf whose plain attempt threw; an entry is removed only when a later
     * card-path attempt to the same key gets a successful response.
     */
    private final Map<String, Boolean> failedHosts = new ConcurrentHashMap<>();
    private final Object lock = new Object();

    private Context context;

    public CardInterceptor() {
        init();
    }

    /**
     * 初始化此拦截器.
     * 1. 注册多卡拦截.
     * 2. 构造多线路的网络请求.
     */
    private void init() {
        if (DebugLog.isDebugEnabled()) {
            DebugLog.debug(LOG_TAG, "init count ====> " + (++initCount));
        }
        // When the context field is null, NetgateIpManager's context is used instead.
        Context ctx = context;
        if (ctx == null) {
            ctx = NetgateIpManager.getInstance().getContext();
        }
        // Runs on every construction, so MultiCardSwitcher keeps the context from the latest one
        // and registers its receiver again.
        MultiCardSwitcher.getInstance().register(ctx);
        //无网络状态下,调用requestNetwork 写入request到buff, 有网络之后, 系统会释放有效的网络到onAvailable
        if (!callback.hasNetwork()) {
            synchronized (lock) {
                requestCardNetwork(ctx, true);
            }
        }
    }

    /**
     * 请求蜂窝网络, 需要时先注销已注册的回调.
     * @param ctx 内容
     * @param  skipFirst 为 true 时不先注销回调
     */
    private static void requestCardNetwork(Context ctx, boolean skipFirst) {
        // With no context there is no ConnectivityManager to ask, so the call does nothing.
        if (ctx == null) {
            return;
        }
        ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            if (!skipFirst) {
                // Unregistering first lets the same callback object be registered again; the
                // IllegalArgumentException thrown when it was not registered is ignored.
                try {
                    manager.unregisterNetworkCallback(callback);
                } catch (IllegalArgumentException ignore) {
                }
            }
            // The system later offers a matching network through onAvailable, which stores it only
            // when called off the main thread.
            manager.requestNetwork(cardRequest, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        // Every request needs a RequestOptions tag, because binding and the failure accounting
        // read and write that one object.
        if (request.tag(RequestOptions.class) == null) {
            request = request.newBuilder().tag(RequestOptions.class, new RequestOptions()).build();
        }
        RequestOptions options = RequestOptions.of(request);
        // When options.direct is true, the request goes straight through with no card attempt and
        // no counting.
        if (options.direct) {
            return chain.proceed(request);
        }
        // Each call takes one credit. For example, with 2 credits the next two requests take the
        // card path and the third does not.
        if (MultiCardSwitcher.getInstance().shouldUseMultiCard(request)) {
            // Saved so the options can be put back if the card attempt does not succeed.
            SocketFactory socketFactory = options.socketFactory;
            // With no cellular network stored yet, the options stay unbound and a new network is
            // requested, so this attempt runs on the default network.
            bindToCard(request);
            try {
                Response response = chain.proceed(request);
                if (response.isSuccessful()) {
                    // If binding happened, socketFactory is set and MultiCardSwitcher counts a
                    // card success; an unbound success here resets the credits to zero.
                    MultiCardSwitcher.getInstance().recordRequest(request);
                    if (DebugLog.isDebugEnabled()) {
                        DebugLog.debug(LOG_TAG, "切网卡输出===> " + request);
                    }
                    String hostKey = hostKeyOf(request);
                    Boolean failedBefore = failedHosts.get(hostKey);
                    // A key that threw on the plain path and now succeeds is cleared and reported
                    // to NetgateIpManager once.
                    if (failedBefore != null && failedBefore) {
                        failedHosts.remove(hostKey);
                        NetgateIpManager.getInstance().onMultiNetworkCardSwitchToSuccess(hostKey);
                    }
                    return response;
                }
                // Non-2xx responses are closed to release the connection before the same request
                // is retried without the card.
                response.close();
            } catch (UnknownHostException | ConnectTimeoutException | ConnectException | SocketTimeoutException e) {
                e.printStackTrace();
                onNetworkError(true, request, e);
                // Re-registers the callback so the system can offer a cellular network again.
                requestCardNetwork(NetgateIpManager.getInstance().getContext(), false);
            }
            // Undoes the binding, so the retry uses the factory the request had before and no card
            // Dns.
            options.socketFactory = socketFactory;
            options.dns = null;
        }

        // Requests that skipped the card path arrive here, as do card attempts that failed or got
        // an error response.
        try {
            Response response = chain.proceed(request);
            if (response.isSuccessful()) {
                MultiCardSwitcher.getInstance().recordRequest(request);
            }
            return response;
        } catch (Exception e) {
            String hostKey = hostKeyOf(request);
            // Marks the key so that a later successful card-path attempt to it triggers the
            // switch-to-success notice.
            failedHosts.put(hostKey, true);
            // false marks this as a plain-path error; when it has no socket factory and a network
            // is available, MultiCardSwitcher grants credits.
            onNetworkError(false, request, e);
            throw e;
        }
    }

    /**
     * Keys by the first preferred IP if any, else by the url's host, else "req".
     */
    private String hostKeyOf(Request request) {
        HttpUrl httpUrl = request.url();
        String[] ips = RequestOptions.of(request).preferredIps;
        String topHost;
        if (ips != null && ips.length > 0) {
            topHost = ips[0];//首选IP
        } else {
            topHost = httpUrl.host();
        }
        if (topHost == null) {
            topHost = "req";
        }
        return topHost;
    }

    private void onNetworkError(boolean retryWithBackup, Request request, Exception e) {
        // Other exception types leave the credits unchanged; retryWithBackup is true only for
        // errors on the card path.
        if (e instanceof UnknownHostException
                || e instanceof ConnectTimeoutException
                || e instanceof ConnectException
                || e instanceof SocketTimeoutException) {
            MultiCardSwitcher.getInstance().recordResult(retryWithBackup, request);
        }
    }

    @SuppressLint("NewApi")
    private void bindToCard(Request request) {
        // An IOException from binding is printed and dropped, so the request still goes out
        // unbound.
        try {
            callback.bindIfAvailable(request);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private static class CardNetworkCallback extends ConnectivityManager.NetworkCallback {

        private Network network;
        private Dns dns;
        /**
         * -1 means no network is stored. Ids are compared so that a repeated offer of the same
         * network keeps the existing Dns.
         */
        private int lastNetworkId = -1;

        CardNetworkCallback() {
            super();
        }

        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
            // Throws on the main thread before anything is stored, so an offer delivered there
            // never updates network or dns.
            onNetworkReady(network);
            try {
                // Network's string form is its numeric id; a non-numeric value is printed and the
                // offer is ignored.
                int id = Integer.parseInt(network.toString());
                if (id != lastNetworkId) {
                    lastNetworkId = id;
                    this.network = network;
                    dns = new Dns() {
                        @Override
                        public List<InetAddress> lookup(String hostname) throws UnknownHostException {
                            // Uses the network this resolver was made for, so names resolve on the
                            // cellular network.
                            return Arrays.asList(network.getAllByName(hostname));
                        }
                    };
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onLost(Network network) {
            super.onLost(network);
            // Only the stored network clears the state; losing a different cellular network leaves
            // it in place.
            if (network.equals(this.network)) {
                this.network = null;
                dns = null;
                // Reset so that the same id, if offered again, is accepted as new.
                lastNetworkId = -1;
            }
        }

        private void onNetworkReady(Network network) {
            if (DebugLog.isDebugEnabled()) {
                DebugLog.debug(LOG_TAG, this + " ====> " + network);
            }
            if (Looper.getMainLooper() == Looper.myLooper()) {
                throw new IllegalStateException("Wrong thread");
            }
        }

        /**
         * network is cleared when the cellular network is lost; while it is set, init skips the
         * request.
         */
        boolean hasNetwork() {
            return network != null;
        }

        void bindIfAvailable(Request request) throws IOException {
            RequestOptions options = RequestOptions.of(request);
            // Read once into a local so the null check and getSocketFactory use the same value.
            Network current = network;
            if (current != null && !options.direct) {
                options.socketFactory = current.getSocketFactory();
                options.dns = dns;
            } else {
                if (DebugLog.isDebugEnabled()) {
                    DebugLog.debug(LOG_TAG, this + " =====> availableNetwork is null");
                }
                // The request then proceeds on its existing options, and the callback is
                // registered again to get a network for later requests.
                requestCardNetwork(NetgateIpManager.getInstance().getContext(), false);
            }
        }

    }

}
