package com.zaltatro.fanxing.delegate;

/**
 * What the live module can hand out on request: USERINFO_FRAGMENT_INSTANCE is the live tab of a
 * user's page, as a fragment.
 */
public enum FxResource {
    USERINFO_FRAGMENT_INSTANCE
}
