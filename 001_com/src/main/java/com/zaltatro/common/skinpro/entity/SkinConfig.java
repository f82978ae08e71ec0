/*
 * Mutable holder for one skin-load request plus the host's display state; SkinManager writes it
 * before queuing the loader and SkinLoaderTask reads it on the executor thread, with no
 * synchronization of its own. handleLowerVersion clears forceRefresh, so a reload it starts does
 * not force a refresh again.
 */
package com.zaltatro.common.skinpro.entity;

import android.content.res.Configuration;
import android.util.DisplayMetrics;

public class SkinConfig {
    /**
     * Receives every load outcome; set once when the manager is built.
     */
    private SkinLoaderTask.SkinLoadListener listener;
    private Configuration configuration;
    private DisplayMetrics metrics;
    private String skinPath;
    private String rootDir;
    /**
     * Selects the custom-skin branches for background copying and version checks.
     */
    private boolean custom;
    private boolean forceRefresh;

    public String getSkinPath() {
        return skinPath;
    }

    public void setSkinPath(String skinPath) {
        this.skinPath = skinPath;
    }

    public SkinLoaderTask.SkinLoadListener getListener() {
        return listener;
    }

    public void setListener(SkinLoaderTask.SkinLoadListener listener) {
        this.listener = listener;
    }

    public DisplayMetrics getMetrics() {
        return metrics;
    }

    public void setMetrics(DisplayMetrics metrics) {
        this.metrics = metrics;
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    public void setConfiguration(Configuration configuration) {
        this.configuration = configuration;
    }

    public String getRootDir() {
        return rootDir;
    }

    public void setRootDir(String rootDir) {
        this.rootDir = rootDir;
    }

    public boolean isCustom() {
        return custom;
    }

    public void setCustom(boolean custom) {
        this.custom = custom;
    }

    public boolean isForceRefresh() {
        return forceRefresh;
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }
}
