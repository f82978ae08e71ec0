/*
 * Delegates certificate checks to the platform's default X509 trust manager. The constructor
 * builds it from the default TrustManagerFactory, and every method passes calls through to it. If
 * the factory fails or offers no X509 manager, the delegate stays null. Both trust checks then
 * throw CertificateException and getAcceptedIssuers returns null.
 */
package com.zaltatro.common.network;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class DefaultTrustManager implements X509TrustManager {
    /**
     * Null when the constructor caught an exception or the factory returned no X509TrustManager;
     * each method checks this before delegating.
     */
    private X509TrustManager trustManager;

    public DefaultTrustManager() {
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trust store.
            trustManagerFactory.init((KeyStore) null);
            trustManager = findX509Manager(trustManagerFactory.getTrustManagers());
        } catch (NoSuchAlgorithmException e) {
            // After either failure the delegate is left null, so every later trust check rejects
            // the chain.
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rejects the chain outright when there is no delegate; otherwise the delegate's exception, if
     * any, propagates unchanged.
     */
    @Override
    public void checkClientTrusted(X509Certificate[] cert, String authType) throws CertificateException {
        if (trustManager != null) {
            trustManager.checkClientTrusted(cert, authType);
        } else {
            throw new CertificateException("no TrustManager");
        }
    }

    @Override
    public void checkServerTrusted(X509Certificate[] cert, String authType) throws CertificateException {
        if (trustManager != null) {
            trustManager.checkServerTrusted(cert, authType);
        } else {
            throw new CertificateException("no TrustManager");
        }
    }

    /**
     * Returns null rather than an empty array when there is no delegate, so callers must handle
     * null.
     */
    @Override
    public X509Certificate[] getAcceptedIssuers() {
        if (trustManager != null) {
            return trustManager.getAcceptedIssuers();
        } else {
            return null;
        }
    }

    /**
     * Returns the first X509TrustManager in the array, or null when the array is null, empty or
     * holds none.
     */
    private X509TrustManager findX509Manager(TrustManager[] tms) {
        for (int i = 0; tms != null && i < tms.length; i++) {
            if (tms[i] instanceof X509TrustManager) {
                return (X509TrustManager) tms[i];
            }
        }
        return null;
    }
}
