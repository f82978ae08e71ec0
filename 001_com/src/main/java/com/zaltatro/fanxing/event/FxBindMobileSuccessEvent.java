package com.zaltatro.fanxing.event;

/**
 * Posted once the user has bound (or rebound) a mobile number, so live pages can refresh
 * anything gated on a bound phone.
 */
public class FxBindMobileSuccessEvent {
}
