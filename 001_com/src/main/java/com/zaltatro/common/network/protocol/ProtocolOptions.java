package com.zaltatro.common.network.protocol;

/**
 * Options a request opts into, each under the name its requests declare: a request that overrides
 * none of them opts into none.
 */
public interface ProtocolOptions {

    /** Sent only for a signed-in user. */
    default boolean requiresLogin() {
        return false;
    }

    /** Its query carries a signature. */
    default boolean isSigned() {
        return false;
    }

    /** Its params go into the query string. */
    default boolean useParams() {
        return false;
    }
}
