package com.zaltatro.common.share;

/**
 * Content that can be shared as a link: the address the share opens and the picture shown with
 * it.
 */
public interface ShareContent {

    String getShareUrl();

    String getShareImageUrl();

    /** The parameters of the detail page tap that led to the share, for its statistics; null when none. */
    default String getDetailTapParams() {
        return null;
    }

    /** The channel the shared content belongs to, for the share statistics; null when none. */
    default String getChannelId() {
        return null;
    }
}
