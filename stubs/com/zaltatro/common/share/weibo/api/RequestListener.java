// Stand-in for the Weibo open API's request callback (part of the Weibo status API stand-in, see
// status/WeiboStatusApi): it hears the reply of a post, or the error that ended it.
package com.zaltatro.common.share.weibo.api;

public interface RequestListener {

    void onComplete(String response);

    void onError(Exception e);
}
