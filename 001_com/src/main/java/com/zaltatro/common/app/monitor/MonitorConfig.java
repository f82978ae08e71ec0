package com.zaltatro.common.app.monitor;

import android.content.Context;

/**
 * What the performance monitor needs from the app: whether it runs, where it keeps its files,
 * which packages and database it watches, and the app's config and database it may change on a
 * remote command.
 */
public interface MonitorConfig {

    boolean isMonitorEnabled();

    boolean isReleaseBuild();

    Context getContext();

    String getViperPackage();

    String getServicePackage();

    String getModulePackage();

    /** The monitor's own directory, ending in a separator. */
    String getMonitorDir();

    String getStoragePath();

    /** The app's current config as JSON. */
    String getConfigJson();

    String[] getTargetPackages();

    /** The file name of the app's main database. */
    String getDatabaseName();

    void updateConfig(String key, String value);

    void execSql(String sql);

    /** Remote command 4: the quality id to watch and its value. */
    void setQualId(String qualId, String value);

    /** Remote command 8: the path of the denoising files to use. */
    void setDenoisingPath(String path);
}
