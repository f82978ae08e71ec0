package com.zaltatro.common.share;

/**
 * The two values a share's APM record starts with (ShareApmReporter.startShareToThirdParty):
 * the share's detail-tap parameters and the channel id, as ShareApmReporter.toShareParams takes
 * them from the shared content.
 */
public class ShareParams {

    private String detailTapParams;
    private String channelId;

    public ShareParams setDetailTapParams(String detailTapParams) {
        this.detailTapParams = detailTapParams;
        return this;
    }

    public ShareParams setChannelId(String channelId) {
        this.channelId = channelId;
        return this;
    }

    public String getDetailTapParams() {
        return detailTapParams;
    }

    public String getChannelId() {
        return channelId;
    }
}
