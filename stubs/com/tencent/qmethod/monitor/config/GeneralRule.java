// Stand-in for the QMethod privacy-monitor SDK (not served by a registry): how an API may be called in the back and front.
package com.tencent.qmethod.monitor.config;

public enum GeneralRule {
    BACK_CACHE_ONLY_AND_FRONT_CACHE,
    BACK_BAN_AND_FRONT_STORAGE
}
