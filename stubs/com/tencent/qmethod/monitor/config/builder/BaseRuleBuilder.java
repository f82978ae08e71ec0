// Stand-in for the QMethod privacy-monitor SDK (not served by a registry): collects the rules of one module for its APIs; subclasses record per-page settings.
package com.tencent.qmethod.monitor.config.builder;

import com.tencent.qmethod.monitor.config.CacheTime;
import com.tencent.qmethod.monitor.config.GeneralRule;
import com.tencent.qmethod.monitor.config.HighFrequency;
import com.tencent.qmethod.monitor.config.RuleConfig;
import com.tencent.qmethod.monitor.config.Silence;
import com.tencent.qmethod.monitor.config.bean.ConfigRule;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public abstract class BaseRuleBuilder {
    protected final RuleConfig ruleConfig;
    protected final String module;
    protected final Set<String> apis;
    protected final Set<String> pages = new LinkedHashSet<>();
    protected final Map<String, GeneralRule> rules = new HashMap<>();
    protected final Map<String, HighFrequency> highFrequencies = new HashMap<>();
    protected final Map<String, Silence> silences = new HashMap<>();
    protected final Map<String, CacheTime> cacheTimes = new HashMap<>();

    protected BaseRuleBuilder(RuleConfig ruleConfig, String module, Set<String> apis) {
        this.ruleConfig = ruleConfig;
        this.module = module;
        this.apis = apis;
    }

    protected void addOrUpdateConfigRule(ConfigRule rule) {
        ruleConfig.addOrUpdateConfigRule(rule);
    }

    public RuleConfig submitRule() {
        return ruleConfig;
    }
}
