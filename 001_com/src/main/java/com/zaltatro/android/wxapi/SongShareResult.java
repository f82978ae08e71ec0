package com.zaltatro.android.wxapi;

import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

/**
 * What preparing a song share gave: the share link's resolve status (0 ready, 1 request failed,
 * 2 not found, 3 bad answer), the message to send, and whether the default thumbnail stands in.
 */
class SongShareResult {

    private int status;
    private WXMediaMessage message;
    boolean defaultThumb;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public WXMediaMessage getMessage() {
        return message;
    }

    public void setMessage(WXMediaMessage message) {
        this.message = message;
    }
}
