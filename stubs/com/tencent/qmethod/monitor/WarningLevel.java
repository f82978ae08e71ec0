// Stand-in for the QMethod privacy-monitor SDK (not served by a registry): the risk level of the debug warning pop-up.
package com.tencent.qmethod.monitor;

public enum WarningLevel {
    HIGH
}
