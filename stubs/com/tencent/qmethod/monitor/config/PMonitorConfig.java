// Stand-in for the QMethod privacy-monitor SDK (not served by a registry): keeps the rules and samples the app sets; with no SDK, nothing is monitored.
package com.tencent.qmethod.monitor.config;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PMonitorConfig {

    private final List<GlobalConfigType> globalConfigs = new ArrayList<>();
    private final Map<String, String[]> sceneRules = new HashMap<>();
    private final Map<String, GeneralRule> apiRules = new HashMap<>();
    private final Map<String, double[]> sceneSamples = new HashMap<>();
    private double globalRate;
    private int globalMaxReport;
    private Context context;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public PMonitorConfig addGlobalConfig(GlobalConfigType type) {
        globalConfigs.add(type);
        return this;
    }

    public SceneRule addSceneRuleForAPI(String module) {
        return new SceneRule(module);
    }

    public ApiRule updateRuleForAPI(String module, String api) {
        return new ApiRule(module + "#" + api);
    }

    public PMonitorConfig updateGlobalSample(double rate, int maxReport) {
        globalRate = rate;
        globalMaxReport = maxReport;
        return this;
    }

    public PMonitorConfig updateSceneSample(String scene, double rate, int maxReport) {
        sceneSamples.put(scene, new double[] {rate, maxReport});
        return this;
    }

    /** The sample rate set for the scene, else the global one. */
    public double getSampleRate(String scene) {
        double[] sample = sceneSamples.get(scene);
        return sample != null ? sample[0] : globalRate;
    }

    public final class SceneRule {
        private final String module;
        private String[] pages = new String[0];

        SceneRule(String module) {
            this.module = module;
        }

        public SceneRule withBackNormalAndFrontNormalPages(String... pages) {
            this.pages = pages;
            return this;
        }

        public void submitRule() {
            sceneRules.put(module, pages);
        }
    }

    public final class ApiRule {
        private final String key;
        private GeneralRule rule;

        ApiRule(String key) {
            this.key = key;
        }

        public ApiRule rule(GeneralRule rule) {
            this.rule = rule;
            return this;
        }

        public void submitRule() {
            apiRules.put(key, rule);
        }
    }
}
