/*
 * Wraps the WeChat open SDK to send share requests and to answer incoming message requests. Each
 * instance creates its own IWXAPI at construction and uses it for install checks, API-level
 * queries and sends, while the static registerWithWeChat registers the app through a separate
 * IWXAPI. Outgoing requests get a transaction id made of the optional share-type prefix, a caller
 * prefix and the current time. Responses reuse the transaction of the request they answer.
 */
package com.zaltatro.common.share.model;

import android.os.Bundle;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.SecretKeyManager;
import com.tencent.mm.opensdk.modelmsg.GetMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXShareHelper {


    private IWXAPI api;
    @WXShareType
    private String shareType = WXShareType.DEFAULT;

    /**
     * Delegates to the no-arg constructor first so the API exists, then replaces the DEFAULT share
     * type.
     */
    public WXShareHelper(@WXShareType String shareType) {
        this();
        this.shareType = shareType;
    }

    public WXShareHelper() {
        api = WXAPIFactory.createWXAPI(KGCommonApplication.getContext(), SecretKeyManager.getInstance().getSecretKey(0), false);
    }

    public static boolean registerWithWeChat() {
        return WXAPIFactory.createWXAPI(KGCommonApplication.getContext(), SecretKeyManager.getInstance().getSecretKey(0), false).registerApp(SecretKeyManager.getInstance().getSecretKey(0));
    }

    public boolean isInstalled() {
       return api.isWXAppInstalled();
    }

    public int getSupportApi() {
        return api.getWXAppSupportAPI();
    }

    /**
     * 微信分享音乐
     * @param isTimeline boolean 类型，true发送到朋友圈，false发送到会话
     * @param message 要发送的消息
     */
    public void shareMusic(boolean isTimeline, WXMediaMessage message) {
        sendMessage("music", isTimeline, message);
    }

    public void sendMessage(String prefix, boolean isTimeline, WXMediaMessage message) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction(prefix);
        req.message = message;
        // True targets the timeline scene and false a chat session, the same contract shareMusic
        // documents.
        req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    public void sendResponse(Bundle bundle, boolean isTimeline, WXMediaMessage message) {
        GetMessageFromWX.Resp resp = new GetMessageFromWX.Resp();
        // Echoes the transaction of the incoming GetMessageFromWX request so WeChat can pair this
        // response with it.
        resp.transaction = getTransaction(bundle);
        resp.message = message;
        api.sendResp(resp);
    }

    /**
     * 生成 transaction：类型前缀 + 时间戳，非 DEFAULT 时再以分享来源开头
     */
    private String buildTransaction(String type) {
        StringBuilder value = new StringBuilder();
        // With shareType KTV, type music and a clock of 1700 this yields KTVmusic1700; with
        // DEFAULT it is music1700, and a null type drops the middle part.
        String suffix = type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();

        if (WXShareType.DEFAULT.equals(shareType)) {
            value.append(suffix);
        } else {
            value.append(shareType);
            value.append(suffix);
        }
        return value.toString();
    }

    private String getTransaction(Bundle bundle) {
        GetMessageFromWX.Req req = new GetMessageFromWX.Req(bundle);
        return req.transaction;
    }
}
