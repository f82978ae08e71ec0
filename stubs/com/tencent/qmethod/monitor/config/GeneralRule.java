// Stand-in for the QMethod privacy-monitor SDK (not served by a registry): how an API may be called in the back and front.
package com.tencent.qmethod.monitor.config;

public enum GeneralRule {
    BACK_NORMAL_AND_FRONT_NORMAL,
    BACK_BAN_AND_FRONT_BAN,
    BACK_BAN_AND_FRONT_CACHE,
    BACK_BAN_AND_FRONT_NORMAL,
    BACK_BAN_AND_FRONT_STORAGE,
    BACK_CACHE_ONLY_AND_FRONT_NORMAL,
    BACK_CACHE_ONLY_AND_FRONT_CACHE_ONLY,
    BACK_CACHE_ONLY_AND_FRONT_CACHE,
    BACK_CACHE_ONLY_AND_FRONT_STORAGE,
    BACK_CACHE_AND_FRONT_NORMAL,
    BACK_CACHE_AND_FRONT_CACHE,
    BACK_STORAGE_AND_FRONT_STORAGE
}
