package com.zaltatro.common.share;

/**
 * Content that can be shared as a link: the address the share opens and the picture shown with
 * it.
 */
public interface ShareContent {

    String getShareUrl();

    String getShareImageUrl();
}
