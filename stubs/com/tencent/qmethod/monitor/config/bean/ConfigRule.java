// Stand-in for the QMethod privacy-monitor SDK (not served by a registry): one rule for an API of a module on a page.
package com.tencent.qmethod.monitor.config.bean;

import com.tencent.qmethod.monitor.config.CacheTime;
import com.tencent.qmethod.monitor.config.GeneralRule;
import com.tencent.qmethod.monitor.config.HighFrequency;
import com.tencent.qmethod.monitor.config.Silence;

public class ConfigRule {
    public final String module;
    public final String api;
    public final String page;
    public final GeneralRule generalRule;
    public final HighFrequency highFrequency;
    public final Silence silence;
    public final CacheTime cacheTime;

    public ConfigRule(String module, String api, String page, GeneralRule generalRule,
                      HighFrequency highFrequency, Silence silence, CacheTime cacheTime) {
        this.module = module;
        this.api = api;
        this.page = page;
        this.generalRule = generalRule;
        this.highFrequency = highFrequency;
        this.silence = silence;
        this.cacheTime = cacheTime;
    }

}
