package com.zaltatro.common.share.model;

/**
 * Hears how a share handed to the QQ or QZone model ended: it failed (with a message), it came
 * back with a result code, or the user cancelled it.
 */
public interface ShareCallback {

    void onFailure(ShareSuccess failure);

    void onResult(ShareError result);

    void onCancel(ShareCancel cancel);
}
