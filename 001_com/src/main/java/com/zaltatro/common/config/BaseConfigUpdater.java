package com.zaltatro.common.config;

import com.zaltatro.common.config.protocol.ConfigResult;

import org.json.JSONObject;

import java.io.File;

/**
 * One config update: request the config changed since the stored version, save it when the
 * server moved on (or nothing is stored yet), then apply it. Any failure goes to handleException.
 */
public abstract class BaseConfigUpdater {

    protected abstract File getCacheFile();

    protected abstract ConfigResult requestUpdate();

    protected abstract boolean saveResult(int code, JSONObject result);

    protected abstract void applyUpdate(ConfigResult result);

    protected abstract void handleException(Exception e);

    /** The version (cursor) of the stored config. */
    protected abstract int getVersion();

    /** The channel the saved config belongs to. */
    protected abstract String getChannel();

    public void execute() {
        try {
            ConfigResult result = requestUpdate();
            if (result == null || !result.isSuccess()) {
                return;
            }
            int cursorId = result.data.optInt(ConfigKeys.CURSOR_ID.value, 0);
            File cacheFile = getCacheFile();
            if (cursorId == getVersion() && cacheFile != null && cacheFile.exists()) {
                return;
            }
            result.data.put(ConfigKeys.CHANNEL_ID.value, getChannel());
            if (saveResult(result.code, result.data)) {
                applyUpdate(result);
            }
        } catch (Exception e) {
            handleException(e);
        }
    }
}
