package com.zaltatro.android.share.countersign.entity;

/**
 * The outcome of a countersign request: the share link (the countersign text) and its cover
 * image on success, or the failure that stopped it.
 */
public class CountersignResult {

    private final String shareUrl;
    private final String imageUrl;
    private final Exception exception;

    public CountersignResult(String shareUrl, String imageUrl, Exception exception) {
        this.shareUrl = shareUrl;
        this.imageUrl = imageUrl;
        this.exception = exception;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Exception getException() {
        return exception;
    }
}
