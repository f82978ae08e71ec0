package com.zaltatro.fm.detail;

import android.text.TextUtils;

import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.module.fm.model.RadioEntry;
import com.zaltatro.common.share.model.ShareCustomContent;
import com.zaltatro.fm.app.FmConfigKeys;
import com.zaltatro.framework.share.handler.CustomContentShareHandler;

import java.util.HashMap;

/**
 * The share page of an FM radio channel: shares the radio's name and programme with a link to the
 * channel (the configured channel share address with the radio's key). Opened from the play page
 * ("from_play_page" true) it shares the play page's screenshot ("play_page_screenshot_path"),
 * elsewhere the radio's picture.
 */
public class ChannelDetailPage extends CustomContentShareHandler<ShareCustomContent> {

    public ChannelDetailPage(RadioEntry entry, HashMap<String, Object> params) {
        super(toContent(entry, params), params);
    }

    private static ShareCustomContent toContent(RadioEntry entry, HashMap<String, Object> params) {
        ShareCustomContent content = new ShareCustomContent();
        content.setTitle(entry.getRadioName());
        content.setContent(entry.getProgramName());
        if (params != null && Boolean.TRUE.equals(params.get("from_play_page"))) {
            content.setImageUrl((String) params.get("play_page_screenshot_path"));
            content.setLocalImage(true);
        } else {
            content.setImageUrl(entry.getImageUrl());
        }
        content.setLinkUrl(buildLink(entry));
        return content;
    }

    /** The channel's link; null when no share address is configured. */
    private static String buildLink(RadioEntry entry) {
        String base = ConfigManager2.getInstance().getString(FmConfigKeys.channelShareKey);
        if (TextUtils.isEmpty(base)) {
            return null;
        }
        return base + (base.indexOf('?') < 0 ? '?' : '&') + "radio_key=" + entry.getKey();
    }
}
