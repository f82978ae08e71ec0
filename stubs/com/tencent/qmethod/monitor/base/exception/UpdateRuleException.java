// Stand-in for the QMethod privacy-monitor SDK (not served by a registry): a rule the app sets that the SDK refuses.
package com.tencent.qmethod.monitor.base.exception;

public class UpdateRuleException extends RuntimeException {

    public enum UpdateRuleFailType {
        EMPTY_PAGE, REPEAT_PAGE
    }

    public final UpdateRuleFailType failType;

    public UpdateRuleException(UpdateRuleFailType failType) {
        this(failType, null);
    }

    public UpdateRuleException(UpdateRuleFailType failType, String detail) {
        super(detail == null ? failType.name() : failType.name() + ": " + detail);
        this.failType = failType;
    }
}
