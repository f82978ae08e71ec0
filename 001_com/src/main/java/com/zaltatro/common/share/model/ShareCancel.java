package com.zaltatro.common.share.model;

/** What ShareCallback.onCancel hears: the user left the share. */
public class ShareCancel {
}
