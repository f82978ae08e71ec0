package com.zaltatro.fanxing.base.entity;

import com.zaltatro.common.useraccount.entity.VerifyResultInfo;

/**
 * The outcome of the captcha pop-up (FxVerifyPopupActivity): 1 passed, with its token and sign,
 * 4 timed out, 3 could not start; from says which screen asked for the check.
 */
public class VerifyResultEvent {
    public final int result;
    public final int from;
    public final VerifyResultInfo info;

    public VerifyResultEvent(int result, int from) {
        this(result, from, null);
    }

    public VerifyResultEvent(int result, int from, VerifyResultInfo info) {
        this.result = result;
        this.from = from;
        this.info = info;
    }
}
