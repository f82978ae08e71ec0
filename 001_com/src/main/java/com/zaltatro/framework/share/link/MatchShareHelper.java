package com.zaltatro.framework.share.link;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.framework.share.helper.ShareTemplateFormatter;
import com.zaltatro.framework.share.protocol.ShareRequest;

/**
 * The share of a local-song match: how many of the user's songs were matched. Its text comes
 * from the server's template ("[name]" is the count), its link from the share service.
 */
public class MatchShareHelper {

    /** The share template of a match result. */
    static final ConfigKey SHARE_MATCH_TEMPLATE = new ConfigKey("listen.templateparam.sharematch");

    /** The share text; channel 1 is Weibo. Without a template it is the count alone. */
    public static String buildShareText(int channel, int matchCount) {
        return ShareTemplateFormatter.formatTemplate(ConfigManager2.getInstance().getString(SHARE_MATCH_TEMPLATE),
                String.valueOf(matchCount), "");
    }

    /** The share service's request for the match's link, from Weibo ("sina"). */
    public static String createShareParams(int matchCount) {
        return ShareRequest.buildMatchUrl("sina", matchCount);
    }
}
