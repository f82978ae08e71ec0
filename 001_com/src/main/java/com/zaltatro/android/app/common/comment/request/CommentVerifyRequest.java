/*
 * Sends a signed verification query for a code and childrenid, and exposes the reply's status and
 * URL. requestVerification fills a Bundle with the signed parameters and runs a CountersignRequest
 * that serves as both request and callback, then returns the raw reply text. queryVerification
 * parses that text into a VerifyResult, and any failure in either step makes it return null.
 */
package com.zaltatro.android.app.common.comment.request;

import android.os.Bundle;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.share.countersign.text.CountersignRequest;
import com.zaltatro.android.splash.exception.SplashException;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.common.utils.StringUtils;

import org.json.JSONObject;

public class CommentVerifyRequest {

    /**
     * Only status and url have getters; errCode and message are filled in but can be read only
     * from within CommentVerifyRequest.
     */
    public class VerifyResult {

        public String getUrl() {
            return url;
        }

        public int getStatus() {
            return status;
        }

        private int status;
        private int errCode;
        private String message;
        private String url;
    }


    /**
     * 查询评论验证结果，失败时返回 null
     */
    public VerifyResult queryVerification(String code, String childrenid) {
        // Any failure, whether in the request or in JSON parsing, returns null; fields missing
        // from valid JSON default to 0 or an empty string.
        VerifyResult result = new VerifyResult();
        String str;
        try {
            str = requestVerification(code, childrenid);

            JSONObject jsonObject = new JSONObject(str);
            result.status = jsonObject.optInt("status");
            result.errCode = jsonObject.optInt("err_code");
            result.message = jsonObject.optString("message");
            result.url = jsonObject.optString("url");

        } catch (Exception e) {
            result = null;
        }

        return result;

    }

    /***
     * 发起评论验证请求，返回响应字符串
     *
     * @throws SplashException
     */
    public String requestVerification(String code, String childrenid) throws SplashException {

        Bundle params = new Bundle();
        params.putString("code", code);
        params.putString("", "2.03");

        // clientver and clienttime go into the Bundle as int and long, and the same values are
        // signed below.
        int clientver = DisplayUtils.getVersionCode(KGCommonApplication.getContext());
        params.putInt("clientver", clientver);


        params.putString("mid", StringUtils.toMid(DisplayUtils.getDeviceId(KGCommonApplication.getContext())));

        long clienttime = System.currentTimeMillis() / 1000;

        params.putLong("clienttime", clienttime);

        long appId = Long.valueOf(ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppid));

        String appkey = ConfigManager2.getInstance().getString(
                AppConfigKeys.listenUsersdkparamAppkey);

        // Signed without mid, like the count and supporter requests.
        String key = DisplayUtils.buildSignSource(appId, appkey, clientver, clienttime);

        key = new Md5Helper().md5(key);

        params.putString("key", key);
        params.putString("childrenid", childrenid);

        params.putLong("appid", appId);
        params.putLong("kugouid", UserVipHelper.getLoginUserId());
        params.putString("clienttoken", UserVipHelper.getTokenOrCloud());
        params.putString("", "commentsv2/isVerificationPhone");


        // The request object is passed as both request and callback, so it holds the reply text
        // that is read once execute returns.
        CountersignRequest request = new CountersignRequest(params, "GET", AppConfigKeys.LISTEN_COMMENT_URL_INDEX);
        try {
            RequestExecutor2 executor = RequestExecutor2.create();
            // Both timeout arguments are set to 5000.
            executor.setTimeout(5000, 5000);
            executor.execute(request, request);
        } catch (Exception e) {
            // Executor failures are rethrown as SplashException carrying only the original
            // message, without the cause.
            throw new SplashException(e.getMessage());
        }
        return request.getResponseText();

    }

}
