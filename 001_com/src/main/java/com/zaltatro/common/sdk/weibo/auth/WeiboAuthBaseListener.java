package com.zaltatro.common.sdk.weibo.auth;

import com.sina.weibo.sdk.auth.WbAuthListener;

/**
 * Base of the app's Weibo sign-in listeners: the Weibo SDK reports the token (onComplete), a
 * cancel or an error to the subclass.
 */
public abstract class WeiboAuthBaseListener implements WbAuthListener {
}
