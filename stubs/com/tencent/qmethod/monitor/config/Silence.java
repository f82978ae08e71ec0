// Stand-in for the QMethod privacy-monitor SDK (not served by a registry): how long after the app goes quiet an API call counts as silent.
package com.tencent.qmethod.monitor.config;

public enum Silence {
    FIVE_SECOND
}
