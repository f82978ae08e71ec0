/*
 * Hands out one of two lazily built OkHttp clients chosen by host name. Gateway hosts get the
 * retry client, which uses its own connection pool; all other hosts, including a null host, get
 * the default client. Both clients take DNS from HostConfig and connection specs from TlsConfig,
 * use a 500 ms read timeout and add a CardInterceptor. Loading the class installs the process-wide
 * default java.net.Authenticator.
 */
package com.zaltatro.common.network;

import android.annotation.TargetApi;

import com.zaltatro.common.network.auth.AuthenticatorHolder;
import com.zaltatro.common.network.interceptor.CardInterceptor;

import java.net.Authenticator;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;

@TargetApi(16)
public class OkHttpClients {
    private static volatile okhttp3.OkHttpClient defaultClient;
    private static volatile okhttp3.OkHttpClient retryClient;

    /**
     * Keeps up to 5 idle connections, each for up to 3 minutes; the retry pool keeps them for 5
     * minutes.
     */
    public static ConnectionPool defaultDispatcher = new ConnectionPool(5, 3L, TimeUnit.MINUTES);
    public static ConnectionPool retryDispatcher = new ConnectionPool(5, 5L, TimeUnit.MINUTES);

    static {
        // Runs once when the class is loaded and replaces the JVM-wide default Authenticator.
        Authenticator.setDefault(AuthenticatorHolder.getAuthenticator());
    }

    /**
     * The lock covers the null check and build in selectClient, so each client is built at most
     * once.
     */
    static synchronized okhttp3.OkHttpClient getClient(String host) {
        okhttp3.OkHttpClient client = selectClient(host);
        return client;
    }

    // Gateway hosts get their own lazily built client with a separate connection pool.
    private static okhttp3.OkHttpClient selectClient(String host) {
        // The null check comes first because isGatewayHost switches on the string, and a null
        // string there throws NullPointerException.
        if (host != null && isGatewayHost(host)) {
            if (retryClient == null) {
                buildRetryClient();
            }
            return retryClient;
        }
        if (defaultClient == null) {
            buildDefaultClient();
        }
        return defaultClient;
    }

    public static boolean isGatewayHost(String host) {
        // Exact, case-sensitive matching: a host with a port, another subdomain or different
        // letter case is not a gateway host.
        switch (host) {
            case "gateway.music.example":
            case "gatewayretry.music.example":
            case "gateway3.music.example":
                return true;
            default:
                return false;
        }
    }

    private static void buildDefaultClient() {
        okhttp3.OkHttpClient.Builder builder = new okhttp3.OkHttpClient.Builder();
        builder.dns(HostConfig.getInstance().getSetting());
        builder.connectionSpecs(TlsConfig.getInstance().getSetting());
        // A read that stalls for more than 500 ms fails the call.
        builder.readTimeout(500L, TimeUnit.MILLISECONDS);
        defaultClient = builder
                .connectionPool(defaultDispatcher)
                .addInterceptor(new CardInterceptor())
                .build();
    }

    private static void buildRetryClient() {
        okhttp3.OkHttpClient.Builder builder = new okhttp3.OkHttpClient.Builder();
        builder.dns(HostConfig.getInstance().getSetting());
        builder.connectionSpecs(TlsConfig.getInstance().getSetting());
        builder.readTimeout(500L, TimeUnit.MILLISECONDS);
        retryClient = builder
                .connectionPool(retryDispatcher)
                .addInterceptor(new CardInterceptor())
                .build();
    }

    public static final ThreadLocal<String> currentHost = new ThreadLocal<>();
    static final ThreadLocal<String> hostHolder = new ThreadLocal<>();
}
