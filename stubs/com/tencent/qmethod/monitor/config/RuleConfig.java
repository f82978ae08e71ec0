// Stand-in for the QMethod privacy-monitor SDK (not served by a registry): the rules the app sets, one per module, API and page.
package com.tencent.qmethod.monitor.config;

import com.tencent.qmethod.monitor.config.bean.ConfigRule;

import java.util.LinkedHashMap;
import java.util.Map;

public class RuleConfig {
    private final Map<String, ConfigRule> rules = new LinkedHashMap<>();

    public synchronized void addOrUpdateConfigRule(ConfigRule rule) {
        rules.put(rule.module + "#" + rule.api + "#" + rule.page, rule);
    }
}
