// Stand-in for the QMethod privacy-monitor SDK (not served by a registry): a global monitoring option.
package com.tencent.qmethod.monitor.config;

public enum GlobalConfigType {
    COMPLIANCE_TEST
}
