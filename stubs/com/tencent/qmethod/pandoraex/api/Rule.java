// Stand-in for the QMethod privacy-monitor SDK (not served by a registry): the scene and strategy a privacy-API call ran under.
package com.tencent.qmethod.pandoraex.api;

public class Rule {
    public String scene;
    public String strategy;

    public Rule(String scene, String strategy) {
        this.scene = scene;
        this.strategy = strategy;
    }
}
