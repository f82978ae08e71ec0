package com.zaltatro.common.network.auth;

import java.net.Authenticator;

/**
 * The authenticator that OkHttpClients installs as the process default. The app holds no
 * credentials for a proxy or server that asks for them, so it answers none (the request then
 * fails with the server's 401 or 407).
 */
public class AuthenticatorHolder {

    private static final Authenticator AUTHENTICATOR = new Authenticator() {
    };

    public static Authenticator getAuthenticator() {
        return AUTHENTICATOR;
    }
}
